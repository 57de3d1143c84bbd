/*
 * Implements Api as TMSNotiReceiver does but, unlike it, reads nothing from the intent and starts
 * no activity.
 */
package com.dorvanor.happyorder.module.tms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.Logger;
import app.push.Api;

/**
 * Push receiver that only logs the broadcast.
 */
public class TMSPushReceiver extends BroadcastReceiver implements Api {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage("onReceive : TMSPushReceiver ");
    }
}
