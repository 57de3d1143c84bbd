/*
 * Enum of the three permissions the app requests. Each pairs a manifest permission string with
 * four string resource ids: a title and message for a notice, and a title and message for the
 * settings prompt. RationaleHandler reads only the settings pair.
 */
package app.permission;

import android.Manifest;

import com.dorvanor.happyorder.R;

public enum PermissionType {
    //Permission name, noti title,noti message, set title, set message
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location_noti_title, R.string.permission_location_noti_message, R.string.permission_location_set_title, R.string.permission_location_set_message),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_noti_title, R.string.permission_storage_noti_message, R.string.permission_storage_set_title, R.string.permission_storage_set_message),
    CONTACTS(Manifest.permission.READ_CONTACTS, R.string.permission_contact_noti_title, R.string.permission_contact_noti_message, R.string.permission_contact_set_title, R.string.permission_contact_set_message);

    /**
     * The manifest string, such as android.permission.ACCESS_FINE_LOCATION for LOCATION.
     */
    public String permission;
    public int notiTitleRes;
    public int notiMessageRes;
    /**
     * settingTitleRes and settingMessageRes become the title and message of RationaleHandler's
     * dialog.
     */
    public int settingTitleRes;
    public int settingMessageRes;

    /**
     * The argument order must match the five-value order in the comment above the constants, or
     * titles and messages swap silently, since all four are ints.
     */
    PermissionType(String permission, int notiTitleRes, int notiMessageRes, int settingTitleRes, int settingMessageRes) {
        this.permission = permission;
        this.notiTitleRes = notiTitleRes;
        this.notiMessageRes = notiMessageRes;
        this.settingTitleRes = settingTitleRes;
        this.settingMessageRes = settingMessageRes;
    }
}
