/*
 * Geometry on latitude/longitude Coordinate values: the distance between two points through
 * PolylineUtil.distance, the length along a path, moving a point by a bearing and a distance,
 * linear interpolation, and the bearing between points. The path methods walk a list in order,
 * summing segment lengths and interpolating inside the segment where the running total crosses a
 * target. distance(List), coordinateAtDistance and coordinatesWithDistanceInBetween all measure
 * the same way.
 */
package nl.jalnedex.core.gis;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CoordinateUtil {
  /**
   * Turns the distance into degree offsets using the scale at this point: each conv value is the
   * measured length of a 0.001-degree step times 1000, that is, the length per degree along that
   * axis. Bearing is in degrees clockwise from north, so 0 changes only latitude and 90 changes
   * only longitude.
   */
  public static Coordinate Offset(Coordinate point, double bearing, double distanceInM) {
    double latConv = distance(point, new Coordinate(point.Latitude + 0.001, point.Longitude)) * 1000f;
    double lngConv = distance(point, new Coordinate(point.Latitude, point.Longitude + 0.001)) * 1000f;

    double lat = distanceInM * Math.cos(Math.PI * bearing / 180d) / latConv;
    double lng = distanceInM * Math.sin(Math.PI * bearing / 180d) / lngConv;

    return new Coordinate(point.Latitude + lat, point.Longitude + lng);
  }

  public static float distance(Coordinate point1, Coordinate point2) {
    return PolylineUtil.distance(point1.Latitude, point1.Longitude, point2.Latitude, point2.Longitude);
  }

  /**
   * Sums the lengths of consecutive segments, and the first pass pairs the first point with
   * itself. An empty list gives 0.
   */
  public static double distance(List<Coordinate> coordinates) {
    double distance = 0;

    if (coordinates.size() == 0) {
      return distance;
    }

    Coordinate prevCoord = coordinates.get(0);
    for (Coordinate coord :
            coordinates) {
      distance += distance(prevCoord, coord);
      prevCoord = coord;
    }

    return distance;
  }

  /**
   * A position of 0 yields point1, 1 yields point2 and 0.5 the midpoint, blended linearly in
   * degrees.
   */
  public static Coordinate interpolate(Coordinate point1, Coordinate point2, double position) {
    double latitude = point1.Latitude - ((point1.Latitude - point2.Latitude) * position);
    double longitude = point1.Longitude - ((point1.Longitude - point2.Longitude) * position);
    return new Coordinate(latitude, longitude);
  }

  /**
   * atan2 of the longitude difference over the latitude difference gives 0 toward north and 90
   * toward east. Negative results are shifted into [0, 360), so due west becomes -90 + 360 = 270.
   * Degrees are treated as a flat grid.
   */
  public static float calculateAngle(Coordinate point1, Coordinate point2) {
    float angle = (float) toDegrees(Math.atan2(
            toRadian(point2.Longitude - point1.Longitude),
            toRadian(point2.Latitude - point1.Latitude)));

    if (angle < 0) {
      angle += 360;
    }

    return angle;
  }

  /**
   * Returns null for an empty list, and the last point when the distance is beyond the path's
   * total length.
   */
  public static Coordinate coordinateAtDistance(List<Coordinate> coordinates, double distance) {
    if (coordinates.size() == 0) {
      return null;
    }

    Coordinate prevCoord = coordinates.get(0);
    double distanceOverTrack = 0.;
    double prevDistanceOverTrack = 0.;

    for (Coordinate coord : coordinates) {
      distanceOverTrack += distance(prevCoord, coord);
      // A segment of no length, such as the first pass pairing the first point with itself, has
      // no fraction to take.
      if (distanceOverTrack >= distance && distanceOverTrack > prevDistanceOverTrack)
      {
        // The ratio is the share of this segment covered before the target. For a segment running
        // from 100 to 150 along the track and a target of 120, it gives 1 - 30/50 = 0.4 of the way
        // from prevCoord.
        double interpolationRatio = 1. - ((distanceOverTrack - distance) / (distanceOverTrack - prevDistanceOverTrack));
        return interpolate(prevCoord, coord, interpolationRatio);
      }

      prevCoord = coord;
      prevDistanceOverTrack = distanceOverTrack;
    }

    return coordinates.get(coordinates.size() - 1);
  }

  public static List<Coordinate> coordinatesWithDistanceInBetween(List<Coordinate> coordinates, double distance) {
    List<Coordinate> points = new ArrayList<Coordinate>();

    // With a spacing of zero or less, next would never pass dist, so the method returns an empty
    // list instead.
    if (coordinates.size() == 0 || distance <= 0) {
      return points;
    }

    Coordinate p1 = coordinates.get(0);
    double dist = 0;
    double next = distance;

    for (Coordinate p2 : coordinates) {
      double olddist = dist;
      dist += distance(p1, p2);

      // This is a while loop because one long segment may hold several marks. Because > is strict,
      // a mark exactly at the path's end is not added, so a 250-long path with spacing 100 yields
      // marks at 100 and 200 only.
      while (dist > next) {
        // we found a point
        double m = (next - olddist) / (dist - olddist);

        points.add( new Coordinate(p1.Latitude + (p2.Latitude - p1.Latitude) * m,
                p1.Longitude + (p2.Longitude - p1.Longitude) * m));

        // add distance
        next += distance;
      }

      // continue - previous pair all checked, goto next new pair
      p1 = p2;
    }

    return points;
  }

   /**
    * Copies each LatLng into a new Coordinate in the same order.
    */
   public static List<Coordinate> convertLatLngToCoordinate(List<LatLng> latLngs) {
    List<Coordinate> coordinates = new ArrayList<Coordinate>();

    for(LatLng latLng : latLngs) {
      coordinates.add(new Coordinate(latLng.latitude, latLng.longitude));
    }

    return coordinates;
  }

  private static double toRadian(double val) {
    return (Math.PI / 180) * val;
  }

  private static double toDegrees(double radians) {
    return radians * 180d / Math.PI;
  }
}
