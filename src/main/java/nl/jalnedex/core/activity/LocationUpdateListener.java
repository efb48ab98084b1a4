/*
 * Extends LocationListener with onSignalReceived, called for plausible fixes under 60 s apart.
 */
package nl.jalnedex.core.activity;

import android.location.Location;
import android.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {
	public void onSignalReceived(Location loc);
}
