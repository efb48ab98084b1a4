/*
 * Groups map data: lists of events, groups and shops with coordinates, numeric marker-type codes,
 * and inner classes for marker lists, category counts, event summaries and single-marker details
 * with track points. Every inner class is non-static, so creating one needs an enclosing
 * KaartModel instance, and the doubly nested classes also need an instance of their direct outer
 * class. WedstrijdInfo is the only comparable type here, and it orders entries by their date
 * string.
 */
package nl.jalnedex.core.api.models;

import java.util.Date;
import java.util.List;

public class KaartModel {
	public List<WedstrijdInfo> Wedstrijden;
	public List<GroepInfo> Groepen;
	public List<OrganisatieInfo> Winkels;
	
	/**
	 * The MarkerType fields in MarkerSummary, MarkerSamenvatting and MarkerInfo hold one of these
	 * seven codes, 1 to 7; nothing in this class checks that a value is in that range.
	 */
	public static final int MARKER_TYPE_EVENEMENT = 1;
	public static final int MARKER_TYPE_ROUTE = 2;
	public static final int MARKER_TYPE_SPRINT = 3;
	public static final int MARKER_TYPE_FACILITEIT = 4;
	public static final int MARKER_TYPE_TIJD = 5;
	public static final int MARKER_TYPE_WINKEL = 6;
	public static final int MARKER_TYPE_GROEP = 7;
	
	public class AfstandSamenvatting {
		public Date StartTijd;
		public int Afstand;
		public String AfstandAsDisplayString;
		public boolean IsJeugdloop;
	}
	
	public class WedstrijdSamenvatting {
		public int Id;
		public String Naam;
		public Date Datum;
		public String Plaatsnaam;
		public String Adres;
		public double Latitude;
		public double Longitude;
		public String Provincie;
		public String TypeOndergrond;
		public String TypeEvenement;
		public List<AfstandSamenvatting> Afstanden;
		public String Bron;
		public String Url;
		public String UrlDetails;
	}
	
	public class KaartMarkersModel {
		public List<MarkerSummary> Markers;
		
		public class MarkerSummary {
			public long Id;
			public String Naam;
			public String Omschrijving;
			public int MarkerType;
			
			public double Latitude;
			public double Longitude;
		}
	}
	
	public class KaartSamenvattingModel {
		public List<MarkerSamenvatting> Samenvattingen;
		
		public class MarkerSamenvatting {
			public String Categorie;
			public String Omschrijving;
			public int MarkerType;
			
			public int Aantal;
		}
	}
	
	public class WedstrijdInfo implements Comparable<WedstrijdInfo> {
		public long Id;
		public String Naam;
		public String Datum;
		public String Plaats;
		public String Afstand;
		
		public double Latitude;
		public double Longitude;
		
		public boolean HeeftWaypoints;
		
		// Datum is formatted as day-month-year; "-" means no date
		public int compareTo(WedstrijdInfo other) {
			// An undated entry sorts before every dated one and equals another undated one, so a
			// sort puts undated entries first.
			if(this.Datum.equals("-")) return other.Datum.equals("-") ? 0 : -1;
	        if(other.Datum.equals("-")) return 1;

	        int dayThis, yearThis, monthThis, dayThat, yearThat, monthThat;
	        
			// Splitting on "-" gives day, month and year; a part that is not a number throws
			// NumberFormatException, fewer than three parts throw ArrayIndexOutOfBoundsException,
			// and a null Datum throws NullPointerException.
			String[] date1 = this.Datum.split("-");
	        dayThis = Integer.parseInt(date1[0]);
	        monthThis = Integer.parseInt(date1[1]);
	        yearThis = Integer.parseInt(date1[2]);
	        
	        String[] date2 = other.Datum.split("-");
	        dayThat = Integer.parseInt(date2[0]);
	        monthThat = Integer.parseInt(date2[1]);
	        yearThat = Integer.parseInt(date2[2]);
	        
	        // Compares year, then month, then day: 05-03-2021 against 28-02-2021 has equal years,
	        // then month 3 is above 2, so the result is 1.
	        if (yearThis > yearThat) return 1;
	        if (yearThis < yearThat) return -1;
	        
	        if (monthThis > monthThat) return 1;
	        if (monthThis < monthThat) return -1;
	        
	        if (dayThis > dayThat) return 1;
	        if (dayThis < dayThat) return -1;
	        return 0;
	    }
	}
	
	public class GroepInfo {
		public long Id;
		public String Naam;
		public String Website;
		public String Plaats;
		
		public double Latitude;
		public double Longitude;
	}
	
	public class OrganisatieInfo {
		public int Id;
		public String Naam;
		public String Type;
		public String Plaats;
		public String Postcode;
		public String Adres;
		public String Website;
		public String Email;
		
		public double Latitude;
		public double Longitude;
	}
	
	public List<WedstrijdSamenvatting> WedstrijdSamenvattingen;
	
	public class KaartMarkerInfoModel {
		public MarkerInfo Marker;
		
		public class MarkerInfo {
			public long Id;
			public String Naam;
			public int MarkerType;
			public String Plaats;
			
			public String MobileDetailsUrl;
			
			public double Latitude;
			public double Longitude;
			
			public String RoutePathEncoded;
			
			public List<TrackPoint> TrackPoints;
		}

		public class TrackPoint {
			public int DistanceOnTrackInMeters;
			public double Latitude;
			public double Longitude;
			public Integer Altitude;
			public Double Grade;
			public String ColorAsHex;
			
			/**
			 * Latitude and Longitude stay 0.0 here, and Altitude and Grade are boxed from
			 * primitives, so this constructor never leaves them null.
			 */
			public TrackPoint(int distance, int altitude, double grade, String color) {
				this.DistanceOnTrackInMeters = distance;
				this.Altitude = altitude;
				this.Grade = grade;
				this.ColorAsHex = color;
			}
		}
	}
}
