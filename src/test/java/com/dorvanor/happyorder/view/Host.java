/*
 * Shared setup for the screen tests: prepare() runs before each test to start the servers and
 * write the app's settings, next() turns the activity that was just launched into a created
 * screen, and url() reads what a web view loaded. The shop server stays in a static field across
 * tests while the SDK server is replaced on each prepare(), so each test class stops sdk after
 * every test.
 */
package com.dorvanor.happyorder.view;

import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import app.api.RetrofitClient;
import app.db.MessageDatabase;
import c.c.a.a.d.l.r;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

/**
 * The app in its host here (tests and the start command): the stand-in servers on loopback, the
 * settings pointing the app at them, and the screens as the system would start them.
 */
public final class Host {
    /** The shop API's stand-in, one for the run: RetrofitClient reads shop.api.url once. */
    public static StandInServer shop;
    /** The SDK API's stand-in, a fresh one for each start. */
    public static StandInServer sdk;

    private Host() {
    }

    /** Points the shop API and the SDK (r's server keys) at the stand-ins; lets go of the last start's SDK state. */
    public static void prepare() throws IOException {
        // Later calls reuse the same shop server, so the URL property never changes after the
        // first test.
        if (shop == null) {
            shop = StandInServer.start();
            System.setProperty("shop.api.url", shop.baseUrl());
        }
        // Reset on every call, because a test may raise it, as the update check does with 1.10.0.
        shop.setAppVersion("1.2.0");
        // Retrofit answers on the main thread on a device; here it would take the JVM's (OkHttp's) thread
        RetrofitClient.retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        // A new SDK server each time, so its recorded calls start empty for each test.
        sdk = StandInServer.start();
        // Dropping the cached database instance makes the app open it anew for this test.
        MessageDatabase.instance = null;
        r.loadingDialog = null;
        Context app = RuntimeEnvironment.getApplication();
        // a device has its ANDROID_ID (DeviceCert and the user agent read it)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c2e1f0a9b8c7d");
        r.a(app, "api_server_check", "Y");
        // The SDK server URL is the fresh server's base URL plus msg-api/, so it changes with
        // every prepare().
        r.a(app, "server_url", sdk.baseUrl() + "msg-api/");
    }

    /** The screen started next, once it is, created from its intent as the system would. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Activities may be launched from network callbacks on other threads, so this waits until
        // one is recorded instead of reading at once.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Fails when a different screen opened, naming both the expected and the actual class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the web view loads last. */
    public static String url(WebView webView) {
        // Idling first lets posted loadUrl calls run before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
