/*
 * Positive-button listener that opens the system details screen for this app and then cancels the
 * pending permission task.
 */
package app.permission;

import android.content.Context;
import android.content.DialogInterface;

import com.permission.core.TaskCallback;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The {@link OnClickListener} for setting button action when permission is denied.
 */
public class SettingsClickListener
        implements DialogInterface.OnClickListener {
    public final Context context;

    public final TaskCallback request;

    public SettingsClickListener(RationaleHandler rationaleHandler, Context context, TaskCallback request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The "package:<name>" URI selects this app's own settings page.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.context.getPackageName(), null));
        // The NEW_TASK flag lets startActivity work when the stored context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(i);
        // Cancel runs right after the launch, so the task ends without waiting for the user to
        // come back from settings.
        this.request.cancel();
    }
}
