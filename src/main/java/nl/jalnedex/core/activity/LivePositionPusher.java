/*
 * Sends one live-tracking request to the server on a background thread and turns the JSON reply
 * into a LivePositionResult, which is then applied on the UI thread. doInBackground shares a
 * static flag and timestamp with every other instance, so while one request is in flight any new
 * one returns null. The exception is when more than MaxLockTimeInSeconds have passed since the
 * last completed request. updateLivePosition reads the cheer fields and LiveTrackId from a reply
 * whose Ok is true. onPostExecute then copies the status message into the run data and picks which
 * audio cue to play.
 */
package nl.jalnedex.core.activity;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.JsonClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePositionPusher extends AsyncTask<String, Void, LivePositionPusher.LivePositionResult> {
	private static final String TAG = "LivePositionPusher";
	
	/**
	 * Set while a request runs; overlapping pushes see it and return null, so onPostExecute does
	 * nothing for them.
	 */
	public static boolean IsUpdatingPosition  = false;
	/**
	 * Updated after each completed request; a new request can get past a still-set
	 * IsUpdatingPosition once this is more than MaxLockTimeInSeconds old.
	 */
	public static Date LastUpdatedOn = new Date();
	
	public static int MaxLockTimeInSeconds = 60;
	
	BaseApplication app;
	
	public LivePositionPusher(BaseApplication application){
		this.app = application;
	}
	
	@Override
	protected LivePositionResult doInBackground(String... urls) {
		LivePositionResult result = null;
		
		// Whole seconds in either direction, by integer division: 61000 ms gives 61, which is more
		// than 60, so the lock counts as expired; 60999 ms gives 60 and does not.
		boolean lockExpired = Math.abs(new Date().getTime() - LastUpdatedOn.getTime()) / 1000 > MaxLockTimeInSeconds;
		
		if (!LivePositionPusher.IsUpdatingPosition || lockExpired){
			LivePositionPusher.IsUpdatingPosition = true;
			
			// Only urls[0] is used. Because updateLivePosition catches Exception, the flag below
			// is also cleared after a failed request.
			result = updateLivePosition(app, urls[0]);
			
			LivePositionPusher.IsUpdatingPosition = false;
			LastUpdatedOn = new Date();
		}
		
		return result;
	}
	
	/**
	 * When the call fails, the reply is null, or Ok is missing or false, this returns a result
	 * with null status, sound id 0 and both flags false.
	 */
	private LivePositionResult updateLivePosition(BaseApplication app, String url) {
		LivePositionResult result = new LivePositionResult();
		
		try {

			JsonClient client = new JsonClient();
			String jsonResult = client.queryRESTurl(url);
			
			if (jsonResult != null){
				JSONObject json = new JSONObject(jsonResult);

				if (json.has("Ok") && json.getBoolean("Ok")){
					if(json.has("PlayCheerSoundId")){
						result.cheerSoundId = json.getInt("PlayCheerSoundId");
						result.hasCheer = json.has("HasCheer") && json.getBoolean("HasCheer");
						
						// getString throws if CheerMessage is absent; cheerSoundId and hasCheer
						// are already set by then, and LiveTrackId is skipped.
						result.status = json.getString("CheerMessage");
						result.isFacebookLike = json.has("CheerBron") 
								&& json.getInt("CheerBron") == 1 
								&& result.status.contains("Like");
					}
					if (json.has("LiveTrackId")){
						app.getRunData().LiveTrackId = json.getInt("LiveTrackId");
					}
				}
			}

	    } catch (JSONException jex) {
	    	Log.e(TAG, "There was an error parsing the JSON", jex);
		} catch (Exception ex){
			Log.e(TAG, "Could not update live position", ex);
		}
		
		return result;
	}

	/**
	 * Runs on the UI thread. A null result means the static lock skipped the request.
	 */
	protected void onPostExecute(LivePositionResult result) {
		if (result != null){
			// Also skips the text "null", which a JSON null message reads as, so an empty or null
			// message never replaces the shown status.
			if(result.status != null && !result.status.equals("null") && result.status.length() > 0){
				app.getRunData().setStatusMessage(result.status);
			}
			
			// A positive sound id takes precedence. The like, message and plain cues are chosen
			// only when no sound id came back but hasCheer is true.
			if (result.cheerSoundId > 0){
				app.getAudioCoach().liveAanmoedigingOntvangen(result.cheerSoundId);
				ActivityNotificationHub.getInstance().notifyLiveStatusUpdate();
			} else if (result.hasCheer){
				if (result.isFacebookLike){
					app.getAudioCoach().liveAanmoedigingLikeOntvangen();
				} else if(result.status != null && result.status.length() > 0){
					app.getAudioCoach().liveAanmoedigingBerichtOntvangen();
				} else {
					app.getAudioCoach().liveAanmoedigingOntvangen();
				}
				ActivityNotificationHub.getInstance().notifyLiveStatusUpdate();
			}
		}
	}
	
	public class LivePositionResult {
		public String status;
		public int cheerSoundId;
		public boolean hasCheer;
		public boolean isFacebookLike;
	}

}
