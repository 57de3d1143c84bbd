/*
 * Obtains one device location through a permission check, a fused-provider request and a
 * network-provider fallback. checkAndStart leads to a LocationRequester, whose start sets waiting
 * and subscribes locationCallback to the fused client. A null fused result switches to network
 * updates through locationListener and schedules timeoutTask one second later, which answers from
 * the last known location if waiting is still set. The anonymous listeners share provider,
 * handler, locationManager and waiting. isLocationEnabled must run before the fallback, since it
 * is the only place locationManager is assigned.
 */
package location;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.common.Logger;
import app.permission.PermissionType;
import app.storage.PrefStore;
import c.c.a.a.d.l.r;
import callback.LocationCallback;
import permissions.LocationPermissions;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper {
  /**
   * Set true by LocationRequester.start and cleared only by locationListener, so once a network
   * fix has arrived a late timeoutTask reports nothing.
   */
  public boolean waiting = false;
  public Context context;
  public LocationCallback callback;
  /**
   * Fallback answer one second after the network request: the cached network location, or no
   * location if there is none or provider was never set.
   */
  public Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      if (waiting) {
        Location location = getLastKnownLocation();
        if (location != null) {
          callback.onLocation(location);
        } else {
          callback.onNoLocation();
        }
      }
    }
  };
  /**
   * Fused-provider callback, distinct from the app's LocationCallback held in callback; every
   * non-null location in a batch is reported, so a batch of three calls onLocation three times.
   */
  public com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {
    @Override
    public void onLocationResult(final LocationResult locationResult) {
      try {
        if (locationResult != null) {
          for (Location location : locationResult.getLocations()) {
            Logger.logMessage("LocationCallback : " + location);
            if (location != null) {
              callback.onLocation(location);
            } else {
              callback.onNoLocation();
            }
          }
        } else {
          // A null result switches to the network provider with updates at most every 1000 ms or 1
          // m of movement; locationManager must already be set by isLocationEnabled.
          provider = LocationManager.NETWORK_PROVIDER;
          locationManager.requestLocationUpdates(provider, 1000, 1, locationListener);
          // Bound to the main looper so timeoutTask runs on the UI thread; locationListener
          // cancels it through this same field.
          handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(timeoutTask, 1000l);
        }
      } catch (SecurityException se) {
        se.printStackTrace();
      }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
      super.onLocationAvailability(locationAvailability);
    }
  };
  public LocationManager locationManager;
  public LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(final Location location) {
      if (waiting) {
        waiting = false;
      }

      // Cancels the pending timeout so one request is not answered twice.
      handler.removeCallbacks(timeoutTask);
      if (location != null) {
        callback.onLocation(location);
      } else {
        final Location last = getLastKnownLocation();
        if (last != null) {
          callback.onLocation(last);
        } else {
          callback.onNoLocation();
        }
      }
      Logger.logMessage("onLocationChanged : " + location);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
      Logger.logMessage("onStatusChanged : " + provider);
    }

    @Override
    public void onProviderEnabled(final String provider) {
      Logger.logMessage("onProviderEnabled : " + provider);
    }

    @Override
    public void onProviderDisabled(final String provider) {
      Logger.logMessage("onProviderDisabled : " + provider);
    }
  };
  public String provider;
  public FusedLocationProviderClient fusedClient;
  public Handler handler;

  /**
   * LocationHelper 생성자
   *
   * @param context  - Context
   * @param callback - LocationCallback
   */
  public LocationHelper(Context context, LocationCallback callback) {
    this.context = context;
    this.callback = callback;
    fusedClient = LocationServices.getFusedLocationProviderClient(this.context);
  }

  /**
   * checkAndStart :
   * 사용자에게 위치 정보에 대한 폰의 권한 부여를 위해 작업을 수행한다.
   */
  public void checkAndStart() {
    PrefStore p = PrefStore.getInstance();
    boolean hasPermission = r.hasPermissions(context, LocationPermissions.PERMISSIONS);
    boolean alreadyAsked = p.getBoolean(PermissionType.LOCATION.permission, false);
    // The notice is skipped when permission is already held or the notice was shown before, as
    // recorded under the location permission key.
    if (hasPermission || alreadyAsked) {
      r.requestPermissions(context, LocationPermissions.PERMISSIONS, new LocationRequester(this), PermissionType.LOCATION);
    } else {
      // Otherwise the request is deferred to this click listener, so it only runs once the user
      // clicks.
      r.showPermissionNotice(context, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          r.requestPermissions(context, LocationPermissions.PERMISSIONS, new LocationRequester(LocationHelper.this), PermissionType.LOCATION);
        }
      }, PermissionType.LOCATION);
      p.putBoolean(PermissionType.LOCATION.permission, true);
    }
  }

  /**
   * @return 위치 정보가 가능한지 여부
   */
  public boolean isLocationEnabled() {
    // Assigns locationManager as a side effect that the fallback path and stop rely on; true when
    // either the GPS or the network provider is enabled.
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * LocationHelper store 위치 정보를 얻어오기 위한 함수.
   * 특정 시점으로 판단한 마지막 위치 정보를 얻어온다.
   *
   * @return Location
   */
  public Location getLastKnownLocation() {
    try {
      // provider is set only by the fallback path, so before a null fused result this returns
      // null.
      if (provider == null) {
        return null;
      } else {
        return locationManager.getLastKnownLocation(provider);
      }
    } catch (SecurityException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 위치 정보를 얻어오는 작업을 중지하도록 위치 정보를 얻어오는 Manager 에게 이를 알리고,
   * 위치 정보 콜백을 중지 한다.
   */
  public void stop() {
    // locationManager stays null unless isLocationEnabled ran, hence the guard; both the network
    // listener and the fused callback are unregistered.
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }

    if (fusedClient != null) {
      fusedClient.removeLocationUpdates(locationCallback);
    }
  }

}
