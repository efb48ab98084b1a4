/*
 * An immutable value pairing a map position with its distance from the start and the time it is
 * reached; the distance may be null.
 */
package nl.jalnedex.core.gis;

import com.google.android.gms.maps.model.LatLng;

/**
 * A route point with the distance from the start (m) and the time (s) at which it is reached.
 */
public class LatLngWithTimeAndDistance {
    private final LatLng latLng;
    private final Integer distance;
    /**
     * Seconds as a float, so fractions of a second are kept.
     */
    private final float time;

    public LatLngWithTimeAndDistance(LatLng latLng, Integer distance, float time) {
        this.latLng = latLng;
        this.distance = distance;
        this.time = time;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getTime() {
        return time;
    }
}
