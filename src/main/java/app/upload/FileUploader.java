/*
 * Takes the picture from the camera or picker result, turns it upright from its EXIF orientation,
 * and uploads it as a multipart part named "file". The activity field must be set, and must be a
 * BaseWebActivity, before use, since results go back through its web view.
 * requestStoragePermission starts the flow that runs through UploadPermissionCallback and
 * CameraChoiceClick; handleActivityResult ends it and hands the server's reply to
 * UploadResponseHandler. These classes share cameraPhotoPath and rotated: the camera click writes
 * the path, and the response handler reads rotated and clears it after deleting the rotated copy.
 */
package app.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.api.ApiBase;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.api.UploadImageCallback;
import app.common.Logger;
import app.permission.PermissionType;
import app.update.BaseWebActivity;
import c.c.a.a.d.l.r;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.regex.PatternSyntaxException;

public class FileUploader {

    public static FileUploader instance;
    public String cameraPhotoPath;
    public Activity activity;
    public boolean rotated = false;

    public FileUploader() { }

    public final void requestStoragePermission(String[] permissions) {
        r.requestPermissions(activity, permissions, new UploadPermissionCallback(this), PermissionType.STORAGE);
    }

    /**
     * Takes the request code and the result intent; any other request code leaves path null and so
     * reports an empty result.
     */
    public void handleActivityResult(int requestCode, Intent data) {

        Logger.logMessage ("FileUpLoadManager onActivityResult :" + requestCode) ;
        String path = null;
        Uri result = null;
        int angle = 0;
        switch (requestCode) {

            // Falls back to cameraPhotoPath when the camera returns no data. Both of its stored
            // forms give the same path, e.g. "file:/a/b.jpg" and "/a/b.jpg" both give "/a/b.jpg".
            // With neither there is no path.
            case CameraChoiceClick.RequestCodeTakePhoto :
                if(data != null && !TextUtils.isEmpty(data.getDataString())) {
                    result = Uri.parse(data.getDataString());
                } else if(cameraPhotoPath != null) {
                    result = Uri.parse(cameraPhotoPath);
                }
                path = result != null ? result.getPath() : null;
                break;

            case CameraChoiceClick.RequestCodeImagePick :
                path = r.getImagePath(activity, Uri.parse(data.getDataString()));
                break;
        }

        // No picture to upload: the page gets an empty result.
        if (path == null) {
            ((BaseWebActivity) activity).getWebView().getJsManager().sendUploadResult("", null);
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Example: ORIENTATION_ROTATE_90 gives an angle of 90 and the picture is turned 90
            // degrees about its centre; mirrored and unknown orientations fall to the default and
            // leave the angle at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    angle = 0;
                    break;

            }
        } catch (IOException e) {
            // When the EXIF data cannot be read, angle stays 0 and the original file is uploaded
            // as it is.
            e.printStackTrace();
        }

        // A picture that does not decode goes up unchanged.
        if (angle != 0 && bitmap != null) {

            if (angle != 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                try {
                    // For 90 and 270 degrees the new bitmap has width and height swapped. The
                    // source is recycled only when a different object came back, since
                    // createBitmap can return the same one. On OutOfMemoryError the unrotated
                    // bitmap is kept and still saved below.
                    Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    if (bitmap != resultBitmap) {
                        bitmap.recycle();
                        bitmap = resultBitmap;
                    }
                } catch (OutOfMemoryError ex) {
                    Logger.logThrowable(ex);
                }
            }

            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            // The bitmap goes into the media store as a new image and that image's path replaces
            // the original's, so the upload sends the copy and the original file is left
            // untouched.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Title", null));
            path = r.getImagePath(this.activity, uri);
        }

        // True just when a copy was saved to the media store above, which tells
        // UploadResponseHandler to delete that copy once the page has the result.
        rotated = angle != 0 && bitmap != null;

        File file = new File(path);

        ApiBase base = new ApiBase();

        UploadResponseHandler callback = new UploadResponseHandler(this, file);
        ApiService api = RetrofitClient.createService(ApiService.class);

        String fileName = file.getName();
        boolean isKor = false;
        try {
            // matches needs the whole name to fit, hence the leading and trailing ".*"; a name
            // with at least one Hangul letter, such as "사진.jpg", matches.
            isKor = file.getName().matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*");

        }catch(PatternSyntaxException e) {
            e.printStackTrace();
        }

        // 한글 파일명은 임의의 이름으로 바꾼다
        if(isKor) {
            Random random = new Random();
            // Example: nextInt can be negative, so a name may look like "-12345" followed by the
            // current milliseconds and ".jpg".
            fileName = String.valueOf(random.nextInt())+String.valueOf(System.currentTimeMillis())+".jpg";
        }

        MediaType mediaType = MediaType.parse(fileName);

        RequestBody requestFile = RequestBody.create(mediaType,file);

        MultipartBody.Part multipart = MultipartBody.Part.createFormData("file", fileName, requestFile);

        // The request is enqueued, so this method returns before the upload ends, and the reply
        // reaches the handler through UploadImageCallback.
        api.putUploadImage(multipart).enqueue(new UploadImageCallback(base, callback));
    }

}
