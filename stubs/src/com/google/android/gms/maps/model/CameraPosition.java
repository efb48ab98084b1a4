/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.CameraPosition (not served here):
 * where the map stand-in's camera looks and at which zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * No tilt or bearing here, unlike Play Services' constructor.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
