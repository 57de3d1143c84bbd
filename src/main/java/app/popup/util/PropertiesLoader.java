/*
 * Reads tms.properties from the app assets on every call, replacing the shared static properties,
 * and returns the named value or "" when it is absent or empty; load failures are logged and leave
 * a new empty Properties, so the result is "".
 */
package app.popup.util;

import android.content.Context;
import android.content.res.AssetManager;

import app.push.Api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader implements Api {

    public static Properties properties;

    public static String loadProperty(Context context, String propertyName) {
        try {
            properties = new Properties();
            AssetManager am = context.getAssets();
            InputStream is = am.open("tms.properties");
            properties.load(is);
            is.close();

        } catch (IOException ioe) {
            DebugLog.error(ioe.getMessage());
        } catch (Exception ex) {
             DebugLog.error(ex.getMessage());
        }
        String ret = properties.getProperty(propertyName);
        if (StringUtils.isEmpty(ret)) {
            ret = "";
        }

        return ret;

    }
}
