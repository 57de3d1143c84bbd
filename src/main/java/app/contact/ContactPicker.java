/*
 * Starts a contact pick and turns the picked row into a name and a phone number split in two
 * parts. requestContacts checks the permission state and a flag kept in PrefStore. On the first
 * call without the permission it shows a notice, whose button leads to retryContactPermission.
 * Otherwise it asks for the permission with a PickerPermissionListener, which opens the picker
 * when the permission is granted. readContact takes the picker's result intent and hands the
 * cleaned number to a ContactPickResult.
 */
package app.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import callback.ContactCallback;
import callback.ContactPickResult;
import app.permission.PermissionType;
import app.storage.PrefStore;
import c.c.a.a.d.l.r;
import permissions.ContactPermissions;

public class ContactPicker {
    public static ContactPicker instance;

    public ContactPicker(){ }

    public void requestContacts(final Context context, final ContactCallback callback) {
        boolean bPermission = r.hasPermissions(context, ContactPermissions.PERMISSIONS);
        PrefStore pref = PrefStore.getInstance();
        // The flag is keyed by the CONTACTS permission string and defaults to false, so the notice
        // branch runs only until the flag is first set.
        boolean bRequested = pref.getBoolean(PermissionType.CONTACTS.permission, false);

        if (!bPermission && !bRequested) {
            r.showPermissionNotice(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retryContactPermission(context, callback);
                }
            }, PermissionType.CONTACTS);

            // The flag is set right after the notice is shown, so later calls skip the notice and
            // go straight to the permission request, even if the notice's button was never
            // pressed.
            pref.putBoolean(PermissionType.CONTACTS.permission, true);
        } else {
            r.requestPermissions(context, ContactPermissions.PERMISSIONS,
                    new PickerPermissionListener(this, callback), PermissionType.CONTACTS
            );
        }
    }

    public final void retryContactPermission(Context context, ContactCallback callback) {
        r.requestPermissions(context, ContactPermissions.PERMISSIONS, new PickerPermissionListener(this, callback), PermissionType.CONTACTS);
    }

    public void readContact(Context context, Intent intent, final ContactPickResult callback) {
        String name = "";
        String num = "";

        Uri contactData = intent.getData();
        String[] contact = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        // The projection puts the name in column 0 and the number in column 1, which the getString
        // calls below rely on; only the first row is read.
        Cursor cursor = context.getContentResolver().query(contactData, contact, null, null, null);
        cursor.moveToFirst();

        name = cursor.getString(0);
        num = cursor.getString(1);
        cursor.close();

        // Example: "+82 10-1234-5678" becomes "0 10-1234-5678" here, "0 1012345678" once the
        // dashes go, and "01012345678" once the spaces go.
        if (num.contains("+82")) {
            num = num.replace("+82", "0");
        }

        if (num.contains("-")) num = num.replace("-", "");
        num = num.trim().replace(" ", "");

        // Splits after the third character: "01012345678" gives "010" and "12345678"; a shorter
        // number goes whole into the first part.
        final String firstDigits = num.substring(0, Math.min(3, num.length()));
        final String restDigits = num.substring(Math.min(3, num.length()), num.length());

        callback.onContactPicked(name, firstDigits, restDigits);
    }

}
