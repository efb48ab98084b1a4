/*
 * Holds one tile, a tile list and a ranking list; ranking entries use a boxed IsMan and
 * PositieBadge, so those two can be null.
 */
package nl.jalnedex.core.api.models;

import java.util.List;

public class HardloopspelTegelModel {
	public HardloopspelTegel Tegel;
	public List<HardloopspelTegel> Tegels;
	public List<HardloopspelTegelPositie> Klassement;

	public class HardloopspelTegel {
		public int Id;
		public String Naam;
	}
	
	public class HardloopspelTegelPositie {
		public int Positie;
		public float Kilometers;
		public boolean IsIk;
		public Boolean IsMan;
		public Integer PositieBadge;
	}	
}
