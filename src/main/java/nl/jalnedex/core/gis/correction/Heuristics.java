/*
 * Filters a track in one pass and compares each point only with the last point kept. After a
 * dropped jump, the next point is therefore still measured against the point before the jump, not
 * against the jump itself.
 */
package nl.jalnedex.core.gis.correction;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.PolylineUtil;

/**
 * Drops outliers from a track: a point that could only be reached from the previous kept point
 * faster than MAX_SPEED_IN_MPS, after taking off both points' accuracy from the distance between
 * them, is a GPS jump and is left out. The first point is always kept.
 */
public class Heuristics {
    /**
     * 40 km/h, the highest maximum acceptable speed of any activity (BaseApplication).
     */
    private static final float MAX_SPEED_IN_MPS = 40f / 3.6f;

    public static List<DataPoint> applyHeuristics(List<DataPoint> points) {
        List<DataPoint> result = new ArrayList<DataPoint>();
        DataPoint previous = null;
        for (DataPoint point : points) {
            if (previous != null) {
                // Both accuracies are taken off, so two fixes whose uncertainty circles overlap
                // give zero or less and are kept whatever the time gap.
                float distance = PolylineUtil.distance(previous.latitude, previous.longitude, point.latitude, point.longitude)
                        - previous.accuracy - point.accuracy;
                float time = point.tijdInSecondes - previous.tijdInSecondes;
                // Also drops a point that moved while no time passed.
                if (distance > 0 && distance > MAX_SPEED_IN_MPS * time) {
                    // Example: 50 m apart with accuracies of 10 m each leaves 30 m; in 2 s the
                    // limit is 11.1 m/s × 2 = 22.2 m, so this point is skipped and previous stays
                    // put.
                    continue;
                }
            }
            result.add(point);
            previous = point;
        }
        return result;
    }
}
