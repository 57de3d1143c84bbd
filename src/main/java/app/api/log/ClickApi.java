/*
 * Wraps a JSON array of clicks as {"clicks": array} and posts it to clickMsg.m through the
 * inherited ApiClient, passing the result on to an optional callback.
 */
package app.api.log;

import android.content.Context;

import app.api2.ApiClient.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickApi extends ApiBase {

	public ClickApi(Context context) {
		super(context);
	}

	public void sendClicks(JSONArray clickJarray, final ResponseCallback callback) {
		try {
			JSONObject params = null;
			
			try {
				params = new JSONObject();
				params.put("clicks", clickJarray);
			} catch (Exception e) {
				e.printStackTrace();
				// If building the body fails, request receives null params and answers the
				// callback with code 905.
				params = null;
			}
			
			api.request("clickMsg.m", params, new ResponseCallback() {
				@Override
				public void onResult(String code, JSONObject jObject) {
					if("000".equals(code))
					    confirmSent();

					if(callback != null) callback.onResult(code, jObject);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final boolean confirmSent() {
		return true;
	}
	
}
