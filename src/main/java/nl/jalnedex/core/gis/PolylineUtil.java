/*
 * Geometry helpers for routes: decoding a polyline string to LatLng points, summing track length,
 * sorting DataPoints and interpolating between two positions. All distances go through
 * Location.distanceBetween.
 */
package nl.jalnedex.core.gis;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;

/**
 * Distances are measured as android.location.Location measures them, so they match the distances
 * that LocationManagerWrapper adds up during an activity.
 */
public class PolylineUtil {

    /**
     * Decodes Google's encoded polyline format: per point the latitude and longitude difference to
     * the previous point in 1e-5 degrees, zigzag encoded, in 5-bit chunks offset by 63.
     * e.g. "_p~iF~ps|U_ulLnnqC" gives (38.5, -120.2), (40.7, -120.95).
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        // Running totals of the differences, in units of 1e-5 degrees, across all points so far.
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 is a 5-bit chunk plus a continuation bit 0x20, added
                // least significant first. The string must be complete, since charAt is called
                // until a chunk without that bit arrives.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding takes the low bit as the sign; for example, 3 becomes -2 and 4
            // becomes 2.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Dividing by 1E5 as a double turns the integer back into degrees; for example,
            // 3850000 gives 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    /**
     * Length in metres of the track through the points in list order.
     */
    public static float distance(List<DataPoint> points) {
        float distance = 0;
        // Zero or one point gives 0. Each consecutive pair adds its distance, so the list order
        // matters.
        DataPoint previous = null;
        for (DataPoint point : points) {
            if (previous != null) {
                distance += distance(previous.latitude, previous.longitude, point.latitude, point.longitude);
            }
            previous = point;
        }
        return distance;
    }

    /**
     * Distance in metres.
     */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Only the first element is read; distanceBetween also fills bearings when the array is
        // longer.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    public static float distance(LatLng point1, LatLng point2) {
        return distance(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
    }

    /**
     * A sorted copy, in the order of DataPoint.compareTo (by distance).
     */
    public static List<DataPoint> sort(List<DataPoint> points) {
        List<DataPoint> sorted = new ArrayList<DataPoint>(points);
        // Collections.sort is stable, so points that compare equal keep their input order, and the
        // input list is not changed.
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Linear in degrees: ratio 0 gives point1, 1 gives point2.
     */
    public static LatLng interpolate(LatLng point1, LatLng point2, float ratio) {
        // Ratios outside 0–1 extrapolate along the same line; for example, 0.5 gives the midpoint
        // of the degree values.
        return new LatLng(point1.latitude + (point2.latitude - point1.latitude) * ratio,
                point1.longitude + (point2.longitude - point1.longitude) * ratio);
    }
}
