/*
 * Detects when the runner passes the next waypoint of the route, then plays its audio fragment and
 * records a split. Each location update picks the nearest waypoint beyond
 * runData.previousWaypointAfstand and measures the distance to it. It compares that distance with
 * the one stored in runData at the previous update. So the progress lives in RunData between
 * calls, and updates must arrive in time order.
 */
package nl.jalnedex.core.activity;

import android.location.Location;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.models.InschrijvingModel;

/**
 * Follows the waypoints of the inschrijving's route in the order of their distance from the start.
 * A waypoint counts as passed at the first fix after one inside its radius that is no closer; then
 * its audio fragment is played and a tussentijd is taken.
 */
public class WaypointManager {
	private static final String TAG = "WaypointManager";

	private final BaseApplication app;

	public WaypointManager(BaseApplication app) {
		this.app = app;
	}

	public void handleLocationUpdate(DataPoint point) {
		RunData runData = app.getRunData();
		Inschrijving inschrijving = runData.getInschrijving();
		if (inschrijving == null || inschrijving.Waypoints == null) {
			return;
		}

		// The smallest AfstandVanafStartInMeters strictly beyond the last passed one; a waypoint
		// at exactly that distance is never chosen again.
		InschrijvingModel.WaypointSamenvatting volgende = null;
		for (InschrijvingModel.WaypointSamenvatting waypoint : inschrijving.Waypoints) {
			if (waypoint.AfstandVanafStartInMeters > runData.previousWaypointAfstand
					&& (volgende == null || waypoint.AfstandVanafStartInMeters < volgende.AfstandVanafStartInMeters)) {
				volgende = waypoint;
			}
		}
		// Every waypoint passed, or none beyond the last passed distance: nothing more to track.
		if (volgende == null) {
			return;
		}

		float[] afstand = new float[1];
		Location.distanceBetween(point.latitude, point.longitude, volgende.Latitude, volgende.Longitude, afstand);

		// Passed once the runner was inside the radius and no longer gets closer, also when the
		// next fix already lies outside it.
		if (runData.previousMetingAfstandTotWaypoint <= volgende.RadiusInMeters
				&& afstand[0] >= runData.previousMetingAfstandTotWaypoint) {
			Log.i(TAG, "Waypoint passed: " + volgende.Titel);
			runData.previousWaypointAfstand = volgende.AfstandVanafStartInMeters;
			// Reset high so the next waypoint cannot count as passed on its first fix, unless its
			// radius is 1000 m or more.
			runData.previousMetingAfstandTotWaypoint = 1000f;

			if (volgende.AudioFragmentKey != null && volgende.AudioFragmentKey.length() > 0) {
				app.getAudioCoach().waypoint(volgende.AudioFragmentKey);
			}
			runData.getIntervalCalculator().addTussentijd(point, volgende.Titel);
		} else {
			// For example, with radius 30, fixes at 25 m and then 18 m keep updating; a following
			// fix at 22 m (previous 18 ≤ 30, and 22 ≥ 18) counts as passed.
			runData.previousMetingAfstandTotWaypoint = afstand[0];
		}
	}
}
