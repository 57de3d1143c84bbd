/*
 * Handles a logout reply. On "000" it passes "N" to r.a under "logined_state" and copies the
 * server's notiFlag and mktFlag, where a missing notiFlag also skips mktFlag and is only printed.
 * Unlike LoginCallback it leaves "logined_cust_id" untouched, and it then passes the result to the
 * wrapped callback if one was given.
 */
package app.api.log;

import app.api2.ApiClient;

import c.c.a.a.d.l.r;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutCallback implements ApiClient.ResponseCallback {
    public final Logout logout;
    public final ApiClient.ResponseCallback callback;

    public LogoutCallback(Logout logout, ApiClient.ResponseCallback callback) {
        this.logout = logout;
        this.callback = callback;
    }

    @Override
    public void onResult(String resultCode, JSONObject json) {

        if ("000".equals(resultCode)) {
            r.a(logout.context, "logined_state", "N");
            try {
                r.a(logout.context, "noti_flag", json.getString("notiFlag"));
                r.a(logout.context, "mkt_flag", json.getString("mktFlag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onResult(resultCode, json);
        }
    }
}
