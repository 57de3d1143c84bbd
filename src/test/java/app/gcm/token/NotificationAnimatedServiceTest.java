/*
 * Drives NotificationAnimatedService along the device path. A category A push given to
 * PushReceiverTest's push helper must start this service, and the test then runs it under
 * Robolectric. It reads the expanded notification 236 and tells which frame is showing by the
 * bitmap width. Helpers from NotificationSlideServiceTest inflate that notification and click its
 * buttons. Each click's start intent goes back to the same ServiceController, so one running
 * service handles the whole sequence. MessageDatabase.instance is cleared before each test so
 * stored messages don't carry over.
 */
package app.gcm.token;

import static app.api2.ApiClientTest.waitFor;
import static app.gcm.token.NotificationSlideServiceTest.expanded;
import static app.gcm.token.NotificationSlideServiceTest.pictureWidth;
import static app.gcm.token.NotificationSlideServiceTest.tap;
import static com.tms.sdk.push.PushReceiverTest.imageServer;
import static com.tms.sdk.push.PushReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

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
public class NotificationAnimatedServiceTest {
    private Application context;

    @Before
    public void setUp() {
        MessageDatabase.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    private boolean pauseShown() {
        // Inflates a fresh expanded view on every call, so the result reflects whichever
        // notification was posted last under id 236.
        return expanded(context, 236).findViewById(ViewIds.notification_imageview_pause).getVisibility() == View.VISIBLE;
    }

    @Test
    public void animatedPushPlaysItsFramesOnceOnPauseTapAndCloses() throws Exception {
        String images = imageServer();
        // The frames are 7.png, 9.png and 11.png from the local image server, listed as JSON under
        // c, so each frame can be told apart by its width.
        push(context, "i", "a1", "notiTitle", "Sale", "notiMsg", "Frames", "t", "T", "category", "A", "ft", "100",
                "c", "{\"img\":[\"" + images + "7.png\",\"" + images + "9.png\",\"" + images + "11.png\"]}");
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(NotificationAnimatedService.class.getName(), start.getComponent().getClassName());
        // A single push raises the stored pref_badge_count to one, which shows the push was
        // counted before the service started.
        assertEquals(1, new PrefsStore(context).getInt("pref_badge_count"));

        ServiceController<NotificationAnimatedService> controller = Robolectric.buildService(NotificationAnimatedService.class, start).create().startCommand(0, 1);
        NotificationAnimatedService service = controller.get();
        assertEquals(236, shadowOf(service).getLastForegroundNotificationId());
        // Images load asynchronously, so the test polls until the first frame (width 7) shows and
        // all three frames sit in the static bitmapCache.
        waitFor(() -> pictureWidth(context, 236) == 7 && NotificationAnimatedService.bitmapCache.size() == 3);
        assertTrue(pauseShown());

        // the pause button starts the frames, one pass, then stops on the first one
        controller.withIntent(tap(context, 236, ViewIds.notification_relativelayout_pause)).startCommand(0, 2);
        // Each later frame must appear while the pause button is hidden, which shows that playback
        // is running.
        for (int width : new int[]{9, 11}) {
            waitFor(() -> pictureWidth(context, 236) == width && !pauseShown());
        }
        // The pause button showing again marks the end of the single pass.
        waitFor(() -> pictureWidth(context, 236) == 7 && pauseShown());

        controller.withIntent(tap(context, 236, ViewIds.notification_relativelayout_close)).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void animatedPushWithoutImageListStops() throws Exception {
        // This push has the same category A but no c field, so there is no image list and the
        // service is expected to stop itself at once.
        push(context, "i", "a2", "notiTitle", "Sale", "notiMsg", "Frames", "t", "T", "category", "A");
        Intent start = shadowOf(context).getNextStartedService();
        NotificationAnimatedService service = Robolectric.buildService(NotificationAnimatedService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
