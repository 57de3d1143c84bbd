/*
 * Turns a push broadcast into a screen. It reads the title, the message and the "d" extra, then
 * decodes "d" in two Gson passes: first a wrapper, then the PushLData in the wrapper's payload
 * string. A PushLData with a known etype goes to IntroActivity through a one-shot PendingIntent.
 * Any other outcome, such as an empty "d", bad JSON or an unknown etype, forwards the original
 * extras to SPCPushPopupActivity.
 */
package com.dorvanor.happyorder.module.tms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.constants.AppConfig;
import app.account.PayloadWrapper;
import app.account.PayloadWrapperType;
import app.account.PushLDataType;
import app.common.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorvanor.happyorder.view.IntroActivity;
import com.dorvanor.happyorder.view.SPCPushPopupActivity;
import app.push.Api;
import app.gcm.token.NotiReceiver;
import com.util.text.builder.StringBuilderFactory;

/**
 * 수신된 푸시 메시지에서 PushLData 객체를 생성한다.
 * 해당 객체를 Intent Extra 에 포함시켜 IntroActivity를 실행시킨다. 이때, 'FLAG_ACTIVITY_CLEAR_TOP'을 설정한다.
 * PushLData 가 없으면 SPCPushPopupActivity를 실행시킨다.
 */
public class TMSNotiReceiver extends NotiReceiver implements Api {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage("#### onReceive : TMSNotiReceiver");

        // Without extras there is nothing to route, so neither activity starts.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        Bundle receivedBundle = intent.getExtras();
        String title = "";
        String msg = "";
        String pushDataString = "";
        if (receivedBundle != null) {
            String intentSource = receivedBundle.getString("i");
            // getString returns null for a missing key, so title and msg can reach the extras as
            // null.
            title = receivedBundle.getString("notiTitle");
            msg = receivedBundle.getString("notiMsg");
            String imageUrl = receivedBundle.getString("notiImg");
            String message = receivedBundle.getString("message");
            String sound = receivedBundle.getString("sound");
            String msgType = receivedBundle.getString("t");
            pushDataString = receivedBundle.getString("d");
            String category = receivedBundle.getString("category");
            String groupID = receivedBundle.getString("c");
            String fireTime = receivedBundle.getString("ft");
        }
        PushLData pushData = null;
        // TextUtils.isEmpty is true for both null and "", so a missing "d" skips both parses.
        if (!TextUtils.isEmpty(pushDataString)) {
            Logger.logMessage("PushLData msg.data : " + pushDataString);

            Gson gsonObj = new Gson();
            // Parsing happens in two stages: first the wrapper, then its payload string. Text that
            // is not JSON leaves pushData null, so the popup path runs.
            PayloadWrapper wrapper = null;
            try {
                wrapper = gsonObj.fromJson(pushDataString, new PayloadWrapperType().getType());
            } catch (JsonSyntaxException e) {
                StringBuilderFactory.newBuilder("PayloadWrapper Exception : ").append(e.getMessage()).toString();
            }
            if (wrapper != null && !TextUtils.isEmpty(wrapper.payload)) {
                StringBuilderFactory.newBuilder("PushLData pushData.getL() : ").append(wrapper.payload).toString();

                // If this throws NullPointerException or JsonSyntaxException, pushData stays null
                // and the popup path runs.
                try {
                    pushData = gsonObj.fromJson(wrapper.payload, new PushLDataType().getType());
                } catch (NullPointerException | JsonSyntaxException e) {
                    StringBuilderFactory.newBuilder("PushLData Exception : ").append(e.getMessage()).toString();
                }
            }
        }

        // A null etype covers JSON without that key and a value that matches no PushType constant.
        if (pushData != null && pushData.getEtype() != null) {
            Intent i = new Intent(context, IntroActivity.class);
            // CLEAR_TOP finishes any activities above an existing IntroActivity in its task, so
            // that instance handles this push.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(AppConfig.resultPushLDataKey, pushData);
            i.putExtra(AppConfig.resultPushNotiTitleKey, title);
            i.putExtra(AppConfig.resultPushNotiMsgKey, msg);

            // The request code follows the clock, narrowed from long to int, so each push gets its
            // own PendingIntent instead of matching an earlier one; FLAG_ONE_SHOT lets it be sent
            // once.
            PendingIntent p = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() / 7), i, PendingIntent.FLAG_ONE_SHOT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            // pushData 가 없을 경우 Push Popup 실행
            Intent i = new Intent(context, SPCPushPopupActivity.class);
            // Copies every extra, so the popup sees the same keys that were read above.
            i.putExtras(intent.getExtras());
            // A receiver's context is not an Activity, so NEW_TASK is required; together with it,
            // MULTIPLE_TASK opens each popup in a task of its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(i);
        }
    }
}
