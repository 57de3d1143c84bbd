/*
 * Holds the context for one request plus a process-wide handler factory, chosen once by the
 * device's API level when the class loads.
 */
package permission.request;

import android.os.Build;

import permission.context.PermissionContext;
import permission.handler.ImmediateHandlerFactory;
import permission.handler.PermissionHandler;
import permission.handler.WriteSettingsHandlerFactory;

public class PermissionRequester {
    /**
     * Shared by all instances, so reassigning it replaces the factory for every one of them.
     */
    public static HandlerFactory factory;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            factory = new WriteSettingsHandlerFactory();
        } else {
            factory = new ImmediateHandlerFactory();
        }
    }

    public PermissionContext context;

    public PermissionRequester(PermissionContext context) {
        this.context = context;
    }

    public interface HandlerFactory {
        PermissionHandler createHandler(PermissionContext context);
    }
}
