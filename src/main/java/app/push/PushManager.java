/*
 * Keeps one lazily made PushManager in a static field, holding an application context that every
 * getInstance or init call replaces.
 */
package app.push;

import android.content.Context;

/**
 * The push SDK's entry point: one instance holding the application context.
 */
public class PushManager implements Api {

    public static PushManager instance;

    public Context context;

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        // Runs on every call, not only the first, so the latest caller's application context wins.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Makes sure the instance exists and holds the application context.
     */
    public static void init(Context context) {
        getInstance(context);
    }
}
