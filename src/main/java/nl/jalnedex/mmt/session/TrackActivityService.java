/*
 * Android service that, each time it is started with a non-null intent, moves into the foreground
 * with an ongoing notification whose small icon matches the sport in the current settings. Tapping
 * the notification reopens the activity class that the starter put in the intent extras under
 * KEY_RETURN_ACTIVITY. onStartCommand returns START_STICKY, and onDestroy takes the service out of
 * the foreground and removes its notification. Binding returns a LocalBinder that wraps this
 * service.
 */
package nl.jalnedex.mmt.session;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.util.LocalBinder;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

public class TrackActivityService extends Service
{
	final public static String TAG                              = "TrackActivityService";
	final public static String ACTION_FOREGROUND                = "nl.jalnedex.mmt.TrackActivityService.FOREGROUND";
	final public static String EXTRAS_ACTIVITY                  = "nl.jalnedex.mmt.TrackActivityService.ACTIVITY";
	final public static String KEY_RETURN_ACTIVITY              = "KEY_RETURN_ACTIVITY";

	/**
	 * Parallel arrays: sports[i] selects the icon mImageValues[i], so keep both the same length
	 * and order. A code not listed here (3, 4, 9) gets the last icon, "other".
	 */
	final int[] sports = new int[]{
		BaseAppSettings.ACTIVITEIT_HARDLOPEN,
		BaseAppSettings.ACTIVITEIT_WANDELEN,
		BaseAppSettings.ACTIVITEIT_FIETSEN,
		BaseAppSettings.ACTIVITEIT_SKEELEREN,
		BaseAppSettings.ACTIVITEIT_SCHAATSEN,
		BaseAppSettings.ACTIVITEIT_ROEIEN,
		BaseAppSettings.ACTIVITEIT_FITNESS,
		BaseAppSettings.ACTIVITEIT_ANDERS
	};
	private int[] mImageValues    = new int[]{
		R.drawable.multisport_running,
		R.drawable.multisport_walking,
		R.drawable.multisport_biking,
		R.drawable.multisport_inline_skating,
		R.drawable.multisport_ice_skating,
		R.drawable.multisport_rowing,
		R.drawable.multisport_fitness,
		R.drawable.multisport_other
	};

	/**
	 * Precondition: the intent's extras must hold a Class under KEY_RETURN_ACTIVITY, because that
	 * class becomes the target of the notification tap.
	 */
	void handleCommand(Intent intent)
	{
		// A sticky restart delivers a null intent, which is ignored here, so no notification is
		// shown until the service is started again with extras.
		if (intent != null)
		{
			long when = System.currentTimeMillis();

			MmtApplication app = (MmtApplication) getApplication();

			List<Integer> sportsList = new ArrayList<Integer>();
			for (int i = 0; i < sports.length; i++)
			{
				sportsList.add(sports[i]);
			}

			CharSequence contentTitle = getString(R.string.app_name);
			CharSequence contentText = getString(R.string.activity_shared_notification_content_text);

			// The int array is boxed into a list so that indexOf can be used; an unlisted sport
			// gives -1, which is mapped to mImageValues.length - 1, index 7.
			int sportIndex = sportsList.indexOf(app.getSettings().getActiviteit());
			Notification notification = new NotificationCompat.Builder(getBaseContext())
				.setContentText(contentText)
				.setContentTitle(contentTitle)
				.setSmallIcon(mImageValues[sportIndex < 0 ? mImageValues.length - 1 : sportIndex])
				.setLargeIcon(
					BitmapFactory.decodeResource(getResources(),
						R.drawable.launcher_icon)
				)
				.setWhen(when)
				.setOngoing(true)
				.build();
			if (app.getRunData().hasInschrijving()){
			}
			
			Class topIntentClass = (Class)intent.getExtras().getSerializable(KEY_RETURN_ACTIVITY);
			// The PendingIntent to launch our activity if the user selects this notification
			Intent notificationIntent = new Intent(this, topIntentClass);
			notificationIntent.putExtra("tab", "meettijd");
			// CLEAR_TOP brings an existing instance of the target activity forward and finishes
			// the activities above it, instead of stacking a new copy.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on every start.
			PendingIntent contentIntent = PendingIntent
				.getActivity(this,
					0,
					notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notification.contentIntent = contentIntent;

			// The string resource id doubles as the notification id; it must be non-zero, and
			// calling again with the same id replaces the same notification.
			startForeground(R.string.foreground_service_started, notification);

			_shouldStop = false;
		}
	}

	private boolean _shouldStop = false;

	@Override
	public void onDestroy()
	{
		_shouldStop = true;
		// Passing true also removes the notification, not just the foreground state.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		// START_STICKY has the system recreate the service after it is killed and call
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind creates a new LocalBinder holding this service and the binding intent.
		return new LocalBinder<TrackActivityService>(this, intent);
	}
}
