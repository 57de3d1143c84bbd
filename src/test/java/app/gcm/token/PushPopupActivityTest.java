/*
 * Tests PushPopupActivity along the device path. The push helper feeds a message to PushReceiver,
 * which starts the popup, and the test builds that recorded intent into a live activity. The t
 * field picks the popup kind: T for text, H for HTML and L for a URL. Views are found by walking
 * the popup's rootLayout, so expected button and text orders follow the layout. The static
 * PushPopup.instance and MessageDatabase.instance are cleared before each test so a popup or
 * message from one test can't leak into the next.
 */
package app.gcm.token;

import static app.api2.ApiClientTest.waitFor;
import static com.tms.sdk.push.PushReceiverTest.properties;
import static com.tms.sdk.push.PushReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.db.MessageDatabase;
import app.popup.util.TmsSettings;
import app.push.PushPopup;
import c.c.a.a.d.l.r;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {
    private Application context;

    @Before
    public void setUp() {
        MessageDatabase.instance = null;
        PushPopup.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** The popup PushReceiver starts for this push, shown. */
    static PushPopupActivity popup(Application context, String... push) throws Exception {
        push(context, push);
        Intent started = shadowOf(context).getNextStartedActivity();
        // setup runs the activity through create, start and resume, so the popup is laid out
        // before any checks.
        return Robolectric.buildActivity(PushPopupActivity.class, started).setup().get();
    }

    /**
     * Walks depth-first, adding the view and then its descendants of the given type to found in
     * child order. It answers found so callers can pass a fresh list inline.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private List<String> texts(PushPopupActivity activity) {
        List<String> texts = new ArrayList<>();
        // Buttons are TextViews too, so their labels follow the title and message in this list.
        for (TextView view : views(activity.rootLayout, TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void textPopupShowsTitleAndTextAndItsButtonsOpenTheAppOrClose() throws Exception {
        PushPopupActivity activity = popup(context, "i", "t1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        // The title row shows the app label rather than notiTitle, followed by the message and the
        // two button labels.
        assertEquals(List.of(TmsSettings.getAppLabel(context), "Today only", "닫기", "보기"), texts(activity));

        List<Button> buttons = views(activity.rootLayout, Button.class, new ArrayList<>());
        // The second button must start the package's launch activity and finish the popup.
        buttons.get(1).performClick();
        Intent app = shadowOf(context).getNextStartedActivity();
        assertEquals(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent(), app.getComponent());
        assertTrue(activity.isFinishing());

        activity = popup(context, "i", "t2", "notiTitle", "Sale", "notiMsg", "Later", "t", "T");
        // The first button only closes: the popup finishes and no activity is started.
        views(activity.rootLayout, Button.class, new ArrayList<>()).get(0).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void secondPushReplacesTheOpenPopup() throws Exception {
        push(context, "i", "t4", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        ActivityController<PushPopupActivity> controller = Robolectric.buildActivity(PushPopupActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        push(context, "i", "t5", "notiTitle", "Sale", "notiMsg", "Tomorrow too", "t", "T");
        // newIntent hands the second push to the open activity instead of building a new one, and
        // its message must replace the first.
        controller.newIntent(shadowOf(context).getNextStartedActivity());
        assertEquals(List.of(TmsSettings.getAppLabel(context), "Tomorrow too", "닫기", "보기"), texts(controller.get()));
    }

    @Test
    public void popupClosesWhenItsTimeIsUp() throws Exception {
        // The properties helper sets push_popup_showing_time to 2000, so the popup should close
        // itself after two seconds.
        properties(context, "push_popup_showing_time=2000");
        long start = System.currentTimeMillis();
        PushPopupActivity activity = popup(context, "i", "t3", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        waitFor(activity::isFinishing);
        // The elapsed wall time shows the popup stayed for the full 2000 ms rather than closing
        // early.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void htmlAndUrlPopupsLoadTheirContentAndATouchedLinkOpensAndIsRead() throws Exception {
        String html = "<a href=\"https://shop.example/sale\">Sale</a>";
        PushPopupActivity activity = popup(context, "i", "h1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "H", "message", html);
        WebView web = activity.webView;
        // An H popup loads the message as HTML data. startsWith allows for content the activity
        // adds after it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith(html));
        // HTML popups have a single button.
        assertEquals(1, views(activity.rootLayout, Button.class, new ArrayList<>()).size());

        long now = SystemClock.uptimeMillis();
        // A touch-up is dispatched before the link load, as a real tap would produce.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Answering true means the WebView doesn't load the link itself. Instead an ACTION_VIEW
        // intent opens it, and the message id h1 is added to read_list.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/sale"));
        Intent link = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/sale", link.getDataString());
        assertEquals("h1", TmsSettings.loadJsonArray(context, "read_list").getJSONObject(0).getString("msgId"));

        activity = popup(context, "i", "l1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "L", "message", "https://shop.example/l1");
        // An L popup loads its message as a URL, and its one button closes the popup.
        assertEquals("https://shop.example/l1", shadowOf(activity.webView).getLastLoadedUrl());
        views(activity.rootLayout, Button.class, new ArrayList<>()).get(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textPushShowsAToastInsteadWhenSoSet() throws Exception {
        r.a(context, "notiorpopup_setting", "Y");
        // With notiorpopup_setting at Y, a text push shows its message as a toast and starts no
        // popup activity.
        push(context, "i", "s1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "T");
        assertEquals("Today only", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
