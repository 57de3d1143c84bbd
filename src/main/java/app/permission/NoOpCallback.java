/*
 * Granted callback for the follow-up settings request that casts its data to Void and does nothing
 * else.
 */
package app.permission;

import com.permission.core.Callback;

public class NoOpCallback implements Callback {
    public NoOpCallback(PermissionDeniedCallback deniedCallback) {

    }

    @Override
    public void onResult(Object data) {
        Void aVoid = (Void) data;
    }
}
