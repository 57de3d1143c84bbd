/*
 * Builds the settings map PushPopupActivity reads to draw a push popup: a title bar with black
 * text, a white background, and a close and an open-app button with their listeners. The title is
 * PushConfig.titleText when set, else the app label. The button listeners reach the activity
 * through the popup_activity entry, which the activity fills itself. They work only while that
 * entry holds the popup that is showing.
 */
package app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvanor.happyorder.R;

import app.popup.util.PopupSettings;
import app.popup.util.TmsSettings;
import app.push.sdk.PushConfig;

/**
 * What PushPopupActivity draws and does: its title, its buttons (close; open the app) and the
 * listener a touched link reaches, all kept in settings.
 */
public class PushPopup implements Api {

    public static PushPopup instance;

    public final PopupSettings settings = new PopupSettings();

    /**
     * settings.context keeps the application context, not the caller's.
     */
    public PushPopup(Context context) {
        settings.context = context.getApplicationContext();
        settings.values.put("top_layout_flag", true);
        settings.values.put("top_title_type", "text");
        settings.values.put("top_title_text_data", PushConfig.titleText != null ? PushConfig.titleText : TmsSettings.getAppLabel(context));
        settings.values.put("top_text_color", "#000000");
        settings.values.put("popup_background_color", "#ffffff");
        // Names are in button order: index 0 is close and index 1 is open, matching the listener
        // array below.
        settings.values.put("bottom_btn_text_name", new String[]{context.getString(R.string.push_popup_close), context.getString(R.string.push_popup_open)});

        PopupSettings.ClickListener close = new PopupSettings.ClickListener() {
            @Override
            public void onClick() {
                getActivity().finish();
            }
        };
        PopupSettings.ClickListener openApp = new PopupSettings.ClickListener() {
            @Override
            public void onClick() {
                Activity activity = getActivity();
                // The app's own launcher intent; NEW_TASK lets it start from the popup, which then
                // closes itself.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        };
        // a text popup has both buttons, an HTML or URL popup only the first
        settings.values.put("bottom_btn_text_clickListener", new PopupSettings.ClickListener[]{close, openApp});
        settings.values.put("bottom_btn_rich_clickListener", new PopupSettings.ClickListener[]{close});
        settings.values.put("web_link_rich_touchListener", new WebLinkTouchListener(this));
    }

    /**
     * The popup activity showing now (PushPopupActivity puts itself in settings).
     */
    public Activity getActivity() {
        // Null until PushPopupActivity stores itself; the cast throws if anything else is put
        // under that key.
        return (Activity) settings.values.get("popup_activity");
    }

    /**
     * Reached when a link in the popup's web view is touched: the popup opens the link and records
     * the read through it.
     */
    public static class WebLinkTouchListener implements PopupSettings.SerializableMarker {
        /**
         * The popup this listener belongs to, and the only state the marker class carries.
         */
        public final PushPopup popup;

        public WebLinkTouchListener(PushPopup popup) {
            this.popup = popup;
        }
    }
}
