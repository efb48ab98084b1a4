/*
 * Describes what a run should aim for. Gson fills the server fields, and the transient doel
 * records a goal type chosen on the device. getDoel prefers that choice and otherwise falls back
 * to the registration's own target time over a distance. The pace helpers compare RunData's
 * distance and running time with that target.
 */
package nl.jalnedex.core.activity;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.InschrijvingModel;

/**
 * The registration, plan or goal a run follows. ApiClient.GetInschrijving fills it through Gson
 * (same JSON as InschrijvingModel); ActivityTargetSetFragment fills the Doel* fields for a goal of
 * the user's own.
 */
public class Inschrijving {
	public int Id;
	public String Titel;
	public String Datum;
	public String Streven;
	public String RoutePathEncoded;
	public int StreeftijdInSecondes;
	public int AfstandInMeters;
	/**
	 * These ids are nullable, unlike the int fields, which default to 0.
	 */
	public Integer TrainingId, ParcoursId, TijdId;
	public ArrayList<InschrijvingOefening> Oefeningen = new ArrayList<InschrijvingOefening>();
	public ArrayList<InschrijvingModel.WaypointSamenvatting> Waypoints = new ArrayList<InschrijvingModel.WaypointSamenvatting>();
	public boolean HasHiddenStreven;
	public boolean HasHiddenOefeningen;

	public int DoelKcal;
	/**
	 * km/h
	 */
	public float DoelSnelheid;
	public int DoelHartslagZone;
	/**
	 * -1 = geen tegel
	 */
	public int DoelHardloopspelTegelId = -1;
	public String DoelHardloopspelTegel;
	public boolean DoelHardloopspelFixedTegelId;

	/**
	 * The goal type set by setDoel: 0 distance and time, 1 distance, 2 time, 3 speed, 4 kcal,
	 * 6 heart rate zone, 7 tile. Null until set: then a registration with a target time over a
	 * distance (a route or an earlier time to beat) has goal 5; -1 is no goal.
	 */
	private transient Integer doel = null;

	public boolean hasOefeningen() {
		return Oefeningen != null && Oefeningen.size() > 0;
	}

	public boolean hasRoute() {
		return RoutePathEncoded != null && RoutePathEncoded.length() > 0;
	}

	public boolean hasDoel() {
		return getDoel() != -1;
	}

	public int getDoel() {
		if (doel != null) {
			return doel;
		}
		// Example: 5000 m in 1800 s with a visible streven gives 5; with HasHiddenStreven, or with
		// either figure 0, it gives -1.
		return (!HasHiddenStreven && StreeftijdInSecondes > 0 && AfstandInMeters > 0) ? 5 : -1;
	}

	public void setDoel(int doel) {
		this.doel = doel;
	}

	/**
	 * Called once the goal is reached.
	 */
	public void clearDoel() {
		// An explicit -1 also blocks the fallback, so hasDoel stays false even when a target time
		// exists.
		doel = -1;
	}

	/**
	 * The speed (km/h) that covers the distance in the target time.
	 */
	public float getAverageSpeed() {
		return RunData.calculateSpeed(AfstandInMeters, StreeftijdInSecondes);
	}

	/**
	 * Seconds ahead of the target pace at the distance run so far; negative when behind.
	 */
	public int getStreefVerschil(RunData runData) {
		float streeftijd = RunData.calculateTimeFromDistanceAndSpeed(runData.getDistance(), getAverageSpeed());
		// Example: if the target pace allows 600 s for the distance covered and 580 s have passed,
		// the result is +20.
		return Math.round(streeftijd - runData.getRunningTime());
	}

	/**
	 * The finish time (s) expected when the lead or lag so far holds.
	 */
	public int getStreefEindTijd(RunData runData) {
		// With the example above and a 1800 s target, this gives 1780 s.
		return StreeftijdInSecondes - getStreefVerschil(runData);
	}
}
