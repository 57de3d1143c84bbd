/*
 * Wraps one SharedPreferences file in a lazily made singleton. Callers must run init(context),
 * then load(), before any get or put: load reads the stored context, and the accessors read
 * preferences.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (first visit, first login, login token, device id), bound to the
 * application context and opened by SPCApplication at start. preferences stays null until load().
 */
public class PrefStore {

    public static PrefStore instance;

    public Context context;
    public SharedPreferences preferences;

    /**
     * Makes the instance on first use without a context; init supplies it.
     */
    public static PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void load() {
        preferences = context.getSharedPreferences("happyorder", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
