/*
 * Runs the write-settings flow. start reports granted at once when access exists; otherwise it
 * passes itself to resultHandler, whose default calls finish right away. finish queues a
 * write-settings RequestTask with this handler as listener, onResult re-checks access, and cancel
 * reports denied.
 */
package permission.handler;

import com.permission.core.TaskCallback;
import permission.context.PermissionContext;
import com.permission.core.task.RequestTask;
import com.permission.core.task.TaskQueue;

public class WriteSettingsHandler extends BaseHandler implements TaskCallback, RequestTask.Listener {

    public WriteSettingsHandler(PermissionContext permissionContext) {
        super(permissionContext);
    }

    /**
     * Runs after the queued request returns. It re-checks access instead of trusting the task, and
     * reports through the granted or the denied callback.
     */
    @Override
    public void onResult() {
        if (permissionContext.canWriteSettings()) {
            invokeGrantedCallback();
        } else {
            if (deniedCallback != null) {
                // Like the granted callback, the denied one gets null; when no callback is set,
                // the outcome is dropped.
                deniedCallback.onResult(null);
            }
        }
    }

    @Override
    public void finish() {
        RequestTask task = new RequestTask(permissionContext);
        // write-settings request
        task.type = 8;
        task.listener = this;
        TaskQueue.getInstance().tasks.add(task);
    }

    @Override
    public void cancel() {
        if (deniedCallback != null) {
            deniedCallback.onResult(null);
        }
    }

    @Override
    public void start() {
        if (permissionContext.canWriteSettings()) {
            invokeGrantedCallback();
        } else {
            // Whatever resultHandler is set decides when to continue; the default continues at
            // once through finish.
            resultHandler.handle(permissionContext.getHostContext(), null, this);
        }
    }
}
