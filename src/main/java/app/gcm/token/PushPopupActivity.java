/*
 * Shows a push message as a popup over the lock screen, built either from code-made views sized to
 * 80% of the screen's shorter side or from an XML layout whose views are found by tag. onCreate
 * wires the shared PushPopup settings, a countdown Timer and a change receiver. handleIntent then
 * reads the PushMessage and builds a text popup, or a WebView popup for types "H" and "L" through
 * setupWebView. The builders share the layoutParams field and leave contentText or webView set, so
 * the receiver can swap content in place. A new intent clears the views and restarts the
 * countdown.
 */
package app.gcm.token;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.push.Api;
import app.push.PushPopup;
import app.message.PushMessage;
import app.popup.util.DebugLog;
import app.popup.util.PopupSettings;
import app.popup.util.PropertiesLoader;
import app.popup.util.StringUtils;
import app.popup.util.TmsSettings;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PushPopupActivity extends Activity implements Api {
    public LayoutInflater inflater = null;
    public Context context = null;
    public String[] bottomButtonTexts = null;
    public RelativeLayout rootLayout = null;
    /**
     * Scratch params reused by every view builder; each builder reassigns it before use, so a
     * value left by one method must not be relied on in another.
     */
    public LinearLayout.LayoutParams layoutParams = null;
    /**
     * Set only on the rich paths and stays null for text popups, which onResume and onDestroy both
     * allow for.
     */
    public WebView webView = null;
    /**
     * Set by both text builders so the change receiver can replace the text without rebuilding the
     * popup.
     */
    public TextView contentText = null;
    public PushMessage pushMessage = null;
    /**
     * Drives the auto-close countdown; onNewIntent replaces it with a new Timer because a
     * cancelled Timer cannot schedule again.
     */
    public Timer timer = null;
    public int[] bottomButtonResIds = null;
    public int bottomButtonCount = 0;
    public int richButtonCount = 0;
    public int popupWidth = 0;
    /**
     * Display time in milliseconds from the push_popup_showing_time property; stays 0 when the
     * property is empty.
     */
    public int showingTime = 0;
    /**
     * Lowered by 1000 on each tick and set back to showingTime whenever the web content is
     * touched.
     */
    public int remainingTime = 0;
    public PopupSettings config = null;
    /**
     * Latest created instance, also stored in the settings map under popup_activity.
     */
    public static Activity popupActivity;

    /**
     * Listens for receiver_popup_change and swaps the content of the popup already shown instead
     * of rebuilding it; it relies on contentText or webView having been set by the builder for the
     * same message type.
     */
    public BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the shared pushMessage, which the posted runnable reads when it runs.
            pushMessage = new PushMessage(intent.getExtras());
            // Posted to a Handler on the thread running onReceive, so the view changes happen
            // after the receiver returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.error("Push Popup Receiver!!!");
                    if ("T".equals(pushMessage.msgType)) {
                        contentText.setText(pushMessage.pushMsg);
                    } else if ("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType)) { //HTML or URL
                        // Blanks the current page first so the old content is not left showing
                        // while the new one loads.
                        webView.loadData("", "Text/html", "UTF8");
                        // Only "L" messages whose text starts with http are fetched as a URL;
                        // other "L" text and all "H" messages are rendered as inline HTML.
                        if ("L".equals(pushMessage.msgType)
                                && pushMessage.message.startsWith("http")) {
                            webView.loadUrl(pushMessage.message);
                        } else {
                            webView.loadDataWithBaseURL(null, pushMessage.message, "text/html", "utf-8", null);
                        }
                    }
                }
            });

        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the popup appear over the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = this;

        // Creates the shared PushPopup on first use so its settings can be read here even if
        // nothing created it earlier.
        if (PushPopup.instance == null) {
            PushPopup.instance = new PushPopup(context);
        }
        config = PushPopup.instance.settings;
        PushPopupActivity.popupActivity = this;
        config.values.put("popup_activity", PushPopupActivity.popupActivity);

        //팝업 창 넓이 - 화면 사이즈를 구한다.
        Display display = getWindowManager().getDefaultDisplay();
        int[] sizes = {display.getWidth(), display.getHeight()};
        // Uses the shorter side so the popup fits in either orientation; e.g. a 1080x1920 display
        // gives 1080, and popupWidth becomes round(1080 * 0.8) = 864.
        int displayWidth = (sizes[0] < sizes[1] ? sizes[0] : sizes[1]);

        //팝업 창 넓이 - 디스플레이의 80%로 한다. 반올림하여 정수로 변경.
        popupWidth = (int) Math.round(displayWidth * 0.8d);

        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        //Xml layout, 팝업의 전체적인 중심 위치를 설정.
        rootLayout.setGravity(Gravity.CENTER);
        // Padding is in pixels, so the gap around the popup does not scale with screen density.
        rootLayout.setPadding(50, 50, 50, 50);

        timer = new Timer();
        // Integer.valueOf throws NumberFormatException if the property is not a whole number,
        // which would stop onCreate here.
        if (!StringUtils.isEmpty(PropertiesLoader.loadProperty(context, "push_popup_showing_time"))) {
            showingTime = Integer.valueOf(PropertiesLoader.loadProperty(context, "push_popup_showing_time"));
        }

        // On Android 13 and later the flag is passed directly, on older versions through
        // ContextCompat; either way the receiver is not exported, so other apps cannot deliver
        // receiver_popup_change to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(changeReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context, changeReceiver, new IntentFilter("receiver_popup_change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The popup is built into rootLayout before rootLayout becomes the content view.
        handleIntent(getIntent());
        setContentView(rootLayout);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new push replaces the popup shown and restarts its countdown.
        rootLayout.removeAllViews();
        // Stops the old countdown; a cancelled Timer takes no new tasks, so a fresh one must exist
        // before handleIntent schedules again.
        timer.cancel();
        timer = new Timer();
        handleIntent(intent);
    }

    /**
     * Reads the PushMessage from the intent, builds the matching popup into rootLayout and starts
     * the countdown; callers must hand it an empty rootLayout and an uncancelled timer, as
     * onCreate and onNewIntent do.
     */
    public void handleIntent(Intent intent) {
        // With no intent it returns before the countdown starts, so the popup stays open and
        // empty.
        if (intent == null) {
            DebugLog.error("PushPopupActivity : getIntent is null!");
            return;
        }

        pushMessage = new PushMessage(intent.getExtras());
        DebugLog.info("" + pushMessage);
        // Records the message id under read_list in the settings map.
        config.values.put("read_list", pushMessage.msgId);
        // A missing xml_and_default_flag counts as false, which selects the code-built layout.
        Boolean xmlAndDefault = (boolean) ((config.values.get("xml_and_default_flag") != null) ? config.values.get("xml_and_default_flag") : false);
        if (xmlAndDefault == null) {
            xmlAndDefault = false;
        }
        // XML mode: the layout resource, the button view types and the button tags all come from
        // the settings map, and the type and tag arrays are matched by position, so entry i of
        // each describes button i and gets a listener with index i.
        if (xmlAndDefault) {
            View v;
            // "H" and "L" use the rich layout; any other type, including "T", uses the text
            // layout.
            if (!"H".equals(pushMessage.msgType) && !"L".equals(pushMessage.msgType)) {
                v = inflater.inflate((int) config.values.get("layout_text_res_id"), null);
                getXMLTextPopup(v, pushMessage.pushMsg);
                String[] xmlTextButtonType = (String[]) config.values.get("xml_text_button_type");
                String[] xmlTextButtonName = (String[]) config.values.get("xml_text_button_tag_name");
                for (int i = 0; i < xmlTextButtonType.length; i++) {
                    config.findViewByTypeAndTag(v, config.getViewTypeCode(xmlTextButtonType[i]), xmlTextButtonName[i]).setOnClickListener(new XmlTextButtonListener(this,i));
                }
            } else {
                v = inflater.inflate((int) config.values.get("layout_rich_res_id"), null);
                getXMLRichPopup(v, pushMessage.message);
                String[] xmlHtmlButtonType = (String[]) config.values.get("xml_rich_button_type");
                String[] xmlHtmlButtonName = (String[]) config.values.get("xml_rich_button_tag_name");
                for (int i = 0; i < xmlHtmlButtonType.length; i++) {
                    config.findViewByTypeAndTag(v, config.getViewTypeCode(xmlHtmlButtonType[i]), xmlHtmlButtonName[i]).setOnClickListener(new XmlRichButtonListener(this,i));
                }
            }
            rootLayout.addView(v);
        } else {

            //버튼 수
            bottomButtonCount = config.getBottomRichButtonCountSafe();
            //Rich 타입 지원 버튼 수
            richButtonCount = config.getBottomRichButtonCount();
            //버튼 이미지 리소스 id
            bottomButtonResIds = (int[]) config.values.get("bottom_btn_res_id");
            //버튼 텍스트
            bottomButtonTexts = (String[]) config.values.get("bottom_btn_text_name");

            //팝업 전체 외형. 여기에 개개의 레이아웃이 들어간다.
            LinearLayout popup = new LinearLayout(context);
            layoutParams = new LinearLayout.LayoutParams(popupWidth, LayoutParams.WRAP_CONTENT);
            //Xml layout, 팝업의 전체적인 중심 위치를 설정.
            layoutParams.gravity = Gravity.CENTER;
            popup.setLayoutParams(layoutParams);

            //Vertical Linear
            popup.setOrientation(LinearLayout.VERTICAL);
            // A color string in popup_background_color wins over a resource id in
            // popup_background_res_id; with neither set, no background is applied.
            if (config.values.containsKey("popup_background_color")) {
                popup.setBackgroundColor(Color.parseColor((String) config.values.get("popup_background_color")));
            } else if (config.values.containsKey("popup_background_res_id")) {
                popup.setBackgroundResource((int) config.values.get("popup_background_res_id"));
            }

            //텍스트로 된 팝업일 경우
            if (!"H".equals(pushMessage.msgType) && !"L".equals(pushMessage.msgType)) {
                //개개의 아이템을 세로로 컴포넌트화
                popup.addView(getTextPopup(pushMessage.pushMsg));
            }
            //HTML로 된 팝업일 경우 WebView 만들기
            else {
                //개개의 아이템을 세로로 컴포넌트화
                popup.addView(getRichPopup(pushMessage.message));
            }
            rootLayout.addView(popup);

        }
        // The task runs at once and then every 1000 ms, subtracting 1000 while remainingTime is
        // above -1 and closing once it is not. With showingTime 3000, ticks at 0, 1, 2 and 3
        // seconds take it to 2000, 1000, 0 and -1000, and the tick at 4 seconds closes the popup;
        // with showingTime 0 it closes after about one second.
        remainingTime = showingTime;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (remainingTime > -1) {
                    remainingTime -= 1000;
                } else {
                    // Runs on the timer's own thread; cancel stops further ticks before finish is
                    // called.
                    timer.cancel();
                    finish();
                }
            }
        }, 0, 1000);
    }


    /**
     * Builds the code-made text popup: an optional title bar, the message text and the button bar,
     * stacked vertically on the content background.
     */
    private View getTextPopup(String contentText) {
        TextView text;
        DebugLog.info("getTextPopup");
        LinearLayout contentView = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        contentView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(viewParams);
        // Same rule as the popup background: a color string wins over a resource id.
        if (config.values.containsKey("content_background_color")) {
            contentView.setBackgroundColor(Color.parseColor(config.getContentBackgroundColor()));
        } else if (config.values.containsKey("content_background_res_id")) {
            contentView.setBackgroundResource(config.getContentBackgroundResId());
        }

        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 15, 15, 15);
        text = new TextView(context);
        text.setLayoutParams(layoutParams);
        // Text color defaults to black and text size to 15 when the settings give none.
        int contentTextColor = Color.BLACK;
        if (config.getContentTextColor() != null) {
            contentTextColor = Color.parseColor(config.getContentTextColor());
        }
        text.setTextColor(contentTextColor);
        text.setTextSize(config.values.containsKey("content_text_size") ? (int) config.values.get("content_text_size") : 15);
        text.setText(contentText);

        // Kept in the field so the change receiver can update this text later.
        this.contentText = text;
        // A null top-layout flag counts as false, so no title bar is added.
        Boolean isTop = config.getTopLayoutFlag();
        if (isTop == null)
            isTop = false;
        if (isTop) {
            contentView.addView(createTitleView());
        }

        contentView.addView(this.contentText);
        contentView.addView(createButtonBar());
        return contentView;
    }

    /**
     * Builds the title bar from the top_* settings: a centered TextView for title type "text", a
     * fit-center image for "image", and for any other type an empty bar that only carries the
     * background.
     */
    public final View createTitleView() {

        LinearLayout top = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        top.setOrientation(LinearLayout.VERTICAL);
        top.setLayoutParams(layoutParams);
        top.setPadding(15, 15, 15, 15);
        if (config.values.containsKey("top_background_color")) {
            top.setBackgroundColor(Color.parseColor((String) config.values.get("top_background_color")));
        } else if (config.values.containsKey("top_background_res_id")) {
            top.setBackgroundResource((int) config.values.get("top_background_res_id"));
        }

        TextView title;
        ImageView titleImg;

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        if ("text".equals(config.values.get("top_title_type"))) {
            title = new TextView(context);
            title.setLayoutParams(layoutParams);
            title.setGravity(Gravity.CENTER);
            // top_text_color has no default here, so a text title needs it set in the settings.
            title.setTextColor(Color.parseColor((String) config.values.get("top_text_color")));
            // Title size defaults to 25 when top_text_size is absent.
            title.setTextSize(config.values.containsKey("top_text_size") ? (int) config.values.get("top_text_size") : 25);
            title.setText((String) config.values.get("top_title_text_data"));
            top.addView(title);
        } else if ("image".equals(config.values.get("top_title_type"))) {
            titleImg = new ImageView(context);
            titleImg.setLayoutParams(layoutParams);
            titleImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            titleImg.setImageResource((int) config.values.get("top_title_res_id"));
            top.addView(titleImg);
        }
        return top;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blanks any loaded page before the activity goes away.
        if (webView != null) {
            webView.loadData("", "Text/html", "UTF8");
        }

        // Undoes the registration made in onCreate; the timer is cancelled too so no later tick
        // calls finish.
        context.unregisterReceiver(changeReceiver);
        timer.cancel();
    }

    @Override
    public void onResume() {
        try {
            // Resumes the WebView through reflection; for a text popup webView is null, so invoke
            // throws, and the catch skips resumeTimers as well.
            Class.forName("android.webkit.WebView").getMethod("onResume", new Class[0]).invoke(webView, new Object[0]);
            webView.resumeTimers();
        } catch (Exception ignored) {

        }
        super.onResume();
        // Zero animations, so the popup appears without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * WebView에서 사용되는 javascript를 추가 한다. (JavascriptInterface)
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView(final ProgressBar progressBar, final String url) {

        // Starts from an empty cache, history and form data so nothing from an earlier message
        // carries over.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        // Transparent so the content background behind the WebView shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        final WebSettings webSettings = webView.getSettings();
        // Page scripts run, and with the two options below, window.open calls reach the WebView.
        webSettings.setJavaScriptEnabled(true);
        //webview javascript에서 window.open 이벤트를 받기 위한 옵션 2개
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // With LOAD_NO_CACHE, every resource is fetched from the network rather than from the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Initial client: "tms:" URLs are swallowed, since returning true stops navigation, and
        // every other URL loads inside the WebView; the touch listener below replaces this client.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                DebugLog.error("webViewClient:url=" + url);
                if (url.startsWith("tms:")) {
                    return true;
                }
                return false;
            }
        });
        // The progress bar follows the page load and is hidden once progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
        // Exposes TmsJsInterface to page scripts as the global "tms", so pages can call
        // tms.addRichClick and tms.isReplaceLink.
        webView.addJavascriptInterface(new TmsJsInterface(context), "tms");

        // An "L" message with an http URL is loaded as a URL; otherwise the argument is treated as
        // HTML, has the tms-sdk.js asset text appended, passes through stripTargetDensity and is
        // loaded against a fixed tms-scheme base URL, which relative links resolve against.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("L".equals(pushMessage.msgType) && url.startsWith("http")) {
                    webView.loadUrl(url);
                } else {
                    webView.loadDataWithBaseURL("tms://popup.example/", stripTargetDensity(url + readSdkScript(context)), "text/html", "utf-8", null);
                }
            }
        });

        // Any touch restarts the countdown at showingTime, so the popup stays open while the user
        // interacts with it.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (remainingTime < showingTime) {
                    remainingTime = showingTime;
                }
                // On any touch other than a move, the WebView client is replaced by one that opens
                // every link outside the popup; from then on "tms:" URLs are no longer swallowed.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    ((WebView) v).setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView,
                                                                String url) {
                            DebugLog.error("webViewClient:url=" + url);
                            // The URL is stored in the settings map, and the rich touch listener
                            // from the same map supplies the PushPopup whose settings and activity
                            // are used below.
                            config.values.put("pref_web_link_url", url);
                            PushPopup.WebLinkTouchListener listener = (PushPopup.WebLinkTouchListener) (config.values
                                    .containsKey("web_link_rich_touchListener") ? config.values
                                    .get("web_link_rich_touchListener") : null);
                            PushPopup popup = listener.popup;
                            DebugLog.debug(String.format("msgId:%s",
                                    popup.settings.getReadList()));

                            // Appends the read-list message JSON to the stored read_list before
                            // the link opens.
                            TmsSettings.appendToJsonArray(popup.getActivity(),
                                    "read_list", TmsSettings
                                            .buildMessageJson(popup.settings
                                                    .getReadList()));
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse((String) popup.settings.values
                                    .get("pref_web_link_url")));
                            // Opens the link in a new task with no history entry and no animation;
                            // returning true keeps the WebView on its current page.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            popup.getActivity().startActivity(intent);
                            return true;
                        }
                    });
                }

                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });
    }

    /**
     * Reads the whole tms-sdk.js asset into a string; on an IOException it returns "", so the HTML
     * loads without the script.
     */
    private String readSdkScript(Context context) {
        String jsVString = "";
        try {
            InputStream is = context.getAssets().open("tms-sdk.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Decoded with the platform default charset.
            jsVString = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return jsVString;
    }

    /**
     * Builds the horizontal button row; the count is richButtonCount for "H" and "L" messages and
     * bottomButtonCount otherwise, and a count of zero gives an empty bar that still takes its
     * background.
     */
    public final View createButtonBar() {
        //아래 버튼 수만큼 버튼 레이아웃을 만들기 위해.. 배열을 만든다.
        LinearLayout buttonBar = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        buttonBar.setLayoutParams(layoutParams);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);

        if (config.values.containsKey("bottom_Background_color")) {
            buttonBar.setBackgroundColor(Color.parseColor((String) config.values.get("bottom_Background_color")));
        } else if (config.values.containsKey("bottom_Background_res_id")) {
            buttonBar.setBackgroundResource((int) config.values.get("bottom_Background_res_id"));
        }

        int tempButtonCount = (("H".equals(pushMessage.msgType)) || ("L".equals(pushMessage.msgType))) ? richButtonCount
                : bottomButtonCount;

        LinearLayout[] bottomButtons = new LinearLayout[tempButtonCount];
        if (tempButtonCount != 0) {
            //버튼 수만큼 루프를 돌리면서 버튼아이템 태그 만들기
            for (int i = 0; i < tempButtonCount; i++) {
                //버튼에 출력하는 버튼 텍스트
                String buttonText = "";
                // A null or too-short text array leaves the button text as "".
                try {
                    buttonText = bottomButtonTexts[i];
                } catch (NullPointerException ne) {
                    DebugLog.error(ne.getMessage());
                } catch (IndexOutOfBoundsException ioobe) {
                    DebugLog.error(ioobe.getMessage());
                }

                bottomButtons[i] = new LinearLayout(context);
                // Two buttons share the row equally with weight 50 each; any other count gives
                // each button popupWidth / 2, e.g. 432 px for a popupWidth of 864.
                if (tempButtonCount == 2) {
                    layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 50;
                } else {
                    layoutParams = new LinearLayout.LayoutParams((popupWidth / 2), LayoutParams.WRAP_CONTENT);
                }
                layoutParams.setMargins(15, 15, 15, 15);
                bottomButtons[i].setLayoutParams(layoutParams);
                View buttonTemp = null;
                //이미지로 된 버튼일 경우
                if (config.values.containsKey("bottom_btn_res_id")) {
                    bottomButtons[i].setBackgroundResource(bottomButtonResIds[i]);
                    //버튼에 텍스트가 존재하는 경우
                    if ((boolean) config.values.get("bottom_btn_text_state")) {
                        TextView buttonTextView = new TextView(context);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        buttonTextView.setLayoutParams(params);
                        buttonTextView.setText(buttonText);
                        buttonTextView.setTextColor(Color.parseColor((String) config.values.get("bottom_btn_text_color")));
                        buttonTextView.setGravity(Gravity.CENTER);
                        buttonTextView.setPadding(10, 10, 10, 10);
                        buttonTextView.setTextSize(config.values.containsKey("bottom_btn_text_size") ? (int) config.values.get("bottom_btn_text_size") : 15);

                        bottomButtons[i].addView(buttonTextView);
                    }
                    buttonTemp = bottomButtons[i];
                } else {
                    Button b = new Button(context);
                    b.setText(buttonText);
                    buttonTemp = b;
                    bottomButtons[i].addView(buttonTemp, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                // Index i ties the button to entry i of the rich listener array or of the
                // bottom-button listeners.
                if (("H".equals(pushMessage.msgType)) || ("L".equals(pushMessage.msgType))) {
                    buttonTemp.setOnClickListener(new RichButtonListener(this, i));
                } else {
                    buttonTemp.setOnClickListener(new TextButtonListener(this, i));
                }
                buttonBar.addView(bottomButtons[i]);
            }
        }

        return buttonBar;
    }

    /**
     * Builds the code-made rich popup: an optional title, the WebView, a horizontal progress bar
     * and the button bar, stacked vertically.
     */
    private View getRichPopup(String contentUrl) {
        DebugLog.info("getRichPopup");
        LinearLayout contentView;
        layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        contentView = new LinearLayout(context);

        contentView.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(viewParams);
        if (config.values.containsKey("content_background_color")) {
            contentView.setBackgroundColor(Color.parseColor(config.getContentBackgroundColor()));
        } else if (config.values.containsKey("content_background_res_id")) {
            contentView.setBackgroundResource(config.getContentBackgroundResId());
        }

        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This params object, with weight 1, is shared by the WebView and the progress bar.
        layoutParams.weight = 1;

        ProgressBar pb;

        //a webview widget for this html
        webView = new WebView(context);
        webView.setLayoutParams(layoutParams);
        pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Starts the bar at 50 until onProgressChanged reports real progress.
        pb.setProgress(50);

        pb.setLayoutParams(layoutParams);
        setupWebView(pb, contentUrl);

        if (config.getTopLayoutFlag()) {
            contentView.addView(createTitleView());
        }
        contentView.addView(webView);
        contentView.addView(pb);
        contentView.addView(createButtonBar());

        return contentView;
    }

    /**
     * Finds the progress bar and WebView in the inflated layout by their tags ContentProgressBar
     * and ContentWebView, then loads the message through setupWebView as the code-built path does.
     */
    private void getXMLRichPopup(View popup, String contentUrl) {
        ProgressBar pb;
        DebugLog.info("getXMLRichPopup");

        //XMl
        pb = (ProgressBar) config.findViewByTypeAndTag(popup, 4, "ContentProgressBar");
        webView = (WebView) (config.findViewByTypeAndTag(popup, 3, "ContentWebView"));
        //하나의 웹뷰로 웹페이지 로딩.
        setupWebView(pb,contentUrl);
    }

    /**
     * Finds the TextView tagged ContentTextView, keeps it for the change receiver and sets the
     * message text.
     */
    private void getXMLTextPopup(View popup, String contentText) {
        //Xml Layout
        DebugLog.info("getXMLTextPopup");
        this.contentText = (TextView) config.findViewByTypeAndTag(popup, 1, "ContentTextView");
        this.contentText.setText(contentText);
    }

    /**
     * Removes ", target-densitydpi=device-dpi" when "target-densitydpi" appears; e.g.
     * "width=device-width, target-densitydpi=device-dpi" becomes "width=device-width", while any
     * other spelling of the property is left as it is.
     */
    public final String stripTargetDensity(String content) {
        if (content.indexOf("target-densitydpi") != -1) {
            return content.replace(", target-densitydpi=device-dpi", "");
        }
        return content;
    }
}
