package c.c.a.a.d.l;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.db.MessageDatabase;
import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;
import app.permission.PermissionType;
import callback.PermissionResultListener;

import com.dorvanor.happyorder.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK's settings by key, kept in MessageDatabase's key/value table (TBL_DATA), its date
 * helpers, and the app's permission, dialog and file helpers.
 */
public class r {

    /**
     * The loading dialog the web screens show while a page loads (one at a time).
     */
    public static Dialog loadingDialog;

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
    public static String timestamp() {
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
    public static String timeOfDay() {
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
    public static SSLSocketFactory sslSocketFactory(InputStream certificate) throws Exception {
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

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions from the activity (the context); the answer goes to
     * PermissionGrantedCallback when all are granted, else to PermissionDeniedCallback with the
     * refused ones.
     */
    public static void requestPermissions(Context context, final String[] permissions, PermissionResultListener listener, PermissionType permission) {
        final PermissionGrantedCallback granted = new PermissionGrantedCallback(listener);
        final PermissionDeniedCallback denied = new PermissionDeniedCallback(listener, context, permission);
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) context).getActivityResultRegistry().register("permission_" + permission.name(),
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        List<String> refused = new ArrayList<String>();
                        for (String permission : permissions) {
                            if (!Boolean.TRUE.equals(result.get(permission))) {
                                refused.add(permission);
                            }
                        }
                        if (refused.isEmpty()) {
                            granted.onResult(Arrays.asList(permissions));
                        } else {
                            denied.onResult(refused);
                        }
                    }
                });
        launcher[0].launch(permissions);
    }

    /**
     * The first-time notice of what a permission is for; its button goes on with the listener.
     */
    public static void showPermissionNotice(Context context, DialogInterface.OnClickListener listener, PermissionType permission) {
        new AlertDialog.Builder(context)
                .setTitle(permission.notiTitleRes)
                .setMessage(permission.notiMessageRes)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * The network error dialog; its button runs the listener.
     */
    public static void showDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error_message)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * A new empty JPEG file in the shared pictures folder, for the camera to write.
     */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_", ".jpg", dir);
    }

    /**
     * The file path of an image: a file: URI's own path, else the media store's DATA column
     * (null when the store has no row for it).
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
