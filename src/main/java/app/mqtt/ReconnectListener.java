/*
 * Handles the result of disconnecting a connected client in MqttManager.connect. On success it
 * connects the same MqttConnection again; on failure it only logs.
 */
package app.mqtt;

import app.popup.util.DebugLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class ReconnectListener implements IMqttActionListener {

    public final MqttManager.MqttConnection connection;

    public ReconnectListener(MqttManager.MqttConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        DebugLog.debug("[[ beforeStopAfterRun, onSuccess ]] ");
        // The client is not nulled after a plain disconnect, so startConnect reuses it and its
        // existing options.
        connection.startConnect();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        DebugLog.debug("[[ beforeStopAfterRun, onFailure ]] " + exception);
    }

}
