/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdate (not served here):
 * a camera move that the map stand-in applies to its camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Overlays;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update; zoom NaN keeps the current zoom. */
    CameraPosition apply(CameraPosition current, float density) {
        if (bounds == null) {
            return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        // Largest zoom at which the bounds fit into width x height less the padding on each side
        double dx = Overlays.worldX(bounds.northeast.longitude) - Overlays.worldX(bounds.southwest.longitude);
        double dy = Overlays.worldY(bounds.southwest.latitude) - Overlays.worldY(bounds.northeast.latitude);
        if (dx < 0) dx += 1;
        double scale = Math.min((width - 2 * padding) / Math.max(dx, 1e-9), (height - 2 * padding) / Math.max(dy, 1e-9));
        float z = (float) (Math.log(scale / (256 * density)) / Math.log(2));
        // Always clamped to 2 through 21 here, while the real map's zoom limits depend on the map
        // type and place.
        return new CameraPosition(bounds.getCenter(), Math.max(2f, Math.min(21f, z)));
    }
}
