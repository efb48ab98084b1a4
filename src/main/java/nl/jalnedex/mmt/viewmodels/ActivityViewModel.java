package nl.jalnedex.mmt.viewmodels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import nl.jalnedex.bindroid.commands.Command;
import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.LocationManagerWrapper;
import nl.jalnedex.core.activity.LocationUpdateListener;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.activity.TijdBackupManager;
import nl.jalnedex.core.audio.HeadSetBroadCastReceiver;
import nl.jalnedex.core.bluetooth.Sensor;
import nl.jalnedex.core.math.MathUtils;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.session.TrackActivityService;
import nl.jalnedex.mmt.ui.DialogHelpers;

/**
 * ViewModel for the recording of an activity, gps,bluetooth, audio coach
 *
 */
public class ActivityViewModel extends BaseViewModel implements LocationUpdateListener {

    public static final int STATE_GPS_DISABLED = 1;
    public static final int STATE_NO_GPS_SIGNAL = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 4;

    public static final int PAUSED_STATE_NOT_PAUSED = 1;
    public static final int PAUSED_STATE_PAUSED = 2;
    public static final int PAUSED_STATE_AUTO_PAUSED = 3;
    /**
     * Tag for logging
     */
    private static final String TAG = "ActivityViewModel";
    public TijdBackupManager backupManager;
    public int delayedStartTime;
    public boolean _overwriteGpsSearch = false;
    protected HeadSetBroadCastReceiver headsetReceiver;
    protected Activity mActivityActivity;
    protected boolean mIsDestroyed;
    public ActivityDataViewModel mDataViewModel = new ActivityDataViewModel();
    public Handler mStartHandler = new Handler();


    /**
     * Handler to execute delayed activity start
     */
    public Runnable mStartDelayedTask = new Runnable() {
        public void run() {
            stopForegroundService();
            ActivityViewModel.this.startTijd();
        }
    };
    protected android.os.Handler mHandler = new android.os.Handler();
    /**
     * Runnable for updating the time etc.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // update time, distance, speed, and GPS signal
            RunData runData = mApp.getRunData();
            updateGpsSignal();

            // Running time is in seconds. minutes is truncated (e.g. 125 s gives 2) and drives the
            // backup schedule. The backup minute is recorded before the background backup starts,
            // so later ticks in the same minute do not trigger another one.
            long runningSeconds = runData.getRunningTime();
            long minutes = runningSeconds / 60;
            // Whole kilometres completed, e.g. 2499.9 m gives 2.
            int km = (int) Math.floor(runData.getDistance() / 1000.0f);

            ActivitySubscriptionManager.getInstance().notifyUpdateDisplay();

            // On the emulator a test location is pushed every tick to stand in for real GPS.
            if (mApp.isEmulator() && mApp.getLocationManager() != null) {
                mApp.getLocationManager().pushTestLocation();
            }
            // Every X minutes, create a backup of the activity
            if (shouldCreateBackup(minutes, runData.lastBackupTimeInMinutes)) {
                // Remember that we backed up already
                runData.lastBackupTimeInMinutes = (int) minutes;

                // Create a backup in background task
                mApp.getBackupManager().createBackupInBackground();
            }
            // lastCompletedKm only ever increases here.
            if (km > runData.lastCompletedKm) {
                runData.lastCompletedKm = km;
            }

            updateDataViewModel();

            // While running, add a fake point when no recent real GPS point exists
            if (runData.isRunning()) {
                DataPoint prevPoint = DataPointSafe.getLatestDataPoint();

                // Recent means the latest point is not fake and its time is at most 5 s behind the
                // running time. E.g. a point at 100 s still counts at 105 s but not at 106 s.
                boolean realGpsPointRecentlyAdded = prevPoint != null && !prevPoint.isFake && !(prevPoint.tijdInSecondes + 5.0f < runData.getRunningTime());

                // With no points yet, the placeholder starts from 0,0,0 with zero distance and
                // speed.
                if (prevPoint == null) {
                    prevPoint = new DataPoint(0, 0, 0, 100f, runData.getRunningTime(), 0, 0);
                }

                // The fake point copies the previous position, distance and speed, so it adds time
                // but no distance.
                if (!realGpsPointRecentlyAdded) {
                    // Add a fake point
                    DataPoint fakePoint = new DataPoint(prevPoint.latitude, prevPoint.longitude, prevPoint.altitude, 100f, runData.getRunningTime(), prevPoint.afstandInMeters, prevPoint.speed);
                    // Marked fake so the next tick does not count it as a real GPS point. While
                    // GPS is silent, one placeholder is added every second.
                    fakePoint.isFake = true;

                    // Update the IntervalCalculator
                    runData.getIntervalCalculator().updateIntervals(fakePoint);

                    // add to the run data, unless no heart rate
                    if (mApp.getSensorManager() != null && mApp.getSensorManager().isEnabled()) {
                        // The interval calculator always gets the fake point, but it is stored in
                        // the run data only when the sensor set is initialized and has a heart
                        // rate.
                        Sensor.SensorDataSet sds = mApp.getSensorManager().getSensorDataSet();
                        if (sds != null && sds.isInitialized() && sds.hasHeartRate()) {
                            runData.addDataPoint(fakePoint);
                        }
                    }
                }
            }

            // destroy() sets this flag, which ends the loop. destroy() also removes any tick
            // already posted.
            if (!mIsDestroyed) {
                // uptimeMillis does not advance during deep sleep, so the tick waits while the
                // device sleeps.
                mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
            }
        }
    };

    private Command mStartCommand;
    private Command mStopCommand;
    private Command mPauseCommand;
    private Command mResetCommand;
    private Command mEnableGpsCommand;
    private Command mSearchGpsCommand;

    /**
     * Creates the ViewModel with the initial data states
     */
    public ActivityViewModel() {
        super();
        // A new model waits for a GPS signal and is not paused.
        mDataViewModel.setState(STATE_NO_GPS_SIGNAL);
        mDataViewModel.setPausedState(PAUSED_STATE_NOT_PAUSED);
    }

    /**
     * Attach the activity to the ViewModel
     *
     * @param context the activity to attach
     */
    public void attach(Activity context) {
        // super.attach sets mContext and mApp, which the subscription manager setup below depends
        // on.
        super.attach(context);

        // Note: this has be after attach!
        ActivitySubscriptionManager.getInstance()
				.setHandler(this, (MmtApplication) context.getApplication());
		
		/*
         * Keep the screen on, even if no touch screen events by the user are detected.
		 */
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // startForegroundService passes this activity's class to the service, so attach must run
        // before a start.
        mActivityActivity = context;
    }

    /**
     * Called when activity starts
     */
    public void create() {
        // Headset / audio coach monitor
        headsetReceiver = new HeadSetBroadCastReceiver();
        // Registered here and unregistered in destroy().
        mContext.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Removing first keeps a repeated create() from running two tick loops at once.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);

        // mContext must be an Activity, which attach() guarantees.
        mApp.initGpsTracking((Activity) mContext);
        if (mApp.getLocationManager() != null) {
            // destroy() undoes this by registering null.
            mApp.getLocationManager().registerListener(this);
            if (mApp.getLocationManager().isServiceEnabled()) {
                mApp.startGpsTracking((Activity) mContext);
            }
        }

        updateGpsSignal();
        backupManager = new TijdBackupManager(mApp);

        // If GPS is disabled while stopped we need to inform the user that
        // they won't collect any data unless they enable GPS
        if (mApp.getLocationManager() != null && !mApp.getLocationManager().isServiceEnabled() && !mApp.isEmulator() && mApp.getRunData().isStopped()) {
            // Shown only when GPS is off on a real device and no run is in progress.
            setStatus(getString(R.string.activity_shared_status_turn_on_GPS));
            mDataViewModel.setState(STATE_GPS_DISABLED);
        }
    }

    public void pause() {
        // Stop GPS unless we are recording or auto-paused
        if (!(mApp.getRunData().isRunning()) && !mApp.getRunData().isAutoPause) {
            // GPS stays on while recording or auto-paused so tracking continues when the screen is
            // left.
            mApp.stopGpsTracking();
            mApp.keepGpsOn = false;
            mApp.quickStartGpsInMainActivity = false;
        }
        ActivitySubscriptionManager.getInstance().notifyPause();
    }

    /**
     * Called when resuming the Activity.
     */
    public void resume() {
        try {
            // An IllegalArgumentException from starting GPS is shown to the user as an error
            // dialog.
            mApp.startGpsTracking((Activity) mContext);
        } catch (IllegalArgumentException e) {
            DialogHelpers.showFoutMelding(mContext, getString(R.string.activity_shared_gps_not_starting_dialog_title), getString(R.string.activity_shared_gps_not_starting_dialog_message));
        }
    }

    /**
     * Called when exiting the Activity.
     */
    public void destroy() {
        try {
            mContext.unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
        }
        if (mApp != null && mApp.getLocationManager() != null) {
            mApp.getLocationManager().registerListener(null);
        }
        // Cancels a pending delayed start so it cannot fire after the screen is gone.
        mStartHandler.removeCallbacks(mStartDelayedTask);
        mHandler.removeCallbacks(mUpdateTimeTask);

        mIsDestroyed = true;
    }

    /**
     * Updates the displayed GPS Signal with the GPS strength from the most recently visited location.
     */
    public void updateGpsSignal() {
        // update GPS strength
        ActivitySubscriptionManager.getInstance().notifyUpdateGpsSignal(mApp);
        if (mApp.getLocationManager() != null) {
            // Order matters. Disabled GPS wins, then a weak signal (strength 1 or less) while
            // stopped, unless the user chose to start anyway. Then running or auto-paused gives
            // STARTED, and anything else gives STOPPED.
            if (!mApp.getLocationManager().isServiceEnabled() && !mApp.isEmulator() && mApp.getRunData().isStopped) {
                mDataViewModel.setState(STATE_GPS_DISABLED);
            } else if (!_overwriteGpsSearch && mApp.getLocationManager().getGpsStrength() <= LocationManagerWrapper.GPS_VERYBAD && mApp.getRunData().isStopped) {
                mDataViewModel.setState(STATE_NO_GPS_SIGNAL);
            } else if (mApp.getRunData().isRunning() || mApp.getRunData().isAutoPause) {
                mDataViewModel.setState(STATE_STARTED);
            } else {
                mDataViewModel.setState(STATE_STOPPED);
            }
        }
    }

    /**
     * Starts the timer, now or after the delayed start time.
     */
    public void startTijd() {
        // delayedStartTime is in seconds, e.g. 10 schedules the start 10000 ms later. It is reset
        // to 0 so that mStartDelayedTask's call to startTijd starts at once.
        if (delayedStartTime != 0) {
            // Start activity later
            mStartHandler.postAtTime(mStartDelayedTask, SystemClock.uptimeMillis() + (delayedStartTime * 1000));
            delayedStartTime = 0;

        } else { // start immediately
            mApp.getRunData().start();

            mDataViewModel.setState(STATE_STARTED);
            mDataViewModel.setPausedState(PAUSED_STATE_NOT_PAUSED);
            mDataViewModel.setPausedState(PAUSED_STATE_NOT_PAUSED);
        }
        // The resumed message is used when the run data still reports paused. Otherwise the
        // live-tracking message replaces the plain running message.
        if (mApp.getRunData().isPaused()) {
            setStatus(getString(R.string.activity_shared_status_activity_resumed));
        } else {
            setStatus(getString(R.string.activity_shared_status_activity_running));
            if (mApp.getSettings().enableLiveTracking()) {
                setStatus(getString(R.string.activity_shared_status_running_with_live_tracking));
            }
        }

        // The service is started in both branches, so it also runs during a start countdown.
        startForegroundService();

        if (mApp.isEmulator()) {
        }
    }

    private void startForegroundService() {
        Intent service = new Intent();        // Create a new Intent for the service

        // Add Activity for returning
        Bundle b = new Bundle();
        // The class is passed as a Serializable under KEY_RETURN_ACTIVITY.
        b.putSerializable("KEY_RETURN_ACTIVITY", mActivityActivity.getClass());

        service.putExtras(b);

        service.setClass(mContext, TrackActivityService.class);

        mContext.startService(service);              // Start the service
    }

    public void stopForegroundService() {
        Intent service = new Intent();        // Create a new Intent for the service
        service.setClass(mContext, TrackActivityService.class);
        mContext.stopService(service);                  // Stop the service
    }

    /**
     * Sets the status message of the current run data.
     *
     * @param text the status text.
     */
    public void setStatus(String text) {
        mApp.getRunData().setStatusMessage(text);
    }

    /**
     * Pup up a System alert prompting the user to confirm resetting the
     * activity.
     */
    public void showTijdResetMelding() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.activity_shared_reset_dialog_title))
                .setMessage(getString(R.string.activity_shared_delete_recorded_activity_dialog_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Discards the backup of the run that is about to be reset, before reset()
                        // clears it.
                        backupManager.discardBackup(mApp.getRunData().getBackupId());
                        mApp.getRunData().reset();
                        mApp.getRunData().resetTegelState();
                        mApp.getRunData().resetInschrijving();
                        removeRoute();
                        mDataViewModel.setState(STATE_STOPPED);
                        setStatus(getString(R.string.activity_shared_status_reset));
                        // No run remains after a reset, so the tracking service is stopped.
                        stopForegroundService();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show a message to the user that waiting for a fixed GPS isn't
     * necessary.
     */
    private void vraagAlsnogStartenMetSlechtOntvangst() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.activity_shared_gps_bad_dialog_title))
                .setMessage(getString(R.string.activity_shared_gps_bad_dialog_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.activity_shared_gps_bad_dialog_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Lets updateGpsSignal skip the waiting-for-signal state even though the
                        // signal is still weak.
                        _overwriteGpsSearch = true;
                        startTijd();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.activity_shared_gps_bad_dialog_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        DialogHelpers.tryShowAlert(alert);
    }

    /**
     * Show an informational message to the user to warn them about starting
     * activity without a GPS signal.
     */
    private void vraagAlsnogStartenZonderGpsOntvangst() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.activity_shared_gps_off_dialog_title))
                .setMessage(getString(R.string.activity_shared_gps_off_dialog_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.activity_shared_gps_off_dialog_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        _overwriteGpsSearch = true;
                        startTijd();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.activity_shared_gps_off_dialog_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button opens the system location settings instead of only
                        // closing the dialog.
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(myIntent);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        DialogHelpers.tryShowAlert(alert);
    }

    /**
     * Remove any drawn routes from the application. Subscribers can
     * pick this up and remove markers.
     */
    public void removeRoute() {
        ActivitySubscriptionManager.getInstance().notifyRemoveRoute();
    }

    /**
     * Update this activity/screen. this should update all labels and other
     * screen elements.
     */
    protected void updateDataViewModel() {
        RunData runData = mApp.getRunData();

        mDataViewModel.setRunningTime(runData.getRunningTime());
        mDataViewModel.setDistance(mApp.getRunData().getFormatter().
                getFormattedDistance(runData.getDistance(), false));
        mDataViewModel.setDistanceUnit(mApp.getSettings().getDistanceUnit());
        mDataViewModel.setAvgSpeed(mApp.getRunData().getFormatter().
                getFormattedSpeed(runData.getAverageSpeed(), false, false));
        // Shows pace (seconds rounded and formatted) or formatted speed, depending on the setting.
        mDataViewModel.setSpeed(mApp.getSettings().showSnelheidInPace() ?
                RunDataFormatter.secondesToDisplay(MathUtils.round(RunData.calculatePaceFromSpeed((float) runData.getSpeed())), false)
                : mApp.getRunData().getFormatter().getFormattedSpeed(runData.getSpeed(), false, false));
        // Picks one of four unit labels: metric or imperial, pace or speed.
        mDataViewModel.setSpeedUnit(mApp.getSettings().speedUnitIsMetric() ?
                mApp.getSettings().showSnelheidInPace() ? getString(R.string.pace_metric) : getString(R.string.speed_metric) :
                mApp.getSettings().showSnelheidInPace() ? getString(R.string.pace_imperial) : getString(R.string.speed_imperial));
        mDataViewModel.setCalories(runData.getKcal());
        mDataViewModel.setHeartrate(runData.getHeartBpm());
        // Recomputed every tick from the run data, so it overrides whatever doPause set.
        if (runData.isPaused()) {
            mDataViewModel.setPausedState(runData.isAutoPause ? PAUSED_STATE_AUTO_PAUSED : PAUSED_STATE_PAUSED);
        } else {
            mDataViewModel.setPausedState(PAUSED_STATE_NOT_PAUSED);
        }
    }

    /**
     * Determine whether a backup should be created based on the current
     * running time. The more time has past since the start time, the
     * longer we wait before creating a new backup.
     *
     * @param minutes                  minutes since start
     * @param lastBackupTimeInMinutes  minutes since start at the last backup
     * @return true if a backup should be created now
     */
    protected boolean shouldCreateBackup(long minutes, int lastBackupTimeInMinutes) {
        // Backups get sparser as the run gets longer. E.g. at minute 5 with the last at 4, a
        // backup is made. At minute 19 with the last at 17 none is made, and at 20 one is. At 45
        // with 40 one is made, and at 70 with 60 one is. With the last at 9, the next backup after
        // minute 10 comes at 12.
        boolean result;
        if (minutes < 10) {
            // Within first 10 minutes, create a backup every minute
            result = minutes > lastBackupTimeInMinutes;
        } else if (minutes >= 10 && minutes < 30) {
            // Within first half hour, create a back-up every 3 minutes
            result = minutes >= lastBackupTimeInMinutes + 3;
        } else if (minutes >= 30 && minutes < 60) {
            // Within first hour, create a back-up every 5 minutes
            result = minutes >= lastBackupTimeInMinutes + 5;
        } else {
            result = minutes >= lastBackupTimeInMinutes + 10;
        }

        return result;
    }

    /**
     * Gets the Command for starting the activity
     *
     * @return the command to start the activity
     */
    public Command getStartCommand() {
        // Each command is created on first request and the same instance is returned afterwards.
        if (mStartCommand != null) {
            return mStartCommand;
        }

        mStartCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doStartTime();
            }
        };

        return mStartCommand;
    }

    /**
     * Handles the start command directly
     *
     * @return always true
     */
    private boolean doStartTime() {
        startTijd();
        return true;
    }

    /**
     * Gets the Command for Stopping the activity
     *
     * @return the command someone can invoke to stop the activity.
     */
    public Command getStopCommand() {
        if (mStopCommand != null) {
            return mStopCommand;
        }

        mStopCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doStop();

            }
        };

        return mStopCommand;
    }

    /**
     * Stops the activity
     *
     * @return should always return true
     */
    private boolean doStop() {
        // The audio coach receives the distance in km and the average speed, e.g. 5230 m is passed
        // as 5.23.
        mDataViewModel.setState(STATE_STOPPED);
        setStatus(getString(R.string.activity_shared_status_stopped_anonymous_activity));

        mApp.getRunData().stop();
        mApp.getRunData().getLiveTrackManager().stopLiveTrack();
        stopForegroundService();
        // Let audiocoach know training stopped
        mApp.getAudioCoach().stopTijd(((mApp.getRunData().getDistance()) / 1000f), mApp.getRunData().getAverageSpeed());
        return true;
    }

    /**
     * Gets a command allowing you to pause the activity
     *
     * @return the command to pause the activity
     */
    public Command getPauseCommand() {
        if (mPauseCommand != null) {
            return mPauseCommand;
        }

        mPauseCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doPause();
            }
        };

        return mPauseCommand;
    }

    /**
     * Pauzes the current activity
     */
    private boolean doPause() {
        // A pause shows STATE_STOPPED, with the paused state telling a manual pause apart from an
        // auto-pause.
        mApp.getRunData().pauze();
        mApp.getAudioCoach().pauzeTraining();
        setStatus(getString(R.string.activity_shared_status_paused));
        mDataViewModel.setState(STATE_STOPPED);
        mDataViewModel.setPausedState(mApp.getRunData().isAutoPause ? PAUSED_STATE_AUTO_PAUSED : PAUSED_STATE_PAUSED);
        return true;
    }

    /**
     * Returns the reset command, which asks the user to confirm resetting
     * the activity.
     *
     * @return the command to reset the activity.
     */
    public Command getResetCommand() {
        if (mResetCommand != null) {
            return mResetCommand;
        }

        mResetCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doReset();
            }
        };

        return mResetCommand;
    }

    /**
     * Asks the user to confirm resetting the activity.
     */
    private boolean doReset() {
        // Only asks for confirmation. The reset itself happens in the dialog's positive button.
        showTijdResetMelding();
        return true;
    }

    public Command getSearchGpsCommand() {
        if (mSearchGpsCommand != null) {
            return mSearchGpsCommand;
        }

        mSearchGpsCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doSearchGps();
            }
        };

        return mSearchGpsCommand;
    }

    /**
     * Ask if the user wants to start without an signal.
     */
    private boolean doSearchGps() {
        // Offers to start even though the GPS signal is weak.
        vraagAlsnogStartenMetSlechtOntvangst();
        return true;
    }

    /**
     * @return the command to enable gps
     */
    public Command getEnableGpsCommand() {
        if (mEnableGpsCommand != null) {
            return mEnableGpsCommand;
        }

        mEnableGpsCommand = new Command() {
            @Override
            public boolean Invoke(View view, Object... args) {
                return doEnableGps();
            }
        };

        return mEnableGpsCommand;
    }

    /**
     * Asks whether to start without GPS or to open the location settings.
     */
    private boolean doEnableGps() {
        vraagAlsnogStartenZonderGpsOntvangst();
        return true;
    }

    @Override
    public void onSignalReceived(Location location) {
        // Used for notifying user when GPS signal has returned

        // We were still waiting for a GPS signal
        if (mDataViewModel.getState() == STATE_NO_GPS_SIGNAL) {
            // Change status to stationary so that other parts of app
            // know activity is not running yet.
            setStatus(getString(R.string.activity_shared_status_press_start));
            // Fires only on the first fix after waiting for a signal. The location is forwarded to
            // subscribers in every case.
            mDataViewModel.setState(STATE_STOPPED);
        }
        ActivitySubscriptionManager.getInstance().onSignalReceived(location);
    }
    /**
     * Forwards each location update to the subscribers
     *
     * @param location the new location
     */

    @Override
    public void onLocationChanged(Location location) {
        ActivitySubscriptionManager.getInstance().notifyLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Do nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Do nothing
    }


}
