/*
 * Static helpers that gather app configuration from three sources: manifest meta-data read through
 * PackageManager, the "pref_tms" SharedPreferences file, and PropertiesLoader properties,
 * alongside values returned by c.c.a.a.d.l.r.a. The server URL and app key getters choose between
 * a c.c.a.a.d.l.r.a value and a properties value, depending on whether a separate "_check" key
 * equals "Y". Two helpers keep JSON arrays as strings in the same preferences file, one loading
 * and one appending. Most getters catch failures and return a fallback ("", "N", 0 or a default
 * colour) instead of throwing.
 */
package app.popup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.crypto.Decryptor;
import app.push.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmsSettings implements Api {
    /**
     * commit writes synchronously, so the status is on disk when this returns.
     */
    public static void saveDeviceCertStatus(Context context, String value) {
        SharedPreferences pref = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        try {
            editor.putString("pref_devicecert_status", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * Falls back to the package name when the ApplicationInfo lookup throws anything.
     */
    public static String getAppLabel(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        } catch (Throwable t) {
            ai = null;
        }
        return (String) (ai != null ? pm.getApplicationLabel(ai) : context.getPackageName());
    }

    /**
     * Returns null when the manifest has no meta-data bundle or no TMS_NOTI_CONTENT entry, but ""
     * when the package lookup fails.
     */
    public  static String getNotiContent(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            return metaData != null ? (String) metaData.get("TMS_NOTI_CONTENT") : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A missing key gives "", which fails to parse and leaves the empty array; malformed stored
     * JSON likewise yields an empty array rather than an error.
     */
    public static JSONArray loadJsonArray(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
        String jsonData = "";
        try {
            jsonData = pref.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(jsonData);
        } catch (Exception e) {
        }
        return jsonArray;
    }


    public static String getCustId(Context context) {
        return c.c.a.a.d.l.r.a(context, "cust_id");
    }

    public static String getEncKey(Context context) {
        return Decryptor.decrypt(c.c.a.a.d.l.r.a(context, "enc_key"), "ENC_KEY_SECRET_PLACEHOLDER");
    }

    public static String getGcmProjectId(Context context) {
        return PropertiesLoader.loadProperty(context, "gcm_project_id");
    }

    public static String getRegistrationId(Context context) {
        return c.c.a.a.d.l.r.a(context, "registration_id");
    }

    /**
     * A missing meta-data bundle or key makes the unboxing throw NullPointerException, and a
     * non-Integer value throws ClassCastException; both are caught and give 0.
     */
    public static int getSmallIconRes(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return (Integer) ai.metaData.get("TMS_SET_ICON");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getLargeIconRes(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return (Integer) ai.metaData.get("TMS_SET_LARGE_ICON");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getLicenseFlag(Context context) {
        return c.c.a.a.d.l.r.a(context, "license_flag");
    }

    /**
     * A null or empty property, or any exception, both resolve to "N".
     */
    public static String getMqttFlag(Context context) {
        try {
            String value = PropertiesLoader.loadProperty(context, "mqtt_flag");
            if (value == null || value.equals("")) {
                value = "N";
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "N";
    }

    /**
     * Two flags pick among four sources, for example mqtt_server_check "Y" with private_protocol
     * "S" gives mqtt_server_ssl_url, while a check other than "Y" with protocol "T" gives the
     * mqtt_server_url_tcp property; any protocol except "S" takes the TCP branch.
     */
    public static String getMqttServerUrl(Context context) {
        try {
            String url = "";
            String privateProtocol = c.c.a.a.d.l.r.a(context, "private_protocol");

            if("Y".equals(c.c.a.a.d.l.r.a(context, "mqtt_server_check"))) {
                if ("S".equals(privateProtocol)) {
                    url = c.c.a.a.d.l.r.a(context, "mqtt_server_ssl_url");
                } else {
                    url = c.c.a.a.d.l.r.a(context, "mqtt_server_tcp_url");
                }
            } else {
                if ("S".equals(privateProtocol)) {
                    url = PropertiesLoader.loadProperty(context, "mqtt_server_url_ssl");
                } else {
                    url = PropertiesLoader.loadProperty(context, "mqtt_server_url_tcp");
                }
            }
            // Turns a null lookup result into "", so callers get either a URL or an empty string.
            if (url == null || url.equals("")) {
                url = "";
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only a String value is returned; when the entry is absent, of another type, or the bundle is
     * null, the default "#ffffff" applies, while a failed package lookup gives "".
     */
    public static String getNotiBackColor(Context context) {
        try {
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            final Object o = metaData != null ? metaData.get("TMS_NOTI_BACK") : null;
            if(o instanceof String) {
                return (String) o;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return "#ffffff";
    }

    public static String getPrivateFlag(Context context) {
        return c.c.a.a.d.l.r.a(context, "private_flag");
    }

    /**
     * Same override pattern as getMqttServerUrl: "Y" under api_server_check selects server_url,
     * otherwise the api_server_url property; null is normalised to "".
     */
    public static String getApiServerUrl(Context context) {
        try {
            String value = "";
            if("Y".equals(c.c.a.a.d.l.r.a(context, "api_server_check"))) {
                value = c.c.a.a.d.l.r.a(context, "server_url");
            } else {
                value = PropertiesLoader.loadProperty(context, "api_server_url");
            }
            if (value == null || value.equals("")) {
                value = "";
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getTargetSdkVersion(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            0);
            return ai.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getUuid(Context context) {
        return c.c.a.a.d.l.r.a(context, "uuid");
    }

    /**
     * Unlike the URL getters, a null result is returned as null; only an exception maps to "".
     */
    public static String getAppKey(Context context) {
        String value = null;
        try {
            if("Y".equals(c.c.a.a.d.l.r.a(context, "app_key_check"))) {
                value = c.c.a.a.d.l.r.a(context, "app_key");
            } else {
                value =PropertiesLoader.loadProperty(context, "app_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return value;
    }




    /**
     * Read-modify-write of one preference: stored "[1]" plus object 2 becomes "[1,2]", and an
     * empty or missing value starts a new array.
     */
    public static void appendToJsonArray(Context context, String key, Object object) {
        SharedPreferences pref = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        String jsonData = "";
        try {
            jsonData = pref.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = "".equals(jsonData) ? new JSONArray() : new JSONArray(jsonData);
            jsonArray.put(object);
            jsonData = jsonArray.toString();
            try {
                editor.putString(key, jsonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static String getAppUserId(Context context) {
        return c.c.a.a.d.l.r.a(context, "app_user_id");
    }

    /**
     * Produces {"msgId": msgId, "workday": ...} from the two calls below; any exception while
     * filling it returns null instead of a partial object.
     */
    public static JSONObject buildMessageJson(String msgId) {
        JSONObject message = new JSONObject();
        try {
            message.put("msgId", msgId);
            message.put("workday", c.c.a.a.d.l.r.timestamp());
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }
}
