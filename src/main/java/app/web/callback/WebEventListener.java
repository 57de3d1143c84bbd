package app.web.callback;

import callback.LoadingBarListener;

/**
 * What the page's bridge calls (WebAppInterface) ask of the screen, each named after the page call
 * it serves.
 */
public interface WebEventListener extends LoadingBarListener {
    void changePushEnabled(String status);
    void openSubWebView(String url);
    void openExternal(String url);
    void changeEventEnabled(String status);
    void setGnbValue(String params);
    void setAutoLoginEnabled(String isLogin);
    void goMain();
    void sendSmilePayInstalled(String installed);
    void pickPhotoFile();
    void login(String loginJson);
    void logout();
    void pageBack();
    void openStorePage();
    void openContacts();
    void sendLoginToken();

    void sendPushEnabled();
    void requestLocation();
}
