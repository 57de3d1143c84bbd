/*
 * Handles window.open from the parent web view. It inflates a layout with a child WebView, adds it
 * to the host activity's web container and hands the child back through WebViewTransport.
 * onCloseWindow removes and destroys it, and only one popup can exist at a time. Script alert and
 * confirm calls become native dialogs that cannot be dismissed without a button, with
 * dialogListener told first. The host context must be a BaseWebActivity, because both create and
 * close cast it to reach the web container.
 */
package app.webview.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.common.Logger;
import app.update.BaseWebActivity;
import app.web.callback.PageSignal;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.library.webview.SPCWebView;

public class PopupWebChromeClient extends FullscreenChromeClient
{
    /**
     * Non-null exactly while a popup is open; both the create guard and the close logic depend on
     * this.
     */
    public RelativeLayout popupContainer;
    public WebView        popupWebView;

    public PageSignal     dialogListener;

    /**
     * Supplies the host activity and the user agent copied into each popup.
     */
    public SPCWebView parentWebView;

    public PopupWebChromeClient(SPCWebView parentWebView)
    {
        super();
        this.parentWebView = parentWebView;
    }

    public Context getHostContext()
    {
        return parentWebView.getRefActivity();
    }

    @Override
    public void onCloseWindow(WebView view)
    {
        Logger.logMessage("onCloseWindow");

        // Without an open popup the call only reaches super.
        if (view != null && popupContainer != null)
        {
            ((BaseWebActivity) getHostContext()).getWebContainer().removeView(popupContainer);

            popupContainer = null;
            // The child's client is cleared and the view destroyed; nulling the fields lets the
            // next onCreateWindow pass the one-popup guard.
            popupWebView.setWebViewClient(null);
            popupWebView.destroy();
            popupWebView = null;
        }

        super.onCloseWindow(view);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg)
    {
        Logger.logMessage("onCreateWindow : " + view.getUrl());
        // one popup at a time: a window opened while one shows is refused
        if (popupContainer != null)
            return false;

        view.loadUrl(
                "javascript:var originalWindowClose=window.close;window.close=function(){var iframe=document.createElement('IFRAME');iframe.setAttribute('src','back://'),document.documentElement.appendChild(iframe);originalWindowClose.call(window)};");

        LayoutInflater popupLayoutInflater = (LayoutInflater)getHostContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = popupLayoutInflater.inflate(R.layout.window_open, null, false);

        popupContainer = (RelativeLayout) popupLayout.findViewById(R.id.containerView);
        popupWebView = (WebView) popupLayout.findViewById(R.id.childWebView);

        popupWebView.getSettings().setJavaScriptEnabled(true);
        popupWebView.getSettings().setUseWideViewPort(true);
        popupWebView.getSettings().setLoadWithOverviewMode(true);
        // The popup can itself call window.open, which reaches this same client as its chrome
        // client, but the one-popup guard refuses it while this popup is open.
        popupWebView.getSettings().setSupportMultipleWindows(true);
        // The popup reports the same user agent string as the parent view.
        popupWebView.getSettings().setUserAgentString(this.parentWebView.getSettings().getUserAgentString());

        // Sets the popup's initial zoom to 100 percent.
        popupWebView.setInitialScale(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Mixed content is never loaded in the popup, and third-party cookies are accepted for
            // it. setAcceptCookie acts on the process-wide CookieManager.
            popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(popupWebView, true);
        }

        popupWebView.setWebChromeClient(this);
        // A plain WebViewClient keeps popup navigation inside the popup, without the routing rules
        // the parent's client applies.
        popupWebView.setWebViewClient(new WebViewClient());

        ((BaseWebActivity) getHostContext()).getWebContainer().addView(popupContainer);

        // The transport delivers the new WebView to the page that called window.open. sendToTarget
        // completes that request, and the true returned below confirms a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();

        ImageButton closeBtn = (ImageButton) popupLayout.findViewById(R.id.childButton);

        closeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Runs window.close inside the popup, so the WebView calls onCloseWindow,
                    // which tears the popup down.
                    if (popupContainer != null)
                        popupWebView.loadUrl("javascript:window.close();");
                }
            });

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view,
                             final String url,
                             String message,
                             final JsResult result)
    {
        Logger.logMessage("1btn onJsAlert : "+ message);

        // The listener is notified before the dialog is shown.
        if (this.dialogListener != null)
            dialogListener.onJsDialog();

        new AlertDialog.Builder(getHostContext()).setMessage(message)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The script stays blocked until result is answered. With
                    // setCancelable(false), OK is the only way out, so confirm is always called.
                    result.confirm();
                }
            }).setCancelable(false).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view,
                               final String url,
                               String message,
                               final JsResult result)
    {
        Logger.logMessage("2btn onJsAlert : "+ message);

        if (this.dialogListener != null)
            dialogListener.onJsDialog();

        new AlertDialog.Builder(getHostContext()).setMessage(message)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // cancel makes the page's confirm() return false; OK above makes it return
                    // true.
                    result.cancel();
                }
            }).setCancelable(false).show();

        return true;
    }

}
