/*
 * Holds the form values of the save-activity screen as Bindroid trackable fields: comments, star
 * rating, two share toggles, gear, and the edited time and distance. ActivitySaveViewModel owns
 * one instance. Its create() seeds the edit time and distance from the run data, and it reads the
 * values back when comments, distance or the whole activity are saved.
 */
package nl.jalnedex.mmt.viewmodels;

import com.bindroid.trackable.TrackableBoolean;
import com.bindroid.trackable.TrackableField;
import com.bindroid.trackable.TrackableFloat;
import com.bindroid.trackable.TrackableInt;

public class ActivitySaveDataViewModel extends BaseViewModel {

	/**
	 * Each name matches the suffix of its getter and setter pair, for example "Stars" for getStars
	 * and setStars.
	 */
	public final static String CommentsProperty = "Comments";
	public final static String StarsProperty = "Stars";
	public final static String FacebookToggleProperty = "FacebookToggle";
	public final static String TwitterToggleProperty = "TwitterToggle";
	public final static String GearPropery = "Gear";
	public final static String EditTimeProperty = "EditTime";
	public final static String EditDistanceInMetersProperty = "EditDistanceInMeters";
	
	private TrackableField<String> mComments = new TrackableField<String>();
	/**
	 * Stars is a float so half stars fit: doSave doubles it, so 3.5 stars becomes emiScore 7.
	 */
	private TrackableFloat mStars = new TrackableFloat();
	/**
	 * In doSave the two toggles and the gear are only written to the debug log.
	 */
	private TrackableBoolean mFacebookToggle = new TrackableBoolean();
	private TrackableBoolean mTwitterToggle = new TrackableBoolean();
	private TrackableInt mGear = new TrackableInt();
	/**
	 * Holds the running time as formatted text. It is set by create() and again when the time
	 * picker's OK button is pressed.
	 */
	private TrackableField<String> mEditTime = new TrackableField<String>();
	private TrackableFloat mEditDistanceInMeters = new TrackableFloat();

	public String getComments() {
		return mComments.get();
	}
	
	public void setComments(String comments) {
		mComments.set(comments);
	}
	
	public float getStars() {
		return mStars.get();
	}
	
	public void setStars(float stars) {
		mStars.set(stars);
	}
	
	public boolean getFacebookToggle() {
		return mFacebookToggle.get();
	}
	
	public void setFacebookToggle(boolean state) {
		mFacebookToggle.set(state);
	}

	public boolean getTwitterToggle() {
		return mTwitterToggle.get();
	}
	
	public void setTwitterToggle(boolean state) {
		mTwitterToggle.set(state);
	}
	
	public int getGear() {
		return mGear.get();
	}
	
	public void setGear(int value) {
		mGear.set(value);
	}
	
	public String getEditTime() {
		return mEditTime.get();
	}

	public void setEditTime(String s) {
		mEditTime.set(s);
	}

	/**
	 * Returns a boxed Float built from the float field; doSaveChanges passes it to the run data's
	 * setDistance.
	 */
	public Float getEditDistanceInMeters() {
		return mEditDistanceInMeters.get();
	}

	public void setEditDistanceInMeters( float s ){
		mEditDistanceInMeters.set( s );
	}
	
}
