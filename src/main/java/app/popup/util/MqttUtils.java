/*
 * Independent static helpers for the push client that share no state: HTTP request and status
 * rules, mapping MQTT reason codes and failures to Paho exception types, MQTT topic validation,
 * locale and device-identifier lookups from the Android context, and cursor and class-presence
 * checks. Only validateTopic calls another helper, using isEmpty.
 */
package app.popup.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import okhttp3.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttUtils {

    public static void readFirstString(Cursor cursor) {
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int type = cursor.getType(0);
            if (type == Cursor.FIELD_TYPE_NULL || type == Cursor.FIELD_TYPE_BLOB) {
                return;
            }
            String result = cursor.getString(0);
        }
    }

    public static boolean isClassAvailable(String name) {
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first successful check; only ClassNotFoundException is turned into false, while
            // linkage errors still propagate.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // http
    public static boolean allowsRequestBody(String method) {
        // The comparison is case-sensitive, so "get" counts as allowing a body.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    // system
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getBestLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Requires API 24 for Configuration.getLocales; it matches the user's configured locale
        // list against the locale tags the app's assets provide.
        return config.getLocales().getFirstMatch(res.getAssets().getLocales());
    }

    // system
    public static Locale getLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        return config.locale;
    }

    // mqtt
    public static MqttException createException(int reasonCode) {
        // Authentication and authorization failures become MqttSecurityException so callers can
        // catch them apart from other failures.
        if (reasonCode == MqttException.REASON_CODE_FAILED_AUTHENTICATION || reasonCode == MqttException.REASON_CODE_NOT_AUTHORIZED) {
            return new MqttSecurityException(reasonCode);
        } else {
            return new MqttException(reasonCode);
        }
    }

    // mqtt
    public static MqttException toMqttException(Throwable cause) {
        // Only the exact class GeneralSecurityException is matched by name; its subclasses fall
        // through to a plain MqttException.
        if (cause.getClass().getName().equals("java.security.GeneralSecurityException")) {
            return new MqttSecurityException(cause);
        } else {
            return new MqttException(cause);
        }
    }

    // http
    public static String urlWithQuery(HttpUrl url) {
        String query = url.encodedPath();
        String querySuffix = url.encodedQuery();
        if (querySuffix != null) {
            // For a URL with path /a/b and query x=1 this yields "/a/b?x=1"; without a query it
            // yields "/a/b".
            query = query + "?" + querySuffix;
        }
        return query;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    // mqtt
    public static void validateTopic(String topic, boolean isFilter) throws IllegalArgumentException {
        try {
            // Length is counted in UTF-8 bytes, not chars, and must fit 1 to 65535; an empty topic
            // fails here, and a null one throws NullPointerException.
            int topicLength = topic.getBytes("UTF-8").length;
            if (topicLength < 1 || topicLength > 65535) {
                throw new IllegalArgumentException(String.format("Invalid topic length, should be in range[%d, %d]!", new Object[]{1, 65535}));
            }
            if (isFilter) {
                boolean isInvalid = false;
                String[] wildcards = new String[]{"#", "+"};
                int wildcardCount = wildcards.length;
                for (int wildcardIndex = 0; wildcardIndex < wildcardCount; ++wildcardIndex) {
                    String filter = wildcards[wildcardIndex];

                    // A filter that is exactly "#" or "+" is valid as a whole and skips the
                    // remaining checks.
                    isInvalid = isInvalid || filter.equals(topic);
                }
                if (isInvalid) {
                    return;
                }
                int index = 0;
                int count = 0;

                if (!MqttUtils.isEmpty(topic) && !MqttUtils.isEmpty("#")) {

                    while (true) {
                        // Counts every '#' in the topic; "a/#/#" gives 2.
                        index = topic.toString().indexOf("#".toString(), index);
                        if (index == -1) {
                            break;
                        }
                        ++count;
                        index = index + "#".length();
                    }
                }
                // '#' may appear once and only as the final level: "a/#" passes, while "a#", "#/a"
                // and "a/#/#" throw.
                if (count > 1 || topic.contains("#") && !topic.endsWith("/#")) {
                    throw new IllegalArgumentException("Invalid usage of multi-level wildcard in topic string: " + topic);
                } else {
                    char singleLevelWildcard = "+".charAt(0);
                    char topicSepatator = "/".charAt(0);
                    char[] topicChars = topic.toCharArray();
                    int charCount = topicChars.length;

                    for (int charIndex = 0; charIndex < charCount; ++charIndex) {
                        // Neighbours outside the string are read as 0 and count as a boundary, so
                        // '+' must sit between '/' characters or the string ends: "a/+/b" and
                        // "+/b" pass, "a+/b" throws.
                        char pos1 = charIndex - 1 >= 0 ? topicChars[charIndex - 1] : 0;
                        char pos2 = charIndex + 1 < charCount ? topicChars[charIndex + 1] : 0;
                        if (topicChars[charIndex] == singleLevelWildcard && (pos1 != topicSepatator && pos1 != 0 || pos2 != topicSepatator && pos2 != 0)) {
                            throw new IllegalArgumentException(String.format("Invalid usage of single-level wildcard in topic string \'%s\'!", new Object[]{topic}));
                        }
                    }
                }
            } else {
                // For a topic name, any '#' or '+' anywhere rejects it; neither is a high
                // surrogate, so the surrogate part of the test never changes the outcome and the
                // first match stops the scan.
                char[] specialChars = "#+".toCharArray();
                boolean isInvalid = false;
                boolean isEmpty = MqttUtils.isEmpty(topic);
                boolean isEmptySpecialChar = specialChars == null || specialChars.length == 0;
                boolean hasSpecialChar = isEmpty || isEmptySpecialChar;
                if (!hasSpecialChar) {
                    int size = topic.length() - 1;
                    int end = specialChars.length - 1;
                    outer:
                    for (int topicIndex = 0; topicIndex <= size; ++topicIndex) {
                        char atoi = topic.charAt(topicIndex);
                        for (int specialCharIndex = 0; specialCharIndex <= end; ++specialCharIndex) {
                            if (specialChars[specialCharIndex] == atoi && (!Character.isHighSurrogate(atoi) || specialCharIndex == end || topicIndex < size && specialChars[specialCharIndex + 1] == topic.charAt(topicIndex + 1))) {
                                isInvalid = true;
                                break outer;
                            }
                        }
                    }
                }
                if (isInvalid) {
                    throw new IllegalArgumentException("The topic name MUST NOT contain any wildcard characters (#+)");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected;
            // it is still reported as IllegalStateException.
            throw new IllegalStateException(e.getMessage());
        }
    }

    // device
    public static String getDeviceUuid(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating with "" turns a null result into the text "null", so a missing device ID
        // or SIM serial still hashes to a fixed value.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The low 64 bits combine two 32-bit hashes; masking the serial hash stops a negative
        // value from sign-extending over the upper half, e.g. device hash 0x00000001 and serial
        // hash -1 give 0x00000001FFFFFFFF. The high 64 bits are the ANDROID_ID hash,
        // sign-extended.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        StringBuilder sb1 = new StringBuilder();
        String uuid = deviceUuid.toString();
        int difference = 36 - uuid.length();
        sb1.append(uuid);
        for (int i = 0; i < difference; i++) {
            sb1.append("0");
        }
        return sb1.toString();
    }

    // http: 0 for 2xx and 4xx, 1 for 3xx and everything else
    public static int statusCategory(int statusCode) {
        // For example 204 and 404 give 0, while 302, 500 and 100 give 1.
        if (statusCode >= 200 && statusCode <= 299) {
            return 0;
        } else if (statusCode >= 300 && statusCode <= 399) {
            return 1;
        } else if (statusCode >= 400 && statusCode <= 499) {
            return 0;
        } else {
            return 1;
        }
    }
}
