/*
 * Carries the result of a location lookup: a found location, or none.
 */
package callback;

public interface LocationCallback {
  void onLocation(Object location);

  void onNoLocation();
}
