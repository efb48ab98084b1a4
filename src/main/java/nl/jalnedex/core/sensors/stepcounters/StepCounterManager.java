/*
 * Counts steps from the platform step-detector sensor between start and stop. On the first start,
 * init decides once whether the sensor is used. If it is not, the manager and sensor fields stay
 * null and both start and stop return early. Each sensor event adds to the count, and during a
 * running run for the matching user it appends the milliseconds since the previous step to the
 * run's comments.
 */
package nl.jalnedex.core.sensors.stepcounters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import nl.jalnedex.core.BaseApplication;

public class StepCounterManager {
	private static final String TAG = "StepCounter";
	private final Context mContext;
	private final BaseApplication mApp;

	private SensorManager mSensorManager;
	private Sensor mStepDetector;

	/**
	 * Because init runs only while this is false, availability is judged on the first start and
	 * never rechecked.
	 */
	private boolean mInitialized = false;
	/**
	 * Holds the time of the last step in milliseconds. A value of 0 means no step has been seen
	 * since start, so the first step logs no gap.
	 */
	private long mPreviousTimestamp = 0;

	private int mStepCount = 0;

	public StepCounterManager(BaseApplication application) {
		mApp = application;
		mContext = application;
	}

	private void init() {
		if (!mInitialized) {
			if (isAvailable()) {
				mSensorManager = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
				mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
				Log.i(TAG, "Init: step counter is enabled");
			} else {
				mSensorManager = null;
				mStepDetector = null;
				Log.i(TAG, "Skip init: step counter is not available.");
			}

			mInitialized = true;
		}
	}

	public void start() {
		init();

		// Exit if not registered
		if (mSensorManager == null || mStepDetector == null) {
			return;
		}

		// Each start resets the count, while stop leaves it, so getStepCount still returns the
		// total after stopping.
		mStepCount = 0;
		mPreviousTimestamp = 0;

		mSensorManager.registerListener(_sensorListener, mStepDetector, SensorManager.SENSOR_DELAY_FASTEST);

		Log.i(TAG, "Started.");
	}

	public void stop() {
		// Exit if not registered
		if (mSensorManager == null || mStepDetector == null) {
			return;
		}

		mSensorManager.unregisterListener(_sensorListener);

		Log.i(TAG, "Stopped.");
	}

	public boolean isAvailable() {
    // The step-detector sensor type exists from KitKat on. Besides the API level, it requires the
    // hardware feature and a user name equal to "demouser7", ignoring case.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR) && "demouser7".equalsIgnoreCase(mApp.getUserName());
  }

	public int getStepCount() {
		return mStepCount;
	}

	private final SensorEventListener _sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
				// Event timestamps are in nanoseconds. Steps at 1,000,000,000 and 1,550,000,000 ns
				// become 1000 and 1550 ms, and the gap of 550 is appended as "550|".
				long timestamp = event.timestamp / 1000000;
				if (mPreviousTimestamp != 0) {
					long diff = timestamp - mPreviousTimestamp;
          if (mApp.getRunData().isRunning() && "demouser7".equalsIgnoreCase(mApp.getUserName())) {
            mApp.getRunData().appendDebugLogToComments(diff + "|");
          }

					Log.i(TAG, "Step taken.");
				}
				mPreviousTimestamp = timestamp;
				mStepCount += event.values.length;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// ignore
		}
	};
}
