// Stand-in for Play services' LocationRequest (com.google.android.gms.location): Play services can't
// run here; FusedLocationProviderClient reads it to drive Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000L;
    long fastestInterval = interval / 6;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Play services also accepts its low-power and no-power priorities, which this stub
        // rejects.
        if (priority != PRIORITY_HIGH_ACCURACY && priority != PRIORITY_BALANCED_POWER_ACCURACY) {
            throw new IllegalArgumentException("unknown priority " + priority);
        }
        this.priority = priority;
        return this;
    }

    /** The wanted time between updates; updates come no closer than a sixth of it. */
    public LocationRequest setInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("negative interval " + millis);
        }
        interval = millis;
        fastestInterval = millis / 6;
        return this;
    }
}
