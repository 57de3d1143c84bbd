package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDatabase;
import app.message.ApiLog;
import app.message.Message;
import app.popup.util.DebugLog;

/**
 * Message store with four tables: groups, messages, logs, and key/value data.
 */
public class MessageDatabase extends BaseDatabase {

	public static MessageDatabase instance;

	public MessageDatabase(Context paramContext) {
		super(paramContext);
		databaseName = "tms_1.0.db";
		databaseVersion = 1;
	}

	/**
	 * The instance keeps the Context from its first call. Contexts passed later are ignored.
	 */
	public static MessageDatabase getInstance(Context paramContext) {
		if (null == instance)
			instance = new MessageDatabase(paramContext);
		return instance;
	}

	/**
	 * Schema for databaseVersion 1. TBL_DATA has no key constraint, so one KEY can appear in
	 * several rows.
	 */
	@Override
	public void createTables(SQLiteDatabase paramSQLiteDatabase) {
		DebugLog.info("onDBCreate");
		paramSQLiteDatabase
		.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID INTEGER, "
				+ "MSG_TYPE TEXT, NEW_MSG_CNT INTEGER DEFAULT 0, REG_DATE TEXT );");
		paramSQLiteDatabase
		.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID INTEGER, PUSH_TITLE TEXT, PUSH_MSG TEXT, PUSH_IMG TEXT, "
				+ "MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, READ_YN TEXT, DEL_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT );");
		paramSQLiteDatabase
		.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT );");
		paramSQLiteDatabase
		.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
	}

	/**
	 * Rows marked deleted (DEL_YN other than 'N') are skipped. If several rows share MSG_ID, the
	 * first one found is returned. Returns null when nothing matches or on error.
	 */
	public Message findMessage(String paramString) {
		Message message = null;
		String sql = "SELECT *  FROM TBL_MSG WHERE MSG_ID=? AND DEL_YN='N'";
		Cursor cur = rawQuery(sql, new String[] { paramString });
		try {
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
	 * Marks every row with this MSG_ID as read, including rows flagged deleted.
	 */
	public long markMessageRead(String paramString) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("READ_YN", "Y");
		return update("TBL_MSG",
				localContentValues, "MSG_ID=?", new String[] { paramString });
	}

	/**
	 * Counts the rows for a key, which can exceed 1. Returns 0 on error.
	 */
	public int countDataKey(String paramString) {
		int count = 0;
		String sql = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?";
		Cursor localCur = rawQuery(sql, new String[] { paramString });
		try {
			if (localCur.moveToFirst()) {
				return localCur.getInt(0);
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (null != localCur && !localCur.isClosed()) {
				localCur.close();
			}
		}
		return count;
	}

	/**
	 * This only logs and alters no table.
	 */
	@Override
	public void upgradeTables(SQLiteDatabase paramSQLiteDatabase,
			int paramInt1, int paramInt2) {
		DebugLog.info("onUpgrade:Upgrading database from version "
				+ paramInt1 + " to " + paramInt2);
	}

	@Override
	public void handleError(Exception paramException) {
		DebugLog.error("printError:" + paramException.getMessage());
		paramException.printStackTrace();
	}

	/**
	 * TBL_DATA is not cleared.
	 */
	public void clearAllTables() {
		delete("TBL_MSG_GRP", null, null);
		delete("TBL_MSG", null, null);
		delete("TBL_LOGS", null, null);
	}

	/**
	 * MSG_ID is not unique, so inserting the same message twice adds a second row.
	 */
	public long insertMessage(Message paramMessage) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("USER_MSG_ID", paramMessage.userMsgId);
		localContentValues.put("MSG_GRP_NM", paramMessage.msgGroupName);
		localContentValues.put("APP_LINK", paramMessage.appLink);
		localContentValues.put("ICON_NAME", paramMessage.iconName);
		localContentValues.put("MSG_ID", paramMessage.msgId);
		localContentValues.put("PUSH_TITLE", paramMessage.pushTitle);
		localContentValues.put("PUSH_MSG", paramMessage.pushMsg);
		localContentValues.put("PUSH_IMG", paramMessage.pushImg);
		localContentValues.put("MSG_TEXT", paramMessage.msgText);
		localContentValues.put("MAP1", paramMessage.map1);
		localContentValues.put("MAP2", paramMessage.map2);
		localContentValues.put("MAP3", paramMessage.map3);
		localContentValues.put("MSG_TYPE", paramMessage.msgType);
		localContentValues.put("DEL_YN", paramMessage.delYn);
		localContentValues.put("READ_YN", paramMessage.readYn);
		localContentValues.put("EXPIRE_DATE", paramMessage.expireDate);
		localContentValues.put("REG_DATE", paramMessage.regDate);
		localContentValues.put("MSG_GRP_CD", paramMessage.msgGroupCode);
		return insert("TBL_MSG", null, localContentValues);
	}

	/**
	 * The caller owns and must close the returned cursor. Rows come back in insertion order.
	 */
	public Cursor queryLogs(String paramString1, String paramString2) {
		String str = "SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=? AND _DATE=? ORDER BY _ID ASC ";
		Cursor logcursor = rawQuery(str, new String[] { paramString1, paramString2 });
		return logcursor;
	}

	public long insertLog(ApiLog log) {
		ContentValues values = new ContentValues();
		values.put("_DATE", log.date);
		values.put("_TIME", log.time);
		values.put("LOG_TYPE_FLAG", log.logTypeFlag);
		// "A" logs fill the API columns and "P" logs fill PRIVATELOG. Other flags store only the
		// date, time and flag.
		if ("A".equals(log.logTypeFlag)) {
			values.put("API", log.api);
			values.put("PARAM", log.param);
			values.put("RESULT", log.result);
		} else if ("P".equals(log.logTypeFlag)) {
			values.put("PRIVATELOG", log.privateLog);
		}
		return insert("TBL_LOGS", null, values);
	}

	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor queryData(String paramString) {
		String localStringBuilder = "SELECT *  FROM TBL_DATA WHERE KEY=?";
		Cursor dataCursor = rawQuery(localStringBuilder, new String[] { paramString });
		return dataCursor;
	}

}
