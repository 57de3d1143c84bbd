/*
 * What a permission flow calls back on the screen that asked.
 */
package callback;

public interface PermissionResultListener {
  void start();

  void onFailure();
}
