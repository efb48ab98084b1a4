/*
 * Pairs a status code, one of the four constants 0 to 3, with a message.
 */
package nl.jalnedex.core.api.models;

public class KwaliteitStatusModel {
	public int Status;
	
	public String Melding;
	
	public static final int KWALITEIT_GEEN_DATA = 0;
	public static final int KWALITEIT_SLECHT = 1;
	public static final int KWALITEIT_MATIG = 2;
	public static final int KWALITEIT_GOED = 3;
}
