/*
 * Robolectric tests of the SDK's API calls against a local test server that records each call and
 * keeps per-device state. Every test resets the database singleton, fixes ANDROID_ID, and points
 * the SDK at the server through r's key/value store. Most then start from registered(), which
 * writes a finished registration without calling the server. call() and waitFor() idle the main
 * looper so callbacks posted there run, and results are checked both in local storage and in what
 * the server received. Result codes come back as strings, so a missing code reads "null".
 */
package app.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import app.account.AccountManager;
import app.api.log.ClickApi;
import app.api.log.DeviceCert;
import app.api.log.Logout;
import app.api.log.LogoutCallback;
import app.api.log.ReadMessage;
import app.api.log.SetConfig;
import app.crypto.Encryptor;
import app.db.MessageDatabase;
import app.message.Message;
import app.popup.util.PrefsStore;
import app.popup.util.TmsSettings;
import c.c.a.a.d.l.r;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Drops the database singleton so this test's database binds to the fresh application
        // context instead of one left by an earlier test.
        MessageDatabase.instance = null;
        context = RuntimeEnvironment.getApplication();
        // A fixed device id keeps the device identity the same across runs.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5d3c2e1f0a9b8c7d");
        server = StandInServer.start();
        // The same two keys registered() writes: the server check is marked done, and the SDK's
        // base URL becomes the server's msg-api/ path.
        r.a(context, "api_server_check", "Y");
        r.a(context, "server_url", server.baseUrl() + "msg-api/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StandInServer.Device registered() throws Exception {
        return registered(server, context);
    }

    /** The registered state the other calls begin from (the stand-in's deviceCert.m refuses the licence). */
    public static StandInServer.Device registered(StandInServer server, Context context) throws Exception {
        r.a(context, "api_server_check", "Y");
        r.a(context, "server_url", server.baseUrl() + "msg-api/");
        StandInServer.Device device = server.addDevice("user-1", "key-1");
        r.a(context, "app_user_id", device.appUserId);
        // Stored encrypted; the registration test shows that the stored enc_key differs from the
        // device's plain key, which TmsSettings.getEncKey returns.
        r.a(context, "enc_key", Encryptor.encrypt(device.encKey, "ENC_KEY_SECRET_PLACEHOLDER"));
        TmsSettings.saveDeviceCertStatus(context, "devicecert_complete");
        new PrefsStore(context).putString("pref_last_api_time", "" + System.currentTimeMillis());
        return device;
    }

    /**
     * Idles the main looper each round so posted callbacks run, sleeping 10 ms between rounds;
     * after 15 s, about 1,500 rounds, it fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs one SDK call and answers its result code ("null" when none) and body. */
    static Object[] call(Consumer<ApiClient.ResponseCallback> call) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // String.valueOf turns a null code into "null", so callers compare strings.
        call.accept((code, json) -> result.set(new Object[]{String.valueOf(code), json}));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private long calls(String name) {
        // Counts recorded calls by API name, such as "deviceCert.m".
        return server.calls().stream().filter(c -> c.name.equals(name)).count();
    }

    @Test
    public void registrationSavesKeysAndFlagsAndKeepsTheRefusedLicence() throws Exception {
        // A pending read receipt, used below to show that registration leaves it unsent.
        TmsSettings.appendToJsonArray(context, "read_list", TmsSettings.buildMessageJson("m0"));

        assertEquals("000", call(cb -> new DeviceCert(context).requestDeviceCert(cb))[0]);

        String uuid = TmsSettings.getUuid(context);
        // 36 is the length of a UUID in its standard text form.
        assertEquals(36, uuid.length());
        StandInServer.Device device = server.deviceByUuid(uuid);
        assertEquals(device.appUserId, TmsSettings.getAppUserId(context));
        assertEquals(device.encKey, TmsSettings.getEncKey(context));
        assertNotEquals(device.encKey, r.a(context, "enc_key"));
        String token = TmsSettings.getRegistrationId(context);
        assertTrue(token.length() > 8 && !"noToken".equals(token));
        // The registration is the first recorded call, and it carries the token as pushToken.
        assertEquals(token, server.calls().get(0).params.getString("pushToken"));
        assertEquals("Y", r.a(context, "noti_flag"));
        // Registration against this server brings back license flag "E".
        assertEquals("E", TmsSettings.getLicenseFlag(context));
        // the licence stays in force: the pending read list is not sent, and later calls are refused
        assertEquals(1, TmsSettings.loadJsonArray(context, "read_list").length());
        assertEquals("907", call(cb -> new SetConfig(context).sendConfig("N", "N", cb))[0]);
        // Still one call: the refused setConfig never reached the server.
        assertEquals(1, server.calls().size());
    }

    @Test
    public void certAnswerResendsPendingListsAndSendsTheDaysLogs() throws Exception {
        StandInServer.Device device = registered();
        // Turns API log collection on, so the setConfig call below is logged and later sent as the
        // day's log.
        r.a(context, "api_log_flag", "Y");
        call(cb -> new SetConfig(context).sendConfig("Y", "Y", cb));
        TmsSettings.appendToJsonArray(context, "read_list", TmsSettings.buildMessageJson("m1"));
        TmsSettings.appendToJsonArray(context, "click_list", new JSONObject().put("msgId", "m1"));

        new DeviceCert(context).saveCertResponse(new JSONObject().put("appUserId", device.appUserId)
                .put("encKey", device.encKey).put("collectApiLogFlag", "Y").put("collectPrivateLogFlag", "N")
                .put("notiFlag", "Y").put("mktFlag", "Y").put("privateFlag", "N"));

        // Waits until the server has one read, one click and some logs, and both local lists are
        // empty, so the resend also clears them.
        waitFor(() -> device.reads.size() == 1 && device.clicks.size() == 1 && !device.logs.isEmpty()
                && TmsSettings.loadJsonArray(context, "read_list").length() == 0
                && TmsSettings.loadJsonArray(context, "click_list").length() == 0);
        assertEquals("m1", device.reads.get(0).getString("msgId"));
        // The first log is the setConfig call made above.
        assertEquals("setConfig", device.logs.get(0).getString("api"));
    }

    @Test
    public void dailyLogsGoOnlyWhileTheDayIsNotOver() throws Exception {
        registered();
        r.a(context, "api_log_flag", "Y");
        call(cb -> new SetConfig(context).sendConfig("Y", "Y", cb));

        // With a stored day long past, sendDailyLog records "N" under oneday_log before it
        // returns, since the check follows without waiting.
        r.a(context, "yesterday", "20000101");
        new DeviceCert(context).sendDailyLog();
        assertEquals("N", r.a(context, "oneday_log"));

        // With both keys cleared, one collectLog.m call is made and yesterday becomes today's
        // date.
        r.a(context, "yesterday", "");
        r.a(context, "oneday_log", "");
        new DeviceCert(context).sendDailyLog();
        waitFor(() -> calls("collectLog.m") == 1);
        assertEquals(r.d(), r.a(context, "yesterday"));
    }

    @Test
    public void loginOfANewCustomerClearsTheMessageStore() throws Exception {
        registered();
        Message message = new Message();
        message.msgId = "41";
        message.delYn = "N";
        // A message stored before login, expected gone once a new customer logs in.
        MessageDatabase.getInstance(context).insertMessage(message);
        AccountManager accountManager = AccountManager.getInstance();
        // AccountManager is a shared instance; its context is set by hand here.
        accountManager.context = context;

        AtomicReference<String> done = new AtomicReference<>();
        // The third argument receives a string when login is done; waitFor polls for it.
        accountManager.login("cust-7", null, done::set);
        waitFor(() -> done.get() != null);

        assertEquals("cust-7", server.device("user-1").custId);
        assertEquals("cust-7", r.a(context, "logined_cust_id"));
        assertEquals("Y", r.a(context, "logined_state"));
        assertNull(MessageDatabase.getInstance(context).findMessage("41"));
    }

    @Test
    public void logoutEndsTheLoginState() throws Exception {
        registered();
        r.a(context, "logined_state", "Y");
        Logout logout = new Logout(context);

        assertEquals("000", call(cb -> {
            try {
                // Calls logout.m straight through the client with LogoutCallback; checked
                // exceptions are wrapped because the lambda cannot throw them.
                logout.api.request("logout.m", new JSONObject(), new LogoutCallback(logout, cb));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        })[0]);
        assertEquals("N", r.a(context, "logined_state"));
        assertEquals(1, calls("logout.m"));
    }

    @Test
    public void configSendsAndSavesTheFlags() throws Exception {
        StandInServer.Device device = registered();
        // The first argument is the notification flag and the second the marketing flag, as the
        // saved values below show.
        assertEquals("000", call(cb -> new SetConfig(context).sendConfig("N", "Y", cb))[0]);
        assertEquals("N", device.notiFlag);
        assertEquals("N", r.a(context, "noti_flag"));
        assertEquals("Y", r.a(context, "mkt_flag"));
    }

    @Test
    public void readReceiptsMarkMessagesRead() throws Exception {
        StandInServer.Device device = registered();
        Message message = new Message();
        message.msgId = "77";
        message.readYn = "N";
        message.delYn = "N";
        // Unread and not deleted, so the receipt below must flip readYn to "Y".
        MessageDatabase.getInstance(context).insertMessage(message);

        JSONArray reads = new JSONArray().put(TmsSettings.buildMessageJson("77"));
        assertEquals("000", call(cb -> new ReadMessage(context).sendReadReceipts(reads, cb))[0]);
        assertEquals("Y", MessageDatabase.getInstance(context).findMessage("77").readYn);
        assertEquals("77", device.reads.get(0).getString("msgId"));
    }

    @Test
    public void clicksReachTheServer() throws Exception {
        StandInServer.Device device = registered();
        JSONArray clicks = new JSONArray().put(new JSONObject().put("msgId", "5").put("link", "https://www.shop.example/"));
        assertEquals("000", call(cb -> new ClickApi(context).sendClicks(clicks, cb))[0]);
        assertEquals(1, device.clicks.size());
    }

    @Test
    public void requestsFailWithTheirCodes() throws Exception {
        registered();
        ApiClient api = new ApiClient(context);
        // Null params give 905 and an empty URL gives 904.
        assertEquals("905", call(cb -> request(api, "setConfig.m", null, cb))[0]);
        assertEquals("904", call(cb -> request(api, "", new JSONObject(), cb))[0]);

        // License flag "P" refuses with 906 and "E" with 907; the flag is cleared afterwards.
        r.a(context, "license_flag", "P");
        assertEquals("906", call(cb -> request(api, "setConfig.m", new JSONObject(), cb))[0]);
        r.a(context, "license_flag", "E");
        assertEquals("907", call(cb -> request(api, "setConfig.m", new JSONObject(), cb))[0]);
        r.a(context, "license_flag", "");

        offline();
        assertEquals("902", call(cb -> request(api, "setConfig.m", new JSONObject(), cb))[0]);
        // None of the five requests reached the server.
        assertEquals(0, server.calls().size());
    }

    @Test
    public void missingUserKeyFailsWith901() throws Exception {
        registered();
        // Without the stored user key the request fails with 901.
        r.a(context, "enc_key", "");
        assertEquals("901", call(cb -> request(new ApiClient(context), "setConfig.m", new JSONObject(), cb))[0]);
    }

    @Test
    public void serverErrorCodeReachesTheCaller() throws Exception {
        registered();
        // A string where a receipt object belongs; the server answers 104, which arrives both as
        // the code and inside the body.
        JSONArray reads = new JSONArray().put("not-a-receipt");
        Object[] result = call(cb -> new ReadMessage(context).sendReadReceipts(reads, cb));
        assertEquals("104", result[0]);
        assertEquals("104", ((JSONObject) result[1]).getString("code"));
    }

    @Test
    public void expiredSessionRegistersAgainAndRepeatsTheCall() throws Exception {
        registered();
        // Puts the last API call thirty minutes and one millisecond back (1,800,001 ms), old
        // enough that the next call registers again, as the deviceCert.m count shows.
        new PrefsStore(context).putString("pref_last_api_time", "" + (System.currentTimeMillis() - 1_800_001L));

        Object[] result = call(cb -> new SetConfig(context).sendConfig("N", "N", cb));

        assertEquals(1, calls("deviceCert.m"));
        // the repeated call meets the licence that the new registration brought back
        assertEquals("907", result[0]);
        assertEquals("E", TmsSettings.getLicenseFlag(context));
    }

    @Test
    public void expiredSessionWhoseRegistrationFailsReachesTheCaller() throws Exception {
        registered();
        new PrefsStore(context).putString("pref_last_api_time", "" + (System.currentTimeMillis() - 1_800_001L));
        AtomicReference<String> code = new AtomicReference<>();
        // Not call(): the answer must stay queued on the main looper, so nothing idles it yet.
        new SetConfig(context).sendConfig("N", "N", (c, json) -> code.set(c));
        // the answer waits on the main looper while the network goes, so the new registration fails
        for (int i = 0; i < 1500 && calls("setConfig.m") == 0; i++) Thread.sleep(10);
        // Goes offline only after the server has the setConfig call; the polling above gives up
        // after 1,500 rounds of 10 ms, about 15 s.
        offline();

        waitFor(() -> code.get() != null);
        assertEquals("902", code.get());
        // The new registration never reached the server.
        assertEquals(0, calls("deviceCert.m"));
    }

    @Test
    public void certAnswerSendsTheUsersOwnFlags() throws Exception {
        StandInServer.Device device = registered();
        // The user's stored choices differ from the flags in the cert answer below.
        r.a(context, "noti_flag", "N");
        r.a(context, "mkt_flag", "Y");

        new DeviceCert(context).saveCertResponse(new JSONObject().put("appUserId", device.appUserId)
                .put("encKey", device.encKey).put("collectApiLogFlag", "N").put("collectPrivateLogFlag", "N")
                .put("notiFlag", "Y").put("mktFlag", "Y").put("privateFlag", "N"));

        waitFor(() -> calls("setConfig.m") == 1);
        // setConfig carries the stored flags, not the ones the cert answer sent.
        assertEquals("N", server.calls().get(0).params.getString("notiFlag"));
        assertEquals("Y", server.calls().get(0).params.getString("mktFlag"));
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both Wi-Fi and mobile disconnected in the shadow ConnectivityManager, so the SDK
        // sees no network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Wraps request's checked exceptions in AssertionError so it can be called inside a Consumer
     * lambda.
     */
    private static void request(ApiClient api, String url, JSONObject params, ApiClient.ResponseCallback cb) {
        try {
            api.request(url, params, cb);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
