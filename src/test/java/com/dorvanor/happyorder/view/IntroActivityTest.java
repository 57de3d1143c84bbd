/*
 * Drives IntroActivity from launch to the next screen, checking each gate the start passes: the
 * root check, the network check, the app version compared against the shop server, push
 * registration and the waiting room, then the permission notice and MainActivity. Each test gets
 * fresh servers from Host.prepare() and stops the SDK server afterwards. Screens are launched
 * through Robolectric and followed with Host.next, while notification taps go through
 * TMSNotiReceiver. The last test pins down the version comparison and the ActivityStack
 * bookkeeping the flow depends on.
 */
package com.dorvanor.happyorder.view;

import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.api.ApiService;
import app.api.RetrofitClient;
import app.common.ActivityStack;
import app.storage.PrefStore;
import app.update.VersionCheckCallback;
import c.c.a.a.d.l.r;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.module.tms.PushType;
import com.dorvanor.happyorder.module.tms.TMSNotiReceiver;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import quavifen.QuavifenDialog;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The Robolectric application, used to send broadcasts, read strings and inspect started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @After
    public void tearDown() {
        Host.sdk.stop();
    }

    /**
     * A null intent starts the screen as a plain launch, with no deep link or notification data.
     */
    private IntroActivity start(Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /** A later visit, started by intent: straight to MainActivity. */
    private MainActivity startToMain(Intent intent) throws Exception {
        // Recording the first visit as done skips the permission screen, so the next screen is
        // MainActivity.
        PrefStore.getInstance().putBoolean("first_visit", false);
        start(intent);
        return Host.next(MainActivity.class);
    }

    /** A notification tap as PushReceiver delivers it: its extras to TMSNotiReceiver. */
    private void tap(String data) {
        // An explicit intent addressed to the receiver class, carrying the title, the message and
        // the push payload under d.
        app.sendBroadcast(new Intent(app, TMSNotiReceiver.class)
                .putExtra("notiTitle", "title").putExtra("notiMsg", "message").putExtra("d", data));
        // Receivers run on the main looper, so idling delivers the tap before the caller looks for
        // started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Gives the most recent AlertDialog, or null when none has been shown in this test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        // Clicks the positive button and drains the looper, so the click's handler, such as
        // finishing or launching, has run.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootedDeviceGetsTheToastAndStops() {
        // Build tags containing test-keys make the device look rooted.
        ShadowBuild.setTags("test-keys");
        IntroActivity intro = start(null);
        assertEquals(app.getString(R.string.rooting_error_txt), ShadowToast.getTextOfLatestToast());
        // Five seconds of simulated time let any delayed step run; none starts a screen, opens a
        // dialog or calls the SDK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertNull(dialog());
        assertTrue(Host.sdk.calls().isEmpty());
    }

    @Test
    public void noNetworkGetsTheQuitDialog() {
        // A null active network means no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IntroActivity intro = start(null);
        assertEquals(app.getString(R.string.network_error_message), shadowOf(dialog()).getMessage());
        ok();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void olderVersionGetsTheUpdateDialogToTheStore() throws Exception {
        // The server now reports 1.10.0 against the 1.2.0 that Host sets; versions compare number
        // by number, so 10 beats 2 and the update dialog shows.
        Host.shop.setAppVersion("1.10.0");
        IntroActivity intro = start(null);
        // The version check answers asynchronously, so the test waits for the dialog.
        waitFor(() -> dialog() != null);
        assertEquals(app.getString(R.string.update_message), shadowOf(dialog()).getMessage());
        ok();
        // The positive button opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=com.dorvanor.happyorder"), shadowOf(intro).getNextStartedActivity().getData());
        assertTrue(intro.isFinishing());
        // The flow stops before any SDK call.
        assertTrue(Host.sdk.calls().isEmpty());
    }

    @Test
    public void versionCheckSendsAPlainJsonBody() throws Exception {
        RetrofitClient.createService(ApiService.class);
        Retrofit retrofit = RetrofitClient.retrofit;
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Copies the app's OkHttp client and adds an interceptor that records each request body as
        // UTF-8 text before passing the request on.
        OkHttpClient recording = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            bodies.add(body.readUtf8());
            return chain.proceed(chain.request());
        }).build();
        // Swaps in the recording client; the finally block puts the original Retrofit back so
        // later tests use the usual client.
        RetrofitClient.retrofit = retrofit.newBuilder().client(recording).build();
        try {
            start(null);
            Host.next(PermissionActivity.class);
            // Exactly one request body was recorded before the permission screen, and it is an
            // empty JSON object, so the list prints as [{}].
            assertEquals("[{}]", bodies.toString());
        } finally {
            RetrofitClient.retrofit = retrofit;
        }
    }

    @Test
    public void firstVisitRegistersWaitsAndShowsPermissionsThenMainAndLaterVisitsGoStraightThere() throws Exception {
        start(null);
        PermissionActivity permission = Host.next(PermissionActivity.class);
        // push settings and registration ran, the waiting room let the visitor through
        assertEquals("Y", r.a(app, "alert_flag"));
        assertEquals("N", r.a(app, "notiorpopup_setting"));
        assertEquals("deviceCert.m", Host.sdk.calls().get(0).name);
        // No waiting dialog is left open once the visitor has been let through.
        assertNull(QuavifenDialog.instance);
        String notices = ((TextView) permission.findViewById(R.id.permission_notices)).getText().toString();
        assertTrue(notices.contains(app.getString(R.string.permission_contact_noti_message)));

        // Confirming the notice finishes the permission screen and opens MainActivity on the
        // shop's home page.
        permission.findViewById(R.id.permission_confirm).performClick();
        assertTrue(permission.isFinishing());
        assertEquals("https://www.webstore.example/", Host.url(Host.next(MainActivity.class).webView));

        // The second start skips the permission screen, since the first visit is now recorded.
        start(null);
        assertEquals("https://www.webstore.example/", Host.url(Host.next(MainActivity.class).webView));
    }

    @Test
    public void deepLinkReachesTheWebViewThroughTheFirstVisit() throws Exception {
        // The url parameter is percent-encoded; decoded it is event/view?no=7, which ends up after
        // the shop's base address.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hoapp://deeplink?url=event%2Fview%3Fno%3D7")));
        Host.next(PermissionActivity.class).findViewById(R.id.permission_confirm).performClick();
        MainActivity main = Host.next(MainActivity.class);
        // A second of simulated time lets the deep link's delayed load run after the home page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://www.shop.example/event/view?no=7", Host.url(main.webView));
    }

    @Test
    public void tapWithEventDataOpensThatPage() throws Exception {
        // The payload's l field is itself a JSON string, escaped twice in Java; unescaped it reads
        // {"etype":"HOEV","seq":"7"}.
        tap("{\"l\":\"{\\\"etype\\\":\\\"HOEV\\\",\\\"seq\\\":\\\"7\\\"}\"}");
        // The tap started IntroActivity with the push data; that intent now starts the later
        // visit.
        MainActivity main = startToMain(shadowOf(app).getNextStartedActivity());
        // The HOEV event URL gets the seq 7 and then a bannerIdx=P parameter.
        assertEquals(PushType.HOEV.url + "7&bannerIdx=P", Host.url(main.webView));
    }

    @Test
    public void tapWithNoneDataShowsThePushsAlert() throws Exception {
        // An etype of NONE opens no page; the push's title and message show in an alert on
        // MainActivity instead.
        tap("{\"l\":\"{\\\"etype\\\":\\\"NONE\\\"}\"}");
        startToMain(shadowOf(app).getNextStartedActivity());
        assertEquals("title", shadowOf(dialog()).getTitle());
        assertEquals("message", shadowOf(dialog()).getMessage());
    }

    @Test
    public void tapWithoutDataOpensThePushPopupWhosePageOpensOrClosesTheLink() throws Exception {
        // MainActivity is already open, so the tap goes straight to the push popup rather than
        // through the intro.
        MainActivity main = startToMain(null);
        tap("{\"l\":\"{\\\"otype\\\":\\\"A\\\",\\\"num\\\":\\\"7\\\"}\"}");
        // Peeked rather than taken, so the same intent can start a second popup later.
        Intent popupIntent = shadowOf(app).peekNextStartedActivity();
        SPCPushPopupActivity popup = Host.next(SPCPushPopupActivity.class);
        // The popup page carries the payload's num of 7 in its query.
        assertEquals("https://www.webstore.example/?am=etc/pushPopup&num=7", Host.url(popup.pushWebView));

        ((SPCPushPopupActivity.PushLinkBridge) shadowOf(popup.pushWebView).getJavascriptInterface("android"))
                .callPushLinkOpen("event/1");
        assertTrue(popup.isFinishing());
        // The link loads in MainActivity only after a delay, so a second of simulated time passes
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://www.mobile-shop.example/event/1", Host.url(main.webView));

        // A second popup from the same intent checks the close path of the bridge.
        popup = Robolectric.buildActivity(SPCPushPopupActivity.class, popupIntent).setup().get();
        ((SPCPushPopupActivity.PushLinkBridge) shadowOf(popup.pushWebView).getJavascriptInterface("android"))
                .callPushLinkClose();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void visitorsAheadWaitInTheDialogThenGoOnOrStopWaiting() throws Exception {
        // Twenty-five visitors wait ahead of this one.
        System.setProperty("quavifen.waiting", "25");
        try {
            start(null);
            // The dialog appears asynchronously after the start's checks, so the test waits for
            // its static instance.
            waitFor(() -> QuavifenDialog.instance != null);
            QuavifenDialog dialog = QuavifenDialog.instance;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // ten a second go through: 15 ahead, 2 seconds left, 40% done
            assertEquals(View.VISIBLE, dialog.container.getVisibility());
            assertEquals("예상 대기 시간 2초", dialog.waitTimeText.getText().toString());
            assertEquals("앞 대기자 15명, 뒤 대기자 0명", dialog.waitCountText.getText().toString());
            // Fifteen ahead at ten a second is 1.5 seconds, shown as 2, and 10 of the 25 gone is
            // 40 percent.
            assertEquals(40, dialog.progressBar.getProgress());
            // While the visitor waits, no next screen has started.
            assertNull(shadowOf(app).peekNextStartedActivity());
            // Two more seconds let the remaining 15 through, so the dialog closes and the start
            // goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(dialog.isShowing());
            Host.next(PermissionActivity.class);

            // With 1000 ahead, one second leaves 990, so the test uses the stop button instead of
            // waiting it out.
            System.setProperty("quavifen.waiting", "1000");
            start(null);
            waitFor(() -> QuavifenDialog.instance != null);
            dialog = QuavifenDialog.instance;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("앞 대기자 990명, 뒤 대기자 0명", dialog.waitCountText.getText().toString());
            // Stopping still lets the start go on to the permission screen.
            dialog.stopButton.performClick();
            assertFalse(dialog.isShowing());
            Host.next(PermissionActivity.class);
        } finally {
            // Cleared so that other tests run without a waiting room setting.
            System.clearProperty("quavifen.waiting");
        }
    }

    @Test
    public void waitingRoomsOtherPassAndBlockCodesGoOnToo() throws Exception {
        // as after Success or Stopped, the start goes on to the next screen
        try {
            // Each code is set in turn through quavifen.result and must lead the same way to the
            // permission screen.
            for (String code : new String[]{"NotUsed", "ExpressNumber", "Block", "IpBlock"}) {
                System.setProperty("quavifen.result", code);
                start(null);
                Host.next(PermissionActivity.class);
            }
        } finally {
            System.clearProperty("quavifen.result");
        }
    }

    @Test
    public void rulesTheStartRestsOn() {
        // versions compare number by number
        assertTrue(VersionCheckCallback.isNewer("1.10.0", "1.2.0"));
        assertTrue(VersionCheckCallback.isNewer("1.2.1", "1.2"));
        // Only a larger trailing part makes a longer version newer: 1.2.1 beats 1.2, but 1.2.0
        // does not.
        assertFalse(VersionCheckCallback.isNewer("1.2.0", "1.2"));
        assertFalse(VersionCheckCallback.isNewer("1.1.9", "1.2.0"));
        // the open screens are recorded from creation to destruction
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class).setup();
        assertTrue(ActivityStack.getInstance().activities.contains(screen.get()));
        screen.destroy();
        assertFalse(ActivityStack.getInstance().activities.contains(screen.get()));
    }
}
