/*
 * Describes one item with a title, date, target time and distance, optional ids, lists of
 * exercises and waypoints, and an encoded route; three helper methods report which of these parts
 * are present.
 */
package nl.jalnedex.core.api.models;

import java.util.ArrayList;
import java.util.List;

public class InschrijvingModel {
	public int Id;
	public String Titel;
	public String Datum;
	public String Streven;
	public String RoutePathEncoded;
	public int StreeftijdInSecondes;
	public int AfstandInMeters;
	
	public Integer TrainingId, ParcoursId, TijdId;
	/**
	 * Both lists start empty rather than null, so HasOefeningen and HasWaypoints need no null
	 * check; if a null list is assigned later, they throw NullPointerException.
	 */
	public List<OefeningSamenvatting> Oefeningen = new ArrayList<InschrijvingModel.OefeningSamenvatting>();
	public List<WaypointSamenvatting> Waypoints = new ArrayList<InschrijvingModel.WaypointSamenvatting>();
	
	public boolean HasHiddenStreven;
	public boolean HasHiddenOefeningen;
	
	public boolean HasWaypoints() {
		return Waypoints.size() > 0;	
	}
	
	public boolean HasOefeningen() {
		return Oefeningen.size() > 0;
	}
	
	public boolean HasRoute() {
		// A null string and a zero-length string both count as no route.
		return RoutePathEncoded != null && RoutePathEncoded.length() > 0;
	}
	
	
	public class OefeningSamenvatting {
		public String Titel;
		public int StartTijdInSecondes;
		public int DuurInSecondes;
		public int Intensiteit;
		public int Type;
	}
	
	public class WaypointSamenvatting {
		public int Id;
		public String Titel;
		public double Latitude;
		public int RadiusInMeters;
		public double Longitude;
		public int AfstandVanafStartInMeters;
		public String AudioFragmentKey;
	}
}
