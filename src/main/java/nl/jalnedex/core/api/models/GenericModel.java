/*
 * Carries a single success flag, false unless it is set.
 */
package nl.jalnedex.core.api.models;

public class GenericModel {
	public boolean IsOk;
}
