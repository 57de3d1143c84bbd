/*
 * Builds one JSON document from a day's log rows. buildLogs asks logDb, inherited from ApiBase,
 * for a cursor once per type, turns each row into an object, and wraps the array under "logs".
 */
package app.api.log;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 전송: the day's API ("A") and private ("P") logs from TBL_LOGS, for collectLog.m.
 */
public class LogReporter extends ApiBase {

	public LogReporter(Context context) {
		super(context);
	}

	/**
	 * {"logs":[{date, time, type, api, param, result, privateLog}...]} of that day, or null when
	 * the day has none.
	 */
	public JSONObject buildLogs(String date) throws JSONException {
		JSONArray logs = new JSONArray();
		// "A" rows always come before "P" rows in the array, because the types are queried in this
		// order. A null cursor for one type just skips that type.
		for (String type : new String[]{"A", "P"}) {
			Cursor cursor = logDb.queryLogs(type, date);
			if (cursor == null) continue;
			try {
				while (cursor.moveToNext()) {
					JSONObject log = new JSONObject();
					log.put("date", cursor.getString(cursor.getColumnIndexOrThrow("_DATE")));
					log.put("time", cursor.getString(cursor.getColumnIndexOrThrow("_TIME")));
					log.put("type", type);
					log.put("api", cursor.getString(cursor.getColumnIndexOrThrow("API")));
					log.put("param", cursor.getString(cursor.getColumnIndexOrThrow("PARAM")));
					log.put("result", cursor.getString(cursor.getColumnIndexOrThrow("RESULT")));
					log.put("privateLog", cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG")));
					logs.put(log);
				}
			} finally {
				// Closed in finally, so a missing column, which makes getColumnIndexOrThrow throw,
				// still releases the cursor.
				cursor.close();
			}
		}
		// The day has no rows of either type, or both queries gave null.
		if (logs.length() == 0) {
			return null;
		}
		JSONObject json = new JSONObject();
		json.put("logs", logs);
		return json;
	}
}
