/*
 * Started, unbound service that opens the shared MQTT connection on each start command and stops
 * itself when that connection closes. The stored server URL is split into scheme, host and port,
 * then passed with the app user id and a 540 s keep-alive to MqttManager.connect. Once connected,
 * a close is posted 540000 ms later through closeHandler, so each start keeps the link for about
 * nine minutes; onClosed then stops the service. START and FORCE_START may also turn the screen on
 * with a wake lock held for 30 s, and onDestroy removes a pending close.
 */
package app.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import app.popup.util.DebugLog;
import app.popup.util.TmsSettings;

import app.push.Api;

import java.net.URI;
import java.net.URISyntaxException;

public class MqttService extends Service implements Api {

    /**
     * Parsed in onCreate; if parsing failed it stays null, and onStartCommand tries again.
     */
    public URI svrInfo;
    /**
     * Last non-null start intent; the callbacks pass it to stopService.
     */
    public Intent startIntent;


    @Override
    public void onCreate() {
        DebugLog.debug("onCreate()");
        super.onCreate();
        try {
            svrInfo = new URI(TmsSettings.getMqttServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            DebugLog.error(e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != MqttManager.instance.getConnection()) {
                // Removes the pending delayed close so it does not run after the service is gone;
                // any exception, including a null manager instance, is ignored.
                MqttManager.instance.getConnection().closeHandler.removeMessages(MqttManager.closeMessageId);
            }
        } catch (Exception e) {
        }
        DebugLog.info("onDestroy()");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug("onStartCommand()");
        DebugLog.debug("startId: " + startId);

        try {
            if (null == svrInfo) {
                svrInfo = new URI(TmsSettings.getMqttServerUrl(getApplicationContext()));
            }
            String protocol = svrInfo.getScheme();
            String serverUrl = svrInfo.getHost();
            int serverPort = svrInfo.getPort();

            if (null != intent) {
                startIntent = intent;
                String receivedAction = intent.getStringExtra("intentAction");
                DebugLog.info("receivedAction : " + receivedAction);
                if ("MQTT.START".equals(receivedAction)
                        || "MQTT.FORCE_START".equals(receivedAction)) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // The wake lock is taken only for START or FORCE_START while the screen is
                    // off. wakeLockHandler releases it after 30 s; a lock still held from an
                    // earlier start is released first.
                    if (null != wakeLock && wakeLock.isHeld()) wakeLock.release();
                    // ACQUIRE_CAUSES_WAKEUP with a dim screen lock turns the screen on when the
                    // lock is acquired.
                    wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "myapp:mywakelocktag");
                    if (!pm.isScreenOn()) {
                        wakeLock.acquire();
                        // Message 34590 is handled by wakeLockHandler after 30000 ms to release
                        // the lock.
                        wakeLockHandler.sendEmptyMessageDelayed(34590, 30 * 1000);
                    }
                }
            }

            String clientId = TmsSettings.getAppUserId(getApplicationContext());
            // Without an app user id no connection is tried and the service stops itself.
            if (!TextUtils.isEmpty(clientId)) {
                Context context = getApplicationContext();
                if (MqttManager.instance == null)
                    MqttManager.instance = new MqttManager(context);

                MqttManager.MqttConnection con = MqttManager.instance.connect(clientId, protocol, serverUrl, serverPort, 540);
                con.connect(new MqttManager.ConnectionCallback() {
                    // The close is posted with the closeMessageId current at this connect, 540000
                    // ms (540 s) later; when it runs, close fires onClosed, which stops this
                    // service.
                    @Override
                    public void onConnected(MqttManager.MqttConnection connection) {
                        // retry close
                        connection.closeHandler.sendEmptyMessageDelayed(MqttManager.closeMessageId, 540000L);
                    }

                    @Override
                    public void onClosed() {
                        try {
                            DebugLog.warn("[[ service stop ]]");
                            // If startIntent is null, the exception is swallowed and the service
                            // keeps running.
                            stopService(startIntent);

                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                try {
                    DebugLog.warn("AppUserId is null, Please DeviceCert first");
                    stopService(startIntent);
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }
        // The system does not recreate the service after killing it; a new start needs an explicit
        // startService, as RestartReceiver does.
        return START_NOT_STICKY;
    }


    public PowerManager.WakeLock wakeLock;
    /**
     * On message 34590 it posts a release of a still-held lock and drops any other queued 34590
     * messages.
     */
    public Handler wakeLockHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 34590) {
                post(new Runnable() {
                    public void run() {
                        if (null != wakeLock && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
                removeMessages(34590);
            }
        }
    };

}
