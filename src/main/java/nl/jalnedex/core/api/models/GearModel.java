/*
 * Holds a list of gear entries with id, name and default flag.
 */
package nl.jalnedex.core.api.models;

import java.util.List;

public class GearModel {
	public List<GearSummary> MyGear;
	
	public class GearSummary {
		public int Id;
		public String Name;
		public boolean IsDefault;
	}
}
