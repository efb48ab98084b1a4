/*
 * Holds a list, created empty, of summaries with id, texts, a level and a distance that can be
 * null because it is a boxed Integer.
 */
package nl.jalnedex.core.api.models;

import java.util.ArrayList;
import java.util.List;

public class SchemaModel {
	public List<SchemaSamenvatting> Schemas = new ArrayList<SchemaModel.SchemaSamenvatting>();
	
	public class SchemaSamenvatting {
		public int Id;
		public String Naam;
		public String Omschrijving;
		public Integer AfstandInM;
		public String AfstandForDisplay;
		public int Niveau;
		public String NiveauForDisplay;
	}
}
