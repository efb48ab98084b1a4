/*
 * Plain Gson data holder; IntervalCalculator turns each entry into a bucket that runs from
 * StartTijdInSecondes to StartTijdInSecondes + DuurInSecondes.
 */
package nl.jalnedex.core.activity;

/**
 * Eén oefening uit het schema van een inschrijving (Gson-veldnamen van de server).
 */
public class InschrijvingOefening {
	public String Titel;
	public int StartTijdInSecondes;
	public int DuurInSecondes;
	public int Intensiteit;
	/**
	 * 1 = pauze, 99 = vrij bewegen
	 */
	public int Type;
}
