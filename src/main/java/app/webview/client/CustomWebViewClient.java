/*
 * Routes link navigation in an SPCWebView and forwards page and error events to an optional
 * WebErrorListener. shouldOverrideUrlLoading checks rules in a fixed order: the hoapp prefix,
 * configured server addresses, the reward deeplink, the payment module, then the intent:, tel: and
 * mailto: schemes. Returning true means the URL was dealt with here; false lets the web view load
 * it itself. The constructor shares its web view with the PaymentWebModule so both act on the same
 * view.
 */
package app.webview.client;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.Logger;
import app.constants.AppConfig;
import app.payment.PaymentWebModule;
import app.web.callback.WebErrorListener;

import com.dorvanor.happyorder.R;
import com.dorvanor.happyorder.library.webview.SPCWebView;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient
{
    /**
     * Optional; every forwarded page and error event is skipped while it is null.
     */
    public WebErrorListener listener;

    public SPCWebView webView;
    public PaymentWebModule  urlHandler=null ;

    public CustomWebViewClient(SPCWebView webview, PaymentWebModule urlHandler)
    {
        super();
        webView = webview;
        this.urlHandler =  urlHandler ;
        // urlHandler must be non-null, or this line throws NullPointerException during
        // construction.
        this.urlHandler.webView = this.webView;
    }

    public final Context getHostContext()
    {
        // Dialogs, package lookups and every startActivity call below use this activity taken from
        // the web view.
        return this.webView.getRefActivity();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        if (listener != null)
            listener.onPageFinished(url);

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        if (listener != null)
            listener.onPageStarted(url);
    }

    // 클라이언트에서 에러가 났을 때 호출되는 메소드
    @Override
    @TargetApi(19)
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {

        super.onReceivedError(view, errorCode, description, failingUrl);
        // This older four-argument error callback and the WebResourceRequest form at the end
        // forward to two different listener methods.
        if (listener != null)
            listener.onReceivedError(errorCode, description, failingUrl);
    }

    @Override
    @TargetApi(21)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);
        if (listener != null)
            listener.onReceivedHttpError(view, request, errorResponse);
    }

    // SSL 인증서 관련 처리
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
        Logger.logMessage("onReceivedSslError : " + error);
        // Only a cancel button is offered and handler.proceed is never called here, so a page
        // never continues past a certificate error.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostContext());
        builder.setMessage(this.getHostContext().getString(R.string.ssl_auth_error));
        builder.setNegativeButton(this.getHostContext().getString(R.string.cancel), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Logger.logMessage("shouldOverrideUrlLoading: " + url + "," + this.getHostContext());

        // hoapp://?url= 뒤의 주소를 웹뷰에서 바로 연다.
       if(url.contains("hoapp://?url="))
       {
           view.loadUrl(url.replace("hoapp://?url=", ""));
           return true;
       }

        // This is a substring match against each configured server address. Any URL containing
        // one, even inside a query parameter, is opened by an outside activity through ACTION_VIEW
        // instead of in this view.
        for (String webServerUrl : AppConfig.serverUrls)
        {
            if (url.indexOf(webServerUrl) != -1)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.getHostContext().startActivity(intent);

                return true;
            }
        }


        // Opens the reward app's point page when that package has a launch intent; otherwise opens
        // its store listing.
        if (url.contains("rewardapp://deeplink"))
        {
            String strUrl = "market://details?id=com.example.rewardapp";

            if (this.getHostContext().getPackageManager().getLaunchIntentForPackage("com.example.rewardapp") != null)
                strUrl = "rewardapp://deeplink?lsubwebview=https://api.example/mypage/point/mypoint.spc";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            this.getHostContext().startActivity(intent);

            return true;
        }

        // The payment module is consulted only after the rules above and before the generic scheme
        // handling; true means it took the URL.
        if (this.urlHandler.handleUrl(view, url))
            return true;

        if (url.startsWith("intent:"))
        {
            // An intent: URL without the #Intent; marker returns false, so the web view tries to
            // load it itself.
            if (url.indexOf("#Intent;") < 0)
                return false;

            try
            {
                // Adding CATEGORY_BROWSABLE and clearing the component and selector leaves
                // resolution to the intent's action, data and package. Only activities that accept
                // browsable intents can then be chosen.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Starts the parsed intent when its package has a launch intent; otherwise, if a
                // package is named, opens that package's store listing. Parse and launch failures
                // are only printed, and the method still returns true.
                if (this.getHostContext().getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null)
                    this.getHostContext().startActivity(intent);
                else if (intent.getPackage() != null)
                    this.getHostContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
        }
        else if (url.startsWith("tel:"))
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try
            {
                this.getHostContext().startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else if (url.startsWith("mailto:"))
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            // The SENDTO intent is wrapped in a chooser with an empty title.
            this.getHostContext().startActivity(Intent.createChooser(intent, ""));
        }
        else
            return false;

        // Reached by the intent:, tel: and mailto: branches, even after a caught exception, so the
        // web view never loads those schemes itself.
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        // Returning null lets every request load normally.
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        if (listener != null)
            listener.onReceivedRequestError(view, request, error);
    }
}
