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
 * listener a touched link reaches, all kept in builder.
 */
public class PushPopup implements Api {

    public static PushPopup instance;

    public final PopupSettings builder = new PopupSettings();

    public PushPopup(Context context) {
        builder.context = context.getApplicationContext();
        builder.values.put("top_layout_flag", true);
        builder.values.put("top_title_type", "text");
        builder.values.put("top_title_text_data", PushConfig.titleText != null ? PushConfig.titleText : TmsSettings.getAppLabel(context));
        builder.values.put("top_text_color", "#000000");
        builder.values.put("popup_background_color", "#ffffff");
        builder.values.put("bottom_btn_text_name", new String[]{context.getString(R.string.push_popup_close), context.getString(R.string.push_popup_open)});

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
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        };
        // a text popup has both buttons, an HTML or URL popup only the first
        builder.values.put("bottom_btn_text_clickListener", new PopupSettings.ClickListener[]{close, openApp});
        builder.values.put("bottom_btn_rich_clickListener", new PopupSettings.ClickListener[]{close});
        builder.values.put("web_link_rich_touchListener", new WebLinkTouchListener(this));
    }

    /**
     * The popup activity showing now (PushPopupActivity puts itself in builder).
     */
    public Activity getActivity() {
        return (Activity) builder.values.get("popup_activity");
    }

    /**
     * Reached when a link in the popup's web view is touched: the popup opens the link and records
     * the read through it.
     */
    public static class WebLinkTouchListener implements PopupSettings.SerializableMarker {
        public final PushPopup popup;

        public WebLinkTouchListener(PushPopup popup) {
            this.popup = popup;
        }
    }
}
