/*
 * Singleton that sends login and config requests through the API client and reports the outcome to
 * a caller-supplied LoginCallback. Login builds its Login helper from the context field, passes
 * the customer id to r.a, clears the local tables and writes "-1" under "max_user_msg_id" when the
 * id differs from "logined_cust_id", then posts custId plus optional userData to "login.m".
 * requestConfig reports the response's notiFlag only on code "000". getInstance never sets
 * context, so callers assign it themselves.
 */
package app.account;

import android.content.Context;

import app.api.log.Login;
import app.api.log.SetConfig;
import app.api2.ApiClient;
import app.common.Logger;
import app.popup.util.DebugLog;
import c.c.a.a.d.l.r;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {


	public interface LoginCallback {
		void onComplete(String result);
	}

	public Context context;
	public static AccountManager instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public void login(final String custId, JSONObject userData, final LoginCallback callback) {

		Logger.logMessage("setLogin request :" + custId + " ::: " + userData);
		Login logLogin = new Login(this.context);

		ApiClient.ResponseCallback responseCallback = new ApiClient.ResponseCallback() {
			@Override
			public void onResult(String code, JSONObject response) {
				Logger.logMessage("setLogin response :" + response.toString());

				// With no callback the response is still logged, but nothing is reported.
				if (callback == null) {
					return;
				}
				callback.onComplete(code);
			}
		};

		try {
			r.a(logLogin.context, "cust_id", custId);
			// A different customer than the last logged-in one: reset the stored messages
			if (!custId.equals(r.a(logLogin.context, "logined_cust_id"))) {
				DebugLog.info("Login:new user");
				logLogin.logDb.clearAllTables();
				r.a(logLogin.context, "max_user_msg_id", "-1");
			}
			ApiClient apiClient = logLogin.api;
			JSONObject requestBody;
			// A JSONException here leaves requestBody null, and the request is still sent with
			// that null body.
			try {
				requestBody = new JSONObject();
				requestBody.put("custId", custId);
				if (userData != null) {
					requestBody.put("userData", userData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				requestBody = null;
			}
			// The wrapper receives logLogin and responseCallback, so the server reply reaches
			// onResult above.
			apiClient.request("login.m", requestBody, new app.api.log.LoginCallback(logLogin, responseCallback));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void requestConfig(String custId, final LoginCallback callback) {
		SetConfig setConfig = new SetConfig(this.context);
		// The same custId is passed as both of sendConfig's first two arguments.
		setConfig.sendConfig(custId, custId, new ApiClient.ResponseCallback() {
			@Override
			public void onResult(String code, JSONObject response) {
                        Logger.logMessage("setConfig response : " + code + "," + response.toString());
					try {
						// The decision uses the body's "code" field, not the code parameter; any
						// other value, or a missing key, reports nothing.
						if( response.getString("code").equals("000")) {
							String notiFlag = response.getString("notiFlag");

							if (callback == null) {
								return;
							}
							callback.onComplete(notiFlag);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}



			}
		});
	}

}
