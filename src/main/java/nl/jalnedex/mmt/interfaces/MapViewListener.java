/*
 * Forwarding hooks named after the Android lifecycle calls, including low memory and saving state
 * into a Bundle.
 */
package nl.jalnedex.mmt.interfaces;

import android.os.Bundle;

public interface MapViewListener
{
	void onDestroy();

	void onResume();

	void onPause();

	void onLowMemory();

	void onSaveInstanceState(Bundle _savedInstanceState);
}
