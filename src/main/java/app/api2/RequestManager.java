/*
 * Holds the single Volley RequestQueue that ApiClient sends through, created by the holder class
 * on first use.
 */
package app.api2;

import app.crypto.TlsSocketFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManagerFactory;

public class RequestManager {

    public RequestQueue queue = null;

    public static class SingletonHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }

    private RequestManager() {
        if (queue == null) {
            TlsSocketFactory tlsSocketFactory = null;

            try {
                // Trust managers come from the platform default store (a null KeyStore) and feed a
                // TlsSocketFactory. If setup throws, the factory stays null and HurlStack is built
                // with null.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                tlsSocketFactory = new TlsSocketFactory(trustManagerFactory.getTrustManagers(), new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            BasicNetwork network = new BasicNetwork(new HurlStack(null, tlsSocketFactory));

            // No response cache and six network dispatcher threads; the queue is started at once,
            // so added requests run without further calls.
            queue = new RequestQueue(new NoCache(), network, 6);
            queue.start();
        }
    }
}
