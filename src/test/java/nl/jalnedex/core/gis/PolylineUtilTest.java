/*
 * Exercises the GIS helpers on tracks built by hand: polyline decoding and distance markers, the
 * plain and hybrid Douglas-Peucker reductions, the order kept by the sort, the speed heuristics
 * and the Kalman filter. The point helper states each track in metres north and east of 52°N 5°E
 * and turns them into degrees with M, so every case gives its geometry and times in plain numbers.
 */
package nl.jalnedex.core.gis;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.gis.correction.DouglasPeuckerHybrid;
import nl.jalnedex.core.gis.correction.Heuristics;
import nl.jalnedex.core.gis.correction.KalmanLatLongFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolylineUtilTest {

    /** A race's PathEncoded decoded as MapCourseHelper does, then its distance markers. */
    @Test
    public void courseIsDecodedAndMarkedEveryDistance() {
        List<LatLng> points = PolylineUtil.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // The expected points are the test's own fixture; decoding must return exactly these, in
        // this order.
        assertEquals(Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453)), points);

        List<Coordinate> route = CoordinateUtil.convertLatLngToCoordinate(points);
        List<Coordinate> markers = CoordinateUtil.coordinatesWithDistanceInBetween(route, 100000);
        // One marker for each whole 100 km of route length; the int cast drops the remainder.
        assertEquals((int) (CoordinateUtil.distance(route) / 100000), markers.size());
        // The first marker lies 100 km from the start, within 500 m.
        assertEquals(100000, CoordinateUtil.distance(route.get(0), markers.get(0)), 500);
        // Distance 0 returns the route's first point.
        assertEquals(38.5, CoordinateUtil.coordinateAtDistance(route, 0).Latitude, 1e-9);
    }

    /**
     * 111195 m is one degree of arc on a sphere of radius 6371 km (6371000 × π / 180).
     */
    private static final double M = 1 / 111195d; // degrees latitude per metre

    private static DataPoint point(double north, double east, int accuracy, float time) {
        // East offsets are divided by cos 52° (about 0.616), because one degree of longitude there
        // is only about 68.5 km. Both axes are therefore in true metres. The float argument is the
        // point's time, and the other fields stay 0.
        return new DataPoint(52 + north * M, 5 + east * M / Math.cos(Math.toRadians(52)), 0, accuracy, time, 0, 0);
    }

    /** 200 m east with 1 m jitter, then 200 m north: only start, corner and end stay. */
    @Test
    public void douglasPeuckerKeepsCornersAndDropsJitter() {
        LinkedList<DataPoint> track = new LinkedList<DataPoint>();
        // The first leg runs 200 m east in 10 m steps and alternates 0 and 1 m north, which gives
        // 21 points with 1 m of jitter.
        for (int i = 0; i <= 20; i++) track.add(point(i % 2, i * 10, 3, i));
        // Starts at i = 1 so the corner at 200 m east is not added twice; times go on from 21.
        for (int i = 1; i <= 20; i++) track.add(point(i * 10, 200, 3, 20 + i));
        // Index 20 is the last point of the first leg, the corner.
        DataPoint start = track.getFirst(), corner = track.get(20), end = track.getLast();

        // Both reductions must drop every jitter point and every straight-line point.
        assertEquals(Arrays.asList(start, corner, end), PolylineSimplifier.DouglasPeuckerReduction(track));
        assertEquals(Arrays.asList(start, corner, end), DouglasPeuckerHybrid.DouglasPeuckerReduction(track));

        // 8 m off the line: a corner for the plain reduction, within its own 20 m accuracy for the hybrid one.
        LinkedList<DataPoint> bump = new LinkedList<DataPoint>(Arrays.asList(point(0, 0, 3, 0), point(8, 50, 20, 10), point(0, 100, 3, 20)));
        // The plain reduction keeps the 8 m bump, and the hybrid one drops it.
        assertEquals(3, PolylineSimplifier.DouglasPeuckerReduction(bump).size());
        assertEquals(2, DouglasPeuckerHybrid.DouglasPeuckerReduction(bump).size());
    }

    /** Points of equal distance are equal to the sort: it keeps them in their order. */
    @Test
    public void sortKeepsPointsOfEqualDistanceInOrder() {
        List<DataPoint> track = new ArrayList<DataPoint>();
        // The sixth argument alternates 0 and 10, so 16 points share the value 0 and 16 share 10.
        // The times run 0 to 31 and record the input order.
        for (int i = 0; i < 32; i++) track.add(new DataPoint(52, 5, 0, 3, i, i % 2 * 10, 0));
        List<DataPoint> sorted = PolylineUtil.sort(track);
        // A stable sort puts the 16 even indices first in their input order. Position 15 therefore
        // holds track 30, the last even point, and position 16 holds track 1, the first odd one.
        assertEquals(Arrays.asList(track.get(30), track.get(1)), sorted.subList(15, 17));
    }

    @Test
    public void heuristicsDropAJumpThatWouldNeedImpossibleSpeed() {
        // The jump is 500 m north within 10 s and then about 501 m back within 1 s. The other
        // steps are 30 m in 10 or 11 s.
        DataPoint a = point(0, 0, 5, 0), jump = point(500, 0, 5, 10), b = point(0, 30, 5, 11), c = point(0, 60, 5, 21);
        // Only the jump is removed, and the other points keep their order.
        assertEquals(Arrays.asList(a, b, c), Heuristics.applyHeuristics(Arrays.asList(a, jump, b, c)));
    }

    @Test
    public void kalmanFilterFollowsAccurateFixesMoreThanInaccurateOnes() {
        // A fix 100 m north of 52°N 5°E, stamped 10000 ms.
        Location fix = point(100, 0, 0, 0).toLocation();
        fix.setTime(10000);

        KalmanLatLongFilter filter = new KalmanLatLongFilter(10);
        // The state is reset to the same values before each fix, so the two results differ only by
        // the fix's accuracy.
        filter.SetState(52, 5, 10, 9000);
        fix.setAccuracy(100);
        // The latitude change divided by M gives metres moved north.
        double inaccurate = (filter.Process(fix).getLatitude() - 52) / M;
        filter.SetState(52, 5, 10, 9000);
        fix.setAccuracy(5);
        double accurate = (filter.Process(fix).getLatitude() - 52) / M;

        // With a 100 m accuracy the estimate moves less than 10 m toward the 100 m reading. With 5
        // m accuracy it moves more than 80 m.
        assertTrue(inaccurate > 0 && inaccurate < 10);
        assertTrue(accurate > 80 && accurate < 100);
    }
}
