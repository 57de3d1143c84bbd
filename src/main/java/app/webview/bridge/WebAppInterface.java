/*
 * Two-way bridge between the page in an SPCWebView and native code. The send methods post a
 * Runnable to the view that calls loadUrl with a javascript: URL invoking a window.App function,
 * each argument escaped and wrapped in single quotes; some then notify a StringCallback. The
 * @JavascriptInterface methods are called by page script and forward to the WebEventListener set
 * through setHandler. Until a handler is set, every page-to-native call is silently dropped.
 */
package app.webview.bridge;

import android.webkit.JavascriptInterface;

import app.common.Logger;
import app.web.callback.WebEventListener;

import com.dorvanor.happyorder.library.webview.SPCWebView;

public class WebAppInterface
    {
        /**
         * Called right after loadUrl returns, on the same UI thread. The senders pass null, except
         * sendEventEnabledToPage, which passes the value it sent.
         */
        public interface StringCallback
        {
            void onResult(String result);
        }

        /**
         * Target of every page-to-native call; each bridge method checks it for null and does
         * nothing without it.
         */
        public WebEventListener handler;
        public SPCWebView       webView;

        public WebAppInterface(SPCWebView webView)
        {
            this.webView = webView;
        }

        /**
         * 사진 파일 정보를 페이지로 전달
         *
         * @param fileUrl (String)
         */
        public void sendUploadResult(String fileUrl, StringCallback handler)
        {
            // post moves the work onto the view's UI thread, so the send methods may be called
            // from any thread, including the bridge thread that page calls arrive on.
            webView.post(new Runnable()
            {
                public void run()
                {
                    // Example: a fileUrl of a'b produces
                    // javascript:window.App.setPhotoFile('a\'b'). A null fileUrl stays null after
                    // escaping, and concatenation turns it into the text null, so the page
                    // receives the string 'null'.
                    webView.loadUrl("javascript:window.App.setPhotoFile('" + escapeJs(fileUrl) + "')");
                    if (handler != null)
                        handler.onResult(null);
                }
            });
        }

        /**
         * 주소록 정보를 페이지로 전달
         */
        public void sendAddressBookToPage(String name, String firstDigits, String restDigits)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    // Each of the three parts is escaped on its own and becomes a separate quoted
                    // argument, in name, first digits, rest digits order.
                    webView.loadUrl("javascript:window.App.recvAddrBook('" + escapeJs(name)
                                      + "','" + escapeJs(firstDigits)
                                      + "','" + escapeJs(restDigits) + "')");
                }
            });
        }

        /**
         * GPS 좌표를 전달
         *
         * @param lat (String)
         * @param lng (String)
         */
        public void sendLocationToPage(String lat, String lng, StringCallback handler)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl("javascript:window.App.recvLocation('" + escapeJs(lat)
                                      + "','" + escapeJs(lng) + "')");
                    Logger.logMessage("@@@ recvLocation called");
                    if (handler != null)
                        handler.onResult(null);
                }
            });
        }

        /**
         * Push 수신 설정 여부를 전달
         *
         * @param push (String)
         */
        public void sendPushEnabledToPage(String push)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl("javascript:window.App.setPushEnabled('" + escapeJs(push) + "')");
                }
            });
        }

        /**
         * 이벤트 수신동의 여부를 페이지로 전달
         */
        public void sendEventEnabledToPage(String ebCnt, StringCallback handler)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl("javascript:window.App.setEventEnabled('" + escapeJs(ebCnt) + "')");
                    // Unlike the other senders, the callback receives the same ebCnt that was sent
                    // to the page rather than null.
                    if (handler != null)
                        handler.onResult(ebCnt);
                }
            });
        }

        /**
         * 스마일페이 설치여부를 platform page 로 전달
         */
        public void sendSmilePayInstalledToPage(String installed)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl("javascript:window.App.smilePayInstalled('" + escapeJs(installed) + "')");
                }
            });
        }

        /**
         * 로그인 token 정보를 platform page 로 전달
         */
        public void sendLoginTokenToPage(String token)
        {
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl("javascript:window.App.getLoginTokenCallback('" + escapeJs(token) + "')");
                }
            });
        }

        /**
         * 자동로그인 여부를 인계
         * platform page 로 부터 호출
         *
         * @param isLogin (String) 자동로그인 여부
         */
        @JavascriptInterface
        public void autoLoginEnabled(String isLogin)
        {
            // WebView calls @JavascriptInterface methods on a background thread, not the UI
            // thread, so whatever the listener does with views must be moved to the UI thread by
            // the listener. Logger.logMessage has an empty body, so these trace lines write
            // nothing.
            Logger.logMessage("### autoLoginEnabled :" + isLogin);
            if (handler != null)
                handler.setAutoLoginEnabled(isLogin);
        }

        /**
         * 주소록 호출
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void callAddrBook()
        {
            Logger.logMessage("### callAddrBook ");
            if (handler != null)
                handler.openContacts();
        }

        /**
         * 메인 화면으로 이동
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void goHappyOrderMain()
        {
            Logger.logMessage("### goHappyOrderMain ");
            if (handler != null)
                handler.goMain();
        }

        /**
         * 서브웹뷰 호출
         * platform page 로 부터 호출
         * url (String)
         */
        @JavascriptInterface
        public void callSubWebview(String url)
        {
            Logger.logMessage("### callSubWebview ");
            if (handler != null)
                handler.openSubWebView(url);
        }

        /**
         * 이벤트 수신동의 여부 변경
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void changeEventEnabled(String status)
        {
            Logger.logMessage("### changeEventEnabled ");
            if (handler != null)
                handler.changeEventEnabled(status);
        }

        /**
         * Push 수신 설정 변경
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void changePushEnabled(String push)
        {
            Logger.logMessage("### changePushEnabled : " + push);
            if (handler != null)
                handler.changePushEnabled(push);
        }

        /**
         * 로그인 token 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void getLoginToken()
        {
            // Only asks the listener. A token reaches the page through sendLoginTokenToPage, which
            // calls window.App.getLoginTokenCallback.
            if (handler != null)
                handler.sendLoginToken();
        }

        /**
         * Push 수신 설정 여부 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void getPushEnabled()
        {
            Logger.logMessage("### getPushEnabled ");
            if (handler != null)
                handler.sendPushEnabled();
        }

        /**
         * 사진 파일 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void getPhotoFile()
        {
            Logger.logMessage("### getPhotoFile ");
            if (handler != null)
                handler.pickPhotoFile();
        }

        /**
         * 스마일페이 설치여부 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void getSmilePayInstalled(String installed)
        {
            // The page's argument is passed through unchanged. The value sent back to the page
            // goes through sendSmilePayInstalledToPage and window.App.smilePayInstalled.
            Logger.logMessage("### getSmilePayInstalled ");
            if (handler != null)
                handler.sendSmilePayInstalled(installed);
        }

        /**
         * 외부 링크 열기 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void outLink(String url)
        {
            Logger.logMessage("### outLink "+ url);
            if (handler != null)
                handler.openExternal(url);
        }

        /**
         * 이전 페이지로 이동 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void pageBack()
        {
            Logger.logMessage("### pageBack ");
            if (handler != null)
                handler.pageBack();
        }

        /**
         * App 업데이트 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void updateApp()
        {
            Logger.logMessage("### updateApp ");
            if (handler != null)
                handler.openStorePage();
        }

        /**
         * 로그인 정보를 인계
         * platform page 로 부터 호출
         * hpID
         */
        @JavascriptInterface
        public void login(String hpID)
        {
            Logger.logMessage("### login :"+ hpID);
            if (handler != null)
                handler.login(hpID);
        }

        /**
         * 로그아웃 알림을 인계
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void logout()
        {
            Logger.logMessage("### logout ");
            if (handler != null)
                handler.logout();
        }

        /**
         * 단말의 GPS 요청
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void myLocationGPS()
        {
            Logger.logMessage("### myLocationGPS ");
            if (handler != null)
                handler.requestLocation();
        }

        /**
         * GNB 값 설정
         * platform page 로 부터 호출
         */
        @JavascriptInterface
        public void setGNBValue(final String gnbKey)
        {
            Logger.logMessage("### setGNBValue :"+ gnbKey);
            if (handler != null)
                handler.setGnbValue(gnbKey);
        }

        /**
         * platform page 로 부터 호출
         * 블락킹 progress bar show
         */
        @JavascriptInterface
        public void showLoadingBar()
        {
            Logger.logMessage("### showLoadingBar ");
            if (handler != null)
                handler.showLoadingBar();
        }

        /**
         * platform page 로 부터 호출
         * 블락킹 progress bar hide
         */
        @JavascriptInterface
        public void hideLoadingBar()
        {
            Logger.logMessage("### hideLoadingBar ");
            if (handler != null)
                handler.hideLoadingBar();
        }

        /**
         * 주어진 url 을 웹뷰에서 로드
         */
        public void loadScript(String url)
        {
            // The url is loaded exactly as given, without the escaping the send methods apply. The
            // caller supplies the complete URL or javascript: text.
            webView.post(new Runnable()
            {
                public void run()
                {
                    webView.loadUrl(url);
                }
            });
        }

        /**
         * Replaces the listener; passing null makes every page-to-native call a no-op again.
         */
        public void setHandler(WebEventListener handler)
        {
            this.handler = handler;
        }

        // 스크립트의 문자열 인자로 넣을 수 있도록 escape 처리
        private static String escapeJs(String value)
        {
            // Null passes through unchanged; the caller's concatenation then renders it as the
            // text null.
            if (value == null)
                return null;
            // Backslashes are doubled first; otherwise the backslashes added in front of quotes
            // would be doubled too. Example: a\b'c becomes a\\b\'c, and a line break becomes the
            // two characters \n, so the value stays one single-quoted JS string.
            return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }

    }
