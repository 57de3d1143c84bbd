/*
 * A one-entry permission array for contacts, ready for hasPermissions or requestPermissions.
 */
package permissions;

import android.Manifest;

/**
 * The contacts permission group: reading contacts is all the phone-number picker needs.
 */
public class ContactPermissions {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
}
