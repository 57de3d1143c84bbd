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

import g.a.a.a.a.a_2;
import g.a.a.a.a.d_2;
import g.a.a.a.a.e_2;
import g.a.a.a.a.f_2;
import g.a.a.a.a.h_2;
import g.a.a.a.a.i;
import g.a.a.a.a.n.p.p;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Connection, client id, device id and close-message id are static, so every MqttManager instance
 * shares one connection.
 */
public class MqttManager {

    public Context context;
    public PrefsStore prefs;

    public static MqttManager instance;
    public String serverUri;
    public static String clientId;
    public static String deviceId;

    public static MqttConnection connection;

    public MqttConnection getConnection() {
        return connection;
    }

    public static int closeMessageId;

    public MqttManager(Context context) {
        this.context = context;
    }


    public MqttConnection connect(String appUserId, String svrProtocol, String svrServer, int svrPort, int keepAlive) {
        clientId = appUserId;
        serverUri = svrProtocol + "://" + svrServer + ":" + svrPort;
        deviceId = TmsSettings.getAppKey(context);
        prefs = new PrefsStore(context);
        // Only the first call builds the connection. Later calls keep it, so new protocol, URI or
        // keepAlive arguments are not applied to it.
        if(connection == null) {
            connection = new MqttConnection(context, svrProtocol, serverUri, keepAlive);
            connection.createConnectOptions();
            connection.createClient(serverUri);
        } else {
            if (null != connection.client) {
                boolean isConnect = connection.client.b();
                DebugLog.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
                // Only a client that reports connected gets this call. On success,
                // ReconnectListener calls startConnect. Otherwise the caller's connect() starts
                // it.
                if (isConnect) {
                    try {
                        connection.client.a(0L, null, new ReconnectListener(connection));
                    } catch (MqttException e) {
                        DebugLog.warn("[[ beforeStopAfterRun ]] " + g.a.a.a.a.o.d_2.b(e.toString()));
                    } catch (Exception e) {
                    }
                }
            }
        }
        // The id grows by one per call and is persisted, so a close posted for an earlier
        // connection no longer matches in retryHandler. The first run gives 1001, and above
        // 1000000 it wraps to 1000.
        closeMessageId = prefs.getIntOrDefault("KEY_HANDLER_CLOSE_ID", 1000) + 1;
        if (closeMessageId > 1000000) closeMessageId = 1000;
        prefs.putInt("KEY_HANDLER_CLOSE_ID", closeMessageId);
        return connection;
    }

    /**
     * One client plus its options. retryCount counts failed attempts since the last success.
     */
    public static class MqttConnection {
        public Context context;

        public ConnectionCallback callback;
        public e_2 client;
        public h_2 connectOptions;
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
                client = new e_2(uri, clientId, new g.a.a.a.a.p.a_2());
            } catch (MqttException e) {
                DebugLog.error(g.a.a.a.a.o.d_2.b(e.toString()));
            }
        }

        public final synchronized void reconnect() {
            // The URI is read before teardown because client is set to null afterwards. An empty
            // URI means no new client is made.
            String svrUri = client.a();
            try {
                client.a(0L, 0L);
                client.a(true);
                client = null;
            } catch (Exception e) {
                //ignore
            }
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
         * Options and client are rebuilt only when client is null, after close or reconnect.
         * Callbacks are attached before every connect call.
         */
        public final synchronized void startConnect() {

            try {
                if (client == null) {
                    createConnectOptions();
                    createClient(serverUri);
                }
                client.e = mqttCallback;
                client.c_4.f.b = mqttCallback;
                client.a(connectOptions, clientId, actionListener);
            } catch (MqttSecurityException e) {
                DebugLog.error("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                DebugLog.error("[[ start ]] " + g.a.a.a.a.o.d_2.b(e.toString()));
            }
        }

        /**
         * For "ssl" the keystore comes from ssl_sign_key. Any failure other than
         * NoSuchAlgorithmException returns early, leaving none of the settings below applied.
         * deviceId must be non-null here.
         */
        public final void createConnectOptions() {
            connectOptions = new h_2();
            if ("ssl".equals(protocol)) {
                try {
                    String key = r.a(context, "ssl_sign_key");
                    r.a(context, "ssl_sign_pass");

                    connectOptions.g_3 = r.a(new ByteArrayInputStream(key.getBytes()));
                } catch (NoSuchAlgorithmException e) {
                    DebugLog.error("[[ ConnectInfo ]] NoSuchAlgorithmException: " + e.getMessage());
                } catch (Exception e) {
                    DebugLog.error("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }
            connectOptions.j = true;
            connectOptions.a(30);
            connectOptions.b(keepAlive);
            connectOptions.a(clientId);
            connectOptions.f = deviceId.toCharArray();
        }

        public final synchronized void connect(ConnectionCallback callback) {
            // A null callback keeps the previously set one.
            if (callback != null) {
                this.callback = callback;
            }
            startConnect();
        }

        /**
         * The client is torn down only if it reports connected, otherwise it is kept. onClosed
         * runs in every case, even with a null client.
         */
        public static void close(MqttConnection connection) {
            boolean isConnect = false;
            if (null != connection.client) {
                isConnect = connection.client.b();
                DebugLog.info("[[ close ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        connection.client.a(0L, 0L);
                        connection.client.a(true);
                        connection.client = null;
                    } catch (MqttException e) {
                        DebugLog.warn("[[ close ]] " + g.a.a.a.a.o.d_2.b(e.toString()));
                    } catch (Exception e) {
                    }
                }

            } else {
                DebugLog.warn("[[ disconnect ]] client is null");
            }
            if (null != connection.callback) connection.callback.onClosed();
        }

        public a_2 actionListener = new a_2() {
            // connect 성공
            @Override
            public void a(d_2 asyncActionToken) {
                // On success retryCount resets to 0. onConnected receives the shared static
                // connection, not necessarily this object.
                try {
                    // 접속 성공 시 0으로 초기화
                    retryCount = 0;


                    // 구독 시작
                    client.a(deviceId, 1);
                    if (callback != null) callback.onConnected(connection);

                } catch (MqttException e) {
                    DebugLog.error("[[ onSuccess ]] " + g.a.a.a.a.o.d_2.b(e.toString()));
                }
            }

            // connect 실패
            @Override
            public void a(d_2 asyncActionToken, Throwable exception) {

                if (exception != null) {
                    DebugLog.warn("[[ onFailure ]] currentUri:" + client.a() + " " + g.a.a.a.a.o.d_2.b(exception.toString()));
                } else {
                    DebugLog.warn("[[ onFailure ]] currentUri:" + client.a());
                }

                // Sleeps 2 s on the callback's thread before retrying.
                try {
                    // 재시도 간격 2초
                    Thread.sleep(2000);
                } catch (Exception e) {
                    //ignore
                }
                DebugLog.debug("[[ onFailure ]] currentCnt(" + retryCount + ")");

                // 1. 1회 재시도
                if (1 > retryCount) {
                    // The first failure retries once. A second failure resets the count and
                    // closes, so a cycle makes at most two attempts.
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
                        close(MqttConnection.this);
                    } catch (Exception e) {
                        DebugLog.warn(e.getMessage());
                    }
                }
            }
        };


        /**
         * Connection loss is only logged. Nothing reconnects from here.
         */
        public f_2 mqttCallback = new f_2() {

            //접속이 끊기면 동작함
            @Override
            public void a(Throwable cause) {
                if (cause != null) {
                    DebugLog.warn("[[ connectionLost ]]" + g.a.a.a.a.o.d_2.b(cause.toString()));
                } else {
                    DebugLog.warn("[[ connectionLost ]]");
                }
            }

            // subscribe한 topic이 message를 보내오면 동작
            @Override
            public void a(String topic, p message) {
                if (message == null) {
                    DebugLog.warn("[[ messageArrived ]] message is empty");
                    return;
                }

                if (null == message.b) {
                    DebugLog.warn("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // The payload is decoded with the platform default charset and sent as an explicit
                // broadcast to PushReceiver.
                String payload = new String(message.b);
                DebugLog.info("[[ messageArrived ]] messageArrived!!!!" + " messageId : " + message.f + " payload : " + payload);

                Intent msgIntent = new Intent(context, PushReceiver.class);
                msgIntent.setAction("org.mosquitto.android.mqtt.MSGRECVD");
                msgIntent.putExtra("org.mosquitto.android.mqtt.MSG", payload);
                context.sendBroadcast(msgIntent);
            }

            @Override
            public void a(i token) {

            }
        };

        /**
         * The no-argument Handler binds to the constructing thread's Looper. Only a message
         * matching the current closeMessageId closes the connection.
         */
        public Handler retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == closeMessageId) {
                    removeMessages(closeMessageId);
                    close(MqttConnection.this);
                }
            }
        };

    }

    public interface ConnectionCallback {
        void onClosed();

        void onConnected(MqttConnection connection);

    }


}
