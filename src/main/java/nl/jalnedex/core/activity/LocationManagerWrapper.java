/*
 * Receives GPS fixes from Android's LocationManager, rejects implausible ones, and passes accepted
 * fixes to the run. An accepted fix updates distance and smoothed speed, adds a data point, and
 * goes to the game manager, live tracking, waypoints and the registered listener. init must run
 * before fixes arrive, because onLocationChanged relies on the app, the Kalman filter and the
 * managers it creates; startListening calls init when there is no LocationManager. Two reference
 * fixes drive the checks: lastLocation is the last fix received, accepted or not, and
 * lastUsedLocation is the last accepted one, from which distance, time and speed are measured. Two
 * five-slot moving averages smooth the computed speed and the speed reported by the device.
 */
package nl.jalnedex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Random;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.gis.correction.KalmanLatLongFilter;

public class LocationManagerWrapper implements LocationListener {

	BaseApplication app;

	LocationManager locationManager;
	Location lastLocation;
	Location lastUsedLocation;
	double lastUsedSpeed = 0;
	double _speedAvg = 0;

	/**
	 * Held weakly so a registered Activity can still be collected; each use checks get() for null.
	 */
	WeakReference<LocationUpdateListener> listener = null;
	boolean _hasSignal = false;
	/**
	 * Until the first fix is accepted, any fix more than 100 m from the reference fix is rejected.
	 */
	boolean _hasAcceptedMeasurement = false;

	/**
	 * Ring buffer of computed speeds. speedListIndex counts 0..4 while filling, then cycles
	 * through 5..9 to mark the buffer as full, and index modulo 5 picks the slot to overwrite.
	 */
	double[] speedList = new double[5];
	int speedListIndex = 0;

	public static final int GPS_NONE = 0;
	public static final int GPS_VERYBAD = 1;
	public static final int GPS_BAD = 2;
	public static final int GPS_OK = 3;
	public static final int GPS_GOOD = 4;
	public static final int GPS_VERYGOOD = 5;
	/**
	 * getGpsStrength uses this as an age threshold: under 10 s for GPS_VERYGOOD and under 20 s for
	 * GPS_GOOD.
	 */
	public static final int WARM_UP_TIME_S = 20;

	boolean isStarted = false;

	/**
	 * Same ring scheme for device-reported speeds. rawSpeedCurrent holds the last average that
	 * fell within range.
	 */
	double[] rawSpeedList = new double[5];
	int rawSpeedListIndex = 0;
	double rawSpeedCurrent = 0;

	private AutoPauseListener autoPauseListener;
	private WaypointManager _waypointManager;
	private LiveTrackManager _liveTrackManager;

	KalmanLatLongFilter _kalmanFilter;

	final Random random = new Random();

	public LocationManagerWrapper() {
	}

	/**
	 * The Kalman filter gets getMaxAcceptableSpeed() divided by 3.6, turning km/h into m/s.
	 */
	public void init(Activity activity) {
		autoPauseListener = new AutoPauseListener(activity);

		app = (BaseApplication) activity.getApplication();
		_waypointManager = new WaypointManager(app);
		_liveTrackManager = new LiveTrackManager(app);

		_kalmanFilter = new KalmanLatLongFilter(
				app.getMaxAcceptableSpeed() / 3.6f);

		// The activity becomes the listener only if it implements LocationUpdateListener;
		// registerListener can replace it later.
		if (activity instanceof LocationUpdateListener) {
			listener = new WeakReference<LocationUpdateListener>(
					(LocationUpdateListener) activity);
		}

		// An existing manager is kept, so calling init again reuses it.
		if (locationManager == null) {
			locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
		}
		Log.i("GPS", "Initializing");
	}

	public void registerListener(LocationUpdateListener newListener) {
		listener = new WeakReference<LocationUpdateListener>(newListener);
	}

	public void startListening(Activity activity) {
		if (isStarted) {
			return;
		}

		if (locationManager == null) {
			init(activity);
		}

		Log.i("GPS", "START");

		// A minimum time and distance of 0 ask for every fix the GPS provider produces.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 0, this);
		isStarted = true;
	}

	public void stopListening() {
		if (isStarted) {
			Log.i("GPS", "STOP");
			locationManager.removeUpdates(this);
			// With the manager cleared, the next startListening runs init again. With lastLocation
			// cleared, the next fix only reseeds the Kalman filter.
			locationManager = null;
			lastLocation = null;
			isStarted = false;
		}
	}

	/**
	 * Needs locationManager to be set, i.e. after init and before stopListening; otherwise this
	 * throws NullPointerException.
	 */
	public boolean isServiceEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Makes a test fix from a fixed point, or from a copy of the last received fix, shifts it by a
	 * random offset scaled by factor, and feeds it to onLocationChanged. The offsets subtract 0.3
	 * and 0.2 from a 0..1 random value, so the track drifts toward higher longitude and latitude.
	 */
	public void pushTestLocation() {
		Location newLocation = new Location(LocationManager.GPS_PROVIDER);

		newLocation.setLatitude(52.08545);
		newLocation.setLongitude(05.16851);

		newLocation.setLatitude(52.101014);
		newLocation.setLongitude(05.185547);
		newLocation.setAltitude(100);

		if (lastLocation != null) {
			newLocation = new Location(lastLocation);
		}

		boolean useRandomErrors = false;

		float factor = 0.85f;

		if (app.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
			factor = 1.5f;
		}

		if (useRandomErrors && random.nextInt(100) < 5) {
			factor = 1500;
		}

		newLocation.setLongitude(newLocation.getLongitude() + 0.0002f * factor
				* (random.nextDouble() - 0.3f));
		newLocation.setLatitude(newLocation.getLatitude() + 0.00008f * factor
				* (random.nextDouble() - 0.2f));

		newLocation.setAltitude(newLocation.getAltitude() + 1 * factor
				* (random.nextDouble() - 0.45f));
		newLocation.setTime(new Date().getTime());

		newLocation.setAccuracy((float) (random.nextDouble() * 20));

		// Computed as meters over seconds (milliseconds times 0.001), times 3.6; for example 10 m
		// over 2000 ms gives 18.
		if (lastLocation != null) {
			newLocation
					.setSpeed((float) (newLocation.distanceTo(lastLocation)
							/ ((0.001) * (newLocation.getTime() - lastLocation.getTime())) * 3.6));
		}

		onLocationChanged(newLocation);
	}

	/**
	 * Checks age and accuracy of the last fix from best to worst. A fix 15 s old with accuracy 20
	 * is GPS_GOOD; the same fix with accuracy 30 drops to GPS_OK. On an emulator the value is
	 * random from 0 to 4.
	 */
	public int getGpsStrength() {
		int strength = GPS_GOOD + 1;

		if (app.isEmulator()) {
			Random rand = new Random();
			strength = rand.nextInt(GPS_VERYGOOD);
		} else if (lastLocation != null) {
			float timePassed = (new Date().getTime() - lastLocation
					.getTime()) / (1000.0f);

			float accuracy = lastLocation.getAccuracy();
			// Taking the absolute value makes a fix stamped ahead of the clock count as fresh.
			timePassed = Math.abs(timePassed);

			if (timePassed < (WARM_UP_TIME_S / 2) && accuracy < 10) {
				strength = GPS_VERYGOOD;
			} else if (timePassed < WARM_UP_TIME_S && accuracy < 25) {
				strength = GPS_GOOD;
			} else if (timePassed < 30 && accuracy < 50) {
				strength = GPS_OK;
			} else if (timePassed < 60 && accuracy < 100) {
				strength = GPS_BAD;
			} else {
				strength = GPS_VERYBAD;
			}
		} else {
			strength = GPS_NONE;
		}
		return strength;
	}

	public boolean isGpsStrengthOk() {
		return (getGpsStrength() >= GPS_OK);
	}

	@Override
	public void onLocationChanged(Location location) {
		double rawSpeed = location.getSpeed();
		// Updated before any filtering, so rejected fixes still count toward rawSpeedCurrent.
		this.updateMovingAverageRawSpeed(rawSpeed);

		if (lastLocation != null) {
			// Falls back to the last received fix when no fix has been accepted yet.
			Location lastLocationToUse = lastUsedLocation == null ? lastLocation
					: lastUsedLocation;

			// Each early return below still stores the fix as lastLocation, which the
			// identical-position and distance tests compare against next; lastUsedLocation does
			// not change.
			if (location.getAccuracy() < 0) {
				this.logGpsEvent("acc<0 | ");
				lastLocation = location;
				return;
			}

			if (location.getLatitude() == 0d && location.getLongitude() == 0d) {
				this.logGpsEvent("lat==lng==0 | ");
				lastLocation = location;
				return;
			}

			if (location.getLatitude() == lastLocation.getLatitude()
					&& location.getLongitude() == lastLocation.getLongitude()) {
				this.logGpsEvent("identical latlng | ");
				lastLocation = location;
				return;
			}

			// From here on the filtered location replaces the raw one for every later check and
			// for the stored data.
			if (app.getSettings().getPreferenceErrorCorrectionLevel() >= BaseAppSettings.ERROR_CORRECTION_NORMAL) {
				location = _kalmanFilter.Process(location);
			}

			float dist = location.distanceTo(lastLocationToUse);

			if (!_hasAcceptedMeasurement && dist > 100 /* m */) {
				this.logGpsEvent("too jumpie |");
				lastLocation = location;
				return;
			}

			float timeDiff = Math.abs((location.getTime() - lastLocationToUse
					.getTime()) / 1000.0f);
			// km/h from meters and seconds: 25 m over 5 s gives 18. When both distance and time
			// are zero the result is NaN, which is reset to 0 below.
			double speed = Math.max(((double) dist / timeDiff) * 3.6d, 0d);

			if (Double.isNaN(speed)) {
				speed = 0;
			}

			// distCorrected is the distance from the last received fix divided by this speed, in
			// m/s and at least 1. With maxSpeed 10, a 120 m jump gives 12, which is tested against
			// the fix's accuracy.
			float maxSpeed = Math.max(1.0f,
					(app.getMaxReasonableSpeed() / 3.6f));

			float distCorrected = location.distanceTo(lastLocation)
					/ maxSpeed;

			if (distCorrected > location.getAccuracy()) {
				// speed/3.6 puts the computed speed in m/s to match the device average. If
				// rawSpeedCurrent is 0, a positive speed gives an infinite ratio and a zero speed
				// gives NaN, which fails the 1.25 test.
				double speedRatio = Math.abs(speed / 3.6d / this.rawSpeedCurrent);
				// Such a fix survives only if it comes 60 s or more after the reference fix and
				// its speed ratio is at most 1.25.
				if (timeDiff < 60 || speedRatio > 1.25) {
					this.logGpsEvent("dist>acc | ");
					lastLocation = location;
					return;
				}
			}

			// Set from this fix alone: true when it came within 60 s of the reference fix.
			_hasSignal = (timeDiff < 60);
			_hasAcceptedMeasurement = true;

			if (_hasSignal && listener != null) {
				LocationUpdateListener impl = listener.get();
				if (impl != null) {
					impl.onSignalReceived(location);
				}
			}

			// Auto-pause sees every fix that passed the checks above, even when the run is not
			// running and even if the fix is rejected below.
			autoPauseListener.handleLocationChanged(location, speed);

			RunData data = app.getRunData();

			// Accepted when the fix is outside the origin box and either 10 s or more have passed,
			// or at least 900 ms have passed since the last accepted fix and isSpeedOk agrees.
			if (isPositionAcceptable(location) && (
					isLongTimeNoData(timeDiff) || (isTimeAcceptable(location)
							&& isSpeedOk(speed, data.getRunningTime(), timeDiff)
					))) {
				// Distance, speed and data points change only while running. lastUsedLocation
				// still moves forward when paused, so a paused stretch is not added to the
				// distance later.
				if (data.isRunning()) {
					double rollingSpeed = this.updateMovingAverageSpeed(speed);

					// The distance after adding dist, stored in the new data point.
					float totalDist = data.getDistance() + dist;

					data.increaseDistance(dist);
					data.setSpeed(rollingSpeed);

					DataPoint dataPoint = new DataPoint(location.getLatitude(),
							location.getLongitude(), location.getAltitude(),
							location.getAccuracy(), data.getRunningTime(),
							totalDist, data.getSpeed());

					// The game manager, live tracking, listener and waypoints all receive the
					// point only after it is stored in RunData.
					data.addDataPoint(dataPoint);

					app.getHardloopspelManager().handleNewDataPoint(dataPoint, dist);

					_liveTrackManager.handleLocationUpdate(location, dataPoint);

					if (listener != null) {
						LocationUpdateListener impl = listener.get();
						if (impl != null) {
							impl.onLocationChanged(location);
						}
					}

					_waypointManager.handleLocationUpdate(dataPoint);
				}

				lastUsedLocation = location;
				lastUsedSpeed = speed;
			} else {
				// Log failure reason
				if (!isTimeAcceptable(location)) {
					logGpsEvent("time not ok |");
					Log.v("LocationManagerWrapper", "Location rejected due to time (" + location.getTime() + " vs. " + lastLocationToUse.getTime() + ").");
				} else if (!isSpeedOk(speed, data.getRunningTime(), timeDiff)) {
					logGpsEvent("speed not ok |");
					Log.v("LocationManagerWrapper", "Location rejected due to speed (" + speed + ").");
				}
			}

		} else {
			// The first fix after start, or after stopListening, only seeds the Kalman filter and
			// is not added to the run.
			_kalmanFilter.SetState(location.getLatitude(),
					location.getLongitude(), location.getAccuracy(),
					location.getTime());
		}

		lastLocation = location;
	}

	private void logGpsEvent(String logItem) {
		app.getRunData().appendDebugLogToComments(logItem);
	}

	private boolean isPositionAcceptable(Location location) {
		// Rejects fixes within 0.5 degrees of latitude and longitude 0,0.
		boolean positionIsOrigin = (location.getLatitude() <= 0.5 && location.getLatitude() >= -0.5)
				&& (location.getLongitude() <= 0.5 && location.getLongitude() >= -0.5);
		return !positionIsOrigin;
	}

	private boolean isLongTimeNoData(float timeDiff) {
		return timeDiff >= 10;
	}

	private boolean isTimeAcceptable(Location location) {
		// Fix times are in milliseconds, so accepted fixes must be at least 900 ms apart; this
		// always passes before the first accepted fix.
		return lastUsedLocation == null
				|| (location.getTime() - lastUsedLocation.getTime() >= 900);
	}

	private boolean isSpeedOk(double speed, long time, float timeDiff) {
		// With lastUsedSpeed at 10, the third condition below accepts any speed under 15.
		boolean isReasonableSpeed =
				lastUsedSpeed == 0 || speed <= app.getSettings().getMaxReasonableSpeed();

		// When rawSpeedCurrent is 0 the ratio is infinite or NaN, so this condition is false.
		boolean isWellBelowRawAverage = Math.abs(speed / 3.6d / rawSpeedCurrent) < 0.5;

		// Any one condition accepts the speed. isReasonableSpeed alone passes while no speed has been used
		// yet.
		return isReasonableSpeed || isWellBelowRawAverage || speed < (this.lastUsedSpeed * 1.5) || isLongTimeNoData(timeDiff);
	}

	/**
	 * Clears the accepted-fix reference and the averages. The raw average restarts from one
	 * sample, while the computed-speed buffer, lastLocation, the filter and
	 * _hasAcceptedMeasurement keep their state.
	 */
	public void reset() {
		lastUsedLocation = null;
		lastUsedSpeed = 0;
		_speedAvg = 0;
		rawSpeedListIndex = 0;
		rawSpeedCurrent = 0;
	}

	/**
	 * Averages up to the last five speeds: samples 10, 12 and 14 give 12, and once five samples
	 * are in, each new one replaces the oldest. A result below 0, above 1000, NaN or infinite
	 * returns 0 and leaves _speedAvg unchanged.
	 */
	private double updateMovingAverageSpeed(double speed) {
		double resultSpeed = 0;

		speedList[speedListIndex % speedList.length] = speed;

		if (speedListIndex < speedList.length) {
			for (int i = 0; i <= speedListIndex; i++) {
				resultSpeed += speedList[i];
			}

			double len = speedListIndex + 1;

			resultSpeed = resultSpeed / len;
			speedListIndex++;

		} else {

			for (int i = 0; i < speedList.length; i++) {
				resultSpeed += speedList[i];
			}

			resultSpeed = resultSpeed / speedList.length;
			speedListIndex = speedList.length
					+ ((speedListIndex + 1) % speedList.length);
		}

		if (resultSpeed < 0 || resultSpeed > 1000 || Double.isNaN(resultSpeed)
				|| Double.isInfinite(resultSpeed)) {
			resultSpeed = 0;
		} else {
			_speedAvg = resultSpeed;
		}

		return resultSpeed;
	}

	private double getMovingAverageSpeed() {
		return _speedAvg;
	}

	/**
	 * Same averaging for device-reported speeds, bounded to 0..150. Only an in-range result
	 * updates rawSpeedCurrent.
	 */
	private double updateMovingAverageRawSpeed(double rawSpeed) {
		double resultSpeed = 0;

		rawSpeedList[rawSpeedListIndex % rawSpeedList.length] = rawSpeed;

		if (rawSpeedListIndex < rawSpeedList.length) {
			for (int i = 0; i <= rawSpeedListIndex; i++) {
				resultSpeed += rawSpeedList[i];
			}

			double len = rawSpeedListIndex + 1;

			resultSpeed = resultSpeed / len;
			rawSpeedListIndex++;

		} else {

			for (int i = 0; i < rawSpeedList.length; i++) {
				resultSpeed += rawSpeedList[i];
			}

			resultSpeed = resultSpeed / rawSpeedList.length;
			rawSpeedListIndex = rawSpeedList.length
					+ ((rawSpeedListIndex + 1) % rawSpeedList.length);
		}

		if (resultSpeed < 0 || resultSpeed > 150 || Double.isNaN(resultSpeed)
				|| Double.isInfinite(resultSpeed)) {
			resultSpeed = 0;
		} else {
			rawSpeedCurrent = resultSpeed;
		}

		return resultSpeed;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public boolean hasSignal() {
		return _hasSignal;
	}

	/**
	 * Needs locationManager to be set, just as isServiceEnabled does.
	 */
	public Location getLastKnownLocation(String provider) {
		return locationManager.getLastKnownLocation(provider);
	}

}
