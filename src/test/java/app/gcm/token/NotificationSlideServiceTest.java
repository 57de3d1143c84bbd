/*
 * Tests NotificationSlideService, which shows a push's images one at a time in foreground
 * notification 235. The static helpers here are shared with the animated-service test. They read
 * the posted notification from the shadow NotificationManager, inflate its expanded RemoteViews
 * into real views, and tell which image is showing by its bitmap width. Tapping a button yields
 * the service intent that the click fired. That intent is delivered to the same ServiceController
 * with a rising start id, so a single running service handles every step.
 */
package app.gcm.token;

import static app.api2.ApiClientTest.waitFor;
import static com.tms.sdk.push.PushReceiverTest.imageServer;
import static com.tms.sdk.push.PushReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.db.MessageDatabase;
import app.popup.util.PrefsStore;
import app.push.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationSlideServiceTest {
    private Application context;

    @Before
    public void setUp() {
        MessageDatabase.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    static Notification notification(Context context, int id) {
        // Robolectric's NotificationManager shadow keeps posted notifications by id, so this
        // answers the latest one posted under that id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static View expanded(Context context, int id) {
        // Applying bigContentView to a new FrameLayout gives real views that can be searched and
        // clicked.
        return notification(context, id).bigContentView.apply(context, new FrameLayout(context));
    }

    /** The width of the picture the expanded view of notification id shows, 0 for the placeholder. */
    static int pictureWidth(Context context, int id) {
        ImageView picture = expanded(context, id).findViewById(ViewIds.notification_imageview);
        // Anything other than a BitmapDrawable counts as 0, so a width check keeps failing until
        // the real image has loaded.
        return picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Taps a button of the expanded view of notification id and answers the intent it starts the service with. */
    static Intent tap(Context context, int id, int button) {
        // Clicking fires the intent set on the button, which Robolectric records as a started
        // service. The caller then has to deliver that intent to the service itself.
        expanded(context, id).findViewById(button).performClick();
        return shadowOf((Application) context).getNextStartedService();
    }

    @Test
    public void slidePushPagesThroughItsImagesInTheForegroundAndCloses() throws Exception {
        String images = imageServer();
        push(context, "i", "s1", "notiTitle", "Sale", "notiMsg", "Slides", "t", "T", "category", "S",
                "c", "{\"img\":[\"" + images + "7.png\",\"" + images + "9.png\",\"" + images + "11.png\"]}");
        Intent start = shadowOf(context).getNextStartedService();
        // Category S routes the push to the slide service instead of the animated one.
        assertEquals(NotificationSlideService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, new PrefsStore(context).getInt("pref_badge_count"));

        ServiceController<NotificationSlideService> controller = Robolectric.buildService(NotificationSlideService.class, start).create().startCommand(0, 1);
        NotificationSlideService service = controller.get();
        // The service must be in the foreground under id 235, with the push's notiTitle as the
        // notification title.
        assertEquals(235, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Sale", notification(context, 235).extras.getString(Notification.EXTRA_TITLE));
        // Width 7 means 7.png, the first slide, has finished loading.
        waitFor(() -> pictureWidth(context, 235) == 7);

        // next runs past the last slide to the first, back from the first to the last
        int[] buttons = {ViewIds.notification_imageview_next, ViewIds.notification_imageview_next,
                ViewIds.notification_imageview_next, ViewIds.notification_relativelayout_back};
        // These are the expected widths after each tap. Next goes from 7 to 9, then to 11, then
        // wraps to 7, and back from 7 wraps to 11.
        int[] widths = {9, 11, 7, 11};
        for (int i = 0; i < buttons.length; i++) {
            // Start ids 2 to 5 follow the first start, and each tapped intent reaches the one
            // running service.
            controller.withIntent(tap(context, 235, buttons[i])).startCommand(0, i + 2);
            int width = widths[i];
            waitFor(() -> pictureWidth(context, 235) == width);
        }

        // The close button's intent makes the service stop itself.
        controller.withIntent(tap(context, 235, ViewIds.notification_relativelayout_close)).startCommand(0, 9);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newPushWithFewerImagesStartsOnItsFirstImage() throws Exception {
        String images = imageServer();
        push(context, "i", "s2", "notiTitle", "Sale", "notiMsg", "Slides", "t", "T", "category", "S",
                "c", "{\"img\":[\"" + images + "7.png\",\"" + images + "9.png\",\"" + images + "11.png\"]}");
        ServiceController<NotificationSlideService> controller = Robolectric.buildService(NotificationSlideService.class,
                shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> pictureWidth(context, 235) == 7);
        int[] widths = {9, 11};
        for (int i = 0; i < widths.length; i++) {
            // Two next taps leave the service on the third slide, width 11.
            controller.withIntent(tap(context, 235, ViewIds.notification_imageview_next)).startCommand(0, i + 2);
            int width = widths[i];
            waitFor(() -> pictureWidth(context, 235) == width);
        }

        // the running service gets the next push, which has one image
        push(context, "i", "s3", "notiTitle", "Sale", "notiMsg", "One slide", "t", "T", "category", "S",
                "c", "{\"img\":[\"" + images + "5.png\"]}");
        // The second push's start intent goes to the service that is already running. It has only
        // one image, so the service must drop the old position and show that image, width 5.
        controller.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 4);
        waitFor(() -> pictureWidth(context, 235) == 5);
    }
}
