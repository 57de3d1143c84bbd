// Stand-in for Play services' location entry point (com.google.android.gms.location): Play services
// can't run here; the client it hands out does the work with Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
