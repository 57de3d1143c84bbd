/*
 * Handles the storage permission outcome for an upload. On grant it shows the attach items, whose
 * clicks go to CameraChoiceClick. On denial it sends an empty result, so the page is not left
 * waiting. The order of the items in the array must match CameraChoiceClick's cases 0 to 2.
 */
package app.upload;

import android.app.AlertDialog;

import callback.PermissionResultListener;
import app.common.Logger;
import app.update.BaseWebActivity;
import com.dorvanor.happyorder.R;

public class UploadPermissionCallback implements PermissionResultListener {

    public final FileUploader uploader;

    public UploadPermissionCallback(FileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void start() {

        AlertDialog.Builder builder = new AlertDialog.Builder(uploader.activity);
        // The dialog cannot be cancelled, so it closes only through an item, and each item either
        // starts a pick or reports an empty result.
        builder.setCancelable(false);
        final String items[] = uploader.activity.getResources().getStringArray(R.array.attach);
        builder.setItems(items, new CameraChoiceClick(uploader));
        builder.show();

    }
    @Override
    public void onFailure() {
        ((BaseWebActivity) uploader.activity).getWebView().getJsManager().sendUploadResult("", null);
        Logger.logMessage("onPermissionDenied");
    }
}
