/*
 * Describes the host that a permission flow runs in. ActivityContext and AppContext supply
 * launching and rationale checks, and canWriteSettings builds on them. On first use it caches the
 * target SDK, the package name and the AppOpsManager in fields, so later calls on the same object
 * reuse them.
 */
package permission.context;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public abstract class PermissionContext {

    /**
     * Zero by default; any value below 14 counts as unknown and is read from the app info.
     */
    public int targetSdk;
    public String packageName;
    public AppOpsManager appOpsManager;

    public abstract void launch(Intent intent);

    public abstract void launchForResult(Intent intent, int requestCode);

    public abstract boolean shouldShowRationale(String permission);

    public abstract Context getHostContext();

    /**
     * The permission context of a context: an activity's own, else a plain context's.
     */
    public static PermissionContext of(Context context) {
        return context instanceof Activity ? new ActivityContext((Activity) context) : new AppContext(context);
    }

    public final boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getHostContext();
            if (targetSdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                targetSdk = getHostContext().getApplicationInfo().targetSdkVersion;
            }
            // Example: on an API 26 device, an app targeting 28 uses Settings.System.canWrite,
            // while one targeting 22 falls through to the AppOps lookup below.
            if (targetSdk >= Build.VERSION_CODES.M) {
                return Settings.System.canWrite(
                        context
                );
            } else {
                int uid = getHostContext().getApplicationInfo().uid;
                try {
                    Class<?> clazz = AppOpsManager.class;
                    // checkOpNoThrow and OP_WRITE_SETTINGS are hidden members, so they are found
                    // by reflection; because the field is static, get ignores the object passed to
                    // it.
                    Method checkOp = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                    int op = (int) clazz.getDeclaredField("OP_WRITE_SETTINGS").get(Integer.class);
                    if (appOpsManager == null) {
                        appOpsManager = (AppOpsManager) getHostContext().getSystemService(Context.APP_OPS_SERVICE);
                    }
                    if (packageName == null) {
                        packageName = getHostContext().getApplicationContext().getPackageName();
                    }
                    // mode is the AppOps decision for this app's uid and package.
                    int mode = (int) checkOp.invoke(appOpsManager, op, uid, packageName);
                    // Only allowed and foreground-only count as granted. Any other mode means denied.
                    return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND;
                } catch (Throwable e) {
                    // A failed lookup counts as allowed
                    return true;
                }
            }
        } else {
            return true;
        }
    }
}
