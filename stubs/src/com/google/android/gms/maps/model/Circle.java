/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.Circle (not served here):
 * a circle kept by the map stand-in.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    LatLng center;
    double radius;
    final int strokeColor, fillColor;
    final float strokeWidth;
    private final Overlays overlays;

    Circle(CircleOptions options, Overlays overlays) {
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
        this.overlays = overlays;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        overlays.changed();
    }

    public void setRadius(double radius) {
        this.radius = radius;
        overlays.changed();
    }

    public void remove() {
        overlays.remove(this);
    }
}
