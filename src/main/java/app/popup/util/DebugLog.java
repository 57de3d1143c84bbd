/*
 * Static logging helpers that prepend a "file:line" location from the current thread's stack trace
 * and pass the text to android.util.Log under one shared tag; nothing is logged while enabled is
 * false.
 */
package app.popup.util;

import app.push.Api;

public class DebugLog implements Api {

    public static String tag = "";
    public static Boolean enabled = true;

    public static final void debug(String text) {
        log(0, callerLocation(4) + text);
    }


    public static void log(int level, String text) {
        // Levels map 0 to debug, 1 to info, 2 to warn and 3 to error; any other level logs
        // nothing.
        if (!enabled) return;
        if (level == 0) {
            android.util.Log.d(tag, text);
        }

        if (level == 1) {
            android.util.Log.i(tag, text);
        }

        if (level == 2) {
            android.util.Log.w(tag, text);
        }

        if (level == 3) {
            android.util.Log.e(tag, text);
        }
    }

    public static final void error(String text) {
        log(3, callerLocation(4) + text);
    }

    public static final void info(String text) {
        log(1, callerLocation(4) + text);
    }

    public static final void warn(String text) {
        log(2, callerLocation(4) + text);
    }

    // Returns "file:line" of the stack frame additionalDepth + 1 levels down.
    public static final String callerLocation(int additionalDepth) {
        // The wrappers pass 4, so element 5 of the trace is read; if it does not exist, each
        // failure is swallowed and the result falls back to ":LLL".
        int depth = additionalDepth + 1;
        String file = "";
        try {
            file = Thread.currentThread().getStackTrace()[depth].getFileName();
        } catch (Throwable w) {
        }
        String line = "LLL";
        try {
            line = String.valueOf(Thread.currentThread().getStackTrace()[depth].getLineNumber());
        } catch (Throwable w) {
        }
        return file + ":" + line;
    }

}
