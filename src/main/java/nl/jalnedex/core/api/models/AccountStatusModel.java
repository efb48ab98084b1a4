/*
 * Holds account state in public fields: a few booleans and a date string, then profile values and
 * five zone lower bounds with a maximum, held in boxed types so each can be null.
 */
package nl.jalnedex.core.api.models;

public class AccountStatusModel {
	public boolean HasPlus;
	public boolean CanTryPlus;
	public String PlusEindDatum;
	
	public String DefaultTheme;
	public String PasfotoUrl;
	public Integer LengteInCm;
	public Boolean IsMan;
	public Integer GewichtInKg;
	public Integer Leeftijd;
	
	public Integer Hartslagzone1Lower;
	public Integer Hartslagzone2Lower;
	public Integer Hartslagzone3Lower;
	public Integer Hartslagzone4Lower;
	public Integer Hartslagzone5Lower;
	public Integer MaxHartslag;
	public Float LichaamsvetPercentage;
}
