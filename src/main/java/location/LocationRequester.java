/*
 * Permission listener handed out by LocationHelper.checkAndStart: start marks the helper as
 * waiting and subscribes its fused callback to high-accuracy updates every 5000 ms on the main
 * looper, and onFailure answers with no location.
 */
package location;

import android.os.Looper;

import callback.PermissionResultListener;

import com.google.android.gms.location.LocationRequest;

public class LocationRequester implements PermissionResultListener {

  public final LocationHelper helper;

  public LocationRequester(LocationHelper helper) {
    this.helper = helper;
  }

  @Override
  public void start() {
    helper.waiting = true;
    LocationRequest request = new LocationRequest();
    request.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
    request.setInterval(5000);
    helper.fusedClient.requestLocationUpdates(request, helper.locationCallback, Looper.getMainLooper());
  }

  @Override
  public void onFailure() {
    helper.callback.onNoLocation();
  }

}
