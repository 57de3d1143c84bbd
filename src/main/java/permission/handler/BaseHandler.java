package permission.handler;

import android.content.Context;

import com.permission.core.Callback;
import com.permission.core.ResultHandler;
import com.permission.core.TaskCallback;
import permission.context.PermissionContext;

/**
 * Shared callback state for handlers. Either callback may be null, and a null callback is then
 * skipped.
 */
public abstract class BaseHandler implements PermissionHandler {

    public Callback<Void> grantedCallback;
    public Callback<Void> deniedCallback;
    public PermissionContext permissionContext;

    // Continues the request right away
    public ResultHandler<Void> resultHandler = new ResultHandler<Void>() {
        @Override
        public void handle(Context context, Void data, TaskCallback callback) {
            callback.finish();
        }
    };

    public BaseHandler(PermissionContext permissionContext) {
        this.permissionContext = permissionContext;
    }

    /**
     * Reports that access is granted, also when it already was. The result passed is always null.
     */
    public final void invokeGrantedCallback() {
        if (grantedCallback != null) {
            grantedCallback.onResult(null);
        }
    }
}
