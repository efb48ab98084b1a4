/*
 * Builds the live-tracking URLs for the json/live, json/livestart, json/livepause and
 * json/livestop paths, and sends each one through a new LivePositionPusher. All four calls do
 * nothing unless live tracking is enabled in the settings, and all identify the user by userguid.
 * handleLocationUpdate receives each accepted data point and limits position pushes to one per
 * LiveIntervalInSecondes of running time. Its bookkeeping lives in the shared RunData fields
 * previousLiveUpdateInSecondes and previousLiveUpdatePoint. Start, pause and stop send only the
 * user id; start also adds parcoursId when one is available.
 */
package nl.jalnedex.core.activity;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.JsonClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveTrackManager {
	private static final String TAG = "LiveTrackManager";
	/**
	 * Minimum running-time gap, in seconds, between two json/live pushes; static, so it is shared
	 * by every instance.
	 */
	public static int LiveIntervalInSecondes = 15;
	
	BaseApplication app;
	
	public LiveTrackManager(BaseApplication application){
		this.app = application;
	}
	
	public void handleLocationUpdate(Location loc, DataPoint dataPoint){
		RunData data = app.getRunData();
		// Used as-is when no live point has been pushed yet in this run.
		double speed = data.getSpeed();
		if (data.previousLiveUpdatePoint != null){
			// Speed over the stretch since the last pushed point, from the distance and time
			// differences of the two data points, taken as previous minus current.
			speed = RunData.calculateSpeed(
					data.previousLiveUpdatePoint.afstandInMeters - dataPoint.afstandInMeters, 
					data.previousLiveUpdatePoint.tijdInSecondes - dataPoint.tijdInSecondes);
		}
		// Example: with the last push at 30 s and a 15 s interval, a point at 44 s is not sent and
		// a point at 45 s is. The speed above is computed either way.
		if(app.getSettings().enableLiveTracking() 
				&& data.getRunningTime() >= (data.previousLiveUpdateInSecondes + LiveIntervalInSecondes)){
			
			// The capacity of 8 matches the eight parameters added below.
			List<NameValuePair> params = new ArrayList<NameValuePair>(8);
			
			params.add(new BasicNameValuePair("userguid", app.getUserGuid()));
            params.add(new BasicNameValuePair("time", "" + data.getRunningTime()));
            params.add(new BasicNameValuePair("dist", "" + data.getDistance()));
            params.add(new BasicNameValuePair("speed", "" + speed));
            params.add(new BasicNameValuePair("lat", "" + loc.getLatitude()));
            params.add(new BasicNameValuePair("lon", "" + loc.getLongitude()));
            params.add(new BasicNameValuePair("alt", "" + loc.getAltitude()));
            // Accuracy is rounded to whole meters before being sent.
            params.add(new BasicNameValuePair("acc", "" + Math.round(loc.getAccuracy())));
			
            String url = new JsonClient().getUrl(
            		app.getApiUrlScheme(),
            		app.getApiUrlHost(),
            		"json/live",
            		params);
            
            LivePositionPusher pusher = new LivePositionPusher(app);
            // execute returns at once and the request runs in the background, so the bookkeeping
            // below is updated before any reply arrives, whether or not the server accepts it.
            pusher.execute(new String[] {url});
			
            Log.v(TAG, "live: update track");
			
			// The next interval check and the next speed stretch are measured from this push.
			data.previousLiveUpdateInSecondes = data.getRunningTime();
			data.previousLiveUpdatePoint = dataPoint;
			
		}
	}
	
	
	public void startLiveTrack(){
		RunData data = app.getRunData();
		
		if (app.getSettings().enableLiveTracking()){
			List<NameValuePair> params = new ArrayList<NameValuePair>(8);
			
			params.add(new BasicNameValuePair("userguid", app.getUserGuid()));
            
            // parcoursId is sent only when the run has an Inschrijving whose ParcoursId is
            // non-null.
            if (data.hasInschrijving() && data.getInschrijving().ParcoursId != null){
            	params.add(new BasicNameValuePair("parcoursId", data.getInschrijving().ParcoursId.toString()));
            }
            
            String url = new JsonClient().getUrl(
            		app.getApiUrlScheme(),
            		app.getApiUrlHost(),
            		"json/livestart",
            		params);
            
            Log.v(TAG, "live: start track");
            
            LivePositionPusher pusher = new LivePositionPusher(app);
            pusher.execute(new String[] {url});
		}
	}
	

	
	/**
	 * Sends only userguid, to json/livepause.
	 */
	public void pauseLiveTrack(){
		
		if (app.getSettings().enableLiveTracking()){
			List<NameValuePair> params = new ArrayList<NameValuePair>(8);
			
			params.add(new BasicNameValuePair("userguid", app.getUserGuid()));

            String url = new JsonClient().getUrl(
            		app.getApiUrlScheme(),
            		app.getApiUrlHost(),
            		"json/livepause",
            		params);
            
            Log.v(TAG, "live: pause track");
            
            LivePositionPusher pusher = new LivePositionPusher(app);
            pusher.execute(new String[] {url});
		}
	}
	
	/**
	 * Sends only userguid, to json/livestop.
	 */
	public void stopLiveTrack(){
		
		if (app.getSettings().enableLiveTracking()){
			List<NameValuePair> params = new ArrayList<NameValuePair>(8);
			
			params.add(new BasicNameValuePair("userguid", app.getUserGuid()));

            String url = new JsonClient().getUrl(
            		app.getApiUrlScheme(),
            		app.getApiUrlHost(),
            		"json/livestop",
            		params);
            
            Log.v(TAG, "live: stpo track");
            
            LivePositionPusher pusher = new LivePositionPusher(app);
            pusher.execute(new String[] {url});
		}
	}
}
