/*
 * Holds weather summaries for four moments and a list of precipitation entries with time, chance
 * and intensity.
 */
package nl.jalnedex.core.api.models;

import java.util.Date;
import java.util.List;

public class WeersinformatieModel {
	public WeersinformatieSamenvatting Nu;
	public WeersinformatieSamenvatting Vandaag;
	public WeersinformatieSamenvatting Morgen;
	public WeersinformatieSamenvatting Overmorgen;
	public List<NeerslagSamenvatting> Neerslag;
	
	/**
	 * Every numeric field is a boxed Integer, so each one is null until it is set, and display
	 * strings sit beside the raw numbers.
	 */
	public class WeersinformatieSamenvatting {
		public Integer Temperatuur;
		public Integer TemperatuurMin;
		public Integer TemperatuurMax;
		public Integer WindsnelheidBeaufort;
		public Integer Windrichting;
		public String WindrichtingForDisplay;
		public String Weer;
		public Integer WeerType;
		public Integer NeerslagKans;
		public Integer NeerslagIntensiteit;
		public Integer Weercijfer;
		public String WeercijferUitleg;
	}
	
	public class NeerslagSamenvatting {
		public Date Tijdstip;
		public String TijdstipForDisplay;
		public Integer Kans;
		public Integer Intensiteit;
	}
}
