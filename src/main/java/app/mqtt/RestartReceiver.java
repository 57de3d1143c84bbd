/*
 * Reacts to restart broadcasts. On API 23 and up, FORCE_START connects straight from the receiver
 * with a 60 s keep-alive and a close 60 s after connecting, without starting the service. START,
 * RESTART and boot completion, on API below 23 only, unless a flag is "N", set the next ten-minute
 * alarm and start MqttService with the action as the intentAction extra. Any other action is only
 * logged.
 */
package app.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.popup.util.DebugLog;
import app.popup.util.TmsSettings;

import app.push.Api;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver implements Api {

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (null == intent) {
            DebugLog.warn("[ RestartReceiver ] intent is null");
            return;
        }
        String action = intent.getAction();

        // Created here on first need so scheduleNext has an instance; its AlarmManager is fetched
        // later, inside scheduleNext.
        if (AlarmScheduler.instance == null) {
            AlarmScheduler.instance = new AlarmScheduler();
        }
        AlarmScheduler scheduler = AlarmScheduler.instance;

        if (TextUtils.isEmpty(action)) {
            DebugLog.warn("[ RestartReceiver ] intent action is empty");
            return;
        }

        int version = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        DebugLog.debug("Device build version: " + version + ", Release version: " + versionRelease);

        boolean lowVersion = false;
        // True only below API 23 (Marshmallow).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && version < Build.VERSION_CODES.M) {
            lowVersion = true;
        }

        // 6.0 이상인 경우 모든 조건에서 실행
        if ("MQTT.FORCE_START".equals(action)) {
            DebugLog.debug("[ RestartReceiver ] action: ACTION_FORCE_START");
            DebugLog.debug("[ RestartReceiver ] lowVersion: " + lowVersion);


            // Below API 23, FORCE_START does nothing.
            if (!lowVersion) {
                try {
                    URI svrInfo = new URI(TmsSettings.getMqttServerUrl(context));
                    String protocol = svrInfo.getScheme();
                    String serverUrl = svrInfo.getHost();
                    int serverPort = svrInfo.getPort();
                    String clientId = TmsSettings.getAppUserId(context);
                    // An empty app user id skips the connect without any log.
                    if (!TextUtils.isEmpty(clientId)) {
                        if (MqttManager.instance == null)
                            MqttManager.instance = new MqttManager(context);

                        MqttManager.MqttConnection con = MqttManager.instance.connect(clientId, protocol, serverUrl, serverPort, 60);
                        con.connect(new MqttManager.ConnectionCallback() {
                            // Posts the close 60000 ms after connecting; onClosed only logs
                            // because no service was started here.
                            @Override
                            public void onConnected(MqttManager.MqttConnection connection) {
                                // retry close
                                connection.closeHandler.sendEmptyMessageDelayed(MqttManager.closeMessageId, 60000L);
                            }

                            @Override
                            public void onClosed() {
                                DebugLog.debug("[ Binder finish ]");
                            }
                        });
                    }
                } catch (Exception e) {
                    DebugLog.error("Receiver error(mqtt) " + e.getMessage());
                }
            }
        } else if ("MQTT.START".equals(action) || "MQTT.RESTART".equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)) {


            // Only an exact "N" disables the receiver; any other value, including null, continues.
            if ("N".equals(TmsSettings.getPrivateFlag(context))) {
                return;
            }
            if ("N".equals(TmsSettings.getMqttFlag(context))) {
                return;
            }

            // 6.0미만 버전에서만 아래 조건 실행
            if (lowVersion) {
                // Trace below API 23: the alarm fires RESTART, which leads here, which sets the
                // next alarm ten minutes ahead and starts the service, so the chain continues.
                // From API 23 these actions do nothing in this receiver.
                try {
                    scheduler.scheduleNext(context);
                    Intent startIntent = new Intent(context, MqttService.class);
                    // MqttService reads this extra; START also triggers its wake-lock step, while
                    // RESTART and boot completion do not.
                    startIntent.putExtra("intentAction", action);
                    context.startService(startIntent);
                } catch (Exception e) {
                    DebugLog.error("[ RestartReceiver ] service is not started! " + e.getMessage());
                }
            }
        } else {
            DebugLog.warn("[ RestartReceiver ] not support action: " + action);
        }
    }
}
