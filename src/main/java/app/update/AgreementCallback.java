/*
 * Receives the string the page returns after an agreement value is sent to it. It passes that
 * string to AccountManager.requestConfig and sends the config response back to the page as the
 * push-enabled state through the activity's web view.
 */
package app.update;

import app.account.AccountManager;
import app.webview.bridge.WebAppInterface;

public class AgreementCallback implements WebAppInterface.StringCallback {

    public final BaseWebActivity activity;

    public AgreementCallback(BaseWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String value) {
        final AccountManager accountManager = AccountManager.getInstance();
        final AccountManager.LoginCallback configCallback = new AccountManager.LoginCallback() {
            @Override
            public void onComplete(String response) {
                activity.getWebView().getJsManager().sendPushEnabledToPage(response);
            }
        };
        accountManager.requestConfig(value, configCallback);
    }
}
