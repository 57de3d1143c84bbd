// Stand-in for Play services' LocationAvailability (com.google.android.gms.location): Play services
// can't run here; it says whether Android's GPS or network provider is on.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
