/*
 * Abstract activity that hosts an SPCWebView and listens for its page events, load errors, JS
 * bridge requests, network loss and location results. Subclasses supply the view, its container, a
 * progress view, page loading and parameter handling. onCreate builds the back handler, the
 * network monitor and the main-thread handler. setupWebAgent must run once the web view exists, so
 * that its agent string and callbacks point here. Bridge requests mostly move to the UI thread and
 * are answered through the web view's JS manager. The loading dialog in r.loadingDialog is closed
 * by page events, by errors or by a ten-second timeout on handler.
 */
package app.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.gson.Gson;

import app.account.AccountManager;
import app.account.LogoutCallback;
import app.api.LoginResponse;
import app.api.log.Logout;
import app.common.BackPressExitHandler;
import app.common.Logger;
import app.constants.AppConfig;
import app.contact.ContactPicker;
import app.deeplink.DeepLinkParser;
import app.network.NetworkStatusMonitor;
import app.payment.PaymentWebModule;
import app.permission.PermissionType;
import app.push.PushManager;
import app.storage.PrefStore;
import app.upload.FileUploader;
import app.upload.PermissionRequestClick;
import app.upload.UploadPermissionCallback;
import app.popup.util.StringUtils;
import app.web.callback.PageSignal;
import app.web.callback.WebErrorListener;
import app.web.callback.WebEventListener;
import app.webview.bridge.WebAppInterface;
import callback.ContactCallback;
import callback.ContactPickResult;
import callback.LocationCallback;
import callback.Resettable;
import location.LocationHelper;
import c.c.a.a.d.l.r;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.application.SPCApplication;
import com.dorvanor.happyorder.library.webview.SPCWebView;
import com.dorvanor.happyorder.view.DetailActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 *
 * 웹뷰와 연동을 위한 로직을 모아놓은 베이스 액티비티
 * 주요 기능으로는 다음이 있다.
 *   - 푸시 > 웹뷰로 연결
 *   - 웹뷰 > 푸시 연결
 * + 위치 정보
 * + 동적 퍼미션 요청 핸들링
 */
public abstract class BaseWebActivity extends AppCompatActivity
        implements WebEventListener, WebErrorListener, PageSignal, Resettable, LocationCallback {

    // addon features
    public LocationHelper locationHelper;

    // network state
    public NetworkStatusMonitor networkReceiver;
    /**
     * HTTP status of the last main-frame error, set in onReceivedHttpError. onBackPressed compares
     * it with AppConfig.errorCodes and resets it to 0 after stepping back, so 0 means no error is
     * recorded.
     */
    public int loadErrorCode = 0;

    // navigation controller
    public BackPressExitHandler backPressHandler;

    // 백키 액션
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes clicks through onBackPressed, so a tapped back view follows the same
            // error-code and pageback() rules as the back key.
            onBackPressed();
        }
    };

    // loading check timer
    public Handler handler;
    /**
     * Posted by showLoadingBar with a 10000 ms delay, so the loading dialog closes even if no
     * finish or error callback arrives. hideLoadingBar removes it, so a normal finish cancels the
     * pending timeout.
     */
    public Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.logMessage("타이머 Runnable");
            hideLoadingBar();
        }
    };

    // abstract
    public abstract SPCWebView getWebView();

    public abstract RelativeLayout getWebContainer();

    public abstract View getProgressView();

    /**
     * Receives the key/value pairs that setGnbValue parses, always on the UI thread.
     */
    public abstract void handleParams(Map<String, String> params);

    /**
     * goMain calls this with the shop's base address; the subclass decides how the page is loaded.
     */
    public abstract void loadPage(String url);

    // 연락처 선택창을 초기화 한다.
    public void requestContacts() {

        // The contact picker is a lazily created shared instance. onActivityResult reads the
        // chosen contact for request code 4.
        if(ContactPicker.instance == null)
            ContactPicker.instance = new ContactPicker();

        ContactPicker.instance.requestContacts(this, new ContactCallback(this));
    }

    // 위치 정보 콜백을 초기화 한다.
    public void initLocationHelper() {
        // This activity is passed twice because it is both the context and the LocationCallback,
        // so onLocation and onNoLocation receive the results.
        locationHelper = new LocationHelper(this, this);
    }

    // Run Loop 생성
    public void initHandler() {
        // Bound to the main looper so the timeout task runs on the UI thread. showLoadingBar posts
        // to this handler, so it must exist before the first page starts, which is why onCreate
        // calls this.
        handler = new Handler(getMainLooper());
    }

    // 웹뷰에 대한 설정 값 및 콜백 설정값을 적용한다.
    public void setupWebAgent() {
        // User Agent & Payment
        PaymentWebModule paymentModule = new PaymentWebModule();
        // A new payment module is attached every time this method runs.
        getWebView().setPaymentWebModule(paymentModule);

        final String APP_VERSION = "1.2.0";
        StringBuilder builder = new StringBuilder();
        // Each agent segment starts with ';' and has name/value form: app name, deviceuuid,
        // appversion and osversion. For example,
        // ';<app>/<app>;deviceuuid/<uuid>;appversion/1.2.0;osversion/30'.
        builder.append(new StringBuilder(";").append(getString(R.string.user_agent_app)).append("/")
                .append(getString(R.string.user_agent_app)).toString());

        // 저장된 기기 UUID를 읽거나, 없으면 ANDROID_ID로 새로 만들어 저장한다.
        StringBuilder uuidBuilder = new StringBuilder().append(";deviceuuid/");
        Context applicationContext = SPCApplication.instance.getApplicationContext();
        PrefStore store = PrefStore.getInstance();
        UUID uuid = null;
        // A stored device_id is reused, so the UUID stays the same across launches.
        // UUID.fromString throws IllegalArgumentException if the stored text is not in UUID form.
        String savedId = store.getString("device_id", null);
        if (savedId != null) {
            uuid = UUID.fromString(savedId);
        } else {
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // nameUUIDFromBytes gives a type 3 UUID that is identical for the same ANDROID_ID,
                // so the id is stable per device. When ANDROID_ID equals the fixed value compared
                // here, a random UUID is used instead. getBytes declares the checked exception
                // even though the UTF-8 charset is always present in Java.
                uuid = !"9774d56d682e549c".equals(androidId) ? UUID.nameUUIDFromBytes(androidId.getBytes("utf8"))
                        : UUID.randomUUID();
            } catch (UnsupportedEncodingException e) {
                Logger.logThrowable(e);
            }
            // Saved at once, so later runs take the stored branch and send the same id.
            PrefStore.getInstance().putString("device_id", uuid.toString());
        }
        Logger.logMessage(new StringBuilder("getDeviceUUID: ").append(uuid.toString()).toString());
        builder.append(uuidBuilder.append(uuid.toString()).toString());
        builder.append(";appversion/" + APP_VERSION);
        builder.append(";osversion/" +  Build.VERSION.SDK_INT);

        getWebView().setAdditionalAgent(builder.toString());


        //jsInterface를 위한 Activity를 전한다.
        getWebView().getJsManager().setHandler(this);

        // 콜백 지정
        getWebView().getWebViewClient().listener = this;
        // dialogListener lets the chrome client report JS dialogs to onJsDialog, which hides the
        // loading dialog and cancels its timeout.
        getWebView().getWebChromeClient().dialogListener = this;

    }

    // 최초 로그인시 판매자 정보 등록 안내
  public final void setShopInfo (){
      PrefStore store = PrefStore.getInstance();
      SharedPreferences preferences = store.preferences;

      // A missing preferences object counts as not yet shown, so the notice appears. first_login
      // is set right after show(), so each install sees the notice once, even if the dialog is
      // dismissed without pressing either button.
      if(preferences != null ? !preferences.getBoolean("first_login", false) : true){

          DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // Agree sends 'Y' and cancel sends 'N' through sendAgreementResult. The page's
                  // reply then reaches AccountManager.requestConfig via AgreementCallback.
                  sendAgreementResult(BaseWebActivity.this, "Y");
              }
          };

          DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  sendAgreementResult(BaseWebActivity.this, "N");
              }
          };

          AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebActivity.this);
          builder.setTitle(getString(R.string.shop_info_title));
          builder.setMessage(getString(R.string.shop_info_description));
          builder.setPositiveButton(getString(R.string.agree_ok), listener);
          builder.setNegativeButton(getString(R.string.cancel), cancel);
          final AlertDialog dialog = builder.create();
          dialog.show();
          store.putBoolean("first_login", true);
      }
  }

    public void reloadWebView(){
        // Also run when DetailActivity returns RESULT_OK for request code 6.
        getWebView().reload();
    }

    @Override
    public void openSubWebView(String url) {
        Bundle bundle = new Bundle();
        // The URL is wrapped in a Bundle under bundle_key_url, and that bundle goes into the
        // intent as intent_key. The receiver therefore reads the bundle first and the URL from it.
        bundle.putString("bundle_key_url", url);

        Intent intent = new Intent(this, DetailActivity.class);
        // SINGLE_TOP reuses a DetailActivity already at the top of the task instead of stacking a
        // second one.
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("intent_key", bundle);
        // Request code 6 makes onActivityResult reload this page when the detail screen finishes
        // with RESULT_OK.
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
    }

    public void handleIntentLinks(Intent intent) {

        // A push link takes priority over a deep link; only one of them is handled per intent.
        if (intent == null) return;

        final String pushLink = intent.getStringExtra("pushLink");
        if (StringUtils.isNotEmpty(pushLink)) {
            // The load runs 1000 ms later on the main thread, a fixed delay that is not tied to
            // any page event.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String newURL = null;
                    // Links that do not start with the shop's base address are treated as relative
                    // paths and prefixed with it. For example, 'event/12' becomes the base
                    // followed by 'event/12'. Full links on that base load as given.
                    if (!pushLink.startsWith("https://www.mobile-shop.example/")) {
                        newURL = new StringBuilder("https://www.mobile-shop.example/").append(pushLink).toString();
                    }
                    getWebView().loadUrl(newURL != null ? newURL : pushLink);
                }
            }, 1000);
        }
        else {

            final String deepLink;
            deepLink = intent.getStringExtra("deepLink");
            Logger.logMessage("@@@ deepLink : "+deepLink);

            if(StringUtils.isNotEmpty(deepLink)) {

                Uri uri = Uri.parse(deepLink);
                String scheme = uri.getScheme();

                if (StringUtils.isNotEmpty(scheme)) {

                    if(DeepLinkParser.instance == null)
                        DeepLinkParser.instance = new DeepLinkParser();

                    DeepLinkParser localParser = DeepLinkParser.instance;

                    String query = uri.getQuery();
                    if (query == null)
                        return;

                    // DeepLinkParser builds the web URL from the Uri. The result loads after the
                    // same 1000 ms delay that push links use.
                    final String deepLinkUrl = localParser.getDeepLinkUrl(uri);

                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getWebView().loadUrl(deepLinkUrl);
                        }
                    }, 1000);

                }
            }
        }
    }


    // ----------------------------------------------------------------------- //
    //
    //    Web Callback
    //
    // ----------------------------------------------------------------------- //
    /**
     * 페이지 로딩이 처리 되거나, 자바 스크립트의 요청에 의해서, 로딩단계를 확인한다.
     */
    @Override
    public void hideLoadingBar() {
        // Can be called repeatedly, even when nothing is showing. It dismisses the dialog if one
        // exists and cancels every pending timeout copy, but keeps the dialog object so
        // showLoadingBar can reuse it.
        if (r.loadingDialog != null)
            r.loadingDialog.dismiss();
        if (handler != null)
            handler.removeCallbacks(loadingTimeoutTask);
    }

    @Override
    public void showLoadingBar() {
        // Returns early while the dialog is showing, so overlapping page starts neither rebuild it
        // nor post another timeout.
        if (r.loadingDialog != null && r.loadingDialog.isShowing())
            return;
        // The dialog is built inside a post to the web view so it runs on the UI thread. The
        // isFinishing check avoids showing a dialog for an activity that is closing.
        getWebView().post(new Runnable() {
            @Override
            public void run() {

                Activity activity = BaseWebActivity.this;
                if(activity != null && !activity.isFinishing()) {
                    // The dialog object is created once and reused, but its content view and GIF
                    // are set again on every show.
                    if (r.loadingDialog == null)
                        r.loadingDialog = new Dialog(activity, R.style.transDialog);

                    r.loadingDialog.setCancelable(false);
                    r.loadingDialog.setContentView(R.layout.loading_view);

                    // gif분석
                    ImageView imageView = (ImageView) r.loadingDialog.findViewById(R.id.gifView);
                    RequestBuilder<GifDrawable> builder =
                            Glide.with(activity).asGif();
                    // Glide loads the GIF resource into the dialog's image view, keeping the data
                    // in the disk cache but skipping the memory cache.
                    builder.load(R.drawable.icon_loading_img)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .into(imageView);

                    // A transparent window background leaves only the loading layout visible over
                    // the page.
                    r.loadingDialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(
                                    ContextCompat.getColor(activity, android.R.color.transparent)));

                    r.loadingDialog.show();
                }
            }
        });

        // Posted outside the UI post, so the ten seconds start counting immediately. Each call
        // adds one more copy, and removeCallbacks in hideLoadingBar clears them all.
        handler.postDelayed(loadingTimeoutTask, 10000);
    }

    @Override
    public void goMain() {
        loadPage("https://www.mobile-shop.example/");
    }

    @Override
    public void changePushEnabled(String status) {

            // The status is inverted: 'Y' becomes 'N' and any other value becomes 'Y'. The config
            // response is then passed to the page as the new push state.
            status = status.equals("Y")? "N": "Y";
            final AccountManager accountManager = AccountManager.getInstance();
            AccountManager.LoginCallback configCallback = new AccountManager.LoginCallback() {
                @Override
                public void onComplete(String response) {
                    getWebView().getJsManager().sendPushEnabledToPage(response);
                }
            };

            accountManager.requestConfig(status, configCallback);


    }

    @Override
    public void setAutoLoginEnabled(String isLogin) {}

    /**
     * 웹으로 부터 전달받은 쿠키를 자동로그인을 위해서 캐시에 저장한다.
     * @param value
     */
    @Override
    public void login(final String value) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String json = value;
                boolean isJson = StringUtils.isJson(json);
                // Empty or non-JSON text is ignored, so Gson only parses input that
                // StringUtils.isJson accepts.
                if (TextUtils.isEmpty(json) || !isJson)
                    return;

                Gson gson = new Gson();
                final LoginResponse loginResponse = gson.fromJson(json, LoginResponse.class);

                // With a userId the account is logged in. When login completes, the value r.a
                // gives for 'noti_flag' is sent with requestConfig without a callback, and then
                // the first-login shop notice is checked.
                if(!TextUtils.isEmpty(loginResponse.userId)) {

                    final AccountManager accountManager = AccountManager.getInstance();
                    AccountManager.LoginCallback loginCallback = new AccountManager.LoginCallback() {
                        @Override
                        public void onComplete(String response) {
                            String flag = r.a(PushManager.getInstance(
                                    accountManager.context).context, "noti_flag");
                            accountManager.requestConfig(flag, null);

                            checkShopInfo(BaseWebActivity.this);
                        }
                    };
                    accountManager.login(loginResponse.userId, null, loginCallback);
                }

                // The token is stored separately under loginToken, read by sendLoginToken and
                // cleared by logout. It is saved even when userId is empty.
                if(!TextUtils.isEmpty(loginResponse.loginToken)){
                    PrefStore.getInstance().putString("loginToken",loginResponse.loginToken);
                }

            }
        });
    }

    /**
     * 전송 요청된 Agreement 값을 페이지에 전달한다.
     * @param agreement 동의 값
     */
    public static void sendAgreementResult(BaseWebActivity activity, final String agreement) {
        // The page's answer to the event agreement arrives in AgreementCallback.onResult, which
        // forwards it to requestConfig.
        activity.getWebView().getJsManager().sendEventEnabledToPage(agreement, new AgreementCallback(activity));
    }

    @Override
    public void changeEventEnabled(final String status) {
        // Inverts the status the same way as changePushEnabled: 'Y' sends 'N' and any other value
        // sends 'Y'.
        String agreement = "Y";
        if (status.equals("Y")) {
            agreement = "N";
        }
        sendAgreementResult(BaseWebActivity.this, agreement);
    }

    @Override
    public void openExternal(String url) {
        // Empty URLs are ignored. Otherwise the system picks an app for ACTION_VIEW, and
        // startActivity throws ActivityNotFoundException if no app can handle it.
        if (StringUtils.isNotEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }


    // ---------------------------------------------------------------------- //
    //
    // Life Cycle
    //
    // ---------------------------------------------------------------------- //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backPressHandler = new BackPressExitHandler(this, new BackPressExitHandler.ExitListener() {});

        networkReceiver = new NetworkStatusMonitor(this);
        networkReceiver.startMonitoring();
        networkReceiver.listener = this;

        // Must run here because showLoadingBar and hideLoadingBar both use handler.
        initHandler();
    }

    public static void checkShopInfo(BaseWebActivity activity){
        // Static entry point used from the login callback, so the notice is shown on this
        // activity.
        activity.setShopInfo();
    }

    // Activity가 소멸될 때 리소스를 해제한다.
    @Override
    public void onDestroy() {

        // The web view is detached from its container and emptied of children before destroy(), so
        // destroy runs on a view that is no longer in the layout.
        if (getWebView() != null) {
            SPCWebView webView = getWebView();
            if (getWebContainer() != null) {
                getWebContainer().removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        if (locationHelper != null) {
            locationHelper.stop();
        }

        if (networkReceiver != null) {
            // Undoes the monitoring started in onCreate, using the context the monitor holds.
            networkReceiver.context.unregisterReceiver(networkReceiver);
        }

        // The loading dialog is dismissed and then cleared. The next activity therefore builds a
        // new dialog bound to itself rather than to this destroyed one.
        if (r.loadingDialog != null) {
            hideLoadingBar();
            r.loadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        SPCWebView webView = getWebView();
        if (webView == null) {
            // Without a web view, the back key goes straight to the exit handler.
            backPressHandler.handleBackPress();
            return;
        }

        // After a main-frame HTTP error listed in AppConfig.errorCodes, back steps to the previous
        // page and resets the code; with no history it goes to the exit handler. For example, if
        // 404 is listed, a 404 with history goes back and loadErrorCode becomes 0.
        for(int code : AppConfig.errorCodes) {
            if(loadErrorCode == code)
            {
                if(webView.canGoBack()) {
                    webView.goBack();
                    loadErrorCode = 0;
                }
                else {
                    backPressHandler.handleBackPress();
                }
                return;
            }
        }
        // On the shop's own pages, the page decides what back means by running pageback().
        // Elsewhere the web view goes back only if it has history, and the exit handler is not
        // used.
        if (webView.getUrl().contains("https://www.mobile-shop.example/")) {
            webView.getJsManager().loadScript("javascript:pageback()");
        }
        else
        {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String TAG = "@@@ onNewIntent : ";
        Logger.logMessage(TAG+intent);
        // Intents delivered to an existing instance get the same push and deep link handling as
        // the first one.
        handleIntentLinks(intent);
    }


    @Override
    public void onPageFinished(String url) {
        String TAG = "###! onPageFinish :";
        Logger.logMessage(TAG+url);

        // Only pages outside the shop's base address hide the loader here. Shop pages rely on a
        // bridge call to hideLoadingBar or on the 10-second timeout.
        if (!url.contains("https://www.mobile-shop.example/")) {
            hideLoadingBar();
        }
    }

    @Override
    public void onPageStarted(String url) {

        // Shop pages other than the payment-prepare path show the loading dialog and hide the
        // progress view. The payment-prepare path and the payment host use the progress view
        // instead, so a URL containing /pay/prepare/nice skips the dialog and makes the progress
        // view visible.
        if (url.contains("https://www.mobile-shop.example/") && !url.contains("/pay/prepare/nice")) {
            showLoadingBar();

            // 진행 화면을 제거해야 한다.
            if (getProgressView() != null) {
                getProgressView().setVisibility(View.GONE);
            }
        }
        else if (url.contains("web.nicepay.co.kr") || url.contains("/pay/prepare/nice")) {

            if (getProgressView() != null) {
                getProgressView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setGnbValue(final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // Splits the text like a query string, so 'a=1&b=2' gives {a=1, b=2}. Pieces
                // without exactly one value, such as 'c', 'c=' or 'd=1=2', are dropped. A repeated
                // key keeps its last value, and no URL decoding is done.
                for (String param : params.split("&")) {
                    String[] entry = param.split("=");
                    if (entry.length == 2) {
                        map.put(entry[0], entry[1]);
                    }
                }
                handleParams(map);
            }
        });
    }

    @Override
    public void onJsDialog() {
        // A JS dialog from the page closes the loader and cancels its timeout.
        hideLoadingBar();
    }

    // ---------------------------------------------------------------------- //
    //
    //    User Activity
    //
    // ---------------------------------------------------------------------- //
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 comes back from the location settings screen opened in requestLocation.
        // If location is now on, tracking starts and the return skips the web view's handler. If
        // it is still off, the result falls through to the web view's handler.
        if (requestCode == 3) {
            if (locationHelper.isLocationEnabled()) {
                locationHelper.checkAndStart();
                return;
            }
        }

        if (requestCode == 4) {

            // A cancelled contact pick sends nothing to the page and also skips the web view's
            // handler.
            if (resultCode != RESULT_OK) {
                return;
            }

            if (ContactPicker.instance == null)
                ContactPicker.instance = new ContactPicker();

            ContactPicker.instance.readContact(this, data, new ContactPickResult() {
                @Override
                public void onContactPicked(String name, String firstDigits, String restDigits) {
                    final String TAG= "전화번호 : ";
                    Logger.logMessage(TAG+name+","+firstDigits+","+restDigits);
                    // The three values from readContact are passed to the page unchanged.
                    getWebView().getJsManager().sendAddressBookToPage(name, firstDigits, restDigits);
                }
            });
        }

        // 상세 화면의 결과가 RESULT_OK이면 웹뷰를 다시 로드한다.
        if (requestCode == 6) {
            final String MAIN_REQUEST_CODE = "MAIN_REQUEST_CODE : ";
            Logger.logMessage(MAIN_REQUEST_CODE+ resultCode);
            if (resultCode == RESULT_OK) {
                reloadWebView();
            }
        }

        // Codes 8 and 9 are handed to FileUploader only on RESULT_OK. Except for the early returns
        // above, every result also reaches the web view's handler below.
        if (requestCode == 8 || requestCode == 9) {
            if (resultCode == RESULT_OK) {

                if (FileUploader.instance == null)
                    FileUploader.instance = new FileUploader();

                FileUploader.instance.handleActivityResult(requestCode, data);
            }
        }

        getWebView().handleActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------------------- //
    //
    //    system callback
    //
    // ---------------------------------------------------------------------- //

    @Override
    public void openStorePage() {
        // Opens the store listing for this app's own package name.
        final String storeUrl = new StringBuilder("market://details?id=")
                .append(getPackageName()).toString();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
    }

    @Override
    public void openContacts() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestContacts();
            }
        });
    }

    @Override
    public void sendLoginToken() {
        SharedPreferences preferences = PrefStore.getInstance().preferences;
        // With no preferences an empty string is sent; with preferences but no saved token, null
        // is sent.
        String token = preferences != null ? preferences.getString("loginToken", null) : "";
        getWebView().getJsManager().sendLoginTokenToPage(token);
    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog's button only cancels it; nothing else is done here when the
                // connection drops.
                r.showDialog(BaseWebActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void logout() {
        final AccountManager accountManager = AccountManager.getInstance();
        final Logout networkAction = new Logout(accountManager.context);
        final LogoutCallback logoutCallback = new LogoutCallback(accountManager, null);

        // Local data is reset before the server call. 'cust_id' and 'max_user_msg_id' go to r.a
        // with '' and '-1', the log database tables are cleared, and then logout.m is requested
        // with an empty JSON body. Any exception is printed, and the token is cleared regardless.
        try {
            r.a(networkAction.context, "cust_id", "");
            r.a(networkAction.context, "max_user_msg_id", "-1");
            networkAction.logDb.clearAllTables();
            networkAction.api.request("logout.m", new JSONObject(),
                    new app.api.log.LogoutCallback(networkAction, logoutCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PrefStore.getInstance().putString("loginToken",null);
    }

    @Override
    public void pickPhotoFile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FileUploader.instance == null) {
                    FileUploader.instance = new FileUploader();
                }

                // The uploader keeps this activity, and the permission request below reads it back
                // from FileUploader.instance.activity.
                FileUploader.instance.activity = BaseWebActivity.this;

                // Above KITKAT, the first time any permission is missing a notice is shown and the
                // STORAGE flag is stored. Every later call goes straight to the permission
                // request, as does a call where all permissions are already granted. On KITKAT or
                // lower, a plain image chooser starts with request code 5.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                    PrefStore smgr = PrefStore.getInstance();
                    String[] permissions = new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA};

                    boolean isGranted = r.hasPermissions(BaseWebActivity.this, permissions);
                    boolean isRequested = smgr.getBoolean(PermissionType.STORAGE.permission, false);

                    // 미승인 되었음
                    if (!isGranted && !isRequested) {
                        r.showPermissionNotice(BaseWebActivity.this, new PermissionRequestClick(FileUploader.instance, permissions),
                                PermissionType.STORAGE);
                        smgr.putBoolean(PermissionType.STORAGE.permission, true);
                    }
                    else {
                        r.requestPermissions(FileUploader.instance.activity, permissions,
                                new UploadPermissionCallback(FileUploader.instance), PermissionType.STORAGE);
                    }
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 5);
                }
            }
        });
    }

    @Override
    public void sendPushEnabled() {
        // Reads 'noti_flag' the same way as the login callback and passes the value to the page.
        String val = r.a(PushManager.getInstance(
                AccountManager.getInstance().context).context, "noti_flag");
        final String Flag = "@@@ notiFlag :";
        Logger.logMessage(Flag+val);
        getWebView().getJsManager().sendPushEnabledToPage(val);
    }

    @Override
    public void requestLocation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When location is off, the user is sent to system settings with request code 3,
                // and onActivityResult starts tracking if location was turned on. The dialog has
                // no negative button, and dismissing it sends nothing to the page.
                if (!locationHelper.isLocationEnabled()) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebActivity.this);
                    builder.setTitle(getString(R.string.location_title));
                    builder.setMessage(getString(R.string.location_description));
                    builder.setPositiveButton(getString(R.string.setting), listener);

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else {
                    locationHelper.checkAndStart();
                }
            }
        });
    }

    @Override
    public void pageBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request from the page goes straight to the exit handler, unlike onBackPressed,
                // which lets pages go back first.
                if (backPressHandler != null)
                    backPressHandler.handleBackPress();
            }
        });
    }

    @Override
    public void sendSmilePayInstalled(String installed) {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.mysmilepay.app");
        // The page gets INSTALLED when the package manager returns a launch intent for that
        // package, otherwise NOT_INSTALLED.
        String state = intent == null ? "NOT_INSTALLED" : "INSTALLED";

        getWebView().getJsManager().sendSmilePayInstalledToPage(state);
    }


    @Override
    public void onLocation(Object object) {

        // The object is cast to Location, so a Location is expected here. Coordinates go to the
        // page as decimal strings, and tracking stops once the page replies, so each request
        // yields a single reading.
        Location location = (Location)object;
        final String latitude = String.valueOf(location.getLatitude());
        final String longitude = String.valueOf(location.getLongitude());

        final  String logMsg = "onCurrentLocation called latitude, longitude, altitude: "+latitude+"," + longitude;
        Logger.logMessage(logMsg);
        getWebView().getJsManager().sendLocationToPage(latitude, longitude,
                new WebAppInterface.StringCallback(){
                    @Override
                    public void onResult(String result) {
                        if (locationHelper != null) locationHelper.stop();
                    }
                });
    }
    @Override
    public void onNoLocation() {
        // Without a fix the page receives '0' and '0', so 0,0 stands for no location. Tracking
        // also stops once the page replies.
        getWebView().getJsManager().sendLocationToPage("0", "0",
                new WebAppInterface.StringCallback() {
                    @Override
                    public void onResult(String result) {
                        if (locationHelper != null) locationHelper.stop();
                    }
                });
    }

    // ----------------------------------------------------------------------
    //
    //		Error Listener
    //
    // ----------------------------------------------------------------------

    @TargetApi(value=23)
    @Override
    public void onReceivedRequestError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Request errors and general load errors only close the loader; neither sets
        // loadErrorCode.
        hideLoadingBar();
    }
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        hideLoadingBar();
    }

    @TargetApi(value=21)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // 페이지 자체(메인 프레임) 응답의 상태 코드를 저장한다.
        if (request.isForMainFrame())
            this.loadErrorCode = errorResponse.getStatusCode();
        Logger.logMessage(new StringBuilder("mLoadErrorCode : ").append(loadErrorCode).toString());
    }
}
