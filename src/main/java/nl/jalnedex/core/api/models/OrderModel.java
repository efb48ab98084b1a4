/*
 * Holds an order outcome: validity flag and date, id, payload and message.
 */
package nl.jalnedex.core.api.models;

public class OrderModel {
	public boolean PlusIsGeldig;
	public String PlusGeldigTot;
	public boolean IsOk;
	
	public int OrderId;
	public String VerificationPayload;
	public String Message;
}
