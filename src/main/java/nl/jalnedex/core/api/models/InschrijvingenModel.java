/*
 * Holds two summary lists, both created empty, of trainings and routes; entries in both share id,
 * title and description, and only trainings add a public flag.
 */
package nl.jalnedex.core.api.models;

import java.util.ArrayList;
import java.util.List;

public class InschrijvingenModel {
	public List<TrainingSamenvatting> Trainingen = new ArrayList<InschrijvingenModel.TrainingSamenvatting>();
	public List<RouteSamenvatting> Routes = new ArrayList<InschrijvingenModel.RouteSamenvatting>();
	
	public class TrainingSamenvatting {
		public int Id;
		public String Titel;
		public String Omschrijving;
		public boolean IsOpenbaar;
	}
	
	public class RouteSamenvatting {
		public int Id;
		public String Titel;
		public String Omschrijving;
	}
}
