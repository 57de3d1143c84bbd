/*
 * Response handler for a device-certificate request. It logs the body's "code" field and passes
 * the result code to the login callback before it inspects the body.
 */
package app.account;

import org.json.JSONException;
import org.json.JSONObject;

import app.api2.ApiClient;
import app.common.Logger;

public class DeviceCertCallback implements ApiClient.ResponseCallback {

    public final AccountManager.LoginCallback callback;

    public DeviceCertCallback(AccountManager accountManager, AccountManager.LoginCallback loginCallback) {
        this.callback = loginCallback;
    }

    @Override
    public void onResult(String code, JSONObject response) {
        Logger.logMessage("DeviceCert response :" + response.optString("code"));
        // The callback runs before any parsing, so a JSONException below cannot stop the report.
        this.callback.onComplete(code);

        try {
            // Only code "000" reads the eight fields. getString throws JSONException when any of
            // them is missing, and the exception is caught and printed.
            if (response.getString("code").equals("000")) {
                String encKey = "DeviceCert encKey : " + response.getString("encKey");
                String appUserId = "DeviceCert encKey : " + response.getString("appUserId");
                String privateFlag = "DeviceCert encKey : " + response.getString("privateFlag");
                String privateProtocol = "DeviceCert encKey : " + response.getString("privateProtocol");
                String notiFlag = "DeviceCert encKey : " + response.getString("notiFlag");
                String mktFlag = "DeviceCert encKey : " + response.getString("mktFlag");
                String collectPrivateLogFlag = "DeviceCert encKey : " + response.getString("collectPrivateLogFlag");
                String collectApiLogFlag = "DeviceCert encKey : " + response.getString("collectApiLogFlag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
