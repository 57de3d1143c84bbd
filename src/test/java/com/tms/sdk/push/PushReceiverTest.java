/*
 * Drives PushReceiver under Robolectric: each test hands it a push, either as the JSON string of
 * an MQTT broadcast or as the extras of an FCM intent. It then idles the main looper so the
 * receiver runs to the end, and reads the outcome from the shadow NotificationManager, the
 * broadcasts and started activities recorded on the application, the MessageDatabase and the badge
 * count in PrefsStore. Broadcasts and notifications pile up over a whole test, so later checks
 * count totals or take the last entry. Extra settings can be added as tms.properties lines through
 * properties before the push.
 */
package com.tms.sdk.push;

import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import app.db.MessageDatabase;
import app.gcm.token.PushPopupActivity;
import app.mqtt.RestartReceiver;
import app.popup.util.PrefsStore;
import c.c.a.a.d.l.r;

import com.dorvanor.happyorder.view.SPCPushPopupActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private Application context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        // Cleared so getInstance cannot hand back a database built for an earlier test's
        // Application.
        MessageDatabase.instance = null;
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends a push as MqttManager does (its JSON under org.mosquitto.android.mqtt.MSG) and lets it run. */
    public static void push(Context context, String... keysAndValues) throws Exception {
        // Arguments come as key, value pairs, so ("i", "m1", "t", "T") becomes {"i":"m1","t":"T"};
        // an odd count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key
        // keeps its last value.
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Waiting keeps two pushes sent back to back from getting the same id, which would let the
        // second notify replace the first and throw off the counts the tests check.
        Thread.sleep(2); // notification ids are the time in ms
        context.sendBroadcast(new Intent(context, PushReceiver.class).setAction("org.mosquitto.android.mqtt.MSGRECVD")
                .putExtra("org.mosquitto.android.mqtt.MSG", json.toString()));
        // The broadcast is only queued on the main looper; idle runs the receiver and anything it
        // posted there, but work on other threads is not waited for, which is why the image test
        // polls with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** tms.properties as shipped, with the given lines after it (later keys win). */
    public static void properties(Context context, String lines) throws Exception {
        // The temp zip holds an assets/tms.properties made of the shipped file followed by the
        // added lines.
        File zip = File.createTempFile("tms", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/tms.properties"));
            out.write(context.getAssets().open("tms.properties").readAllBytes());
            // The leading newline keeps the first added line from running onto the shipped file's
            // last line when that line has no line break.
            out.write(("\n" + lines + "\n").getBytes());
        }
        // Adds the zip to the application's AssetManager, so call this before the push that should
        // read the added keys.
        context.getAssets().addAssetPath(zip.getPath());
    }

    /** A loopback server answering /N.png with an N x 5 PNG; answers its base URL. */
    public static String imageServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back into the returned
        // URL; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every non-digit is stripped from the path, so "/7.png" gives width 7; a path with no
            // digit makes parseInt throw and that request fails.
            int width = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A freshly made TYPE_INT_RGB image is all black; only its size, width by 5, matters
            // to the tests.
            ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", png);
            // The length is known up front, so the response goes out with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // Ends in a slash so callers append a file name such as "7.png".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Every intent the application broadcast during the test, in send order, including the test's
     * own sends to PushReceiver; filtering by action keeps only the kind asked for.
     */
    private List<Intent> broadcasts(String action) {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    private int badge() {
        // The same key the badge test writes to set a starting count.
        return new PrefsStore(context).getInt("pref_badge_count");
    }

    private String text(Notification n, String key) {
        // toString drops any styling spans, so text built from HTML compares as plain text, and a
        // missing extra gives the string "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void pushIsStoredOnceHandedOnNotifiedAndCounted() throws Exception {
        // A complete push: id "i", title, message and type "t".
        push(context, "i", "m1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");

        assertNotNull(MessageDatabase.getInstance(context).findMessage("m1"));
        assertEquals("m1", broadcasts("com.tms.sdk.push").get(0).getStringExtra("i"));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", text(n, Notification.EXTRA_TITLE));
        assertEquals("Today only", text(n, Notification.EXTRA_TEXT));
        // No template means the plain style, with neither big text nor a picture.
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
        // With no settings changed the notification goes to channel "0".
        assertEquals("0", n.getChannelId());
        assertEquals(1, badge());
        assertEquals(1, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").get(0).getIntExtra("badge_count", 0));
        // The first arrival also opens the push popup.
        assertEquals(PushPopupActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // the same msgId again still reaches the app, but shows and counts nothing new
        push(context, "i", "m1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // The count is 2 because the list still holds the first push's intent.
        assertEquals(2, broadcasts("com.tms.sdk.push").size());
        assertEquals(1, shadowOf(manager).size());
        assertEquals(1, badge());
        // getNextStartedActivity already took the first popup off the queue above, so null here
        // means no new one was started.
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void fcmPushShowsBigTextWhenBigTextModeIsY() throws Exception {
        properties(context, "big_text_mode=Y");
        // FCM brings the fields as separate intent extras rather than one JSON string, and this
        // goes straight to the receiver without push(), so the looper is idled by hand.
        context.sendBroadcast(new Intent(context, PushReceiver.class).setAction("com.google.android.fcm.intent.RECEIVE")
                .putExtra("i", "f1").putExtra("notiTitle", "Sale").putExtra("notiMsg", "Today <b>only</b>").putExtra("t", "T"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // With big_text_mode=Y the message gets BigTextStyle, and the bold tag is rendered away,
        // leaving "Today only" as the big text.
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Today only", text(n, Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void httpImageLoadsIntoBigPicture() throws Exception {
        // notiImg points at a 7-pixel-wide image on the loopback server.
        push(context, "i", "p1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T", "notiImg", imageServer() + "7.png");

        // The image is fetched off the main looper, so the test polls until the single
        // notification is posted; when it appears it already carries the picture.
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // Width 7 traces back to the "7" in the image path, showing the bitmap came from the
        // server.
        assertEquals(7, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void channelIsCreatedThenReplacedWhenSoundOrVibrationChange() throws Exception {
        r.a(context, "ring_flag", "N");
        r.a(context, "vibe_flag", "N");
        push(context, "i", "c1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // The first push creates channel "0", silent here and still allowed to show a badge.
        assertNull(manager.getNotificationChannel("0").getSound());
        assertTrue(manager.getNotificationChannel("0").canShowBadge());

        push(context, "i", "c2", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // A second push with the same settings reuses channel "0" rather than adding another.
        assertEquals(1, manager.getNotificationChannels().size());

        r.a(context, "vibe_flag", "Y");
        push(context, "i", "c3", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // Once vibration is wanted, channel "0" is deleted and a vibrating channel "1" takes its
        // place; Android does not let an app change a channel's sound or vibration after creating
        // it, so a new id is the way to apply the change.
        assertNull(manager.getNotificationChannel("0"));
        assertTrue(manager.getNotificationChannel("1").shouldVibrate());
        assertEquals("1", r.a(context, "noti_channel_id"));
    }

    @Test
    public void groupSummaryJoinsFromTwoShowingNotifications() throws Exception {
        push(context, "i", "g1", "notiTitle", "Sale", "notiMsg", "One", "t", "T");
        push(context, "i", "g2", "notiTitle", "Sale", "notiMsg", "Two", "t", "T");
        // Two showing notifications are not yet enough for a group summary under id 30000.
        assertNull(shadowOf(manager).getNotification(30000));

        push(context, "i", "g3", "notiTitle", "Sale", "notiMsg", "Three", "t", "T");
        // The third push brings the summary, posted under id 30000 with FLAG_GROUP_SUMMARY set.
        Notification summary = shadowOf(manager).getNotification(30000);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        // 4 is the three pushes plus the summary.
        assertEquals(4, shadowOf(manager).size());
    }

    @Test
    public void incompletePushShowsNothingAndRestartsMqttOnThePrivateServer() throws Exception {
        r.a(context, "private_flag", "Y");
        // This push has no "t" key, so it counts as incomplete.
        push(context, "i", "x1", "notiTitle", "Sale", "notiMsg", "No type");

        // It is dropped before being stored, shown or handed on.
        assertNull(MessageDatabase.getInstance(context).findMessage("x1"));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(broadcasts("com.tms.sdk.push").isEmpty());
        // Instead an explicit MQTT.FORCE_START broadcast goes to RestartReceiver.
        Intent restart = broadcasts("MQTT.FORCE_START").get(0);
        assertEquals(RestartReceiver.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void doNotDisturbWindowKeepsNotificationAndPopupBack() throws Exception {
        Calendar now = Calendar.getInstance();
        int h = now.get(Calendar.HOUR_OF_DAY);
        // before 13:00 a window that crosses midnight reaches into this morning; from 13:00 it starts today
        String acrossMidnight = h <= 12 ? String.format("2300%02d00", h + 1) : String.format("%02d000100", h);
        // Windows are two HHmm times, start then end; this one spans the current hour, e.g.
        // 10001059 at 10 h.
        String sameDay = String.format("%02d00%02d59", h, h);
        // The first half of the next hour never holds now; at 23 h that hour would be 24, so
        // 00000030 is used instead.
        String elsewhere = h == 23 ? "00000030" : String.format("%02d00%02d30", h + 1, h + 1);
        r.a(context, "do_not_disturb_flag", "Y");
        String[] windows = {acrossMidnight, sameDay, elsewhere};
        for (int i = 0; i < windows.length; i++) {
            r.a(context, "do_not_disturb_time", windows[i]);
            push(context, "i", "d" + i, "notiTitle", "Sale", "notiMsg", "Quiet", "t", "T");
            // The message is stored in every round; the window only holds back what the user sees.
            assertNotNull(MessageDatabase.getInstance(context).findMessage("d" + i));
            boolean shown = i == 2;
            // size() is a running total and the first two rounds added nothing, so 1 in the third
            // round is that push; the window string serves as the failure message.
            assertEquals(windows[i], shown ? 1 : 0, shadowOf(manager).size());
            // getNextStartedActivity takes the activity off the queue, so each round sees only its
            // own popup.
            assertEquals(windows[i], shown, shadowOf(context).getNextStartedActivity() != null);
        }
    }

    @Test
    public void tapsAndDeletesLowerTheBadgeAndABurstOrGoBackZeroesIt() throws Exception {
        new PrefsStore(context).putInt("pref_badge_count", 99);
        push(context, "i", "b1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // The push adds 1 to the preset 99.
        assertEquals(100, badge());
        Notification n = shadowOf(manager).getAllNotifications().get(0);

        // Tapping takes one off and tells the app with a com.tms.sdk.notification broadcast
        // carrying the message id.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99, badge());
        Intent tapped = broadcasts("com.tms.sdk.notification").get(0);
        assertEquals("b1", tapped.getStringExtra("i"));
        // An empty string, not null, so the extra is present but empty.
        assertEquals("", tapped.getStringExtra("com.tms.sdk.push"));

        // each delete lowers the count; past 45 deletes within 5 s it drops to 0
        for (int i = 1; i <= 48; i++) {
            n.deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // Deletes 1 to 47 take 99 down to 52, and the 48th gives 0; the same deleteIntent is
            // sent each time, as a PendingIntent can be sent again.
            assertEquals(i < 48 ? 99 - i : 0, badge());
        }
        // Deletes broadcast nothing to the app; the one com.tms.sdk.notification intent is the
        // tap's.
        assertEquals(1, broadcasts("com.tms.sdk.notification").size());

        new PrefsStore(context).putInt("pref_badge_count", 5);
        // The go-back action zeroes the count whatever it stood at, here 5.
        context.sendBroadcast(new Intent(context, PushReceiver.class).setAction("pushreceiver.badge.go.back"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, badge());
        List<Intent> updates = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        // The last update is read since the list keeps every earlier one; -1 as default makes a
        // missing extra fail rather than pass as 0.
        assertEquals(0, updates.get(updates.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void deleteAndTapIntentsMadeInOneMillisecondKeepTheirOwnType() {
        PushReceiver receiver = new PushReceiver();
        for (int i = 0; i < 50; i++) { // most pairs are made within one millisecond
            // Android matches PendingIntents on request code and intent, not on extras, so two
            // made alike could merge; reading type 1 back from the delete intent after the type 2
            // one is made shows they stay apart.
            PendingIntent delete = receiver.createBadgeIntent(context, new Bundle(), 1);
            receiver.createBadgeIntent(context, new Bundle(), 2);
            assertEquals(1, shadowOf(delete).getSavedIntent().getIntExtra("pushreceiver.badge.update.type", 0));
        }
    }

    @Test
    public void tapOnAPushWhoseDataIsNotJsonOpensThePushPopup() throws Exception {
        // first the data, then the payload inside it, is not JSON
        for (String data : new String[]{"Today only", "{\"l\":\"seq=7\"}"}) {
            // Clearing the shown list makes get(0) below this round's notification.
            manager.cancelAll();
            // The data string doubles as the message id, so the second round is a new id and is
            // not treated as a repeat.
            push(context, "i", data, "notiTitle", "Sale", "notiMsg", "Today only", "t", "T", "d", data);
            assertEquals(PushPopupActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

            shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // Tapping opens SPCPushPopupActivity when the data cannot be read as JSON.
            assertEquals(SPCPushPopupActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
