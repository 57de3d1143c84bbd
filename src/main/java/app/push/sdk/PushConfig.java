/*
 * Holds push settings in static fields shared by the whole process, plus an instance tied to one
 * context.
 */
package app.push.sdk;

import android.content.Context;

import app.push.Api;

/**
 * The app's push settings, as IntroActivity sets them: titleText heads the push popup (PushPopup).
 */
public class PushConfig implements Api {

    public static PushConfig instance;
    public static Boolean messagePopup;
    public static String packageName;
    /**
     * Null makes PushPopup fall back to the app label.
     */
    public static String titleText;

    public Context context;

    public PushConfig(Context context) {
        this.context = context;
    }
}
