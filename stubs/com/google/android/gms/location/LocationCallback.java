// Stand-in for Play services' LocationCallback (com.google.android.gms.location): Play services can't
// run here; FusedLocationProviderClient calls it with what Android's LocationManager delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
