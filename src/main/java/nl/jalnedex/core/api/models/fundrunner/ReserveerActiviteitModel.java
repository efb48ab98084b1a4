/*
 * Carries a success flag and a message text returned by a call.
 */
package nl.jalnedex.core.api.models.fundrunner;

public class ReserveerActiviteitModel {

    public boolean IsOk;
    public String  Message;
}
