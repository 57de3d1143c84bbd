/*
 * Backs permission requests with a plain Context that is not an Activity, so it can start
 * activities only in a new task and cannot receive results.
 */
package permission.context;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

public class AppContext extends PermissionContext {

    public Context context;

    public AppContext(Context context) {
        this.context = context;
    }

    @Override
    public void launch(Intent intent) {
        // Starting an activity from a non-Activity context requires NEW_TASK; the flag is added to
        // the caller's own intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public Context getHostContext() {
        return context;
    }

    @Override
    public void launchForResult(Intent intent, int requestCode) {
        // With no activity to deliver a result to, this always throws.
        throw new UnsupportedOperationException("Unsupported operation.");
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            PackageManager pm = context.getPackageManager();
            Class<?> clazz = pm.getClass();
            try {
                // getMethod finds only public methods, inherited ones included, on the
                // PackageManager's runtime class.
                Method method = clazz.getMethod("shouldShowRequestPermissionRationale", String.class);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return (boolean) method.invoke(pm, permission);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
