/*
 * Follows a rich click from the HTML popup's JavaScript bridge to the server. The test registers a
 * device with a local StandInServer, opens an H popup, and calls addRichClick on the object the
 * WebView exposes as tms. The click is queued in click_list first and then sent. After sending,
 * the queue is empty, the server holds the click and a read for r1, and the stored message is
 * marked read.
 */
package app.gcm.token;

import static app.api2.ApiClientTest.registered;
import static app.api2.ApiClientTest.waitFor;
import static app.gcm.token.PushPopupActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.db.MessageDatabase;
import app.popup.util.TmsSettings;
import app.push.PushPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TmsJsInterfaceTest {

    @Test
    public void richClickInThePopupIsStoredThenSentWithItsRead() throws Exception {
        MessageDatabase.instance = null;
        PushPopup.instance = null;
        Application context = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        try {
            StandInServer.Device device = registered(server, context);

            PushPopupActivity activity = popup(context, "i", "r1", "notiTitle", "Sale", "notiMsg", "Today only", "t", "H",
                    "message", "<a href=\"https://shop.example/sale\">Sale</a>");
            // The popup's WebView must expose the bridge under the name tms.
            TmsJsInterface tms = (TmsJsInterface) shadowOf(activity.webView).getJavascriptInterface("tms");
            tms.addRichClick("r1", "1", "https://shop.example/sale", "H");
            // Right after the call the click is still queued locally, with its linkUrl stored.
            assertEquals("https://shop.example/sale", TmsSettings.loadJsonArray(context, "click_list").getJSONObject(0).getString("linkUrl"));

            // Sending is asynchronous, so the test polls for all three effects together: the
            // server got the click, the local queue emptied, and the message's readYn is Y.
            waitFor(() -> device.clicks.size() == 1 && TmsSettings.loadJsonArray(context, "click_list").length() == 0
                    && "Y".equals(MessageDatabase.getInstance(context).findMessage("r1").readYn));
            assertEquals("r1", device.reads.get(0).getString("msgId"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
