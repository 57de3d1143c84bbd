/*
 * Wraps the shared preferences file that PopupSettings.save also writes, opened in multi-process
 * mode with a single editor created at construction and reused by every put. Each put commits
 * synchronously, and getters fall back to "" for strings and -1 for numbers.
 */
package app.popup.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.push.Api;

public class PrefsStore implements Api {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsStore(Context applicationContext) {
        prefs = applicationContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    public void putString(String key, String val) {
        try {
            editor.putString(key, val);
        } catch (Exception exp) {
            exp.printStackTrace();

        }

        // commit runs even if the put threw, writing whatever the editor already holds; its
        // success flag is ignored.
        editor.commit();
    }

    public void putInt(String key, int val) {
        try {
            editor.putInt(key, val);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        editor.commit();
    }

    public String getString(String key) {
        String ret = "";
        try {
            ret = prefs.getString(key, "");
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return ret;

    }

    public int getInt(String key) {
        int ret = -1;
        try {
            // A stored -1 and a missing key both return -1; a value of another type makes getInt
            // throw ClassCastException, which is caught and also returns -1.
            ret = prefs.getInt(key, -1);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return ret;

    }

    public Long getLong(String key) {
        Long ret = -1L;
        try {
            ret = prefs.getLong(key, -1L);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return ret;

    }

    public int getIntOrDefault(String key, int def) {
        int ret = -1;
        try {
            // If the stored value is not an int, the caught exception returns -1 rather than def.
            ret = prefs.getInt(key, def);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return ret;

    }

    public void putLong(String key, long val) {
        try {
            editor.putLong(key, val);
        } catch (Exception exp) {
            exp.printStackTrace();

        }

        editor.commit();
    }

}
