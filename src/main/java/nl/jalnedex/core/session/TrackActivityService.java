/*
 * A started service that, on each non-null start intent, puts itself in the foreground with an
 * ongoing notification. This keeps the process alive while an activity is being tracked.
 * Destroying the service removes that notification. Binding returns a LocalBinder wrapping this
 * instance.
 */
package nl.jalnedex.core.session;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.util.LocalBinder;

public class TrackActivityService extends Service {
  public static final String TAG = "TrackActivityService";
  public static final String ACTION_FOREGROUND = "nl.jalnedex.android.TrackActivityService.FOREGROUND";
  public static final String EXTRAS_ACTIVITY = "nl.jalnedex.android.TrackActivityService.ACTIVITY";
  private boolean _shouldStop = false;

  void handleCommand(Intent cmd) {
    if (cmd != null) {
      Log.i(TAG, "Handling intent action:" + cmd.getAction());
      Log.i(TAG, "Starting service");

      int icon = android.R.drawable.ic_menu_mylocation;
      CharSequence tickerText = "Begonnen met meten van je tijd";
      long when = System.currentTimeMillis();

      final Notification notification = new Notification(icon, tickerText, when);
      // The ongoing flag keeps the user from dismissing the notification while the service runs.
      notification.flags |= Notification.FLAG_ONGOING_EVENT;

      BaseApplication application = (BaseApplication) getApplication();
      application.getNaamMetNl();
      // The string resource's id serves as the notification id, which must be nonzero.
      startForeground(R.string.foreground_service_started, notification);
      _shouldStop = false;
    }
  }

  @Override
  public void onDestroy() {
    _shouldStop = true;
    stopForeground(true);
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent cmd, int flags, int startid) {
    handleCommand(cmd);
    // With START_STICKY, the system recreates the service after a kill and may call this with a
    // null intent. In that case handleCommand does nothing and the service is not moved to the
    // foreground.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new LocalBinder<TrackActivityService>(this, intent);
  }
}
