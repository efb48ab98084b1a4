/*
 * Picks a location the device already knows, without requesting a new fix. It asks every enabled
 * provider for its last known location and keeps the one with the latest timestamp.
 */
package nl.jalnedex.core.gis;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Guesses where the user is without waiting for a fix: the newest last known location of any
 * enabled provider.
 */
public class CoarseLocationGuesser {

    /**
     * Null when no provider knows a location (or location access is not allowed).
     */
    public Location getCoarseLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. Without permission
            // getLastKnownLocation throws SecurityException, and the best location found before
            // that is returned.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newer fix wins whatever its accuracy; for example, a network fix from a
                // minute ago beats a GPS fix from an hour ago.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w("CoarseLocationGuesser", "No location permission", e);
        }
        return best;
    }
}
