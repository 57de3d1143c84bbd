/*
 * Lets an implementer react when a connection is reported lost.
 */
package callback;

public interface Resettable {
  void onConnectionLost();
}
