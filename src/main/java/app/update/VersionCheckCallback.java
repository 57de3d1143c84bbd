/*
 * Compares the server's version with the installed versionName. It either lets IntroActivity carry
 * on with initPushSdk or halts the start with an update dialog. A failed check logs the error and
 * carries on the same way, so a failed check never blocks the start. The comparison is isNewer, a
 * numeric part-by-part check.
 */
package app.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.api.model.AppVersionData;
import app.callback.ResponseCallback;
import app.common.Logger;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.view.IntroActivity;

/**
 * getAppVer's answer at start: a newer version on the server shows the dialog to the store page;
 * otherwise (or when the check fails) the start goes on with the push SDK.
 */
public class VersionCheckCallback implements ResponseCallback {

    public final IntroActivity activity;

    public VersionCheckCallback(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object data) {
        // Stays empty when the package lookup fails.
        String current = "";
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logThrowable(e);
        }
        // data must be an AppVersionData; a version that is not newer (equal, older, or null) goes
        // straight on.
        if (!isNewer(((AppVersionData) data).version, current)) {
            activity.initPushSdk();
            return;
        }
        // Not cancellable, so neither back nor an outside tap can dismiss it; the only way out is
        // the button, which opens the store page and closes the intro.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onFailure(Throwable e) {
        Logger.logThrowable(e);
        activity.initPushSdk();
    }

    /**
     * True when the dotted version (e.g. "1.10.0") is later than current, number by number.
     */
    public static boolean isNewer(String version, String current) {
        if (version == null || current == null) {
            return false;
        }
        // split takes a regex, so the dot is escaped; an unescaped dot would match every
        // character.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Missing parts count as 0. "1.10.0" against "1.9" compares 1=1, then 10>9, so true. "1.2"
        // against "1.2.0" ends equal, so false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
