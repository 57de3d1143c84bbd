package app.permission;

import app.common.Logger;

/**
 * The constructor argument is ignored. The data must be null or a Void, or the cast throws.
 */
public class DebugLogCallback implements c.f.a.a_2 {
    public DebugLogCallback(PermissionDeniedCallback deniedCallback) {
    }

    @Override
    public void a(Object data) {
        Void aVoid = (Void) data;
        Logger.logMessage("#### data :" + aVoid);
    }
}
