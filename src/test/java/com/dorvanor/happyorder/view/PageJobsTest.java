/*
 * Runs the web page's permission-bound jobs end to end. Each test calls a method on MainActivity's
 * JavaScript bridge, goes through the first-time notice, the system permission request and any
 * choice or settings dialog, feeds back the result an outside app would give, and reads the
 * javascript: URL the activity loads as its answer. setUp starts the app through IntroActivity as
 * a later visit, registers Store for contacts and media, and points external storage at a
 * temporary folder kept for the run. The web view is reset to about:blank after each answer so
 * that the next one can be told apart.
 */
package com.dorvanor.happyorder.view;

import static app.api2.ApiClientTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import app.contact.ContactPicker;
import app.storage.PrefStore;
import app.upload.FileUploader;
import app.webview.bridge.WebAppInterface;

import com.dorvanor.happyorder.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The page's calls that need a permission (callAddrBook, getPhotoFile, myLocationGPS), from the
 * bridge of MainActivity as the host starts it to the answer the page gets; the person grants or
 * refuses through the system's request.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * MainActivity as Host.next delivered it in setUp; its web view holds the bridge and receives
     * the answers.
     */
    private MainActivity main;
    /**
     * Created on the first setUp and reused, so files from earlier tests stay in it.
     */
    private static File storage;

    /** The device's contacts and media store, as far as the picker and the gallery reach them: a row by URI. */
    public static class Store extends ContentProvider {
        /**
         * Keyed by full content URI, shared by every provider instance and cleared in setUp; both
         * authorities read this same map.
         */
        static final Map<Uri, String[]> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the caller's projection and the row is the stored array as it is,
            // so its values must be in the order the caller asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(rows.get(uri));
            return cursor;
        }

        /** A new picture (MediaStore.insertImage): its file in the pictures folder. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // IDs start at 100 plus the row count, away from the small IDs inGallery uses; with
            // two rows, for example, the new item gets 102 and a file name ending in 2.jpg.
            Uri item = ContentUris.withAppendedId(uri, 100 + rows.size());
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + rows.size() + ".jpg");
            // Only the path is recorded; insert itself writes no file.
            rows.put(item, new String[]{file.getPath()});
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the path recorded for the URI with the mode the caller passed, such as r or
            // rw.
            return ParcelFileDescriptor.open(new File(rows.get(uri)[0]), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed while storing nothing; the values are ignored.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Fresh servers and settings first, since the intro start below talks to them.
        Host.prepare();
        Store.rows.clear();
        // One provider class serves both contacts and media, reading the same rows map.
        Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        // as on a device: the app holds no access to the system settings (WriteSettingsHandler asks)
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // as on a device: the shared pictures folder lies in the external storage, one for the run
        // (FileProvider keeps the roots it found first)
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        PrefStore.getInstance().putBoolean("first_visit", false);
        // A later visit, so the intro goes straight to MainActivity.
        Robolectric.buildActivity(IntroActivity.class).setup();
        main = Host.next(MainActivity.class);
        // Idling lets the home page load first; replacing it with about:blank then gives answer()
        // a known empty state.
        Host.url(main.webView);
        main.webView.loadUrl("about:blank");
    }

    @After
    public void tearDown() {
        Host.sdk.stop();
        Host.shop.refuseUploads(false);
    }

    /** The bridge the page calls (window.android). */
    private WebAppInterface page() {
        return (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("android");
    }

    /** The script the activity runs in the web view next (the answer to the page), once it comes. */
    private String answer() throws InterruptedException {
        // Uploads and location fixes answer later, so waitFor keeps checking until the view no
        // longer shows about:blank.
        waitFor(() -> !"about:blank".equals(Host.url(main.webView)));
        String script = Host.url(main.webView);
        // Resetting after the read makes the next answer() wait for a fresh script rather than
        // return this one again.
        main.webView.loadUrl("about:blank");
        return script;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first-time notice shows the permission's notice texts; its button goes on. */
    private void confirmNotice(int title, int message) {
        // Idling first lets the notice posted by the bridge call show before it is read.
        idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(title), shadowOf(notice).getTitle());
        assertEquals(app.getString(message), shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The person answers the system's request for these permissions. */
    private void answerRequest(boolean grant, String... permissions) {
        // The activity must have asked for exactly these permissions, in this order, or the array
        // check fails.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        int[] results = new int[permissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The app's permission state changes too, so later permission checks agree with the
            // result passed below.
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        // The result is handed to the activity directly, with the request's own code.
        main.onRequestPermissionsResult(request.requestCode, permissions, results);
        idle();
    }

    /** A refusal that can no longer be asked: the settings dialog, whose button opens this app's settings. */
    private void openSettingsFromDialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Earlier launches are cleared so the started activity read below is the settings screen.
        shadowOf(main).clearNextStartedActivities();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // The screen opened is this app's details page, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
    }

    @Test
    public void addrBookAsksOnceThenSendsThePickedNumberOrOffersTheSettings() throws Exception {
        page().callAddrBook();
        confirmNotice(R.string.permission_contact_noti_title, R.string.permission_contact_noti_message);
        answerRequest(true, Manifest.permission.READ_CONTACTS);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picker is started for result with request code 4, on the phone numbers table.
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        Uri contact = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 7);
        // The row holds a name and a number; +82 10-1234-5678 becomes 01012345678 once +82 turns
        // into 0 and dashes and spaces go, and is then cut into 010 and 12345678.
        Store.rows.put(contact, new String[]{"홍길동", "+82 10-1234-5678"});
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("javascript:window.App.recvAddrBook('홍길동','010','12345678')", answer());

        // later, with the permission taken back in the settings: no notice, the request refused
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        page().callAddrBook();
        answerRequest(false, Manifest.permission.READ_CONTACTS);
        // The refusal shows the dialog that leads to this app's settings.
        openSettingsFromDialog(R.string.permission_contact_set_message);
    }

    @Test
    public void locationOffOffersItsSettingsThenAsksOnceAndSendsTheFixOrZeros() throws Exception {
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // With GPS off the job cannot start and offers the location settings first.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page().myLocationGPS();
        idle();
        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_description), shadowOf(off).getMessage());
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The location settings screen is started for result with request code 3.
        assertEquals(3, settings.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // the person turns location on and comes back: the job starts again
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // RESULT_CANCELED still restarts the job; only the return to the activity matters.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        confirmNotice(R.string.permission_location_noti_title, R.string.permission_location_noti_message);
        // Fine and coarse location are requested together, in this order.
        answerRequest(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        // The fix goes to the registered listener, and the answer carries latitude and longitude
        // as strings.
        locations.simulateLocation(fix);
        assertEquals("javascript:window.App.recvLocation('37.5665','126.978')", answer());
        // After one fix the listener is removed, so no further updates reach the page.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // later, refused: no notice, zeros
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page().myLocationGPS();
        answerRequest(false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A refused request answers zeros for both coordinates, then offers the settings.
        assertEquals("javascript:window.App.recvLocation('0','0')", answer());
        openSettingsFromDialog(R.string.permission_location_set_message);
    }

    /** An app on the device that answers this intent (the camera, the gallery). */
    private void install(Intent intent) {
        // Without a resolve entry the package manager finds no activity for the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pictures";
        info.activityInfo.name = "com.example.pictures.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A JPEG of 40x20 at path; with this EXIF orientation unless 0. */
    private static File picture(String path, int orientation) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        // Wider than tall, so a quarter turn shows up as 20x40.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", file);
        // Orientation 0 writes no tag at all, unlike ORIENTATION_NORMAL, which writes 1.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The uploaded picture's size (its pixels are drawn only under native graphics, which Arm lacks). */
    private static String shape(File uploaded) throws Exception {
        BufferedImage image = ImageIO.read(uploaded);
        // Width x height, for example 20x40 for a picture turned a quarter.
        return image.getWidth() + "x" + image.getHeight();
    }

    /** The photo choice dialog: camera, gallery, none; the person picks one. */
    private void choose(int item) {
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The items must match the attach array exactly.
        assertArrayEquals(app.getResources().getStringArray(R.array.attach), shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(item);
        idle();
    }

    /**
     * The storage job asks for read, write and camera together, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private static File lastUpload() {
        List<File> uploads = Host.shop.uploads();
        // The newest upload the shop server holds; this fails when there is none.
        return uploads.get(uploads.size() - 1);
    }

    /** A picture in the gallery: its media store row. */
    private static Uri inGallery(File picture) {
        // IDs count up from the row count, for example 1 on an empty map, while a picture inserted
        // through Store.insert gets 100 or more.
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Store.rows.size() + 1);
        Store.rows.put(item, new String[]{picture.getPath()});
        return item;
    }

    @Test
    public void photoAsksOnceThenUploadsTheCameraShotUprightAndDropsTheRotatedCopy() throws Exception {
        // A camera app must exist, or the camera choice would have nothing to start.
        install(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        page().getPhotoFile();
        confirmNotice(R.string.permission_storage_noti_title, R.string.permission_storage_noti_message);
        answerRequest(true, STORAGE);
        choose(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // Request code 8 marks the camera result.
        assertEquals(8, camera.requestCode);
        // The camera app's share of the work: the shot is written where the uploader asked for it,
        // with a 90 degree EXIF turn.
        File shot = picture(FileUploader.instance.cameraPhotoPath, ExifInterface.ORIENTATION_ROTATE_90);
        // The camera returns no data, so the uploader reads the file from its own recorded path.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        String answer = answer();
        assertEquals("javascript:window.App.setPhotoFile('" + lastUpload().getPath() + "')", answer);
        // Turned upright, the 40x20 shot goes up as 20x40.
        assertEquals("20x40", shape(lastUpload()));
        // The upright copy came through Store.insert and is the only row, so its path is the first
        // value.
        File copy = new File(Store.rows.values().iterator().next()[0]);
        // The uploaded name ends with the copy's file name after a dash.
        assertTrue(lastUpload().getName().endsWith("-" + copy.getName()));
        // The copy is deleted after the upload, while the original shot stays.
        assertFalse(copy.exists());
        assertTrue(shot.exists());
    }

    @Test
    public void photoRefusedNoneOrRefusedUploadAnswersEmptyAndAGalleryPictureGoesUp() throws Exception {
        page().getPhotoFile();
        confirmNotice(R.string.permission_storage_noti_title, R.string.permission_storage_noti_message);
        // A refusal answers an empty path at once, then offers the settings.
        answerRequest(false, STORAGE);
        assertEquals("javascript:window.App.setPhotoFile('')", answer());
        openSettingsFromDialog(R.string.permission_storage_set_message);

        // granted later in the settings: straight to the choice
        shadowOf(app).grantPermissions(STORAGE);
        // A gallery app is installed for the get-content intent, with the image type and openable
        // category the job uses.
        install(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"));
        // An upright picture with no orientation tag, in the files folder and registered in the
        // gallery.
        Uri picture = inGallery(picture(app.getFilesDir() + "/photo.jpg", 0));
        page().getPhotoFile();
        choose(1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // Request code 9 marks the gallery result.
        assertEquals(9, gallery.requestCode);
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        String answer = answer();
        assertEquals("javascript:window.App.setPhotoFile('" + lastUpload().getPath() + "')", answer);
        // Without a turn the file itself goes up, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "photo.jpg").toPath()), Files.readAllBytes(lastUpload().toPath()));

        page().getPhotoFile();
        choose(2);
        assertEquals("javascript:window.App.setPhotoFile('')", answer());

        // The shop server now refuses uploads; tearDown turns that off again.
        Host.shop.refuseUploads(true);
        page().getPhotoFile();
        choose(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals("javascript:window.App.setPhotoFile('')", answer());
        // A refused upload leaves the picked file in place.
        assertTrue(new File(app.getFilesDir(), "photo.jpg").exists());
    }

    @Test
    public void rulesTheJobsRestOn() throws Exception {
        // a picked number: +82 made domestic, dashes and spaces dropped, cut after three digits
        String[][] numbers = {{"+82 10-1234-5678", "010", "12345678"}, {"010 2345 6789", "010", "23456789"},
                {"02-345-6789", "023", "456789"}, {"15", "15", ""}};
        // Each case gives the picked number, the expected first part and the rest; 02-345-6789
        // gives 023 and 456789 because the cut falls after three digits, not at the area code, and
        // 15 has only two, so the rest is empty.
        for (String[] number : numbers) {
            // The same contact URI is overwritten each round, so each read sees only this case's
            // number.
            Uri contact = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 1);
            Store.rows.put(contact, new String[]{"이름", number[0]});
            String[] got = new String[3];
            // The assertion right after needs the callback to have run by the time readContact
            // returns.
            new ContactPicker().readContact(main, new Intent().setData(contact), (name, first, rest) -> {
                got[0] = name;
                got[1] = first;
                got[2] = rest;
            });
            assertArrayEquals(new String[]{"이름", number[1], number[2]}, got);
        }

        // a picture is turned upright by its EXIF orientation (90, 180, 270 degrees clockwise) and its
        // copy goes up; without one, or upright, the file itself goes up, a name with Hangul in it
        // replaced by digits
        FileUploader uploader = new FileUploader();
        // The uploader gets the activity directly instead of going through the bridge.
        uploader.activity = main;
        // Each case gives the file name, the EXIF orientation, the expected uploaded size, and the
        // pattern for the name after the leading digits and dash: turned pictures go up as Title,
        // upright ones keep their name, and a Hangul name becomes a number that may be negative.
        Object[][] pictures = {{"a.jpg", ExifInterface.ORIENTATION_ROTATE_90, "20x40", "Title"},
                {"b.jpg", ExifInterface.ORIENTATION_ROTATE_180, "40x20", "Title"},
                {"c.jpg", ExifInterface.ORIENTATION_ROTATE_270, "20x40", "Title"},
                {"d.jpg", ExifInterface.ORIENTATION_NORMAL, "40x20", "d.jpg"},
                {"IMG_사진.jpg", 0, "40x20", "-?\\d+.jpg"}};
        for (Object[] picture : pictures) {
            Uri item = inGallery(picture(app.getFilesDir() + "/" + picture[0], (int) picture[1]));
            // Request code 9 takes the gallery path, with the picked URI as the data.
            uploader.handleActivityResult(9, new Intent().setData(item));
            // The answer is read only to reset the view; the checks look at the upload itself.
            answer();
            // The file name serves as the failure message, naming the case that broke.
            assertEquals((String) picture[0], picture[2], shape(lastUpload()));
            assertTrue(lastUpload().getName(), lastUpload().getName().matches("\\d+-" + picture[3] + ".*"));
        }

        // no picture (the camera gave none, no file was made for it), or a picture whose file is
        // gone: the page hears an empty result
        uploader.handleActivityResult(8, null);
        assertEquals("javascript:window.App.setPhotoFile('')", answer());
        // The gallery row points to a file that was never written.
        uploader.handleActivityResult(9, new Intent().setData(inGallery(new File(app.getFilesDir(), "gone.jpg"))));
        assertEquals("javascript:window.App.setPhotoFile('')", answer());
    }
}
