/*
 * Denied callback for the follow-up settings request that only logs its data, cast to Void.
 */
package app.permission;

import app.common.Logger;

import com.permission.core.Callback;

public class DebugLogCallback implements Callback {
    public DebugLogCallback(PermissionDeniedCallback deniedCallback) {
    }

    @Override
    public void onResult(Object data) {
        Void aVoid = (Void) data;
        Logger.logMessage("#### data :" + aVoid);
    }
}
