package app.web.callback;

import callback.ProviderCallback;

/**
 * Operations a listener performs on its WebView: navigation and page actions first, then lifecycle
 * control.
 */
public interface WebEventListener extends ProviderCallback {
    void loadUrl2(String url);
    void evaluateScript(String script);
    void openExternal(String url);
    void setTitle2(String title);
    void postMessage(String message);
    void showAlert(String message);
    void goBack2();
    void openPopup(String url);
    void reload2();
    void setCookie(String cookie);
    void clearHistory();
    void scrollToTop();
    void stopLoading();
    void openContacts();
    void sendLoginToken();

    void pauseWebView();
    void resumeWebView();
}
