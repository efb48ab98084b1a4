/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap (not served here):
 * keeps what the app adds (markers, polylines, circles), the camera and padding, and calls the
 * listeners the app sets; its MapView draws that content and passes taps on.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Overlays;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private final Overlays overlays;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(View view) {
        this.view = view;
        overlays = new Overlays(view);
    }

    public Marker addMarker(MarkerOptions options) {
        return overlays.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return overlays.addPolyline(options);
    }

    public Circle addCircle(CircleOptions options) {
        return overlays.addCircle(options);
    }

    public void clear() {
        overlays.clear();
    }

    /** Read-back of what the map holds (the real map has no such calls). */
    public List<Marker> getMarkers() {
        return overlays.getMarkers();
    }

    public List<Polyline> getPolylines() {
        return overlays.getPolylines();
    }

    public List<Circle> getCircles() {
        return overlays.getCircles();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getResources().getDisplayMetrics().density);
        view.invalidate();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    /** Moves at once: there is no animation here. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private void project() {
        // the camera's target is the centre of the map less its padding
        overlays.setCamera(camera, paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f,
                paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f,
                view.getResources().getDisplayMetrics().density);
    }

    void draw(Canvas canvas) {
        project();
        overlays.draw(canvas);
    }

    /**
     * A tap on the map view: an open info window, else a marker (whose click listener may take it;
     * if not, its info window opens and the camera centres on it), else the map.
     */
    void tap(float x, float y) {
        project();
        Marker marker = overlays.infoWindowAt(x, y);
        if (marker != null) {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        } else if ((marker = overlays.markerAt(x, y)) != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(overlays.fromScreen(x, y));
        }
    }
}
