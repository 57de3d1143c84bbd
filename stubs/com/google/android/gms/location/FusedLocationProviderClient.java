// Stand-in for Play services' fused location client (com.google.android.gms.location): Play services
// can't run here, so it listens to Android's LocationManager (GPS and network providers) instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens to the GPS and network providers that are on (whatever the priority) and gives each
     * location to callback on looper (the main one when null), no closer together than the request's
     * fastest interval. If neither provider is on, callback hears that location is unavailable.
     * Requesting again for the same callback replaces the earlier request.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // Returns nothing here, while Play services' requestLocationUpdates and
        // removeLocationUpdates return a Task.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        Forwarder forwarder = new Forwarder(callback);
        synchronized (this) {
            removeLocationUpdates(callback);
            forwarders.put(callback, forwarder);
        }
        boolean listening = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Play services uses the request's priority and interval to pick its sources; here
                // both are ignored, and only fastestInterval becomes LocationManager's minimum
                // time.
                locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, forwarder, target);
                listening = true;
            }
        }
        if (!listening) {
            new Handler(target).post(forwarder.availabilityReport(false));
        }
    }

    /** Stops the updates to callback; nothing more reaches it. */
    public void removeLocationUpdates(LocationCallback callback) {
        Forwarder forwarder;
        synchronized (this) {
            forwarder = forwarders.remove(callback);
        }
        if (forwarder != null) {
            forwarder.stopped = true;
            locationManager.removeUpdates(forwarder);
        }
    }

    private boolean anyProviderEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private final class Forwarder implements LocationListener {
        private final LocationCallback callback;
        volatile boolean stopped;

        Forwarder(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!stopped) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            availabilityReport(true).run();
        }

        @Override
        public void onProviderDisabled(String provider) {
            availabilityReport(anyProviderEnabled()).run();
        }

        Runnable availabilityReport(final boolean available) {
            return new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        callback.onLocationAvailability(new LocationAvailability(available));
                    }
                }
            };
        }
    }
}
