/*
 * Simplifies a track of DataPoints. reduce copies the input, marks the two end points to keep,
 * then repeatedly splits segments at the point that exceeds its tolerance the most, using an
 * explicit stack. distanceToSegment measures each point against the straight segment between the
 * current end points on a local flat projection. The kept points come back in their original order
 * in a new list; the input is never changed.
 */
package nl.jalnedex.core.gis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;

/**
 * Douglas-Peucker: keeps the first and last point, and of the points in between only those that
 * lie farther than TOLERANCE_IN_METERS off the simplified line, so GPS jitter along a straight
 * stretch is dropped while corners stay.
 */
public class PolylineSimplifier {
    private static final double TOLERANCE_IN_METERS = 5d;
    /**
     * Metres per degree of latitude on a sphere of radius 6 371 km: about 111 195 m.
     */
    private static final double METERS_PER_DEGREE = 6371000d * Math.PI / 180d;

    public static List<DataPoint> DouglasPeuckerReduction(LinkedList<DataPoint> points) {
        return reduce(points, false);
    }

    /**
     * With toleranceFromAccuracy a point's tolerance is its own GPS accuracy when that is larger.
     */
    public static List<DataPoint> reduce(List<DataPoint> points, boolean toleranceFromAccuracy) {
        List<DataPoint> list = new ArrayList<DataPoint>(points);
        // Zero, one or two points cannot be simplified and come back as a copy.
        if (list.size() < 3) {
            return list;
        }

        boolean[] keep = new boolean[list.size()];
        keep[0] = true;
        keep[list.size() - 1] = true;

        // Segments still to check, as {first, last}; a stack instead of recursion, since a track
        // can have thousands of points.
        Deque<int[]> segments = new ArrayDeque<int[]>();
        segments.push(new int[]{0, list.size() - 1});
        while (!segments.isEmpty()) {
            int[] segment = segments.pop();
            int first = segment[0], last = segment[1];
            // The point farthest beyond its tolerance splits the segment.
            double maxExcess = 0;
            // maxExcess starts at 0, so only a point beyond its tolerance can split. In a segment
            // without one, index stays -1 and its inner points stay dropped.
            int index = -1;
            for (int i = first + 1; i < last; i++) {
                DataPoint point = list.get(i);
                // For example, a point 8 m off the line with the 5 m tolerance has excess 3. With
                // toleranceFromAccuracy and an accuracy of 10 m, its excess is -2 and it is
                // dropped.
                double excess = distanceToSegment(point, list.get(first), list.get(last))
                        - (toleranceFromAccuracy ? Math.max(TOLERANCE_IN_METERS, point.accuracy) : TOLERANCE_IN_METERS);
                if (excess > maxExcess) {
                    maxExcess = excess;
                    index = i;
                }
            }
            if (index != -1) {
                keep[index] = true;
                // Both halves share the split point; a half with no inner points pops without
                // effect, since the inner loop runs zero times.
                segments.push(new int[]{first, index});
                segments.push(new int[]{index, last});
            }
        }

        List<DataPoint> result = new ArrayList<DataPoint>();
        for (int i = 0; i < list.size(); i++) {
            if (keep[i]) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    /**
     * Metres from p to the segment a-b, on a flat projection around a (fine for track segments).
     */
    private static double distanceToSegment(DataPoint p, DataPoint a, DataPoint b) {
        // Longitude degrees shrink with the cosine of the latitude; for example, at 52° one degree
        // of longitude is about 0.616 × 111 195 ≈ 68 500 m.
        double cos = Math.cos(Math.toRadians(a.latitude));
        double bx = (b.longitude - a.longitude) * cos * METERS_PER_DEGREE;
        double by = (b.latitude - a.latitude) * METERS_PER_DEGREE;
        double px = (p.longitude - a.longitude) * cos * METERS_PER_DEGREE;
        double py = (p.latitude - a.latitude) * METERS_PER_DEGREE;
        double lengthSquared = bx * bx + by * by;
        // t is where p projects onto a-b, clamped to [0, 1] so a point past an end is measured to
        // that end; when a and b coincide, t is 0 and the distance is to a.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / lengthSquared));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
