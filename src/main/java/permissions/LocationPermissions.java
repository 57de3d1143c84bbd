/*
 * Fine and coarse location together, so both are checked or asked for in one request.
 */
package permissions;

import android.Manifest;

/**
 * The location permission group.
 */
public class LocationPermissions {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
}
