/*
 * Tracks whether a wired headset is plugged in by passing each headset-plug broadcast to the
 * application. A missing state extra counts as unplugged, since 0 is the default.
 */
package nl.jalnedex.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.jalnedex.core.BaseApplication;

/**
 * Keeps BaseApplication's headset flag up to date from the ACTION_HEADSET_PLUG broadcast
 * (extra "state": 1 = plugged in, 0 = unplugged).
 */
public class HeadSetBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			BaseApplication app = (BaseApplication) context.getApplicationContext();
			app.setHeadsetIsPluggedIn(intent.getIntExtra("state", 0) == 1);
		}
	}
}
