/*
 * Part of the Google Play Services maps stand-in (no class of the real library): what one map holds
 * (markers, polylines, circles, the open info window) and its drawing on the map's view in Web
 * Mercator for a camera. There are no map tiles: only what the app adds is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Overlays {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    Marker infoWindow;
    private final RectF infoWindowRect = new RectF();
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nextId;
    private double centerX, centerY, worldSize;
    private float screenX, screenY;

    public Overlays(View view) {
        this.view = view;
    }

    /** Fraction of the world's width east of longitude -180. */
    public static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Fraction of the world's height south of the top edge of the Mercator map. */
    public static double worldY(double latitude) {
        // Latitudes are clamped to ±85 degrees, a little short of the ±85.0511 edge of the real
        // map's Mercator world, so points between the two are drawn on the same row.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, this);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this);
        circles.add(circle);
        changed();
        return circle;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindow = null;
        changed();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    void remove(Object overlay) {
        if (overlay == infoWindow) infoWindow = null;
        markers.remove(overlay);
        polylines.remove(overlay);
        circles.remove(overlay);
        changed();
    }

    void changed() {
        view.invalidate();
    }

    /** The camera's target is drawn at (x, y); the world is 256 * 2^zoom * density pixels wide. */
    public void setCamera(CameraPosition camera, float x, float y, float density) {
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        worldSize = 256 * Math.pow(2, camera.zoom) * density;
        screenX = x;
        screenY = y;
    }

    public PointF toScreen(LatLng point) {
        // Longitudes do not wrap here: a point across the 180th meridian from the camera lands
        // nearly a world's width away, while the real map repeats the world sideways and shows it
        // near the camera.
        return new PointF((float) (screenX + (worldX(point.longitude) - centerX) * worldSize),
                (float) (screenY + (worldY(point.latitude) - centerY) * worldSize));
    }

    public LatLng fromScreen(float x, float y) {
        double wy = centerY + (y - screenY) / worldSize;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, (centerX + (x - screenX) / worldSize) * 360 - 180);
    }

    public void draw(Canvas canvas) {
        for (Circle circle : circles) {
            PointF c = toScreen(circle.center);
            // metres along a meridian: 1 degree of latitude is 111.32 km
            float r = c.y - toScreen(new LatLng(circle.center.latitude + circle.radius / 111320d, circle.center.longitude)).y;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.strokeWidth);
            paint.setColor(circle.strokeColor);
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng point : line.points) {
                PointF p = toScreen(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
            }
            paint.setStrokeWidth(line.width);
            paint.setColor(line.color);
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markers) {
            RectF r = iconRect(marker);
            if (r != null) canvas.drawBitmap(marker.icon.getBitmap(view.getResources()), null, r, null);
        }
        infoWindowRect.setEmpty();
        if (infoWindow != null && infoWindow.title != null) {
            RectF icon = iconRect(infoWindow);
            PointF p = toScreen(infoWindow.position);
            float top = icon != null ? icon.top : p.y;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(14 * view.getResources().getDisplayMetrics().density);
            float w = paint.measureText(infoWindow.title), h = paint.getTextSize();
            infoWindowRect.set(p.x - w / 2 - h / 2, top - 2 * h, p.x + w / 2 + h / 2, top);
            paint.setColor(0xffffffff);
            canvas.drawRect(infoWindowRect, paint);
            paint.setColor(0xff000000);
            canvas.drawText(infoWindow.title, p.x - w / 2, top - h * 0.7f, paint);
        }
    }

    /** Topmost marker whose image covers (x, y), or null. */
    public Marker markerAt(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            RectF r = iconRect(markers.get(i));
            if (r != null && r.contains(x, y)) return markers.get(i);
        }
        return null;
    }

    /** The marker whose info window was drawn over (x, y), or null. */
    public Marker infoWindowAt(float x, float y) {
        return infoWindowRect.contains(x, y) ? infoWindow : null;
    }

    private RectF iconRect(Marker marker) {
        // A marker with no icon is neither drawn nor found by taps, unlike the real map, which
        // shows its default marker image when no icon is set.
        Bitmap b = marker.icon == null || marker.position == null ? null : marker.icon.getBitmap(view.getResources());
        if (b == null) return null;
        PointF p = toScreen(marker.position);
        float left = p.x - marker.anchorU * b.getWidth(), top = p.y - marker.anchorV * b.getHeight();
        return new RectF(left, top, left + b.getWidth(), top + b.getHeight());
    }
}
