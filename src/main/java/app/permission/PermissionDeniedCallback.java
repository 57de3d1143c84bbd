/*
 * Handles a denied permission request. It first tells the optional listener of the failure, then
 * checks each denied permission with shouldShowRationale. If any of them returns false, it starts
 * a second request through a handler from PermissionRequester.factory. That handler is wired to a
 * RationaleHandler dialog pointing to app settings, a no-op granted callback and a logging denied
 * callback.
 */
package app.permission;

import android.content.Context;

import callback.PermissionResultListener;

import java.util.List;

import app.common.Logger;

import com.permission.core.Callback;

import permission.context.PermissionContext;
import permission.handler.BaseHandler;
import permission.handler.PermissionHandler;
import permission.request.PermissionRequester;

public final class PermissionDeniedCallback implements Callback {

    public final PermissionResultListener listener;
    public final Context context;
    public final PermissionType permission;

    public PermissionDeniedCallback(final PermissionResultListener listener, final Context context, PermissionType permission) {
        this.listener = listener;
        this.context = context;
        this.permission = permission;
    }

    @Override
    public void onResult(final Object data) {
        // The data must be a List of permission strings; any other type throws ClassCastException.
        List<String> deniedPermissions = (List<String>) data;
        Logger.logMessage("onPermissionDenied");
        if (this.listener != null) {
            this.listener.onFailure();
        }
        boolean cannotAskAgain = false;
        PermissionContext context = PermissionContext.of(this.context);
        // The loop stops at the first permission that returns false. For [A, B] with A true and B
        // false, cannotAskAgain becomes true. An empty list leaves it false, so no dialog appears.
        for (String permission : deniedPermissions) {
            if (context.shouldShowRationale(permission)) {
                continue;
            }
            cannotAskAgain = true;
            break;
        }

        // At least one permission can no longer be requested: offer the app settings screen
        if (cannotAskAgain) {
            PermissionRequester requester = new PermissionRequester(PermissionContext.of(this.context));
            PermissionHandler handler = PermissionRequester.factory.createHandler(requester.context);
            // The cast requires the factory to return a BaseHandler. All three callbacks are
            // assigned before start so the run sees them.
            BaseHandler baseHandler = (BaseHandler) handler;
            RationaleHandler resultHandler = new RationaleHandler(this.context, permission);
            baseHandler.resultHandler = resultHandler;
            baseHandler.grantedCallback = new NoOpCallback(this);
            baseHandler.deniedCallback = new DebugLogCallback(this);
            baseHandler.start();

        }
    }

}
