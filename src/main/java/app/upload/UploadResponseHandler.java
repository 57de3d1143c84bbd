/*
 * Reports the upload outcome to the page: an empty result on failure and the server's path on
 * success. After the page answers, if FileUploader made a rotated copy, the handler deletes that
 * copy from the media store, asks for a media scan of its path, and clears the rotated flag. The
 * file field is the file that was uploaded, which is the rotated copy whenever rotated is set.
 */
package app.upload;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.api.model.UploadData;
import app.common.Logger;
import app.callback.ResponseCallback;
import app.update.BaseWebActivity;
import app.webview.bridge.WebAppInterface;

import java.io.File;
import java.io.IOException;

public class UploadResponseHandler implements ResponseCallback {

    public final FileUploader uploader;
    public final File file;

    public UploadResponseHandler(FileUploader uploader, File file) {
        this.uploader = uploader;
        this.file = file;
    }

    @Override
    public void onFailure(Throwable e) {
        ((BaseWebActivity) uploader.activity).getWebView().getJsManager().sendUploadResult("", null);
    }

    @Override
    public void onResponse(Object result) {

        Logger.logMessage("putUploadFile onResponse : " + result);

        // The result is cast to UploadData without a check, so a response of any other type throws
        // here.
        final UploadData data = (UploadData) result;
        ((BaseWebActivity) uploader.activity).getWebView().getJsManager().sendUploadResult(data.path, new WebAppInterface.StringCallback() {
            @Override
            public void onResult(String result) {
                // The flag is read when the page answers, not when the upload finished.
                if (uploader.rotated) {

                    File file = UploadResponseHandler.this.file;
                    ContentResolver contentResolver = uploader.activity.getContentResolver();
                    int deletedRows;
                    if (Build.VERSION.SDK_INT >= 24) {
                        // On API 24 and later the delete goes through the file's FileProvider URI;
                        // earlier versions match the media store's _data column against the file's
                        // path.
                        deletedRows = contentResolver.delete(FileProvider.getUriForFile(uploader.activity, "com.dorvanor.happyorder.fileprovider", file), null, null);
                    } else {
                        String canonicalPath;
                        try {
                            canonicalPath = file.getCanonicalPath();
                        } catch (IOException e) {
                            // When the canonical path cannot be resolved, the absolute path is
                            // used, and the retry below is skipped because both paths are then
                            // equal.
                            canonicalPath = file.getAbsolutePath();
                        }
                        Uri contentUri = MediaStore.Files.getContentUri("external");
                        deletedRows = contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath});
                        // 정규 경로로 지워지지 않으면 절대 경로로 다시 시도
                        if (deletedRows == 0) {
                            String absolutePath = file.getAbsolutePath();
                            // Equal paths would only repeat a query that has already deleted
                            // nothing.
                            if (!absolutePath.equals(canonicalPath)) {
                                deletedRows = contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
                            }
                        }
                    }

                    // Only exactly one deleted row counts as success; zero or several rows log
                    // false and skip the scan.
                    boolean deleted = deletedRows == 1;

                    Logger.logMessage("delete result : " + deleted);

                    //필름 업데이트
                    if(deleted) {
                        // The scan is asked for the path that was just deleted, so the media
                        // scanner can see that the file is gone.
                        uploader.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(new File(file.getPath()))));
                    }

                    // The flag is cleared whether or not the delete worked, so a later upload
                    // without rotation never deletes its file.
                    uploader.rotated = false;
                }
            }
        });

    }
}
