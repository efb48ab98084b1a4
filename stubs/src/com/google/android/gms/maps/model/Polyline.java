/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.Polyline (not served here):
 * a line kept by the map stand-in.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    final List<LatLng> points;
    final float width;
    final int color;
    private final Overlays overlays;

    Polyline(PolylineOptions options, Overlays overlays) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        this.overlays = overlays;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        overlays.remove(this);
    }
}
