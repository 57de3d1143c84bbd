/*
 * Receives the outcome of the contacts permission request. On grant it opens the system picker
 * over phone-number rows through the callback's activity, under request code 4; on denial it only
 * logs.
 */
package app.contact;

import android.content.Intent;
import android.provider.ContactsContract;

import callback.ContactCallback;
import callback.PermissionResultListener;
import app.common.Logger;

public class PickerPermissionListener implements PermissionResultListener {

    public final ContactCallback mContactCallback;

    public PickerPermissionListener(ContactPicker contactPicker, ContactCallback callback) {
        mContactCallback = callback;
    }

    @Override
    public void start() {
        Logger.logMessage("onPermissionGranted");
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picking from phone rows gives a URI whose row has the DISPLAY_NAME and NUMBER columns
        // that ContactPicker.readContact queries.
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        mContactCallback.activity.startActivityForResult(intent, 4);
    }

    @Override
    public void onFailure() {
        Logger.logMessage("onPermissionDenied");
    }
}
