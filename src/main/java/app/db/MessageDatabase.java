/*
 * Persists push messages, message groups, API and private logs, and key/value pairs in a single
 * SQLite file through the BaseDatabase helpers. getInstance lazily builds one shared instance, and
 * createTables lays out the four tables the other methods read and write. TBL_MSG rows carry Y/N
 * flags: insertMessage stores them as given, findMessage skips rows not flagged DEL_YN='N', and
 * markMessageRead sets READ_YN. queryLogs and queryData hand their open cursors to the caller,
 * while findMessage and countDataKey close their own.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDatabase;
import app.message.ApiLog;
import app.message.Message;
import app.popup.util.DebugLog;

public class MessageDatabase extends BaseDatabase {

	public static MessageDatabase instance;

	public MessageDatabase(Context context) {
		super(context);
		databaseName = "tms_1.0.db";
		databaseVersion = 1;
	}

	/**
	 * The Context of the first call builds the instance; later calls reuse it and ignore their
	 * context argument.
	 */
	public static MessageDatabase getInstance(Context context) {
		if (null == instance)
			instance = new MessageDatabase(context);
		return instance;
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		DebugLog.info("onDBCreate");
		// One row per message group; NEW_MSG_CNT starts at 0 when an insert leaves it out.
		db
		.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID INTEGER, "
				+ "MSG_TYPE TEXT, NEW_MSG_CNT INTEGER DEFAULT 0, REG_DATE TEXT );");
		// One row per message, looked up by MSG_ID; READ_YN and DEL_YN hold 'Y'/'N' text rather
		// than booleans.
		db
		.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID INTEGER, PUSH_TITLE TEXT, PUSH_MSG TEXT, PUSH_IMG TEXT, "
				+ "MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, READ_YN TEXT, DEL_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT );");
		// insertLog fills API/PARAM/RESULT only for flag 'A' and PRIVATELOG only for flag 'P', so
		// the other columns stay null.
		db
		.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT );");
		// No key or unique constraint, so the same KEY can appear in several rows; countDataKey
		// reports how many.
		db
		.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
	}

	public Message findMessage(String msgId) {
		Message message = null;
		// A row whose DEL_YN is null also fails this test, because comparing null with 'N' in SQL
		// is not true.
		String sql = "SELECT *  FROM TBL_MSG WHERE MSG_ID=? AND DEL_YN='N'";
		Cursor cur = rawQuery(sql, new String[] { msgId });
		try {
			// Only the first matching row is used if several share the MSG_ID; a failure while
			// building the Message returns null, just as when no row exists.
			if (cur.moveToFirst()) {
				message = new Message(cur);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (null != cur && !cur.isClosed()) {
				cur.close();
			}
		}
		return message;
	}

	/**
	 * Updates every row with this MSG_ID, including ones flagged deleted, and returns what update
	 * reports.
	 */
	public long markMessageRead(String msgId) {
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");
		return update("TBL_MSG",
				values, "MSG_ID=?", new String[] { msgId });
	}

	public int countDataKey(String key) {
		int count = 0;
		// COUNT always yields exactly one row, so moveToFirst succeeds on a normal query; 0 comes
		// back only on an exception.
		String sql = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?";
		Cursor cursor = rawQuery(sql, new String[] { key });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Schema version is 1 and nothing is migrated here; only the version change is logged.
	 */
	@Override
	public void upgradeTables(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		DebugLog.info("onUpgrade:Upgrading database from version "
				+ oldVersion + " to " + newVersion);
	}

	@Override
	public void handleError(Exception e) {
		DebugLog.error("printError:" + e.getMessage());
		e.printStackTrace();
	}

	/**
	 * TBL_DATA is left untouched, so stored key/value pairs survive a clear.
	 */
	public void clearAllTables() {
		delete("TBL_MSG_GRP", null, null);
		delete("TBL_MSG", null, null);
		delete("TBL_LOGS", null, null);
	}

	public long insertMessage(Message message) {
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", message.userMsgId);
		values.put("MSG_GRP_NM", message.msgGroupName);
		values.put("APP_LINK", message.appLink);
		values.put("ICON_NAME", message.iconName);
		values.put("MSG_ID", message.msgId);
		values.put("PUSH_TITLE", message.pushTitle);
		values.put("PUSH_MSG", message.pushMsg);
		values.put("PUSH_IMG", message.pushImg);
		values.put("MSG_TEXT", message.msgText);
		values.put("MAP1", message.map1);
		values.put("MAP2", message.map2);
		values.put("MAP3", message.map3);
		values.put("MSG_TYPE", message.msgType);
		// Flags are copied as given; a message stored with delYn other than "N" is never returned
		// by findMessage.
		values.put("DEL_YN", message.delYn);
		values.put("READ_YN", message.readYn);
		values.put("EXPIRE_DATE", message.expireDate);
		values.put("REG_DATE", message.regDate);
		values.put("MSG_GRP_CD", message.msgGroupCode);
		return insert("TBL_MSG", null, values);
	}

	/**
	 * Rows come back in insertion order by _ID; the caller must close the returned cursor.
	 */
	public Cursor queryLogs(String logTypeFlag, String date) {
		String sql = "SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=? AND _DATE=? ORDER BY _ID ASC ";
		return rawQuery(sql, new String[] { logTypeFlag, date });
	}

	public long insertLog(ApiLog log) {
		ContentValues values = new ContentValues();
		values.put("_DATE", log.date);
		values.put("_TIME", log.time);
		values.put("LOG_TYPE_FLAG", log.logTypeFlag);
		// Any other flag stores only the date, time and flag columns.
		if ("A".equals(log.logTypeFlag)) {
			values.put("API", log.api);
			values.put("PARAM", log.param);
			values.put("RESULT", log.result);
		} else if ("P".equals(log.logTypeFlag)) {
			values.put("PRIVATELOG", log.privateLog);
		}
		return insert("TBL_LOGS", null, values);
	}

	public Cursor queryData(String key) {
		// Can return several rows for one key, since TBL_DATA allows duplicates; the caller closes
		// the cursor.
		String sql = "SELECT *  FROM TBL_DATA WHERE KEY=?";
		return rawQuery(sql, new String[] { key });
	}

}
