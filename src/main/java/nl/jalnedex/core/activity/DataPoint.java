/*
 * Holds one recorded track sample (position, accuracy, elapsed time, distance, speed and optional
 * heart rate) and can rebuild it as an Android Location with the GPS provider.
 */
package nl.jalnedex.core.activity;

import android.location.Location;
import android.location.LocationManager;

public class DataPoint implements Comparable<DataPoint> {

	/**
	 * The int casts truncate distance and accuracy, so 12.9 becomes 12. isFake starts false and
	 * hartslag starts at NO_HEART_RATE.
	 */
	public DataPoint(double lat, double lng, double alt, float acc, float time, float dist, double currentSpeed) {
		latitude = lat;
		longitude = lng;
		altitude = alt;
		tijdInSecondes = time;
		afstandInMeters = (int)dist;
		accuracy = (int)acc;		
		speed = currentSpeed;
	}
	
	public double latitude;
	public double longitude;
	public double altitude;
	public int accuracy;
	public float tijdInSecondes;
	public int afstandInMeters;
	public double speed;
	public boolean isFake;
	public static final int NO_HEART_RATE = -1;
	public int hartslag = NO_HEART_RATE;
	
	@Override
	public int compareTo(DataPoint dp) {
		// Orders by distance, ascending. Equal distances return 0.
		return dp.afstandInMeters > afstandInMeters ? -1 : (dp.afstandInMeters == afstandInMeters ? 0 : 1);
	}
	
	public Location toLocation() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setAltitude(altitude);
		loc.setAccuracy(accuracy);
		loc.setSpeed((float)speed);
		loc.setTime((long)tijdInSecondes);
		
		return loc;
	}
}
