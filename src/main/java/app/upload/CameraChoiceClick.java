/*
 * Handles the choice made in the attach dialog. Item 0 starts the camera writing to a new image
 * file, item 1 opens a picker for any image, and item 2 sends an empty upload result to the page.
 * The intent is started under RequestCodeTakePhoto or RequestCodeImagePick, the codes
 * FileUploader.handleActivityResult switches on, and the dialog is dismissed whichever item is
 * chosen. The camera branch stores the file's path in the uploader's cameraPhotoPath, which
 * handleActivityResult falls back to when the camera returns no data.
 */
package app.upload;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.update.BaseWebActivity;
import c.c.a.a.d.l.r;

import java.io.File;
import java.io.IOException;

public class CameraChoiceClick implements DialogInterface.OnClickListener {

    public final FileUploader uploader;

    /**
     * handleActivityResult uses these constants as its case labels, so a result comes back to the
     * matching branch there.
     */
    final static int RequestCodeTakePhoto = 0x00000008;
    final static int RequestCodeImagePick = 0x00000009;

    public CameraChoiceClick(FileUploader fileUploader) {
        this.uploader = fileUploader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int requestCode = 0;
        Intent intent = null;
        switch (which) {
            case 0:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                requestCode = RequestCodeTakePhoto;
                File file = null; // 파일 객체 생성

                // With no camera app, no file is made and the check at the end does not start the
                // intent.
                if (intent.resolveActivity(uploader.activity.getPackageManager()) != null) {
                    try {
                        file = r.createImageFile();
                        intent.putExtra("PhotoPath", uploader.cameraPhotoPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // no file for the photo: the camera is not started
                        intent = null;
                    }

                    if (file != null) {
                        // On API 24 and later the file is shared as a FileProvider content URI and
                        // cameraPhotoPath keeps the plain absolute path. Older versions get a file
                        // URI, and the path is stored with a "file:" prefix; handleActivityResult
                        // parses both forms to the same path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri photoURI = FileProvider.getUriForFile(uploader.activity, "com.dorvanor.happyorder.fileprovider", file);
                            uploader.cameraPhotoPath = file.getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        } else {
                            uploader.cameraPhotoPath = "file:" + file.getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        }
                    }
                }
                break;

            case 1:
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                requestCode = RequestCodeImagePick;
                break;

            // Nothing is started here, because the intent stays null. The uploader's activity has
            // to be a BaseWebActivity for this cast.
            case 2 :
                ((BaseWebActivity) uploader.activity).getWebView().getJsManager().sendUploadResult("", null);
                break;
        }

        // This check also covers the picker intent of item 1, which is started only when some app
        // can handle it.
        if (intent != null && intent.resolveActivity(uploader.activity.getPackageManager()) != null) {
            uploader.activity.startActivityForResult(intent, requestCode);

        }
        dialog.dismiss();
    }
}
