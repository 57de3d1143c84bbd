/*
 * Tracks whether a network is connected and tells a Resettable listener when the connection is
 * lost. startMonitoring registers the object for connectivity broadcasts and records the current
 * state. Each broadcast reads the state again and acts only when it differs from the stored flag.
 * With no listener set, only the flag changes.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import callback.Resettable;
import app.common.Logger;

public class NetworkStatusMonitor extends BroadcastReceiver {

    /** 현재 연결 상태 유지 변수 */
    public boolean connected;

    public Resettable listener;
    public Context context;

    public NetworkStatusMonitor(Context context) {
        this.context = context;
    }

    /**
     * 네트워크 체크 메서드
     * @return is network enable
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so a link that is coming up
        // already sets the flag to true.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public void startMonitoring() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this, filter);
        // The starting value is read after registering, so the first broadcast is compared against
        // the real state and a repeated report of that state is ignored.
        connected = this.isNetworkConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logMessage("NetworkStatusMoniter Intent : " + intent);
        boolean bConnected = isNetworkConnected();
        // Broadcasts that report no change return here, so onConnectionLost fires once for each
        // loss and not on every broadcast.
        if (bConnected == connected) return;
        connected = bConnected;
        if (listener != null) {
            // Regaining a connection only updates the flag; onConnectionLost runs on loss alone.
            if (!connected) {
                listener.onConnectionLost();
            }
        }
    }
}
