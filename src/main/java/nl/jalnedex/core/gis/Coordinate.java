/*
 * A mutable pair of latitude and longitude in degrees, with public fields.
 */
package nl.jalnedex.core.gis;

/**
 * A position in degrees.
 */
public class Coordinate {
    public double Latitude;
    public double Longitude;

    public Coordinate(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }
}
