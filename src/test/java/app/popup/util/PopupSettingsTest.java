/*
 * Exercises PopupSettings on two paths: storing a background colour given as separate ARGB
 * channels into its values map as a string, and searching a view tree for a child with a given
 * type code and tag.
 */
package app.popup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupSettingsTest {
    private final PopupSettings settings = new PopupSettings();

    @Test
    public void popupBackgroundColorKeepsItsChannels() {
        // Alpha 0x80 is half transparent; parsing the stored string back and comparing it with
        // Color.argb shows that every channel, alpha included, survives the round trip.
        settings.setPopupBackgroundColor(0x80, 0x11, 0x22, 0x33);
        assertEquals(Color.argb(0x80, 0x11, 0x22, 0x33),
                Color.parseColor((String) settings.values.get("popup_background_color")));
    }

    @Test
    public void viewsAreFoundByTypeNameAndTag() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout layout = new LinearLayout(context);
        WebView web = new WebView(context);
        web.setTag("ContentWebView");
        layout.addView(web);
        layout.addView(new TextView(context));

        // The WebView is matched by both its type code and its tag, while the TextView in the same
        // layout carries no tag.
        assertSame(web, settings.findViewByTypeAndTag(layout, settings.getViewTypeCode("WebView"), "ContentWebView"));
        // An empty type name gives the code 0.
        assertEquals(0, settings.getViewTypeCode(""));
        // A TextView exists but none has this tag, so the search gives null rather than the first
        // TextView.
        assertNull(settings.findViewByTypeAndTag(layout, settings.getViewTypeCode("TextView"), "ContentTextView"));
    }
}
