// Stand-in for Play services' LocationResult (com.google.android.gms.location): Play services can't
// run here; it carries the locations Android's LocationManager delivered.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    /** The locations, oldest first. */
    public List<Location> getLocations() {
        return locations;
    }
}
