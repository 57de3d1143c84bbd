/*
 * Response handler that logs a logout reply and forwards its result code to an optional callback.
 * With a null callback the reply is only logged.
 */
package app.account;

import org.json.JSONObject;

import app.api2.ApiClient;
import app.common.Logger;

public class LogoutCallback implements ApiClient.ResponseCallback {

	public final AccountManager.LoginCallback callback;

	public LogoutCallback(AccountManager accountManager, AccountManager.LoginCallback loginCallback) {

		this.callback = loginCallback;
	}

	@Override
	public void onResult(String code, JSONObject response) {
		Logger.logMessage("setLogout response :" + code + ":::" + response.toString());


		if (callback == null) {
			return;
		}
		callback.onComplete(code);
	}
}
