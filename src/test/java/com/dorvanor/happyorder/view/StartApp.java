/*
 * Walks the app under Robolectric from its intro screen, or from a notification broadcast, through
 * each activity it starts, and saves a PNG of the last screen. For each screen it prints the
 * texts, dialogs, toasts and web view loads. start() runs the main looper in short slices until
 * something new appears, then builds the next started activity from its own intent. show() prints
 * each screen through texts() and dialogs(). shownDialogs and waitingTexts carry state between
 * polls, so each dialog and each waiting-room reading is printed once. Host.prepare() runs before
 * anything touches the application.
 */
package com.dorvanor.happyorder.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.update.BaseWebActivity;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.module.tms.TMSNotiReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quavifen.QuavifenDialog;

/**
 * The start command (README; not part of the test run): the app from SPCApplication and IntroActivity
 * in its host here, the stand-ins on loopback, printing what shows step by step, with a screenshot of
 * the last screen. -Dlink=URI starts it by a deep link, -Dpush=JSON by a notification tap with that
 * data ("d"), -Dshot=FILE names the PNG (target/start-screen.png), -Dquavifen.waiting=N puts N visitors
 * ahead in the waiting room.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Index in ShadowDialog's list of shown dialogs up to which dialogs() has already printed; it
     * only grows, so each dialog is reported once.
     */
    private int shownDialogs;
    /**
     * Last waiting-room line printed, null before the first; waitingRoom() prints only when a new
     * line differs from it.
     */
    private String waitingTexts;

    @Test
    public void start() throws Exception {
        Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = null;
        // With -Dpush no activity is built here: the receiver gets the broadcast, the loop below
        // picks up whatever it starts, and screen stays null until then.
        if (System.getProperty("push") != null) {
            say("notification tap, data " + System.getProperty("push"));
            app.sendBroadcast(new Intent(app, TMSNotiReceiver.class).putExtra("notiTitle", "푸시 제목")
                    .putExtra("notiMsg", "푸시 내용").putExtra("d", System.getProperty("push")));
        } else {
            String link = System.getProperty("link");
            say("start" + (link == null ? "" : " by deep link " + link));
            // A null intent gives Robolectric's default launch intent; setup() runs create, start
            // and resume before the screen is printed.
            screen = show(Robolectric.buildActivity(IntroActivity.class,
                    link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get());
        }
        while (true) {
            // Each round waits at most 15 seconds for the next event.
            long deadline = System.currentTimeMillis() + 15_000;
            // Polling goes on only while the intro (or no screen yet) is current and nothing was
            // started, no alert appeared and no toast showed. A later screen falls straight
            // through to the next started intent. dialogs() prints here too, but only an
            // AlertDialog ends the wait.
            while ((screen == null || screen instanceof IntroActivity) && shadowOf(app).peekNextStartedActivity() == null
                    && !dialogs() && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < deadline) {
                // idleFor advances the looper clock 10 ms so the intro's delayed posts run; the
                // real sleep lets background threads, such as network answers, progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                waitingRoom();
                Thread.sleep(10);
            }
            // Prints dialogs that appeared during the round's last idle.
            dialogs();
            Intent next = shadowOf(app).getNextStartedActivity();
            // No started activity within the deadline, or an alert or toast that ended the wait,
            // leaves the walk on the current screen.
            if (next == null) {
                break;
            }
            // An intent without a component was meant for whatever handles its action and data, so
            // it is reported, not built.
            if (next.getComponent() == null) {
                say("opens outside the app: " + next.getAction() + " " + next.getData());
                break;
            }
            // The activity is built with the started intent as its own, so extras reach it as on a
            // device.
            screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
            // The permission screen waits for a tap; pressing confirm lets it start the next
            // activity for the next round.
            if (screen instanceof PermissionActivity) {
                say("confirm pressed");
                screen.findViewById(R.id.permission_confirm).performClick();
            }
        }
        // One more second of looper time lets delayed work on the final screen run before its
        // state is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialogs();
        if (ShadowToast.getTextOfLatestToast() != null) {
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (screen instanceof BaseWebActivity) {
            say("  a second on, web view loads: " + shadowOf(((BaseWebActivity) screen).getWebView()).getLastLoadedUrl());
        }
        if (screen != null) {
            screenshot(screen.getWindow().getDecorView());
        }
    }

    private Activity show(Activity screen) {
        // Runs everything posted so far, so the printed texts reflect the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        say("screen: " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
        dialogs();
        return screen;
    }

    /**
     * Depth-first walk: a WebView is reported by its last load and not descended, empty TextViews
     * are skipped, and newlines become spaces so each text is one output line.
     */
    private void texts(View view) {
        if (view instanceof WebView) {
            say("  web view loads: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            say("  text: " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the waiting room's texts when they change. */
    private void waitingRoom() {
        QuavifenDialog dialog = QuavifenDialog.instance;
        // Nothing prints until the dialog shows and its count text is filled.
        if (dialog == null || !dialog.isShowing() || dialog.waitCountText.getText().length() == 0) {
            return;
        }
        String texts = dialog.waitTimeText.getText() + ", " + dialog.waitCountText.getText()
                + ", " + dialog.progressBar.getProgress() + "%";
        if (!texts.equals(waitingTexts)) {
            waitingTexts = texts;
            say("  waiting: " + texts);
        }
    }

    /** Prints the dialogs shown since last time; true when one of them asks something (an alert). */
    private boolean dialogs() {
        boolean alert = false;
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Resumes at shownDialogs: with three printed and five shown, only the fourth and fifth
        // print, leaving shownDialogs at 5.
        for (; shownDialogs < shown.size(); shownDialogs++) {
            Dialog dialog = shown.get(shownDialogs);
            // Only dialogs new to this call count, so a second call after the same alert returns
            // false.
            alert |= dialog instanceof AlertDialog;
            say("dialog: " + dialog.getClass().getSimpleName() + (dialog instanceof AlertDialog
                    ? " \"" + shadowOf((AlertDialog) dialog).getTitle() + "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"" : ""));
        }
        return alert;
    }

    private static void screenshot(View root) throws Exception {
        File file = new File(System.getProperty("shot", "target/start-screen.png"));
        // getAbsoluteFile gives a bare file name a parent, so mkdirs has a directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screenshot: " + file.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void say(String line) {
        // The prefix marks this walk's lines among the other test output.
        System.out.println("start> " + line);
    }
}
