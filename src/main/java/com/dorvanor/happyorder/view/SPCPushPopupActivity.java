/*
 * Shows a push message as a full-screen web popup, even over the lock screen, built from the order
 * number in the launching intent. The page talks back through a JavaScript bridge named android.
 * Opening a link hands it to the last web activity in ActivityStack, or restarts the app through
 * IntroActivity when there is none, and either bridge call closes the popup. The hardware Back key
 * does nothing, so the page's own bridge calls are what close it.
 */
package com.dorvanor.happyorder.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ActivityStack;
import app.common.Logger;
import app.account.OrderMessage;
import app.update.BaseWebActivity;

import com.dorvanor.happyorder.R;

public class SPCPushPopupActivity extends AppCompatActivity {

    public WebView pushWebView;
    /**
     * Appended to the base address with the order number; for example, an orderNum of 77 ends the
     * URL with ?am=etc/pushPopup&num=77.
     */
    public String pushPopupQuery = "?am=etc/pushPopup&num=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_popup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The web view is set up only inside this branch, and initWebView must run before loadPage
        // because loadPage posts to pushWebView.
        if (getIntent() != null) {
            OrderMessage msg = new OrderMessage(getIntent().getExtras());
            String url = "https://www.webstore.example/" + pushPopupQuery + msg.orderNum;
            initWebView();
            loadPage(url);
        }

        try {
            // A thrown IllegalStateException is ignored, so the popup still opens in whatever
            // orientation the system allows.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the transition animation every time the popup pauses.
        overridePendingTransition(0, 0);
    }

    public void initWebView() {
        pushWebView = (WebView) findViewById(R.id.pushWebview);
        pushWebView.getSettings().setJavaScriptEnabled(true);
        // Each method on PushLinkBridge annotated with @JavascriptInterface becomes callable from
        // page scripts as android.methodName.
        pushWebView.addJavascriptInterface(new PushLinkBridge(), "android");
        pushWebView.getSettings().setUseWideViewPort(true);
        pushWebView.getSettings().setLoadWithOverviewMode(true);
        pushWebView.setWebChromeClient(new WebChromeClient());
        pushWebView.setWebViewClient(new WebViewClient());

        pushWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void loadPage(final String url) {
        pushWebView.post(new Runnable() {
            @Override
            public void run() {
                Logger.logMessage("### url = " + url);
                pushWebView.loadUrl(url);
            }
        });

    }

    @Override
    public void onBackPressed() {

    }

    public class PushLinkBridge {
        @JavascriptInterface
        public void callPushLinkOpen(final String pushLink) {
            Logger.logMessage("callPushLinkOpen!!!!");
            Activity topActivity = null;
            // The loop keeps overwriting topActivity, so the last BaseWebActivity in the list
            // wins; whether that is the topmost screen depends on the order ActivityStack keeps.
            for (Activity activity : ActivityStack.getInstance().activities) {
                if (activity instanceof BaseWebActivity) {
                    topActivity = activity;
                }
            }
            if (topActivity != null) {
                Intent intent = new Intent();
                intent.putExtra("pushLink", pushLink);
                ((BaseWebActivity) topActivity).handleIntentLinks(intent);
            } else {
                Intent intent = new Intent(SPCPushPopupActivity.this, IntroActivity.class);
                // The pushLink extra survives the restart, because openNextScreen copies all
                // extras on when the intent has no data URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pushLink", pushLink);
                startActivity(intent);
            }
            // The popup closes after either branch.
            finish();
        }

        @JavascriptInterface
        public void callPushLinkClose() {
            Logger.logMessage("callPushLinkClose!!!!");
            finish();
        }
    }
}
