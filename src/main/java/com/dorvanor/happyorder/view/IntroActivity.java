/*
 * Runs the launch checks before any real screen appears: a root check, a connectivity check, then
 * an app-version request. On a rooted device it only shows a toast and goes no further; with no
 * network it runs a quit dialog task; otherwise it enqueues the version request, whose callback
 * takes over. initPushSdk sets push options and requests a device certificate whose callback feeds
 * tokenListener, which starts QuavifenManager. The Quavifen result ends that session and calls
 * openNextScreen, which picks the permission or main screen and closes this activity.
 */
package com.dorvanor.happyorder.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.a.d.l.r;
import app.api.ApiBase;
import app.api.ApiService;
import app.api.AppVersionCallback;
import app.api.RetrofitClient;
import app.common.ConnectionType;
import app.common.Logger;
import app.storage.PrefStore;
import app.account.AccountManager;
import app.account.DeviceCertCallback;
import callback.QuavifenResultCallback;
import quavifen.QuavifenDialog;
import quavifen.QuavifenManager;
import app.update.QuitDialogTask;
import app.update.VersionCheckCallback;
import app.push.sdk.PushConfig;
import app.push.PushManager;
import app.api.log.DeviceCert;
import app.popup.util.TmsSettings;

import com.dorvanor.happyorder.R;
import com.google.gson.JsonObject;
import com.quavifen.api.ContinueData;
import com.quavifen.api.Quavifen;
import com.tms.sdk.push.PushReceiver;

import java.io.File;

public class IntroActivity extends AppCompatActivity {

    /**
     * The token value is not used; its arrival only triggers the Quavifen start.
     */
    public AccountManager.LoginCallback tokenListener = new AccountManager.LoginCallback() {
        @Override
        public void onComplete(String token) {
            QuavifenManager.getInstance().start(IntroActivity.this, quavifenCallback);
        }
    };

    public QuavifenResultCallback quavifenCallback = new QuavifenResultCallback() {
        @Override
        public void onResult(QuavifenManager.ResultStatus status) {
            Logger.logMessage("onQuaviFenResult");
            // Every result status leads to openNextScreen; the status itself is never inspected.
            Quavifen.END();
            openNextScreen();
        }

        // Left empty, so a waiting state never advances the flow by itself.
        @Override
        public void onWaiting(ContinueData continueData) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // 루팅 여부 확인
        String[] locations = new String[]{"/sbin/su", "/system/su", "/system/bin/su", "/system/sbin/su", "/system/xbin/su",
                "/system/xbin/mu", "/system/bin/.ext/.su", "/system/usr/su-backup", "/data/data/com.noshufou.android.su",
                "/system/app/Superuser.apk", "/system/app/su.apk", "/system/bin/.ext", "/system/xbin/.ext"
        };

        boolean isRooted = false;
        // Stops at the first path that exists; a single match marks the device rooted.
        for (String location : locations) {
            if (new File(location).exists()) {
                isRooted = true;
                break;
            }
        }
        if (!isRooted) {
            try {
                // If launching su succeeds, the process is destroyed at once and the device counts
                // as rooted; any Error or Exception thrown, such as the IOException when su cannot
                // be run, leaves the flag false.
                Runtime.getRuntime().exec("su").destroy();
                isRooted = true;
            } catch (Error e) {
            } catch (Exception e) {
            }
        }
        if (!isRooted) {
            // Last check: a build whose tags contain test-keys counts as rooted; a null TAGS is
            // guarded.
            if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                isRooted = true;
            }
        }
        if (isRooted) {
            // Rooted devices stop here, with no network check and no navigation from onCreate.
            Toast.makeText(getApplicationContext(), R.string.rooting_error_txt, Toast.LENGTH_SHORT).show();
        } else {
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            ConnectionType state;

            // Any active network other than Wi-Fi or mobile, Ethernet for example, is treated the
            // same as no network at all.
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = ConnectionType.IS_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    state = ConnectionType.IS_MOBILE;
                } else {
                    state = ConnectionType.NOT_CONNECTED;
                }
            } else {
                state = ConnectionType.NOT_CONNECTED;
            }

            Logger.logMessage("state :" + state);

            if (state == ConnectionType.NOT_CONNECTED) {
                runOnUiThread(new QuitDialogTask(IntroActivity.this));
            } else {
                ApiBase api = new ApiBase();

                // 업데이트를 체크해주는 콜백을 넘기면, 응답 결과에 따라 업데이트를 처리해줌.
                VersionCheckCallback versionCheckCallback = new VersionCheckCallback(this);

                // 업데이트 체크 API를 호출하고 응답 콜백을 등록함.
                RetrofitClient.createService(ApiService.class).getAppVer(new JsonObject())
                        .enqueue(new AppVersionCallback(api, versionCheckCallback));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (QuavifenManager.getInstance() != null) {
            QuavifenDialog.dismissCurrent();
        }
    }

    public final void initPushSdk() {
        AccountManager accountManager = AccountManager.getInstance();
        // The shared AccountManager keeps this activity as its context; the DeviceCert request
        // below is built from that same context.
        accountManager.context = this;

        // 푸시 SDK 설정
        PushManager pushManager = PushManager.getInstance(this);
        // Since messagePopup is false, both popup values passed below come out as N.
        Boolean messagePopup = false;
        String titleText = getString(R.string.app_name);
        Context pushContext = pushManager.context;
        String packageName = pushContext.getPackageName();
        PushConfig.messagePopup = messagePopup;
        PushConfig.packageName = packageName;
        PushConfig.titleText = titleText;
        // PushConfig is created once per process; later calls keep the existing instance but still
        // overwrite the static fields set above.
        if (PushConfig.instance == null) {
            PushConfig.instance = new PushConfig(pushContext);
        }
        r.a(pushManager.context, "alert_flag", "Y");
        r.a(pushManager.context, "ring_flag", "Y");
        r.a(pushManager.context, "vibe_flag", "Y");
        r.a(pushManager.context, "ispopup_activity", messagePopup.booleanValue() ? "Y" : "N");
        r.a(pushManager.context, "notiorpopup_setting", !messagePopup.booleanValue() ? "N" : "Y");

        // An explicit component intent, so only PushReceiver in this app receives the action.
        Intent badgeIntent = new Intent(this, PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.go.back");
        sendBroadcast(badgeIntent);

        Logger.logMessage("TMS 정보 : " + TmsSettings.getAppKey(this) + "," + TmsSettings.getUuid(this) + "," + TmsSettings.getRegistrationId(this) + "," + TmsSettings.getCustId(this) + "," + TmsSettings.getCustId(pushManager.context) + "," + TmsSettings.getGcmProjectId(this));

        Logger.logMessage("getDBKey : " + r.a(accountManager.context, "registration_id"));
        new DeviceCert(accountManager.context).requestDeviceCert(new DeviceCertCallback(accountManager, tokenListener));
    }

    /**
     * 첫 방문이면 권한 화면, 아니면 메인 화면으로 이동함
     */
    public final void openNextScreen() {

        PrefStore prefStore = PrefStore.getInstance();
        // 설정을 읽을 수 없으면 메인 화면으로 이동
        boolean isFirstVisit = false;
        SharedPreferences shpf = prefStore.preferences;
        if (shpf != null) {
            // The default true means a missing key sends the user to the permission screen; only a
            // null preferences object sends a first-time user to the main screen.
            isFirstVisit = shpf.getBoolean("first_visit", true);
        }

        Intent newIntent;

        if (!isFirstVisit) {
            newIntent = new Intent(this, MainActivity.class);
        } else {
            newIntent = new Intent(this, PermissionActivity.class);
        }

        // Without a data URI, all extras of the launching intent are copied on, including a
        // pushLink sent from the push popup; with a URI, only its string goes on as deepLink and
        // the other extras are dropped.
        if (getIntent().getData() == null) {
            newIntent.putExtras(getIntent());
        } else {
            newIntent.putExtra("deepLink", getIntent().getDataString());
        }
        startActivity(newIntent);
        // Finishing removes the intro from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
