package app.permission;

import android.content.Context;

import callback.LocationStartCallback;

import java.util.List;

import app.common.Logger;

/**
 * Handles a denied request. It reports failure first, then may show a settings dialog built from
 * the stored permission type.
 */
public final class PermissionDeniedCallback implements c.f.a.a_2 {

    public final LocationStartCallback listener;
    public final Context context;
    public final PermissionType permission;

    public PermissionDeniedCallback(final LocationStartCallback listener, final Context context, PermissionType permission) {
        this.listener = listener;
        this.context = context;
        this.permission = permission;
    }

    @Override
    public void a(final Object data) {
        List<String> deniedPermissions = (List<String>) data;
        Logger.logMessage("onPermissionDenied");
        // The listener is notified of failure before the loop, so it fires even when no dialog
        // follows.
        if (this.listener != null) {
            this.listener.onFailure();
        }
        boolean shouldShowRationale = false;
        // This local shadows the context field, so later steps name this.context explicitly.
        c.f.a.l.c_2 context = c.f.a.b_2.a(this.context);
        // The loop stops at the first permission whose check is false. An empty list leaves the
        // flag false and shows nothing.
        for (String permission : deniedPermissions) {
            if (context.a(permission)) {
                continue;
            }
            shouldShowRationale = true;
            break;
        }

        // At least one permission can no longer be requested: offer the app settings screen
        if (shouldShowRationale) {
            c.f.a.c_2 options = (c.f.a.c_2) c.f.a.b_2.b(this.context);
            c.f.a.k.a_2 requester = new c.f.a.k.a_2(options.a);
            c.f.a.k.b.f_2 handler = c.f.a.k.a_2.b.a(requester.a);
            c.f.a.k.b.a_2 baseHandler = (c.f.a.k.b.a_2) handler;
            RationaleHandler resultHandler = new RationaleHandler(this.context, permission);
            baseHandler.b = resultHandler;
            baseHandler.c_4 = new NoOpCallback(this);
            baseHandler.d = new DebugLogCallback(this);
            baseHandler.start();

        }
    }

}
