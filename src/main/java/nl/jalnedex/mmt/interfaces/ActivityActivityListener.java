/*
 * Callback contract covering pause and resume, screen and live-tab refreshes, incoming Location
 * fixes and GPS signal state taken from the application, map pins per IntervalBucket, and wiping
 * all session data; it holds only declarations, so any ordering is up to implementers.
 */
package nl.jalnedex.mmt.interfaces;

import android.app.Activity;
import android.location.Location;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.IntervalBucket;

public interface ActivityActivityListener
{
	void updateDisplay();

	void pause();

	void resume();

	void onStatusMessageChanged();

	void prepareTraining();

	void onSignalReceived(Location location);

	void updateLiveTab();

	void clearAndRemoveAllSessionData();

	void locationChanged(Location location);

	void createMapPin(IntervalBucket bucket);

	void pushTestData(Activity activity, String location);

	void updateGpsSignal(BaseApplication app);
}
