/*
 * Lets a screen show or hide its loading bar on request.
 */
package callback;

public interface LoadingBarListener {
  void showLoadingBar();

  void hideLoadingBar();
}
