/*
 * Sends notification and marketing consent to setConfig.m and copies the server's returned values
 * back. buildConfigJson adds the value r.a returns for "logined_state", and sendConfig posts the
 * body. On "000", saveConfig passes notiFlag and mktFlag to r.a before the caller's callback, if
 * any, runs.
 */
package app.api.log;

import android.content.Context;
import android.text.TextUtils;

import app.api2.ApiClient.ResponseCallback;

import c.c.a.a.d.l.r;

import org.json.JSONObject;

/**
 * 설정 전송 및 수신
 */
public class SetConfig extends ApiBase {

	public SetConfig(Context context) {
		super(context);
	}

	public JSONObject buildConfigJson(String noti_flag, String mkt_flag) {
		try {
			JSONObject json = new JSONObject();

			// An empty or null flag is sent as "Y"; for example buildConfigJson("", "N") sends
			// notiFlag "Y" and mktFlag "N".
			json.put("notiFlag", TextUtils.isEmpty(noti_flag) ? "Y" : noti_flag);
			json.put("mktFlag", TextUtils.isEmpty(mkt_flag) ? "Y" : mkt_flag);
			json.put("loginState", r.a(context, "logined_state"));

			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void sendConfig(String noti_flag, String mkt_flag, final ResponseCallback callback) {
		try {
			api.request("setConfig.m", buildConfigJson(noti_flag, mkt_flag), new ResponseCallback() {
				@Override
				public void onResult(String resultCode, JSONObject json) {
					if ("000".equals(resultCode)) {
						saveConfig(json);
					}

					if (callback != null) {
						callback.onResult(resultCode, json);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when either key is missing; if only mktFlag is absent, notiFlag has already
	 * been passed to r.a.
	 */
	public final boolean saveConfig(JSONObject json) {
		try {
			r.a(context, "noti_flag", json.getString("notiFlag"));
			r.a(context, "mkt_flag", json.getString("mktFlag"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
