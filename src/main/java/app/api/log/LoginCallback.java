/*
 * Handles a login reply before passing it on. On "000", a non-empty customer id goes to r.a under
 * "logined_cust_id" together with "Y" under "logined_state"; requestDeviceCert later compares that
 * id when deciding whether to clear log tables. The server's notiFlag and mktFlag are then passed
 * to r.a, and a missing notiFlag also skips mktFlag. The wrapped callback, if not null, receives
 * the result unchanged.
 */
package app.api.log;

import app.api2.ApiClient;
import app.popup.util.StringUtils;
import app.popup.util.TmsSettings;

import c.c.a.a.d.l.r;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallback implements ApiClient.ResponseCallback {
    public final Login login;
    public final ApiClient.ResponseCallback callback;

    public LoginCallback(Login login, ApiClient.ResponseCallback callback) {
        this.login = login;
        this.callback = callback;
    }

    @Override
    public void onResult(String resultCode, JSONObject json) {

        if ("000".equals(resultCode)) {
			if(!StringUtils.isEmpty(TmsSettings.getCustId(login.context))){
				r.a(login.context, "logined_cust_id", TmsSettings.getCustId(login.context));
				r.a(login.context, "logined_state", "Y");
			}
            try {
                r.a(login.context, "noti_flag", json.getString("notiFlag"));
                r.a(login.context, "mkt_flag", json.getString("mktFlag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onResult(resultCode, json);
        }
    }

}
