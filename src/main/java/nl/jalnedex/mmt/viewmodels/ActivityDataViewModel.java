/*
 * Holds the live figures of an activity in progress as Bindroid trackable fields, so views bound
 * to a property can refresh when its setter changes the value. Speed, distance and average speed
 * are kept as preformatted text, each with a separate unit string. State, paused state, calories
 * and heart rate are ints, and running time is a long. Each getter and setter only forwards to its
 * Trackable.
 */
package nl.jalnedex.mmt.viewmodels;

import com.bindroid.trackable.TrackableField;
import com.bindroid.trackable.TrackableInt;
import com.bindroid.trackable.TrackableLong;

public class ActivityDataViewModel extends BaseViewModel {

	/**
	 * Each name equals the suffix of its getter and setter pair, for example "Speed" for getSpeed
	 * and setSpeed.
	 */
	public final static String StateProperty = "State";
	public final static String PausedStateProperty = "PausedState";
	public final static String RunningTimeProperty = "RunningTime";
	public final static String SpeedProperty = "Speed";
	public final static String SpeedUnitProperty = "SpeedUnit";
	public final static String DistanceProperty = "Distance";
	public final static String DistanceUnitProperty = "DistanceUnit";
	public final static String CaloriesProperty = "Calories";
	public final static String AvgSpeedProperty = "AvgSpeed";
	public final static String HeartrateProperty = "Heartrate";
	
	/**
	 * Each Trackable object is created once and never replaced; setters only change its value, so
	 * anything tracking the object keeps seeing updates.
	 */
	private TrackableInt mState = new TrackableInt();
	private TrackableInt mPausedState = new TrackableInt();
	private TrackableLong mRunningTime = new TrackableLong();
	/**
	 * Speed is stored as display text rather than a number, with its unit in a separate field;
	 * distance follows the same pattern, while average speed has no unit field of its own.
	 */
	private TrackableField<String> mSpeed = new TrackableField<String>();
	private TrackableField<String> mSpeedUnit = new TrackableField<String>();
	private TrackableField<String> mDistance = new TrackableField<String>();
	private TrackableField<String> mDistanceUnit = new TrackableField<String>();
	private TrackableInt mCalories= new TrackableInt();
	private TrackableField<String> mAvgSpeed = new TrackableField<String>();
	private TrackableInt mHeartrate= new TrackableInt();
	
	/**
	 * Reading through get() is what lets Bindroid record this property as a dependency of whatever
	 * is being evaluated.
	 */
	public int getState() {
		return mState.get();
	}
	
	/**
	 * Writing through set() makes the Trackable notify whatever depends on mState.
	 */
	public void setState(int value) {
		mState.set(value);
	}

	public int getPausedState() {
		return mPausedState.get();
	}

	public void setPausedState( int value ){
		mPausedState.set( value );
	}
	
	public long getRunningTime() {
		return mRunningTime.get();
	}
	
	public void setRunningTime(long value) {
		mRunningTime.set(value);
	}
	
	public String getSpeed() {
		return mSpeed.get();
	}
	
	public void setSpeed(String value) {
		mSpeed.set(value);
	}
	
	public String getSpeedUnit() {
		return mSpeedUnit.get();
	}
	
	public void setSpeedUnit(String value) {
		mSpeedUnit.set(value);
	}
	
	public String getDistance() {
		return mDistance.get();
	}
	
	public void setDistance(String value) {
		mDistance.set(value);
	}
	
	public String getDistanceUnit() {
		return mDistanceUnit.get();
	}
	
	public void setDistanceUnit(String value) {
		mDistanceUnit.set(value);
	}
	
	public int getCalories() {
		return mCalories.get();
	}
	
	public void setCalories(int value) {
		mCalories.set(value);
	}

	public String getAvgSpeed() {
		return mAvgSpeed.get();
	}
	
	public void setAvgSpeed(String value) {
		mAvgSpeed.set(value);
	}
	
	public int getHeartrate() {
		return mHeartrate.get();
	}
	
	public void setHeartrate(int value) {
		mHeartrate.set(value);
	}

	


}
