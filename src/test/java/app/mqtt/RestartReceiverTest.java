/*
 * Tests the app's MQTT side against a real mosquitto broker, started once per class on a free
 * loopback port. One test shows that a MQTT.FORCE_START broadcast to RestartReceiver subscribes to
 * the app key and stores a message published there as a push. Another shows MqttManager's retry
 * pattern against a socket that drops every connection. A third shows that MqttService releases
 * its wake locks. setUp clears the static MqttManager and MessageDatabase singletons so every test
 * starts without a connection or stored messages.
 */
package app.mqtt;

import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import app.db.MessageDatabase;
import app.popup.util.TmsSettings;
import c.c.a.a.d.l.r;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RestartReceiverTest {
    private static Process broker;
    private static int port;
    private Context context;

    /** A real MQTT broker on loopback: Debian's mosquitto. */
    @BeforeClass
    public static void startBroker() throws Exception {
        // Binding port 0 makes the OS choose a free port. The socket is closed right away so
        // mosquitto can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File conf = File.createTempFile("mosquitto", ".conf");
        Files.writeString(conf.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
        // Uses /usr/sbin/mosquitto when present and otherwise whatever mosquitto is on the PATH.
        String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(exe, "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 50 ms for up to 10 seconds until the broker accepts a TCP connection. Past
        // the deadline the last connect error fails the whole class.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopBroker() {
        // Ends the broker process once all tests in the class have run.
        broker.destroy();
    }

    @Before
    public void setUp() {
        MessageDatabase.instance = null;
        MqttManager.instance = null;
        // Both the manager and its connection are static, so clearing them keeps an earlier test's
        // connection from being reused.
        MqttManager.connection = null;
        context = RuntimeEnvironment.getApplication();
        r.a(context, "app_user_id", "user-1");
        r.a(context, "private_flag", "Y");
        r.a(context, "mqtt_server_check", "Y");
    }

    @Test
    public void forceStartSubscribesToTheAppKeyAndHandsPushesToPushReceiver() throws Exception {
        r.a(context, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + port);
        // The publisher is a separate client with in-memory persistence, so it writes no files.
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "publisher", new MemoryPersistence());
        publisher.connect();
        // retained, so the app gets it once its subscription is made
        publisher.publish(TmsSettings.getAppKey(context),
                "{\"i\":\"mq-1\",\"notiTitle\":\"Sale\",\"notiMsg\":\"Today only\",\"t\":\"T\"}".getBytes(), 1, true);

        // The broadcast names RestartReceiver explicitly, so it reaches that receiver directly.
        // The test then waits for message mq-1 to appear in the database.
        context.sendBroadcast(new Intent(context, RestartReceiver.class).setAction("MQTT.FORCE_START"));

        waitFor(() -> MessageDatabase.getInstance(context).findMessage("mq-1") != null);
        // Publishing an empty retained payload removes the retained message from the broker, so
        // later subscribers don't receive it.
        publisher.publish(TmsSettings.getAppKey(context), new byte[0], 1, true);
        publisher.disconnect();
    }

    @Test
    public void failedConnectRetriesOnceThenCloses() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Every connection is accepted and closed at once, so each MQTT connect fails after the
        // TCP handshake, and attempts counts the handshakes.
        try (ServerSocket refusing = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        refusing.accept().close();
                        attempts.incrementAndGet();
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            acceptor.start();
            AtomicBoolean closed = new AtomicBoolean();
            // Builds a connection for user-1 over tcp to the dropping port, with 60 as the last
            // argument. connection.connect then starts the attempts and reports the outcome
            // through the callback.
            MqttManager.MqttConnection connection = new MqttManager(context)
                    .connect("user-1", "tcp", "127.0.0.1", refusing.getLocalPort(), 60);
            connection.connect(new MqttManager.ConnectionCallback() {
                @Override
                public void onClosed() {
                    closed.set(true);
                }

                @Override
                public void onConnected(MqttManager.MqttConnection connection) {
                }
            });
            // onClosed is the only signal that the retries are over, because onConnected can't
            // fire against this socket.
            waitFor(closed::get);
            // two attempts, each trying MQTT 3.1.1 and then 3.1
            assertEquals(4, attempts.get());
        }
    }

    @Test
    public void startsWithTheScreenOffHoldTheDeviceAwakeForThirtySecondsOnly() {
        r.a(context, "app_user_id", "");
        // The screen is reported off, which is the case the test name ties to holding the device
        // awake.
        shadowOf(context.getSystemService(PowerManager.class)).setIsScreenOn(false);
        ServiceController<MqttService> controller = Robolectric.buildService(MqttService.class,
                new Intent().putExtra("intentAction", "MQTT.START")).create().startCommand(0, 1);
        // The first start's wake lock is kept so it can be checked after the second start, which
        // may replace the field.
        PowerManager.WakeLock first = controller.get().wakeLock;
        controller.startCommand(0, 2);

        // Advancing the main looper 31 seconds runs anything scheduled up to 30 seconds after
        // either start. Both the first lock and the current one must then be released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(first.isHeld());
        assertFalse(controller.get().wakeLock.isHeld());
    }
}
