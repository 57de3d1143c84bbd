/*
 * Dialog button listener that asks for the given storage permissions through
 * FileUploader.requestStoragePermission, whose UploadPermissionCallback handles the outcome.
 */
package app.upload;

import android.content.DialogInterface;

public class PermissionRequestClick implements DialogInterface.OnClickListener {

    public final FileUploader uploader;
    public final String[] permissions;

    public PermissionRequestClick(FileUploader fileUploader, String[] permissions) {
        this.uploader = fileUploader;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        uploader.requestStoragePermission(permissions);
    }
}
