/*
 * Decides whether a link met by the payment web view should leave the page. Links whose scheme is
 * outside PAGE_SCHEMES go to another app through a view intent and return true. All other links
 * return false, so other code or the web view deals with them.
 */
package app.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.common.Logger;

import com.dorvanor.happyorder.library.webview.SPCWebView;

import java.util.Arrays;
import java.util.List;

/**
 * The payment pages' links to payment apps (card and bank apps, the store): any link whose scheme
 * the web view does not load itself, and that CustomWebViewClient does not route (intent:, tel:,
 * mailto:), opens the app that handles it.
 */
public class PaymentWebModule {

    public static final List<String> PAGE_SCHEMES =
            Arrays.asList("http", "https", "about", "javascript", "data", "file", "intent", "tel", "mailto");

    /**
     * Set by attach; handleUrl uses the view it is passed, not this field.
     */
    public SPCWebView webView;

    public void attach(SPCWebView webView) {
        this.webView = webView;
    }

    public boolean handleUrl(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // A URL with no scheme counts as a page link. The scheme is lowercased because
        // PAGE_SCHEMES holds lowercase names only, so HTTPS also stays in the page.
        if (scheme == null || PAGE_SCHEMES.contains(scheme.toLowerCase())) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.logMessage("no app for " + url);
        }
        // Returns true even when no app was found, so the link is consumed and is not loaded in
        // the page.
        return true;
    }

    /**
     * The payment apps answer the payment page themselves, so their results need nothing here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
