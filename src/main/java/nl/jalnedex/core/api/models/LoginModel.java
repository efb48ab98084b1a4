/*
 * Holds a login result: a status code, success and duplicate flags, user identity, error text and
 * an embedded AccountStatusModel.
 */
package nl.jalnedex.core.api.models;

public class LoginModel {
	/**
	 * Status takes one of these codes; the error code is 99, outside the range 1 to 9 that the
	 * other codes fill.
	 */
	public static final int STATUS_ERROR = 99;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_POSSIBLE_DUPLICATE = 2;
	public static final int STATUS_READONLY = 3;
	
	public static final int STATUS_FACEBOOK_ERROR = 4;
	public static final int STATUS_INVALID_NAME = 5;
	public static final int STATUS_INVALID_EMAIL = 6;
	public static final int STATUS_INVALID_PASSWORD = 7;
	public static final int STATUS_INVALID_USERNAME = 8;
	public static final int STATUS_INVALID_CREDENTIALS = 9;
	

	public boolean IsOk;
	public String UserName;
	public String UserGuid;
	public int Status;
	public boolean IsPossibleDuplicate;
	public String ErrorMessage;
	public String Naam;
	public AccountStatusModel AccountStatus;
	public String DefaultTheme;
	
	public boolean IsLoggedIn;
}
