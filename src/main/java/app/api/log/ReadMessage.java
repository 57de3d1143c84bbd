/*
 * Sends read receipts by wrapping the array as a "reads" field and posting it to readMsg.m. On
 * "000", each entry's msgId is marked read in MessageDatabase, and confirmRead simply returns
 * true. The caller's callback, if not null, runs after that.
 */
package app.api.log;

import android.content.Context;

import app.api2.ApiClient.ResponseCallback;
import app.db.MessageDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 읽음처리
 */
public class ReadMessage extends ApiBase {

	public ReadMessage(Context context) {
		super(context);
	}

	public void sendReadReceipts(final JSONArray reads, final ResponseCallback callback) {
		try {
			JSONObject readJson;
			try {
				readJson = new JSONObject();
				readJson.put("reads", reads);
			} catch (Exception e) {
				e.printStackTrace();
				readJson = null;
			}
			api.request("readMsg.m", readJson, new ResponseCallback() {
				@Override
				public void onResult(String resultCode, JSONObject json) {
					if ("000".equals(resultCode)) {
						MessageDatabase db = MessageDatabase.getInstance(ReadMessage.this.context);
						for (int i = 0; i < reads.length(); i++) {
							try {
								// Each entry must be an object with msgId; an entry that is not is
								// skipped with a printed exception. DeviceCert converts string
								// entries into objects after a "104" reply.
								db.markMessageRead(reads.getJSONObject(i).getString("msgId"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						confirmRead();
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

	public final boolean confirmRead() {
		return true;
	}
}
