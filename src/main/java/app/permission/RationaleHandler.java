/*
 * Result handler that shows a dialog sending the user to app settings. The title and message are
 * read once, at construction, from the permission type's settings resources. The positive button
 * opens settings through SettingsClickListener, and the negative button cancels through
 * CancelClickListener. Both share the same task callback.
 */
package app.permission;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.permission.core.ResultHandler;
import com.permission.core.TaskCallback;

import com.dorvanor.happyorder.R;

import app.common.Logger;

public class RationaleHandler implements ResultHandler {

    public String message;
    public String title;

    public RationaleHandler(Context context, PermissionType permission) {
        this.title = context.getString(permission.settingTitleRes);
        this.message = context.getString(permission.settingMessageRes);
    }

    @Override
    public void handle(Context context, Object data, TaskCallback request) {
        Logger.logMessage("#### showRationale data  :" + (Void) data);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Because the dialog cannot be cancelled, the back key and outside taps do nothing. The
        // user must press a button, and both buttons end by calling request.cancel().
        builder.setCancelable(false);
        builder.setTitle(this.title);
        builder.setMessage(this.message);
        SettingsClickListener settingsClick = new SettingsClickListener(this, context, request);
        builder.setPositiveButton(context.getText(R.string.setting), settingsClick);
        CancelClickListener cancelClick = new CancelClickListener(this, request);
        builder.setNegativeButton(context.getText(R.string.cancel), cancelClick);
        builder.create().show();
    }
}
