/*
 * Entry point for hybrid track simplification that does no work of its own: its one method passes
 * the points to PolylineSimplifier.reduce with true as the second argument and returns that list
 * as is.
 */
package nl.jalnedex.core.gis.correction;

import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.PolylineSimplifier;

/**
 * Douglas-Peucker combined with each point's GPS accuracy: a point in between is kept only when it
 * lies farther off the simplified line than its own accuracy (and at least 5 m), so a fix is not
 * taken as a corner for less than its own uncertainty. First and last stay.
 */
public class DouglasPeuckerHybrid {

    public static List<DataPoint> DouglasPeuckerReduction(LinkedList<DataPoint> points) {
        return PolylineSimplifier.reduce(points, true);
    }
}
