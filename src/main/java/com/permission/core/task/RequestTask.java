/*
 * One request: start() opens this app's write-settings screen when type is 8, then tells the
 * listener right away, whatever the type.
 */
package com.permission.core.task;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import permission.context.PermissionContext;

/**
 * One queued system request. Type 8 opens the write-settings screen of this app.
 */
public class RequestTask {
    public interface Listener {
        void onResult();
    }

    public final PermissionContext context;
    /**
     * Defaults to 0, so a task whose type is never set only notifies its listener.
     */
    public int type;
    public Listener listener;

    public RequestTask(PermissionContext context) {
        this.context = context;
    }

    public void start() {
        if (type == 8) {
            context.launch(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getHostContext().getPackageName())));
        }
        // A null listener is skipped.
        if (listener != null) {
            listener.onResult();
        }
    }
}
