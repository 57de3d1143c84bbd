/*
 * Backs permission requests with an Activity, so launchForResult results return to that activity's
 * onActivityResult and rationale checks use its state.
 */
package permission.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ActivityContext extends PermissionContext {

    public Activity activity;

    public ActivityContext(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void launch(Intent intent) {
        // Starting from an Activity needs no NEW_TASK flag, unlike AppContext.
        activity.startActivity(intent);
    }

    @Override
    public Context getHostContext() {
        return activity;
    }

    @Override
    public void launchForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        // devices below API 23 always return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            // The Activity method exists only from API 23 on, which is why the version branch is
            // needed.
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }
}
