/*
 * Smooths a stream of fixes one at a time, with all state held in the fields, so one instance
 * serves one track. The first Process call seeds the state from the fix. Every later call first
 * grows the variance by the elapsed time and then corrects the stored latitude and longitude. A
 * fix whose time is equal to or earlier than the stored time adds no variance and does not move
 * timeInMs.
 */
package nl.jalnedex.core.gis.correction;

import android.location.Location;

/**
 * A one-dimensional Kalman filter over latitude and longitude: the estimate's variance (m²) grows
 * with the time since the last fix by the square of the expected speed, and each fix pulls the
 * estimate towards itself by variance / (variance + accuracy²). So an inaccurate fix moves the
 * estimate little and a fix after a long gap moves it much.
 */
public class KalmanLatLongFilter {
    /**
     * Keeps accuracy² at least 1, so a fix reporting 0 cannot force a gain of exactly 1 or, with
     * zero variance, a 0/0 gain.
     */
    private static final float MIN_ACCURACY = 1f;

    private final float metresPerSecond;
    private long timeInMs;
    private double lat;
    private double lng;
    // Negative until the first fix sets the state.
    private double variance = -1;

    public KalmanLatLongFilter(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    /**
     * Also callable from outside to reset the filter to a known position; the accuracy squared
     * becomes the starting variance.
     */
    public void SetState(double lat, double lng, float accuracy, long timeInMs) {
        this.lat = lat;
        this.lng = lng;
        variance = accuracy * accuracy;
        this.timeInMs = timeInMs;
    }

    /**
     * Returns a copy of the fix at the filtered position; time, accuracy and the other fields are
     * those of the fix.
     */
    public Location Process(Location location) {
        float accuracy = Math.max(location.getAccuracy(), MIN_ACCURACY);
        if (variance < 0) {
            SetState(location.getLatitude(), location.getLongitude(), accuracy, location.getTime());
        } else {
            long timeInc = location.getTime() - timeInMs;
            if (timeInc > 0) {
                // Time is in ms, hence the division by 1000: 2000 ms at 3 m/s adds 2000 × 9 / 1000
                // = 18 m².
                variance += timeInc * metresPerSecond * metresPerSecond / 1000d;
                timeInMs = location.getTime();
            }
            // Example: variance 18 and accuracy 6 give k = 18 / (18 + 36) = 1/3, so the estimate
            // moves a third of the way to the fix and the variance drops to 12.
            double k = variance / (variance + accuracy * accuracy);
            lat += k * (location.getLatitude() - lat);
            lng += k * (location.getLongitude() - lng);
            variance = (1 - k) * variance;
        }

        Location result = new Location(location);
        result.setLatitude(lat);
        result.setLongitude(lng);
        return result;
    }
}
