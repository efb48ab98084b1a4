/*
 * Holds statistics for one user: a single summary object plus lists of times, entries, group
 * trainings, records and per-period totals. None of the lists is created here, so each stays null
 * until it is assigned.
 */
package nl.jalnedex.core.api.models;

import java.util.List;

public class StatistiekenVoorGebruikerModel {
	public GebuikerSamenvatting Samenvatting;
	public List<TijdSamenvatting> Tijden;
	public List<InschrijvingSamenvatting> Inschrijvingen; 
	public List<GroepsTrainingSamenvatting> GroepsTrainingen;
	public List<AfstandPr> Records;
	public List<StatistiekenVoorPeriode> Statistieken;
		
	public class GebuikerSamenvatting {
		public String Username;
		public String Naam;
		public int AantalTijden;
		public int AantalKilometers;
		public String GemiddeldeSnelheidForDisplay;
		public String TijdsDuurForDisplay;
		public String ProfielMobielUrl;
		public String ProfielUrl;
	}
	
	/**
	 * Each record keeps display strings next to raw values in seconds and meters.
	 */
	public class AfstandPr {
		public String Afstand;
		public String Datum;
		public String Tijd;
		public int TijdInSecondes;
		public int AfstandInMeters;
	}
	
	public class StatistiekenVoorPeriode {
		public String Periode;
		public String Afstand;		
	}
	
	public class InschrijvingSamenvatting {
		public int Id;
		public String Titel;
		public String Datum;
	}
	
	public class GroepsTrainingSamenvatting {
		public int Id;
		public String Titel;
		public String Datum;
	}
	
	/**
	 * The heart rate fields are boxed Integers and can be null, unlike Kcal and the distance and
	 * time in meters and seconds, which default to 0.
	 */
	public class TijdSamenvatting {
		public int Id;		
		public String Datum;
		public String Titel;
		public String User;
		public int AfstandInMeters;
		public int TijdInSecondes;
		
		public String Afstand;
		public String Snelheid;
		public String Tijd;
		
		public String UserPhoto;
		public boolean IsZichtbaar;
		public int Kcal;
		
		public String Url;
		public Integer HartslagGemiddeld;
		public Integer HartslagMaximaal;
	}
}
