/*
 * Serves as the bridge object that page scripts in the popup WebView call as "tms". addRichClick
 * stores a click record in click_list, sends a read receipt for the message, then uploads the
 * whole stored list and on success drops the uploaded entries. isReplaceLink always answers true.
 */
package app.gcm.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import app.push.Api;
import app.api2.ApiClient;
import app.api.log.ClickApi;
import app.api.log.ReadMessage;
import app.popup.util.DebugLog;
import app.popup.util.TmsSettings;

import c.c.a.a.d.l.r;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmsJsInterface implements Api {
    public final Context context;

    public TmsJsInterface(Context context) {
        super();
        this.context = context;
    }

    /**
     * Called from page JavaScript when a link in the message is clicked; all four values arrive
     * from the page as strings.
     */
    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String linkUrl, String msgPushType) {
        DebugLog.info("call onRichClick");
        JSONObject jso = new JSONObject();
        // A failed put is only printed; the record is still stored with whatever fields were set.
        try {
            jso.put("msgId", msgId);
            jso.put("linkSeq", linkSeq);
            jso.put("linkUrl", linkUrl);
            jso.put("msgPushType", msgPushType);
            jso.put("workday", r.timestamp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug(String.format("msgId:%s,linkSeq:%s,linkUrl:%s,pushMsgId:%s", msgId, linkSeq, linkUrl, msgPushType));

        // Stored before the upload, so a failed upload leaves the click in the list for a later
        // send.
        TmsSettings.appendToJsonArray(context, "click_list", jso);
        DebugLog.debug("clickList:" + TmsSettings.loadJsonArray(context, "click_list"));

        JSONArray jsa = new JSONArray();
        jsa.put(TmsSettings.buildMessageJson(msgId));

        new ReadMessage(context).sendReadReceipts(jsa, null);
        // This snapshot is what gets sent; its length marks how many stored entries the success
        // callback removes.
        final JSONArray clicks = TmsSettings.loadJsonArray(context, "click_list");
        new ClickApi(context).sendClicks(clicks, new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String code, JSONObject data) {
                // E.g. 3 clicks sent and 5 stored when "000" arrives keeps stored entries 3 and 4;
                // with none left the key is written as "", and any other code leaves the list
                // untouched.
                if ("000".equals(code)) {
                    // Only the clicks sent go; those added while this upload was in flight stay.
                    JSONArray stored = TmsSettings.loadJsonArray(context, "click_list");
                    JSONArray unsent = new JSONArray();
                    for (int i = clicks.length(); i < stored.length(); i++) {
                        unsent.put(stored.opt(i));
                    }
                    SharedPreferences procPref = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor spe = procPref.edit();
                    try {
                        spe.putString("click_list", unsent.length() > 0 ? unsent.toString() : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // commit writes synchronously before the callback returns.
                    spe.commit();
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isReplaceLink() {
        DebugLog.info("call isReplaceLink");
        return true;
    }
}
