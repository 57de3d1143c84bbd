/*
 * Granted callback that logs each granted permission name and then calls start on the optional
 * listener.
 */
package app.permission;

import java.util.List;

import callback.PermissionResultListener;

import app.common.Logger;

import com.permission.core.Callback;

public final class PermissionGrantedCallback implements Callback {
    public final PermissionResultListener listener;

    public PermissionGrantedCallback(final PermissionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Object data) {
        // The data must be a List of strings. The listener's start runs even when that list is
        // empty.
        List<String> grantedPermissions = (List<String>) data;
        Logger.logMessage("onPermissionGranted");
        for (int i = 0; i < grantedPermissions.size(); i++) {
            Logger.logMessage("onPermissionGranted : " + grantedPermissions.get(i));
        }
        if (this.listener != null) {
            this.listener.start();
        }
    }
}
