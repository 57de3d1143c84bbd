/*
 * Extends WebView with the setup a payment page needs: setPaymentWebModule builds the page client,
 * the chrome client and the script bridge around this view, applies the settings and attaches the
 * payment module. Those objects stay in fields that handleActivityResult and the getters use, so
 * setPaymentWebModule must run first; until then the getters return null.
 */
package com.dorvanor.happyorder.library.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.common.Logger;
import app.payment.PaymentWebModule;
import app.webview.bridge.WebAppInterface;
import app.webview.client.CustomWebViewClient;
import app.webview.client.PopupWebChromeClient;
import com.util.text.builder.StringBuilderFactory;

import java.lang.ref.WeakReference;

public class SPCWebView extends WebView {
    public CustomWebViewClient webViewClient;
    public PopupWebChromeClient chromeClient;
    public WebAppInterface jsManager;
    /**
     * Kept from the constructor because setPaymentWebModule casts it to Activity.
     */
    public Context context;
    public WeakReference<Activity> activityRef;

    /**
     * The view's context must be an Activity. Otherwise the cast throws ClassCastException.
     */
    public void setPaymentWebModule(PaymentWebModule paymentModule) {

        // Held weakly, so this view does not keep the activity from being garbage collected.
        this.activityRef = new WeakReference((Activity)this.context);
        this.webViewClient = new CustomWebViewClient(this, paymentModule);
        this.chromeClient = new PopupWebChromeClient(this);
        this.jsManager = new WebAppInterface(this);

        this.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach jsManager under the global name android.
        this.addJavascriptInterface(this.jsManager, "android");
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setLoadWithOverviewMode(true);
        paymentModule.attach(this);
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(this.webViewClient);
        // Fixes text at 100 percent, so the system font size setting does not rescale pages.
        this.getSettings().setTextZoom(100);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows on, window.open calls go to the chrome client's onCreateWindow
        // instead of loading in this view.
        this.getSettings().setSupportMultipleWindows(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setDatabaseEnabled(true);
        this.setLayerType(LAYER_TYPE_HARDWARE, null);

        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * The combined string is logged and then replaces the user agent for later page loads.
     */
    public void setAdditionalAgent(String agent) {
        String initialAgent = this.getSettings().getUserAgentString();
        String customAgent = StringBuilderFactory.appendAgent(initialAgent, agent);
        Logger.logMessage("userAgent: " + customAgent);
        this.getSettings().setUserAgentString(customAgent);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logMessage("onActivityResult @@@");
        // urlHandler belongs to the client made in setPaymentWebModule, so that method must have
        // run.
        this.webViewClient.urlHandler.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        super.destroy();
        if (this.activityRef != null) {
            this.activityRef = null;
        }

    }

    /**
     * Returns null once the activity has been collected; activityRef is set only between
     * setPaymentWebModule and destroy.
     */
    public Activity getRefActivity() {
        return this.activityRef.get();
    }

    @Override
    public PopupWebChromeClient getWebChromeClient() {
        return this.chromeClient;
    }

    @Override
    public CustomWebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    public WebAppInterface getJsManager() {
        return this.jsManager;
    }

    public SPCWebView(Context context) {
        super(context, (AttributeSet)null);
        this.context = context;
    }

    public SPCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SPCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
