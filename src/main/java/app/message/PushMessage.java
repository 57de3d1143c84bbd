/*
 * Copies a push's string extras into named fields, most of them stored under short keys, and
 * builds a text of a subset of them for logging.
 */
package app.message;

import android.os.Bundle;

/**
 * A push as its extras carry it, from FCM or from MQTT (PushReceiver copies the MQTT JSON into
 * the same extras).
 */
public class PushMessage {
    public String msgId;
    public String pushTitle;
    public String pushMsg;
    public String pushImg;
    public String message;
    public String sound;
    public String msgType;
    public String data;
    public String category;
    public String groupCode;
    public String fireTime;

    /**
     * A null bundle leaves every field null instead of throwing. A key that is missing or holds a
     * non-string value also gives null, since Bundle.getString returns null then.
     */
    public PushMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        msgId = bundle.getString("i");
        pushTitle = bundle.getString("notiTitle");
        pushMsg = bundle.getString("notiMsg");
        pushImg = bundle.getString("notiImg");
        message = bundle.getString("message");
        sound = bundle.getString("sound");
        msgType = bundle.getString("t");
        data = bundle.getString("d");
        category = bundle.getString("category");
        groupCode = bundle.getString("c");
        fireTime = bundle.getString("ft");
    }

    /**
     * Leaves out message, groupCode and fireTime, so those never appear in this text.
     */
    @Override
    public String toString() {
        return "msgId=" + msgId + ", notiTitle=" + pushTitle + ", notiMsg=" + pushMsg + ", notiImg=" + pushImg
                + ", type=" + msgType + ", sound=" + sound + ", category=" + category + ", data=" + data;
    }
}
