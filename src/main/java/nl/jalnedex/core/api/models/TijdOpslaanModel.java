/*
 * Carries only a success flag, false unless it is set.
 */
package nl.jalnedex.core.api.models;

public class TijdOpslaanModel {
	public boolean IsOk;
}
