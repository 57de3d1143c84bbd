/*
 * Push message subtype that reads an order type and number from the inherited data string, where
 * the order JSON is itself a string under the key "l".
 */
package app.account;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.PushMessage;

public class OrderMessage extends PushMessage {

	public String orderType;
	public String orderNum;

	/**
	 * For example, data {"l":"{\"otype\":\"A\",\"num\":\"7\"}"} gives orderType "A" and orderNum
	 * "7". If "num" is missing, orderType is set and orderNum stays null.
	 */
	public OrderMessage(Bundle bundle) {
		super(bundle);
		if (bundle == null || data == null) {
			return;
		}
		try {
			JSONObject wrapperObj = new JSONObject(data);
			String json = wrapperObj.getString("l");
			JSONObject jsonObject = new JSONObject(json);
			orderType = jsonObject.getString("otype");
			orderNum = jsonObject.getString("num");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		String msg = String.format("otype=%s , num=%s , ", orderType, orderNum);
		msg += super.toString();
		return msg;
	}
}
