/*
 * Tests the main and detail web screens the way a page and the system drive them. The page's side
 * is the "android" JavaScript bridge; the system's side is the web view and chrome clients, the
 * back key, connectivity broadcasts and new intents. setUp reaches MainActivity through
 * IntroActivity, registers a device with Host.sdk's server and clears its recorded calls, so each
 * test sees only its own requests. Results are read from the web view's last requested load, the
 * next started intent, the latest alert or toast, and the server's recorded calls and device
 * fields. nextLoad and waitFor wait for work that ends on other threads or in later looper tasks.
 */
package com.dorvanor.happyorder.view;

import static app.api2.ApiClientTest.registered;
import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.db.MessageDatabase;
import app.storage.PrefStore;
import app.webview.bridge.WebAppInterface;
import app.webview.client.CustomWebViewClient;
import app.webview.client.PopupWebChromeClient;
import c.c.a.a.d.l.r;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.library.webview.SPCWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The web screens as the page and the web view drive them: the bridge, the clients, the keys. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Base of the shop pages; relative links are expected to land under it, e.g. push link
     * "event/1" loads SHOP + "event/1".
     */
    private static final String SHOP = "https://www.mobile-shop.example/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /**
     * The server's record of this install; tests compare its custId, loginState and flags with
     * what the app sent.
     */
    private StandInServer.Device device;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        screen = start(null);
        main = screen.get();
        Host.url(main.webView);
        device = registered(Host.sdk, app);
        r.a(app, "license_flag", "");
        // Drops calls made during start-up and registration; the malformed-login check relies on
        // this list being empty.
        Host.sdk.calls().clear();
    }

    @After
    public void tearDown() {
        // Stops the server so it doesn't outlive the test.
        Host.sdk.stop();
    }

    /** A later visit from IntroActivity: the MainActivity it starts, built from its intent. */
    private ActivityController<MainActivity> start(Intent intent) throws Exception {
        // With first_visit false the intro is expected to start MainActivity, which nextIntent
        // waits for.
        PrefStore.getInstance().putBoolean("first_visit", false);
        Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // Built from the intent the intro actually started, so push links and deep links in its
        // extras reach the screen.
        return Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
    }

    private Intent nextIntent() throws InterruptedException {
        ShadowApplication shadow = shadowOf(app);
        // The intro may start its next screen later or from another thread, so this waits until
        // one is queued before taking it.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private static WebAppInterface page(SPCWebView webView) {
        // Calling the bridge's methods directly mimics the page's JavaScript calls, but on the
        // test thread.
        return (WebAppInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idles so work posted by the button's listener has run before the caller asserts.
        idle();
    }

    /** Runs the main looper task by task until the web view is asked to load something new: that. */
    private static String nextLoad(WebView view) throws InterruptedException {
        // A load counts as new only if it differs by equals, so loading the same URL again is not
        // seen. After 15 seconds the unchanged URL is returned, and the caller's assert fails
        // instead of hanging.
        String before = shadowOf(view).getLastLoadedUrl();
        long deadline = System.currentTimeMillis() + 15_000;
        while (Objects.equals(before, shadowOf(view).getLastLoadedUrl()) && System.currentTimeMillis() < deadline) {
            // Running one task at a time stops right after the first new load, so two loads posted
            // in order are read by two calls. An idle looper means the load waits on a background
            // thread, hence the short sleep.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return shadowOf(view).getLastLoadedUrl();
    }

    private List<StandInServer.Call> calls(String name) {
        List<StandInServer.Call> found = new ArrayList<>();
        for (StandInServer.Call call : Host.sdk.calls()) {
            // Calls keep server order, so get(1) on the result is the second call of that name.
            if (call.name.equals(name)) found.add(call);
        }
        return found;
    }

    private Intent started() {
        // Removes the intent from the queue, so each call returns the next start, or null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Makes a package launchable, as an installed app is. */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Registering a launcher match for the package is what the tests use to switch the app
        // from "not installed" answers (store page, NOT_INSTALLED) to installed ones.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
    }

    /** The web view's request for a page (its main frame) or for a part of it. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Every method of the proxy returns mainFrame, so only boolean methods such as
        // isForMainFrame can be asked of it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    private DetailActivity subWebview(String url) throws InterruptedException {
        page(main.webView).callSubWebview(url);
        // The detail screen is started for a result with request code 6; the reload test later
        // answers that request with receiveResult.
        assertEquals(6, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return Host.next(DetailActivity.class);
    }

    // ---- the page's calls ----

    @Test
    public void loginKeepsTheTokenLogsInAndAsksOnceForShopInfoWhoseAnswerGoesToPageAndConfig() throws Exception {
        // A truncated JSON body is dropped: no server call and no token stored.
        page(main.webView).login("{\"userId\":");
        idle();
        assertTrue(Host.sdk.calls().isEmpty());
        assertNull(PrefStore.getInstance().getString("loginToken", null));

        page(main.webView).login("{\"userId\":\"cust-7\",\"loginToken\":\"tok-1\"}");
        assertEquals("tok-1", PrefStore.getInstance().getString("loginToken", null));
        // The token is stored at once, but the login and the shop-info answer arrive later, hence
        // the wait for both the dialog and the first setConfig.
        waitFor(() -> dialog() != null && calls("setConfig.m").size() == 1);
        assertEquals("cust-7", device.custId);
        assertEquals(app.getString(R.string.shop_info_title), shadowOf(dialog()).getTitle());

        // Agreeing sends a second setConfig with mktFlag Y and tells the page both flags in two
        // loads, event first.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:window.App.setEventEnabled('Y')", nextLoad(main.webView));
        assertEquals("javascript:window.App.setPushEnabled('Y')", nextLoad(main.webView));
        assertEquals("Y", calls("setConfig.m").get(1).params.getString("mktFlag"));

        // reset clears the latest dialog so the null check sees only a new one; a third setConfig
        // with no dialog shows the question is asked once.
        ShadowAlertDialog.reset();
        page(main.webView).login("{\"userId\":\"cust-7\"}");
        waitFor(() -> calls("setConfig.m").size() == 3);
        assertNull(dialog());
    }

    @Test
    public void logoutClearsTheCustomerAndMessagesAndDropsTheToken() throws Exception {
        // A stored customer, message, token and server-side login state, each of which logout must
        // clear.
        r.a(app, "cust_id", "cust-7");
        MessageDatabase db = MessageDatabase.getInstance(app);
        app.message.Message message = new app.message.Message();
        message.msgId = "41";
        message.delYn = "N";
        db.insertMessage(message);
        assertNotNull(db.findMessage("41"));
        PrefStore.getInstance().putString("loginToken", "tok-1");
        device.loginState = "Y";

        page(main.webView).logout();
        assertEquals("", r.a(app, "cust_id"));
        assertEquals("-1", r.a(app, "max_user_msg_id"));
        assertNull(db.findMessage("41"));
        assertNull(PrefStore.getInstance().getString("loginToken", null));
        // logout.m runs in the background, and logined_state turns N only once it is answered.
        waitFor(() -> calls("logout.m").size() == 1 && "N".equals(r.a(app, "logined_state")));
        assertEquals("N", device.loginState);
    }

    @Test
    public void pageReadsTokenAndPushSettingAndChangesPushAndEventSettings() throws Exception {
        PrefStore.getInstance().putString("loginToken", "tok-1");
        page(main.webView).getLoginToken();
        // Answers go back as javascript: loads that call the page's callback with the value in
        // quotes.
        assertEquals("javascript:window.App.getLoginTokenCallback('tok-1')", Host.url(main.webView));

        r.a(app, "noti_flag", "Y");
        page(main.webView).getPushEnabled();
        assertEquals("javascript:window.App.setPushEnabled('Y')", Host.url(main.webView));

        // the page names the setting as it stands: the app turns it over
        page(main.webView).changePushEnabled("Y");
        // The argument is the current value, so "Y" becomes N in the page, on the server's device
        // and in local settings alike.
        assertEquals("javascript:window.App.setPushEnabled('N')", nextLoad(main.webView));
        assertEquals("N", device.notiFlag);
        assertEquals("N", r.a(app, "noti_flag"));

        page(main.webView).changeEventEnabled("N");
        // Changing the event flag reports both flags to the page, event first, push second.
        assertEquals("javascript:window.App.setEventEnabled('Y')", nextLoad(main.webView));
        assertEquals("javascript:window.App.setPushEnabled('Y')", nextLoad(main.webView));
        assertEquals("Y", device.mktFlag);
    }

    @Test
    public void subWebviewOpensOnTheUrlTakesItsTitleGoesBackOrClosesAndOkReloadsMain() throws Exception {
        DetailActivity detail = subWebview(SHOP + "event/1");
        assertEquals(SHOP + "event/1", Host.url(detail.webView));

        // key=value pairs joined by '&'; mainTitle sets the detail screen's top-bar text.
        page(detail.webView).setGNBValue("mainTitle=Sale&tab=2");
        idle();
        assertEquals("Sale", detail.gnbText.getText().toString());

        // Two history entries let the back key go back inside the web view; the back button
        // finishes regardless of history.
        shadowOf(detail.webView).pushEntryToHistory(SHOP + "event/1");
        shadowOf(detail.webView).pushEntryToHistory(SHOP + "event/2");
        detail.onBackPressed();
        assertEquals(SHOP + "event/1", detail.webView.getUrl());
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(detail.isFinishing());

        // RESULT_OK from the detail screen reloads the main web view once; the rules test shows
        // RESULT_CANCELED reloads nothing.
        shadowOf(main).receiveResult(new Intent(main, DetailActivity.class), Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }

    @Test
    public void pageGoesToMainOutToTheBrowserAndTheStoreAndAsksForSmilePay() throws Exception {
        page(main.webView).goHappyOrderMain();
        assertEquals(SHOP, Host.url(main.webView));

        page(main.webView).outLink("https://news.example/1");
        Intent out = started();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://news.example/1"), out.getData());

        page(main.webView).updateApp();
        assertEquals(Uri.parse("market://details?id=com.dorvanor.happyorder"), started().getData());

        // Answers NOT_INSTALLED before install and INSTALLED after, with a null argument accepted
        // both times.
        page(main.webView).getSmilePayInstalled(null);
        assertEquals("javascript:window.App.smilePayInstalled('NOT_INSTALLED')", Host.url(main.webView));
        install("com.mysmilepay.app");
        page(main.webView).getSmilePayInstalled(null);
        assertEquals("javascript:window.App.smilePayInstalled('INSTALLED')", Host.url(main.webView));

        // autoLoginEnabled does nothing, as written
        page(main.webView).autoLoginEnabled("Y");
        idle();
        assertEquals("javascript:window.App.smilePayInstalled('INSTALLED')", Host.url(main.webView));
        assertNull(started());
        assertNull(dialog());
        assertTrue(Host.sdk.calls().isEmpty());
    }

    @Test
    public void pageBackAsksToExitOnMainAndClosesDetail() throws Exception {
        // as a page calls: on the web view's bridge thread
        for (int i = 0; i < 2; i++) {
            // The bridge is called on its own thread, which is joined before idling, so work it
            // posts to the main thread has run before asserting.
            Thread bridge = new Thread(() -> page(main.webView).pageBack());
            bridge.start();
            bridge.join();
            idle();
            assertEquals(app.getString(R.string.finish_contents), ShadowToast.getTextOfLatestToast());
            // The first call only shows the exit toast; the second, with no looper time between
            // them, finishes the screen.
            assertEquals(i == 1, main.isFinishing());
        }

        DetailActivity detail = subWebview(SHOP + "event/1");
        // On the detail screen one pageBack closes it, with no exit warning.
        page(detail.webView).pageBack();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void loadingBarShowsUntilThePageHidesItOrForTenSeconds() {
        page(main.webView).showLoadingBar();
        idle();
        assertTrue(r.loadingDialog.isShowing());
        page(main.webView).hideLoadingBar();
        assertFalse(r.loadingDialog.isShowing());

        page(main.webView).showLoadingBar();
        idle();
        assertTrue(r.loadingDialog.isShowing());
        // Ten seconds of looper time run the delayed hide; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(r.loadingDialog.isShowing());
    }

    // ---- the device and the system ----

    @Test
    public void backKeyAsksTheShopPageGoesBackElsewhereAndAsksToExitFromAnErrorPageWithoutHistory() {
        // On a host other than the shop, the back key goes back in the web view's history.
        shadowOf(main.webView).pushEntryToHistory("https://www.webstore.example/a");
        shadowOf(main.webView).pushEntryToHistory("https://www.webstore.example/b");
        main.onBackPressed();
        assertEquals("https://www.webstore.example/a", main.webView.getUrl());

        // On a shop page the back key goes to the page as a javascript: call instead of going
        // back.
        main.webView.loadUrl(SHOP + "event/1");
        main.onBackPressed();
        assertEquals("javascript:pageback()", Host.url(main.webView));

        // an HTTP error code is kept: with no page to go back to, the back key asks to exit
        main.webView.loadUrl("https://www.webstore.example/gone");
        // request(true) marks the 404 as the main frame's, so this page counts as an error page.
        main.webView.getWebViewClient().onReceivedHttpError(main.webView, request(true),
                new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        main.onBackPressed();
        assertEquals(app.getString(R.string.finish_contents), ShadowToast.getTextOfLatestToast());
        // Only the first press went back; on the error page the press warned about exiting
        // instead.
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
    }

    @Test
    public void backKeyLeavesAnErrorPageOnceAndAMissingPartOfAPageIsNoErrorPage() {
        CustomWebViewClient client = main.webView.getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        shadowOf(main.webView).pushEntryToHistory(SHOP + "event/1");
        shadowOf(main.webView).pushEntryToHistory(SHOP + "event/2");
        shadowOf(main.webView).pushEntryToHistory(SHOP + "gone");
        // A main-frame error on a page with history: back leaves it once, to event/2, and clears
        // the error state for the next press.
        client.onReceivedHttpError(main.webView, request(true), notFound);
        main.onBackPressed();
        idle();
        assertEquals(SHOP + "event/2", main.webView.getUrl());
        // on the page it went back to, back is the page's own again
        main.onBackPressed();
        assertEquals("javascript:pageback()", Host.url(main.webView));

        main.webView.loadUrl(SHOP + "event/3");
        // request(false) reports a sub-resource 404, which doesn't mark the page, so back is still
        // handed to the page and goBack stays at one.
        client.onReceivedHttpError(main.webView, request(false), notFound);
        main.onBackPressed();
        assertEquals("javascript:pageback()", Host.url(main.webView));
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
    }

    @Test
    public void lostConnectionShowsTheNetworkErrorDialog() {
        // A null active network and a connectivity broadcast make the app's receiver see the
        // connection as lost.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(app.getString(R.string.network_error_message), shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void pushLinkAndDeepLinkArriveByANewIntent() throws Exception {
        Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("pushLink", "event/1")).setup();
        // Each intro run starts a new MainActivity intent; here it reaches the existing screen
        // through newIntent, and one second of looper time lets the delayed load run.
        screen.newIntent(nextIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SHOP + "event/1", Host.url(main.webView));

        Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hoapp://deeplink?url=event%2Fview%3Fno%3D7"))).setup();
        screen.newIntent(nextIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("https://www.shop.example/event/view?no=7", Host.url(main.webView));
    }

    // ---- the web view's clients ----

    @Test
    public void clientRoutesLinksToTheWebViewOutsideOrToApps() {
        CustomWebViewClient client = main.webView.getWebViewClient();
        WebView view = main.webView;

        // True means the client handled the link; the result is either a load in this view or an
        // intent read with started().
        assertTrue(client.shouldOverrideUrlLoading(view, "hoapp://?url=" + SHOP + "event/3"));
        assertEquals(SHOP + "event/3", shadowOf(view).getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(view, "https://file.shop-service.example/guide.pdf"));
        assertEquals(Uri.parse("https://file.shop-service.example/guide.pdf"), started().getData());

        // An app scheme whose app isn't installed opens its store page; once installed, the link
        // starts with its query rewritten.
        assertTrue(client.shouldOverrideUrlLoading(view, "rewardapp://deeplink?go=point"));
        assertEquals(Uri.parse("market://details?id=com.example.rewardapp"), started().getData());
        install("com.example.rewardapp");
        assertTrue(client.shouldOverrideUrlLoading(view, "rewardapp://deeplink?go=point"));
        assertEquals("rewardapp://deeplink?lsubwebview=https://api.example/mypage/point/mypoint.spc",
                started().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=7"));
        assertEquals(Uri.parse("ispmobile://TID=7"), started().getData());

        install("com.card.app");
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=cardapp;package=com.card.app;end"));
        Intent card = started();
        assertEquals("cardapp://pay", card.getDataString());
        assertTrue(card.hasCategory(Intent.CATEGORY_BROWSABLE));

        // tel: opens the dialer with ACTION_DIAL, placing no call; mailto: wraps an ACTION_SENDTO
        // in a chooser.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0215880000"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0215880000"), dial.getData());

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@shop.example"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@shop.example"), mail.getData());
    }

    @Test
    public void sslErrorDialogOffersNoWayOnAndCancels() {
        List<String> answers = new ArrayList<>();
        // Records which answer the client gives the web view.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, SHOP);
        CustomWebViewClient client = main.webView.getWebViewClient();

        client.onReceivedSslError(main.webView, handler, error);
        assertEquals(app.getString(R.string.ssl_auth_error), shadowOf(dialog()).getMessage());
        // The proceed button is hidden, so cancel is the only answer left.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void pageStartAndFinishDriveTheLoadingDialogAndTheTopBar() {
        CustomWebViewClient client = main.webView.getWebViewClient();

        // A shop page start shows the loading bar and hides the top bar; a pay/prepare page shows
        // the top bar again.
        client.onPageStarted(main.webView, SHOP + "event/1", null);
        idle();
        assertTrue(r.loadingDialog.isShowing());
        assertEquals(View.GONE, main.gnb.getVisibility());

        client.onPageStarted(main.webView, SHOP + "pay/prepare/nice", null);
        assertEquals(View.VISIBLE, main.gnb.getVisibility());

        // Finishing on a host other than the shop hides the loading bar; the rules test shows
        // finishing on SHOP leaves it up.
        client.onPageFinished(main.webView, "https://web.nicepay.co.kr/pay");
        assertFalse(r.loadingDialog.isShowing());
    }

    @Test
    public void windowOpenShowsThePopupWithItsCloseButtonAndCloseWindowRemovesIt() {
        PopupWebChromeClient chrome = main.webView.getWebChromeClient();
        WebView.WebViewTransport transport = main.webView.new WebViewTransport();
        // The transport in the message's obj is where onCreateWindow must put the new popup view;
        // returning true says it did.
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);

        assertTrue(chrome.onCreateWindow(main.webView, false, true, resultMsg));
        assertTrue(shadowOf(main.webView).getLastLoadedUrl().startsWith("javascript:var originalWindowClose=window.close;"));
        // The popup container is attached to the main screen's containerView, and the popup view
        // is handed back through the transport.
        assertSame(main.containerView, chrome.popupContainer.getParent());
        assertSame(chrome.popupWebView, transport.getWebView());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, chrome.popupWebView.getSettings().getMixedContentMode());
        // a window the popup opens while it shows is refused: the popup stays, with its close button
        WebView popupView = chrome.popupWebView;
        // While a popup exists, onCreateWindow returns false and keeps the current popup.
        assertFalse(chrome.onCreateWindow(popupView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 1, popupView.new WebViewTransport())));
        assertSame(popupView, chrome.popupWebView);

        // The close button asks the popup's page to run window.close; onCloseWindow, which the web
        // view calls in answer, then removes the container.
        chrome.popupContainer.findViewById(R.id.childButton).performClick();
        assertEquals("javascript:window.close();", shadowOf(chrome.popupWebView).getLastLoadedUrl());

        ViewGroup popup = chrome.popupContainer;
        chrome.onCloseWindow(chrome.popupWebView);
        assertNull(popup.getParent());
        assertNull(chrome.popupWebView);
    }

    @Test
    public void scriptAlertAndConfirmAnswerThePage() {
        PopupWebChromeClient chrome = main.webView.getWebChromeClient();
        List<String> answers = new ArrayList<>();
        page(main.webView).showLoadingBar();
        idle();

        // onJsAlert first hides the loading bar shown above, then shows the message; OK confirms
        // the result.
        assertTrue(chrome.onJsAlert(main.webView, SHOP, "saved", new JsResult(done -> answers.add("alert ok"))));
        assertFalse(r.loadingDialog.isShowing());
        assertEquals("saved", shadowOf(dialog()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);

        JsResult no = new JsResult(done -> answers.add("confirm ok"));
        assertTrue(chrome.onJsConfirm(main.webView, SHOP, "delete?", no));
        click(DialogInterface.BUTTON_NEGATIVE);
        // Negative cancels the result; answers gets one entry per confirmed result only, so the
        // list ends with two.
        assertTrue(shadowOf(no).wasCancelled());
        assertTrue(chrome.onJsConfirm(main.webView, SHOP, "delete?", new JsResult(done -> answers.add("confirm ok"))));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("alert ok", "confirm ok"), answers);
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        PopupWebChromeClient chrome = main.webView.getWebChromeClient();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View video = new View(main);
        int[] hidden = {0, 0};

        // The video is added in a wrapper to the decor view, the window goes full-screen and
        // rotation follows the sensor; hidden counts each callback's calls.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertSame(decor, ((View) video.getParent()).getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        // a second video while one shows is refused
        chrome.onShowCustomView(new View(main), () -> hidden[1]++);
        // A second view while one shows gets its callback at once, which refuses it.
        assertEquals(1, hidden[1]);

        chrome.onHideCustomView();
        // Hiding removes the wrapper from the decor, calls the first callback once, clears
        // full-screen and goes back to portrait.
        assertNull(((View) video.getParent()).getParent());
        assertEquals(1, hidden[0]);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    // ---- the rules under the jobs ----

    @Test
    public void rulesUnderTheJobs() throws Exception {
        // flag toggles: any value but Y turns push on; Y turns the event agreement off
        page(main.webView).changePushEnabled("N");
        // "N" turns push on, and the first setConfig sends notiFlag Y.
        assertEquals("javascript:window.App.setPushEnabled('Y')", nextLoad(main.webView));
        assertEquals("Y", calls("setConfig.m").get(0).params.getString("notiFlag"));
        page(main.webView).changeEventEnabled("Y");
        assertEquals("javascript:window.App.setEventEnabled('N')", nextLoad(main.webView));

        // GNB values: pairs without one '=' are dropped; the main screen keeps its title
        DetailActivity detail = subWebview(SHOP);
        // "x" has no '=' and "y=1=2" has two, so only mainTitle applies.
        page(detail.webView).setGNBValue("x&mainTitle=Sale&y=1=2");
        idle();
        assertEquals("Sale", detail.gnbText.getText().toString());
        page(main.webView).setGNBValue("mainTitle=Sale");
        idle();
        // The main screen's title stays the pay string whatever the page sends.
        assertEquals(app.getString(R.string.pay), main.gnbText.getText().toString());
        // a detail screen result other than OK reloads nothing
        shadowOf(main).receiveResult(new Intent(main, DetailActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(main.webView).getReloadInvocations());

        // routing: web pages stay in the web view; an intent: link without #Intent; stays, one to a missing app opens its store page
        CustomWebViewClient client = main.webView.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(main.webView, SHOP + "item/1"));
        // An intent: link without #Intent; is not handled, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(main.webView, "intent://pay"));
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "intent://pay#Intent;scheme=x;package=com.none;end"));
        // The package is not installed, so its store page opens.
        assertEquals("market://details?id=com.none", started().getDataString());
        // a page finishing on the shop leaves the loading dialog to the page
        page(main.webView).showLoadingBar();
        idle();
        // On SHOP the loading bar stays up, left for the page's own hideLoadingBar.
        client.onPageFinished(main.webView, SHOP);
        assertTrue(r.loadingDialog.isShowing());
    }
}
