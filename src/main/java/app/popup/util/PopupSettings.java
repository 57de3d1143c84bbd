/*
 * Holds popup options in a string-keyed map and persists them as JSON produced by StringUtils,
 * either through Java externalization or, via save, as Base64 of a serialized object stored under
 * "pref_popup_setting" in shared preferences. Colour setters build "#"-prefixed hex strings, and
 * getters cast stored values back to their types. The class also searches a view tree breadth
 * first for a view of a numeric type code whose tag equals a given string; getViewTypeCode turns
 * type names into those codes.
 */
package app.popup.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.Api;

public class PopupSettings implements Api, Externalizable {

    /**
     * Must be set before save is called, since save opens shared preferences through it.
     */
    public Context context = null;
    public transient SharedPreferences prefs = null;


    /**
     * Every setting lives here; getters cast entries, so a missing "content_background_res_id"
     * makes getContentBackgroundResId throw NullPointerException on unboxing, while the String and
     * Boolean getters return null.
     */
    public HashMap<String, Object> values = new HashMap<>();


    public static interface ClickListener extends Serializable {
        public void onClick();
    }

    public static interface SerializableMarker extends Serializable {
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {


        try {
            // On JSONException the error is only logged and no object is written.
            out.writeObject(StringUtils.toJson(values));
        } catch (JSONException ex) {
            DebugLog.error(ex.getMessage());

        }

    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // The object read must be a String or the cast throws ClassCastException; on a JSON parse
        // error values keeps its prior contents, which for a freshly deserialized instance is the
        // empty map from the field initializer.
        String tmp = (String) in.readObject();
        try {
            JSONObject v = new JSONObject(tmp);
            values = StringUtils.fromJson(v);

        } catch (JSONException ex) {
            DebugLog.error(ex.getMessage());

        }

    }


    public void setPopupBackgroundColor(int a, int r, int g, int b) {
        // Components go after "#" in alpha, red, green, blue order.
        String str = "#" + StringUtils.toHexString(a) + StringUtils.toHexString(r) + StringUtils.toHexString(g) + StringUtils.toHexString(b);
        values.put("popup_background_color", str);
    }

    public void setContentTextColor(int r, int g, int b) {
        String str = "#" + StringUtils.toHexString(r) + StringUtils.toHexString(g) + StringUtils.toHexString(b);
        values.put("content_text_color", str);
    }


    public void setTopTextColor(int r, int g, int b) {
        String str = "#" + StringUtils.toHexString(r) + StringUtils.toHexString(g) + StringUtils.toHexString(b);
        values.put("top_text_color", str);
    }


    public String getContentBackgroundColor() {
        return (String) values.get("content_background_color");
    }

    public int getContentBackgroundResId() {
        return (int) values.get("content_background_res_id");
    }

    public String getContentTextColor() {
        return (String) values.get("content_text_color");
    }

    public String getReadList() {
        return (String) values.get("read_list");
    }

    public Boolean getTopLayoutFlag() {
        return (Boolean) values.get("top_layout_flag");
    }

    public void save() {
        ObjectOutputStream objOut = null;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(baos);

            objOut.writeObject(StringUtils.toJson(values));
            String tempStr = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);

            // Writes to the same preferences file and mode that PrefsStore opens, so
            // PrefsStore.getString("pref_popup_setting") reads this value back; commit writes
            // synchronously.
            android.content.SharedPreferences.Editor prefsEditor = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS).edit();

            try {
                prefsEditor.putString("pref_popup_setting", tempStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            prefsEditor.commit();

        } catch (JSONException ex) {
            DebugLog.error(ex.getMessage());
        } catch (IOException ex) {
            DebugLog.error(ex.getMessage());
        } finally {
            if (objOut != null) {
                try {
                    // Closing in finally releases the object stream even when serialization or
                    // JSON conversion fails; close errors are ignored.
                    objOut.close();
                } catch (IOException ex) {

                }
            }
        }

    }


    public int getBottomRichButtonCountSafe() {

        // Any failure, such as a missing key (null unboxing) or a non-Integer value, yields the
        // fallback 2 here and 1 in getBottomRichButtonCount.
        try {

            return (int) values.get("bottom_rich_btn_count");
        } catch (Exception ex) {

            return 2;
        }
    }

    public int getBottomRichButtonCount() {
        try {

            return (int) values.get("bottom_rich_btn_count");
        } catch (Exception ex) {

            return 1;
        }
    }

    public ClickListener getBottomButtonClickListener(int idx) {

        if (values.containsKey("bottom_btn_text_clickListener")) {
            // The stored value must be a ClickListener array; an idx outside it throws
            // ArrayIndexOutOfBoundsException, while an absent key gives null.
            ClickListener array[] = (ClickListener[]) values.get("bottom_btn_text_clickListener");

            return array[idx];
        }
        return null;

    }


    /**
     * Maps a view type name to the type code used by findViewByTypeAndTag, or 0 if unknown.
     */
    @SuppressLint("DefaultLocale")
    public int getViewTypeCode(String whatView) {

        // Every call logs the name at error level. Lower-casing uses the default locale; for
        // example "TextView" maps to 1 and "ScrollView" to 0, which findViewByTypeAndTag treats as
        // no match.
        DebugLog.error(whatView);
        int type = -1;

        type = whatView.toLowerCase().equals("textview") ? 1 :
                whatView.toLowerCase().equals("linearlayout") ? 2 :
                        whatView.toLowerCase().equals("webview") ? 3 :
                                whatView.toLowerCase().equals("progressbar") ? 4 :
                                        whatView.toLowerCase().equals("imageview") ? 5 :
                                                whatView.toLowerCase().equals("button") ? 6 :
                                                        whatView.toLowerCase().equals("imagebutton") ? 7 :
                                                                whatView.toLowerCase().equals("relativelayout") ? 8 : 0;

        return type;

    }

    /**
     * 1: textview
     * 2: linearlayout
     * 3: webview
     * 4: progressbar
     * 5: imageview
     * 6: button
     * 7: imagebutton
     * 8: relativelayout
     */
    public View findViewByTypeAndTag(View startView, int type, String tag) {

        // The first pass gathers startView and all descendants in breadth-first order by taking
        // from the front of the queue and appending children; the second pass scans in that order,
        // so the matching view nearest startView wins and ties go to the earlier child.
        ArrayList<View> mFoundViews = new ArrayList<View>();
        List<View> queue = new ArrayList<View>();

        queue.add(startView);
        boolean found = false;
        int childCount = 0;
        View currentView;
        while (!queue.isEmpty()) {
            currentView = queue.remove(0);
            mFoundViews.add(currentView);

            if (!(currentView instanceof ViewGroup))
                continue;

            ViewGroup viewGroup = (ViewGroup) currentView;
            childCount = viewGroup.getChildCount();
            
            for (int i = 0; i < childCount; i++)
                queue.add(viewGroup.getChildAt(i));

        }


        found = false;

        for (View view : mFoundViews) {

            // Checks use instanceof, so subclasses count: type 1 also matches Buttons, and type 5
            // matches ImageButtons. Codes outside 1 to 8 match nothing and the method returns
            // null.
            switch (type) {
                case 1:
                    found = view instanceof TextView ? matchesTag(view, tag) : false;
                    break;
                case 2:
                    found = view instanceof LinearLayout ? matchesTag(view, tag) : false;
                    break;

                case 3:
                    found = view instanceof WebView ? matchesTag(view, tag) : false;
                    break;

                case 4:
                    found = view instanceof ProgressBar ? matchesTag(view, tag) : false;
                    break;
                case 5:
                    found = view instanceof ImageView ? matchesTag(view, tag) : false;
                    break;
                case 6:
                    found = view instanceof Button ? matchesTag(view, tag) : false;
                    break;
                case 7:
                    found = view instanceof ImageButton ? matchesTag(view, tag) : false;
                    break;
                case 8:
                    found = view instanceof RelativeLayout ? matchesTag(view, tag) : false;
                    break;
            }

            if (found)
                return view;
        }

        return null;


    }

    public final Boolean matchesTag(View view, String tag) {

        // Compares the tag's toString form with tag; a view without a tag, or a null tag argument,
        // gives false.
        if (view.getTag() != null) {
            if (view.getTag().toString().equals(tag))
                return true;

        }

        return false;

    }


}
