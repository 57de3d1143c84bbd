package app.mqtt;

import app.popup.util.DebugLog;

import g.a.a.a.a.a_2;
import g.a.a.a.a.d_2;

/**
 * On success the connection starts a new connect attempt. Failure is only logged and nothing
 * retries.
 */
public class ReconnectListener implements a_2 {

    public final MqttManager.MqttConnection connection;

    public ReconnectListener(MqttManager.MqttConnection connection) {
        this.connection = connection;
    }

    @Override
    public void a(d_2 asyncActionToken) {
        DebugLog.debug("[[ beforeStopAfterRun, onSuccess ]] ");
        connection.startConnect();
    }

    @Override
    public void a(d_2 asyncActionToken, Throwable exception) {
        DebugLog.debug("[[ beforeStopAfterRun, onFailure ]] " + exception);
    }

}
