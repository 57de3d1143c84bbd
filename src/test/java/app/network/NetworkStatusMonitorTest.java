/*
 * Checks that the network monitor reports a connection loss to its listener once, however many
 * broadcasts repeat it, and stays silent when the connection comes back. The test sets the shadow
 * ConnectivityManager's active network, sends CONNECTIVITY_ACTION broadcasts, and drains the main
 * looper so the receiver has run before each count is read.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStatusMonitorTest {

    @Test
    public void listenerHearsOnlyTheLoss() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A one-element array, because the lambda can capture only effectively final locals; it
        // counts listener calls.
        int[] resets = {0};
        NetworkStatusMonitor monitor = new NetworkStatusMonitor(context);
        monitor.listener = () -> resets[0]++;
        // Monitoring must start before the broadcasts, or the receiver would miss them and the
        // count would stay at 0.
        monitor.startMonitoring();

        setConnected(cm, false);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second broadcast for the same disconnected state; the expected count of 1 shows it is
        // not reported again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, which Robolectric holds paused, so idling it
        // delivers both intents before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, resets[0]);

        setConnected(cm, true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Reconnecting does not call the listener, so the count stays at 1.
        assertEquals(1, resets[0]);
    }

    /**
     * Replaces the active network with a Wi-Fi NetworkInfo whose detailed and coarse states both
     * match the flag, with subtype 0 and available set to true.
     */
    private static void setConnected(ConnectivityManager cm, boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
