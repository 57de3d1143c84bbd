/*
 * Hosts the main web page and picks its starting URL from push data in the launching intent.
 * onCreate sets up the layout and views, then starts from a fixed home address. A HOEV or HOPR
 * push with a non-empty seq replaces it with the type's URL plus that seq, while a NONE push
 * carrying a message shows a blocking alert over the home page. loadPage posts the load to the web
 * view and then processes intent links. The header bar doubles as the progress view, and its title
 * is fixed.
 */
package com.dorvanor.happyorder.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.Logger;
import app.constants.AppConfig;
import app.update.BaseWebActivity;
import app.update.EmptyDialogListener;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.library.webview.SPCWebView;
import com.dorvanor.happyorder.module.tms.PushLData;

import java.util.Map;

public class MainActivity extends BaseWebActivity {

    public RelativeLayout containerView;
    public SPCWebView webView;

    public View gnb;
    public TextView gnbText;


    @Override
    public View getProgressView() {
        // The header view is handed over as the progress view, so whatever the base class does
        // with progress acts on the header.
        return gnb;
    }

    @Override
    public RelativeLayout getWebContainer() {
        return containerView;
    }

    @Override
    public SPCWebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initLocationHelper();

        initViews();

        String url = "https://www.webstore.example/";
        PushLData pushLData = (PushLData) getIntent().getSerializableExtra(AppConfig.resultPushLDataKey);
        // A missing extra or a null type falls through to the home page with no alert.
        if (pushLData != null && pushLData.getEtype() != null) {
            // Types other than the three listed leave the home URL and show nothing.
            switch (pushLData.getEtype()) {
                case HOEV:
                case HOPR:
                    if (!TextUtils.isEmpty(pushLData.getSeq())) {
                        // For example, a seq of "123" gives getUrl() followed by
                        // "123&bannerIdx=P"; an empty seq keeps the home URL.
                        url = pushLData.getEtype().getUrl() + pushLData.getSeq() + "&bannerIdx=P";   // 푸시에서 온 seq 붙이기
                    }
                    break;
                case NONE:
                    String pushTitle = getIntent().getStringExtra(AppConfig.resultPushNotiTitleKey);
                    String pushMessage = getIntent().getStringExtra(AppConfig.resultPushNotiMsgKey);
                    // The isFinishing check keeps the dialog off a closing activity; because the
                    // dialog is not cancelable, only the OK button dismisses it.
                    if (!TextUtils.isEmpty(pushMessage) && !isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setTitle(TextUtils.isEmpty(pushTitle) ? getString(R.string.alert_default_title) : pushTitle)
                                .setMessage(pushMessage)
                                .setPositiveButton(android.R.string.ok, new EmptyDialogListener(this))
                                .setCancelable(false)
                                .show();
                    }
                    break;
            }
        }

        loadPage(url);
    }


    public void initViews() {

        containerView = (RelativeLayout) findViewById(R.id.containerView);
        webView = (SPCWebView) findViewById(R.id.webview);

        gnb = findViewById(R.id.gnb);
        RelativeLayout backBtn = (RelativeLayout) gnb.findViewById(R.id.back_btn);
        gnbText = (TextView) gnb.findViewById(R.id.gnb_text);
        gnbText.setText(R.string.pay);

        backBtn.setOnClickListener(backClickListener);

        super.setupWebAgent();
    }


    @Override
    public void loadPage(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Logger.logMessage("### url = " + url);
                webView.loadUrl(url);
                // intent에 담겨진 정보가 있으면 처리
                handleIntentLinks(getIntent());
            }
        });
    }

    /**
     * Page parameters are ignored here, so the title set in initViews never changes.
     */
    @Override
    public void handleParams(Map<String, String> params) {

    }

}
