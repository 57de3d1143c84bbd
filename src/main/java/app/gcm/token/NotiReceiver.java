/*
 * Accepts broadcasts, but onReceive is empty, so every delivered intent is ignored.
 */
package app.gcm.token;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.Api;

public class NotiReceiver extends BroadcastReceiver implements Api {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
