/*
 * Location source for callers that need a position at once: the constructor seeds it from a last
 * known fix and registers for updates, which then overwrite it.
 */
package com.dalralia.attendancesystem;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Current location from LocationManager: the last known GPS fix, else the network one, kept up to
 * date while the tracker lives. Latitude and longitude are 0 and the location null without a fix.
 */
public class GPSTracker implements LocationListener {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is checked first, so its last known fix wins over the network's; both enabled
            // providers are still registered for updates.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates come at most every 1000 ms and after 1 m of movement, delivered on
                    // the calling thread's Looper, which must exist.
                    locationManager.requestLocationUpdates(provider, 1000, 1, this);
                    if (location == null)
                        location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // Without location permission the exception lands here, ending the loop early and
            // keeping whatever fix was found before it.
            Log.e("GPSTracker", "" + e.getMessage());
        }
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any provider's update replaces the fix, so a later network fix can replace a GPS one.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
