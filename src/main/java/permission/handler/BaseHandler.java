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

    public Callback<Void> cancelCallback;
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
     * Also used to report that access is already granted. The result passed is always null.
     */
    public final void invokeCancelCallback() {
        if (cancelCallback != null) {
            cancelCallback.onResult(null);
        }
    }
}
