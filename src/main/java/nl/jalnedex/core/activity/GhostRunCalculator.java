/*
 * Moves a marker on a Google map along a planned route at the registration's average speed.
 * prepareGhostRun decides whether the current registration qualifies. prepareGhostTrack then turns
 * the route into points stamped with cumulative distance and expected time. Each updatePosition
 * call places the marker at the spot expected for the latest recorded sample's elapsed time.
 */
package nl.jalnedex.core.activity;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.gis.LatLngWithTimeAndDistance;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.math.MathUtils;

public class GhostRunCalculator {
	private static final String TAG = "GhostRunner";
	private final BaseApplication app;
	
	final int markerResourceId;
	
	public GhostRunCalculator(BaseApplication app, GoogleMap map, int markerResource){
		this.app = app;
		googleMap = map;
		
		markerResourceId = markerResource;
	}
	
	boolean enabled = true;	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		Log.i(TAG, "enabled: " + enabled);
	}
		
	GoogleMap googleMap;
	Marker marker;
	
	boolean enabledForTraining = false;
	
	public void prepareGhostRun(){
		// Requires a map and a registration whose goal equals 5 and that has a route; otherwise
		// both later methods return at once.
		enabledForTraining = googleMap != null && app.getRunData().hasInschrijving()
				&& app.getRunData().getInschrijving().hasDoel() && app.getRunData().getInschrijving().getDoel() == 5
				&& app.getRunData().getInschrijving().hasRoute();
		
		Log.i(TAG, "enabledForTraining: " + enabledForTraining);
	}
	
	private final List<LatLngWithTimeAndDistance> locationData = new LinkedList<LatLngWithTimeAndDistance>();
	
	public void prepareGhostTrack(List<LatLng> points){
		if(!enabled || !enabledForTraining){
			return;
		}
		
		Log.i(TAG, "Preparing ghost run...");
		
		// points must not be empty, because the first one seeds both the marker and previous. That
		// first point is measured against itself, so it gets distance 0. Repeated calls append to
		// locationData without clearing it.
		Integer distance = 0;
		
		LatLng previous = points.get(0);
		marker = googleMap.addMarker(new MarkerOptions().position(previous).icon(BitmapDescriptorFactory.fromResource(markerResourceId)));
		
		float speed = app.getRunData().getInschrijving().getAverageSpeed();
		
		for(int i = 0; i < points.size(); ++i){
			LatLng point = points.get(i);
			
			distance += MathUtils.round(PolylineUtil.distance(previous, point));
			
			float time = RunData.calculateTimeFromDistanceAndSpeed(distance, speed);
			Log.i(TAG, "Preparing ghost run: " + i + " = " + distance + " @ " + time);
			locationData.add(new LatLngWithTimeAndDistance(point, distance, time));
			
			previous = point;
		}
		
		Log.i(TAG, "Prepared.");
	}
	
	public void updatePosition(){
		if(!enabledForTraining || !enabled){
			return;
		}
		
		if(locationData.size() <= 0){
			return;
		}
		
		DataPoint lastPoint = DataPointSafe.getLatestDataPoint();
		
		if(lastPoint == null){
			return;
		}
		
		LatLngWithTimeAndDistance previous = locationData.get(0);
		
		// Finds the first route point expected at or after the sample time and interpolates from
		// the point before it. For example, expected times 60 and 90 with a sample at 75 give
		// ratio 0.5, which is halfway. If the sample is past the last point, the marker stays
		// where it was.
		for(LatLngWithTimeAndDistance point : locationData){
			if(point.getTime() >= lastPoint.tijdInSecondes){
				float totalTime = point.getTime() - previous.getTime();
				float position = lastPoint.tijdInSecondes - previous.getTime();
				float ratio = position / totalTime;
				
				LatLng pos = PolylineUtil.interpolate(previous.getLatLng(), point.getLatLng(), ratio);
				marker.setPosition(pos);
				
				return;
			}
			
			previous = point;
		}
	}

	/**
	 * Only disables updates; the prepared points and the marker remain.
	 */
	public void clear() {
		enabledForTraining = false;
	}
}
