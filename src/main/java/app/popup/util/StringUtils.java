/*
 * Offers static helpers for strings: empty and blank tests, JSON and HTML detection, two-digit hex
 * for colour channels, and copying between a Map and a JSONObject.
 */
package app.popup.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean hasText(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * Returns true at the first null or empty entry. An empty array gives false, and a null array
     * throws NullPointerException.
     */
    public static boolean anyEmpty(String[] values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text parses as a JSON object.
     */
    public static boolean isJson(String str) {
        // Any exception from parsing counts as not JSON. A JSON array such as [1] also gives
        // false, since only an object is tried.
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the text holds an HTML tag.
     */
    public static boolean isHtml(String str) {
        // (?s) lets .* cross line breaks, and a letter must follow the < (spaces allowed before
        // it). So <b> matches, while "a < b" and <1> do not.
        return str != null && str.matches("(?s).*<\\s*[a-zA-Z][^>]*>.*");
    }

    /**
     * Two hex digits of a colour channel (0-255).
     */
    public static String toHexString(int value) {
        // Masking with 0xff keeps only the low byte, so 300 gives 2c and -1 gives ff. Values under
        // 16 get a leading zero, so 10 gives 0a.
        String hex = Integer.toHexString(value & 0xff);
        return hex.length() < 2 ? "0" + hex : hex;
    }

    public static String toJson(Map<String, Object> values) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }

    /**
     * Keeps each value as JSONObject.get returns it, so nested objects and arrays stay JSON types
     * instead of becoming maps or lists.
     */
    public static HashMap<String, Object> fromJson(JSONObject json) throws JSONException {
        HashMap<String, Object> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.get(key));
        }
        return values;
    }
}
