/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker (not served here):
 * a marker kept by the map stand-in. Plain fields only (models that hold one are read by Gson);
 * the link to the map is transient.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    final String id;
    String title;
    LatLng position;
    float anchorU, anchorV;
    transient BitmapDescriptor icon;
    private transient Overlays overlays;

    Marker(String id, MarkerOptions options, Overlays overlays) {
        this.id = id;
        title = options.title;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        this.overlays = overlays;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        overlays.changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        overlays.changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        overlays.changed();
    }

    /** The map shows one info window at a time: the marker's title above it. */
    public void showInfoWindow() {
        overlays.infoWindow = this;
        overlays.changed();
    }

    public void remove() {
        overlays.remove(this);
    }
}
