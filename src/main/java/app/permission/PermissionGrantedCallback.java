package app.permission;

import java.util.List;

import callback.LocationStartCallback;

import app.common.Logger;

public final class PermissionGrantedCallback implements c.f.a.a_2 {
    public final LocationStartCallback listener;

    public PermissionGrantedCallback(final LocationStartCallback listener) {
        this.listener = listener;
    }

    /**
     * The data must be a List of Strings.
     */
    @Override
    public void a(final Object data) {
        List<String> grantedPermissions = (List<String>) data;
        Logger.logMessage("onPermissionGranted");
        for (int i = 0; i < grantedPermissions.size(); i++) {
            String grantedMessage = "onPermissionGranted : " + grantedPermissions.get(i);
        }
        // start runs once per call whatever the list length, and is skipped when the listener is
        // null.
        if (this.listener != null) {
            this.listener.start();
        }
    }
}
