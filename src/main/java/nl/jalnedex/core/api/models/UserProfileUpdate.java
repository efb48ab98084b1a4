/*
 * Pairs one field code with a string value for a profile change; the constructor sets both.
 */
package nl.jalnedex.core.api.models;

public class UserProfileUpdate {
	public int Field;
	public String Value;
	
	/**
	 * Field takes one of these ten codes, 1 to 10.
	 */
	public static final int FIELD_LANGUAGE = 1;
	public static final int FIELD_PREFERRED_UNIT = 2;
	public static final int FIELD_GENDER = 3;
	public static final int FIELD_BIRTHDATE = 4;
	public static final int FIELD_START_NUMBER = 5;
	public static final int FIELD_FACEBOOK_ACCESSTOKEN = 6;
	public static final int FIELD_FACEBOOK_USER_ID = 7;
	public static final int FIELD_TWITTER_ACCESSTOKEN = 8;
	public static final int FIELD_TWITTER_OAUTH_TOKEN = 9;
	public static final int FIELD_SPEEDKIND = 10;
	
	/**
	 * The unit, gender and speed-kind value codes all reuse the numbers 1 and 2, so only the Field
	 * code tells which set applies.
	 */
	public static final int VALUE_UNIT_METRIC = 1;
	public static final int VALUE_UNIT_IMPERIAL = 2;
	
	public static final int VALUE_GENDER_MALE = 1;
	public static final int VALUE_GENDER_FEMALE = 2;
	
	public static final int VALUE_SPEEDKIND_SPEED = 1;
	public static final int VALUE_SPEEDKIND_PACE = 2;
	
	public UserProfileUpdate(int key, String value) {
		this.Field = key;
		this.Value = value;
	}
}
