/*
 * Lets the setup panels send a delayed-start duration, a chosen interval and an enrolment choice
 * back to the recording activity.
 */
package nl.jalnedex.mmt.interfaces;

import android.support.v4.app.Fragment;

/**
 * Lets the recording screen's setup panels hand their choices to the activity.
 */
public interface ActivitySetupListener
{
	void DelayedStartSet(int durationInSeconds);

	void InschrijvingSet(Fragment source);

	/**
	 * @param intervalType 1 for a distance interval, 0 for a time interval
	 */
	void SelectInterval(int intervalType, float intervalValue, String intervalSettingValue);
}
