/*
 * Turns a deep link URI into a web address taken from its "url=" query parameter, putting
 * MOBILE_URL in front when the value does not already start with it. getDeepLinkUrl returns
 * extractUrl's result whatever the host is. The result is null when there is no query or no "url="
 * in it.
 */
package app.deeplink;

import android.net.Uri;

import app.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DeepLinkParser {
    public final static String MOBILE_URL = "https://www.shop.example/";

    public static DeepLinkParser instance;

    public DeepLinkParser() { }

    public String getDeepLinkUrl(Uri uri) {

        String host = uri.getHost();

        if(DeepLinkType.DEEP_LINK.host.equals(host)) {
            return extractUrl(uri);

        } else  {
            return extractUrl(uri);

        }
    }


    public final String extractUrl(Uri uri) {
        String query = "";
        String param = "url=";
        String paramValue = "";
        String branchLink ="";

        if (uri.getQuery() == null)
            return null;

        try {
            // The whole query is decoded before splitting, so an encoded target is matched in its
            // decoded form. The split keeps what follows the first "url=", so "a=1&url=p/x?y=2"
            // gives "p/x?y=2".
            query = URLDecoder.decode(uri.getQuery(), "UTF-8");
            String[] split = query.split(param);
            if(split.length >= 2) {
                paramValue = split[1];

                Logger.logMessage("@@@@ paramValue : "+paramValue);

                String baseUrl = "";

                // Example: the value "event/1" becomes MOBILE_URL followed by "event/1", while a
                // value that already starts with MOBILE_URL is returned as it is.
                if(!paramValue.startsWith(MOBILE_URL)){
                    baseUrl = MOBILE_URL;
                }
                branchLink = baseUrl + paramValue;
                return branchLink != null ? branchLink : paramValue;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public enum DeepLinkType {

        DEEP_LINK("deeplink");
        public String host;

        private DeepLinkType(String domain) {
            this.host = domain;
        }
    }
}
