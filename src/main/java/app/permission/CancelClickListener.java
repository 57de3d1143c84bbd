/*
 * Negative-button listener for the settings rationale dialog. It cancels the permission task it
 * was given, whatever button index is reported.
 */
package app.permission;

import android.content.DialogInterface;

import com.permission.core.TaskCallback;

public class CancelClickListener
        implements DialogInterface.OnClickListener {
    public final TaskCallback request;

    public CancelClickListener(RationaleHandler rationaleHandler, TaskCallback request) {
        this.request = request;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.request.cancel();
    }
}
