package c.c.a.a.d.l;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.db.MessageDatabase;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK's settings by key, kept in MessageDatabase's key/value table (TBL_DATA), and its date
 * helpers.
 */
public class r {

    /**
     * The stored value of a key, "" when unset.
     */
    public static String a(Context context, String key) {
        String value = "";
        Cursor cursor = MessageDatabase.getInstance(context).queryData(key);
        if (cursor == null) {
            return value;
        }
        try {
            if (cursor.moveToFirst()) {
                String stored = cursor.getString(cursor.getColumnIndex("VALUE"));
                value = stored == null ? "" : stored;
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * Stores a value under a key, replacing the rows the key already has.
     */
    public static void a(Context context, String key, String value) {
        MessageDatabase db = MessageDatabase.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("VALUE", value);
        if (db.countDataKey(key) > 0) {
            db.update("TBL_DATA", values, "KEY=?", new String[]{key});
        } else {
            db.insert("TBL_DATA", null, values);
        }
    }

    /**
     * Now as the read receipts carry it (workday), yyyyMMddHHmmss.
     */
    public static String c() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Today as the logs store it, yyyyMMdd.
     */
    public static String d() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The time of day as the logs store it, HHmmss.
     */
    public static String e() {
        return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
    }

    /**
     * True when today (yyyyMMdd) is a later day than before; throws when either does not parse.
     */
    public static boolean d(String before, String today) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        return format.parse(today).after(format.parse(before));
    }

    /**
     * An SSL socket factory that trusts the certificate read from the stream (ssl_sign_key).
     */
    public static SSLSocketFactory a(InputStream certificate) throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ssl_sign_key", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
