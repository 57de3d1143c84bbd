/*
 * Checks how DeepLinkParser turns the url query parameter of an app link into a full shop address,
 * and when it answers null.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {
    private final DeepLinkParser parser = new DeepLinkParser();

    @Test
    public void deepLinkBecomesShopUrl() {
        // The url parameter arrives percent-encoded and decodes to event/view?no=7, a relative
        // path that the parser puts after the shop prefix.
        assertEquals("https://www.shop.example/event/view?no=7",
                parser.getDeepLinkUrl(Uri.parse("hoapp://deeplink?url=event%2Fview%3Fno%3D7")));
        // a URL that already carries the shop prefix is not prefixed twice
        assertEquals("https://www.shop.example/item/1",
                parser.getDeepLinkUrl(Uri.parse("hoapp://other?url=https%3A%2F%2Fwww.shop.example%2Fitem%2F1")));
        // Without a url parameter the parser answers null, whether the link has other parameters
        // or no query at all.
        assertNull(parser.getDeepLinkUrl(Uri.parse("hoapp://deeplink?page=main")));
        assertNull(parser.getDeepLinkUrl(Uri.parse("hoapp://deeplink")));
    }
}
