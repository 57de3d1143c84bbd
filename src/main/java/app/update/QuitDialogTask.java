/*
 * Runnable that calls r.showDialog for the held IntroActivity. Its click listener cancels the
 * dialog and then finishes that activity, so posting this task ends the intro screen on click.
 */
package app.update;

import android.content.DialogInterface;

import c.c.a.a.d.l.r;

import com.dorvanor.happyorder.view.IntroActivity;

public class QuitDialogTask implements Runnable {

    public final IntroActivity activity;

    public QuitDialogTask(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        r.showDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                activity.finish();
            }
        });
    }
}
