package app.web.callback;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Receives WebView load errors and page start and finish events. Failures arrive through the
 * int-code form or the request-based forms, depending on the WebView version.
 */
public interface WebErrorListener {
    /**
     * 하위버전 웹뷰 에러 메서드
     */
    void onReceivedError(int errorCode, String description, String failingUrl);

    /**
     * 웹뷰 리퀘스트 에러 발생 메서드
     */
    void onReceivedRequestError(WebView view, WebResourceRequest request, WebResourceError error);

    /**
     * 웹뷰 수신 에러 발생 메서드
     */
    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * 웹뷰 페이지 시작 메서드
     */
    void onPageStarted(String url);

    /**
     * 웹뷰 페이지 종료 메서드
     */
    void onPageFinished(String url);
}
