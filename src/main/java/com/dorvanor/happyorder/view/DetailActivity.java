/*
 * Shows one web page inside the shared web base activity, taking its URL from a bundle nested in
 * the launching intent. onCreate inflates the layout and builds the view fields, then reads the
 * URL and loads it only when it is non-empty. loadPage hands the load to the web view's queue and
 * then forwards intent links. The page can set the header title through handleParams, and the
 * leaving flag, set by onUserLeaveHint and cleared by the next onPause, decides whether the slide
 * transition runs.
 */
package com.dorvanor.happyorder.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.popup.util.StringUtils;
import app.common.Logger;
import app.update.BaseWebActivity;
import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.library.webview.SPCWebView;

import java.util.Map;

public class DetailActivity extends BaseWebActivity {

	public TextView gnbText;
	public View gnb;


	public String url;
	public RelativeLayout containerView;

	public SPCWebView webView;

	@Override
	public SPCWebView getWebView() {
		return webView;
	}

	public boolean leaving = false;

	@Override
	public View getProgressView() {
		// Returns null, so this screen gives the base class no progress view.
		return null;
	}

	@Override
	public RelativeLayout getWebContainer() {
		return containerView;
	}

	public void initViews() {

		containerView = (RelativeLayout) findViewById(R.id.containerView);
		webView = (SPCWebView) findViewById(R.id.webView);


		gnb = findViewById(R.id.gnb);
		RelativeLayout backBtn = (RelativeLayout) gnb.findViewById(R.id.back_btn);
		gnbText= (TextView)gnb.findViewById(R.id.gnb_text);

		backBtn.setOnClickListener(backClickListener);



		// Runs after the fields above are assigned, so any call it makes to getWebView or
		// getWebContainer sees the found views rather than null.
		super.setupWebAgent();
	}

	@Override
	public void handleParams(final Map<String, String> params) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread because page parameters may arrive off it; a missing
				// mainTitle key gives null, which the TextView shows as empty text.
				gnbText.setText(params.get("mainTitle"));
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initLocationHelper();
		initViews();

		Bundle bundle = getIntent().getBundleExtra("intent_key");
		if (bundle != null) {
			url = bundle.getString("bundle_key_url");
		}

		// url stays null when the bundle or its key is absent, so nothing is loaded and the web
		// view stays blank.
		if (StringUtils.isNotEmpty(url)) {
			loadPage(url);
		}
		Logger.logMessage("DetailActivity onCreate : " + bundle + "," + url);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (url != null) {
			url = null;
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (!leaving) {
			leaving = true;
		}
		Logger.logMessage("onUserLeaveHint");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 홈 버튼 등으로 화면을 벗어나는 경우에는 전환 애니메이션을 적용하지 않음
		if (leaving) {
			leaving = false;
			return;
		}
		overridePendingTransition(R.anim.activity_slide_enter, R.anim.activity_slide_exit);
	}


	@Override
	public void pageBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and closes the screen only when there is no page to go
		// back to.
		if (getWebView().canGoBack()) {
			getWebView().goBack();
		} else {
			finish();
		}
	}

	@Override
	public void loadPage(final String url) {
		// Posting lets loadPage be called from any thread, and handleIntentLinks runs only after
		// loadUrl has been issued.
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


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The base class sees the result first, then the web view gets the same request code,
		// result code and intent.
		webView.handleActivityResult(requestCode, resultCode, intent);
	}
}
