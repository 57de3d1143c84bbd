package app.popup.util;

import android.content.Context;
import android.content.res.AssetManager;

import app.push.Api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader implements Api {

    public static Properties p;

    public static String loadProperty(Context context, String propertyName) {
        try {
            p = new Properties();
            AssetManager am = context.getAssets();
            InputStream is = am.open("tms.properties");
            p.load(is);
            is.close();

        } catch (IOException ioe) {
            DebugLog.error(ioe.getMessage());
        } catch (Exception ex) {
             DebugLog.error(ex.getMessage());
        }
        String ret = p.getProperty(propertyName);
        if (StringUtils.isEmpty(ret)) {
            ret = "";
        }

        return ret;

    }
}
