/*
 * Keeps one process-wide MQTT connection and drives it through connect, retry and close. connect
 * stores the client id and the app key in statics, creates the MqttConnection on the first call,
 * or disconnects a connected client through ReconnectListener, which connects again; it then
 * advances closeMessageId. Callers then call MqttConnection.connect with a ConnectionCallback to
 * start the Paho async connect. On success, actionListener subscribes to the device-id topic; on
 * failure it retries once and then closes. mqttCallback forwards each payload to PushReceiver as a
 * broadcast, and closeHandler closes the connection when it gets a message tagged with the current
 * closeMessageId.
 */
package app.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.popup.util.DebugLog;
import app.popup.util.PrefsStore;
import app.popup.util.TmsSettings;

import c.c.a.a.d.l.r;

import com.tms.sdk.push.PushReceiver;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttManager {

    public Context context;
    public PrefsStore prefs;

    public static MqttManager instance;
    public String serverUri;
    /**
     * Static and read inside MqttConnection for the client id, user name, password and subscribe
     * topic, so connect must set both before a connection is built or used.
     */
    public static String clientId;
    public static String deviceId;

    /**
     * Static, so a single connection is shared by every MqttManager instance; it is created once
     * in connect and never reset to null here.
     */
    public static MqttConnection connection;

    public MqttConnection getConnection() {
        return connection;
    }

    /**
     * Used as the Handler message code for the delayed close posted by callers and checked in
     * closeHandler.
     */
    public static int closeMessageId;

    public MqttManager(Context context) {
        this.context = context;
    }


    public MqttConnection connect(String appUserId, String svrProtocol, String svrServer, int svrPort, int keepAlive) {
        clientId = appUserId;
        serverUri = svrProtocol + "://" + svrServer + ":" + svrPort;
        deviceId = TmsSettings.getAppKey(context);
        prefs = new PrefsStore(context);
        if(connection == null) {
            connection = new MqttConnection(context, svrProtocol, serverUri, keepAlive);
            // Options are built before the client; createConnectOptions needs deviceId, which was
            // set just above.
            connection.createConnectOptions();
            connection.createClient(serverUri);
        } else {
            if (null != connection.client) {
                boolean isConnect = connection.client.isConnected();
                DebugLog.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        // Asynchronous disconnect with no quiesce time; ReconnectListener starts a
                        // new connect once it succeeds. A client that is not connected is left
                        // untouched.
                        connection.client.disconnect(0L, null, new ReconnectListener(connection));
                    } catch (MqttException e) {
                        DebugLog.warn("[[ beforeStopAfterRun ]] " + e.toString());
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The id grows by one per call and is persisted, so a close posted for an earlier
        // connection no longer matches in closeHandler. The first run gives 1001, and above
        // 1000000 it wraps to 1000.
        closeMessageId = prefs.getIntOrDefault("KEY_HANDLER_CLOSE_ID", 1000) + 1;
        if (closeMessageId > 1000000) closeMessageId = 1000;
        prefs.putInt("KEY_HANDLER_CLOSE_ID", closeMessageId);
        return connection;
    }

    public static class MqttConnection {
        public Context context;

        public ConnectionCallback callback;
        public MqttAsyncClient client;
        public MqttConnectOptions connectOptions;
        /**
         * Counts failed connect attempts since the last success; actionListener keeps it at 0 or
         * 1.
         */
        public int retryCount;

        public String protocol;
        public String serverUri;
        public int keepAlive;


        public MqttConnection(Context context, String svrProtocol, String svrUri, int keepAlive) {
            this.context = context;
            this.protocol = svrProtocol;
            this.serverUri = svrUri;
            this.keepAlive = keepAlive;
        }

        public final void createClient(String uri) {
            try {
                client = new MqttAsyncClient(uri, clientId, new MemoryPersistence());
            } catch (MqttException e) {
                DebugLog.error(e.toString());
            }
        }

        /**
         * Reads the server URI before tearing the client down, then forces a disconnect and closes
         * it. A new client is made and connected only when both the private flag and the MQTT flag
         * are "Y"; otherwise client may stay null until startConnect rebuilds it. Requires client
         * to be non-null on entry.
         */
        public final synchronized void reconnect() {
            String svrUri = client.getServerURI();
            try {
                client.disconnectForcibly(0L, 0L);
                client.close(true);
                client = null;
            } catch (Exception e) {
                //ignore
            }
            // An empty URI ends the method here, with no new client.
            if (TextUtils.isEmpty(svrUri)) return;

            // 폰설정, mqtt설정 있으면 재접속
            if (TmsSettings.getPrivateFlag(context).equals("Y") && TmsSettings.getMqttFlag(context).equals("Y")) {
                createClient(svrUri);
                startConnect();
            } else {
                // 접속하지 않음
                DebugLog.info("retry is cancelled because of flag is off");
            }
        }


        /**
         * Rebuilds both the options and the client when client is null, as after close or a
         * reconnect that gave up.
         */
        public final synchronized void startConnect() {

            try {
                if (client == null) {
                    createConnectOptions();
                    createClient(serverUri);
                }
                // The callback is set before connect, so messages that arrive right after the
                // connect are already delivered to mqttCallback.
                client.setCallback(mqttCallback);
                client.connect(connectOptions, clientId, actionListener);
            } catch (MqttSecurityException e) {
                DebugLog.error("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                DebugLog.error("[[ start ]] " + e.toString());
            }
        }

        /**
         * For protocol "ssl", the socket factory comes from the string stored under ssl_sign_key.
         * Any exception other than NoSuchAlgorithmException returns before the session, timeout,
         * keep-alive and credentials below are applied.
         */
        public final void createConnectOptions() {
            connectOptions = new MqttConnectOptions();
            if ("ssl".equals(protocol)) {
                try {
                    String key = r.a(context, "ssl_sign_key");
                    r.a(context, "ssl_sign_pass");

                    connectOptions.setSocketFactory(r.sslSocketFactory(new ByteArrayInputStream(key.getBytes())));
                } catch (NoSuchAlgorithmException e) {
                    DebugLog.error("[[ ConnectInfo ]] NoSuchAlgorithmException: " + e.getMessage());
                } catch (Exception e) {
                    DebugLog.error("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }
            // With a clean session the broker keeps no subscription between connects, so onSuccess
            // subscribes again after each connect.
            connectOptions.setCleanSession(true);
            // Connect timeout in seconds; keepAlive is also in seconds, 540 from MqttService and
            // 60 from RestartReceiver.
            connectOptions.setConnectionTimeout(30);
            connectOptions.setKeepAliveInterval(keepAlive);
            connectOptions.setUserName(clientId);
            // The password is the static deviceId, which must be non-null here.
            connectOptions.setPassword(deviceId.toCharArray());
        }

        /**
         * A null callback keeps the one set by an earlier call.
         */
        public final synchronized void connect(ConnectionCallback callback) {
            if (callback != null) {
                this.callback = callback;
            }
            startConnect();
        }

        /**
         * Disconnects and closes the client only when it is connected; a client that is not
         * connected is kept as is. onClosed is called in every case where a callback was set, even
         * when the client is null.
         */
        public static void close(MqttConnection connection) {
            boolean isConnect = false;
            if (null != connection.client) {
                isConnect = connection.client.isConnected();
                DebugLog.info("[[ close ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        connection.client.disconnectForcibly(0L, 0L);
                        connection.client.close(true);
                        connection.client = null;
                    } catch (MqttException e) {
                        DebugLog.warn("[[ close ]] " + e.toString());
                    } catch (Exception e) {
                    }
                }

            } else {
                DebugLog.warn("[[ disconnect ]] client is null");
            }
            if (null != connection.callback) connection.callback.onClosed();
        }

        public IMqttActionListener actionListener = new IMqttActionListener() {
            // connect 성공
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                // Success resets the retry count and subscribes at QoS 1 to a topic equal to
                // deviceId. If subscribe throws, the error is only logged and onConnected is
                // skipped.
                try {
                    // 접속 성공 시 0으로 초기화
                    retryCount = 0;


                    // 구독 시작
                    client.subscribe(deviceId, 1);
                    // Passes the static shared connection field, not this instance.
                    if (callback != null) callback.onConnected(connection);

                } catch (MqttException e) {
                    DebugLog.error("[[ onSuccess ]] " + e.toString());
                }
            }

            // connect 실패
            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                if (exception != null) {
                    DebugLog.warn("[[ onFailure ]] currentUri:" + client.getServerURI() + " " + exception.toString());
                } else {
                    DebugLog.warn("[[ onFailure ]] currentUri:" + client.getServerURI());
                }

                // Blocks the thread that delivers this callback for 2 s before the retry decision.
                try {
                    // 재시도 간격 2초
                    Thread.sleep(2000);
                } catch (Exception e) {
                    //ignore
                }
                DebugLog.debug("[[ onFailure ]] currentCnt(" + retryCount + ")");

                // 1. 1회 재시도
                if (1 > retryCount) {
                    retryCount++;
                    try {
                        reconnect();
                    } catch (Exception e) {
                        DebugLog.warn("[[ onFailure ]] retryConnect: " + e.getMessage());
                    }

                } else {
                    // 2. 재시도 후 종료
                    try {
                        retryCount = 0;
                        // After a failed connect the client is not connected, so close mostly just
                        // fires onClosed.
                        close(MqttConnection.this);
                    } catch (Exception e) {
                        DebugLog.warn(e.getMessage());
                    }
                }
            }
        };


        public MqttCallback mqttCallback = new MqttCallback() {

            //접속이 끊기면 동작함
            @Override
            public void connectionLost(Throwable cause) {
                // Only logs; nothing in this callback starts a reconnect.
                if (cause != null) {
                    DebugLog.warn("[[ connectionLost ]]" + cause.toString());
                } else {
                    DebugLog.warn("[[ connectionLost ]]");
                }
            }

            // subscribe한 topic이 message를 보내오면 동작
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                if (message == null) {
                    DebugLog.warn("[[ messageArrived ]] message is empty");
                    return;
                }

                if (null == message.getPayload()) {
                    DebugLog.warn("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // Payload bytes are decoded with the platform default charset.
                String payload = new String(message.getPayload());
                DebugLog.info("[[ messageArrived ]] messageArrived!!!!" + " messageId : " + message.getId() + " payload : " + payload);

                // Explicit broadcast to PushReceiver, carrying the payload text as the
                // org.mosquitto.android.mqtt.MSG extra.
                Intent msgIntent = new Intent(context, PushReceiver.class);
                msgIntent.setAction("org.mosquitto.android.mqtt.MSGRECVD");
                msgIntent.putExtra("org.mosquitto.android.mqtt.MSG", payload);
                context.sendBroadcast(msgIntent);
            }

            // Left empty because nothing in this code publishes.
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        };

        /**
         * The no-argument Handler is bound to the looper of the thread that builds the
         * MqttConnection. Before closing, it removes any other pending messages with the same
         * code, so a close runs once per id.
         */
        public Handler closeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == closeMessageId) {
                    removeMessages(closeMessageId);
                    close(MqttConnection.this);
                }
            }
        };

    }

    /**
     * onConnected runs after a successful subscribe; onClosed runs from close, whether after the
     * second connect failure or the scheduled close.
     */
    public interface ConnectionCallback {
        void onClosed();

        void onConnected(MqttConnection connection);

    }


}
