/*
 * Records runs end to end through the LocationManager shadow. setUp grants location permission,
 * enables the GPS provider, turns error correction off and starts the app's tracking on a bare
 * activity. fix() then moves north by a given distance each second and shifts the run's start and
 * pause timestamps back by one second, so RunData's wall-clock durations advance without sleeping.
 * One test checks distance, time, speed, calories and stored points; the other checks auto pause
 * and resume.
 */
package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.mmt.MmtApplication;

/**
 * A run recorded from GPS fixes that Android's LocationManager delivers, as the recording screen
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTrackingTest {
	private MmtApplication app;
	private RunData run;
	private ShadowLocationManager gps;
	private Activity activity;
	private long fixTime;
	/**
	 * Latitude of the last fix; fix() adds to it, so each fix builds on the one before.
	 */
	private double lat = 52.1;

	@Before
	public void setUp() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MmtApplication);
		app = (MmtApplication) RuntimeEnvironment.getApplication();
		run = app.getRunData();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Plain distances: no track smoothing by the error correction
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(BaseAppSettings.SETTINGS_ErrorCorrectionLevel, "off").commit();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Fix timestamps start at the real clock and advance 1000 ms per fix.
		fixTime = System.currentTimeMillis();

		app.initGpsTracking(activity);
		app.startGpsTracking(activity);
		fix(0); // the first fix only seeds the filter
	}

	/**
	 * A fix the given metres north of the previous one, a second later; the run's clock moves on
	 * by that second too.
	 */
	private void fix(double metres) {
		// Moving a start time back by a second has the same effect on elapsed time as a second
		// passing.
		if (run.startTimeRun != null) run.startTimeRun.setTime(run.startTimeRun.getTime() - 1000);
		if (run.startTimePauze != null) run.startTimePauze.setTime(run.startTimePauze.getTime() - 1000);

		lat += metres / 111195d;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(5.1);
		location.setAccuracy(5);
		// Speed is in metres per second, which equals the metres moved because fixes are one
		// second apart.
		location.setSpeed((float) metres);
		location.setTime(fixTime += 1000);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(location);
		// Delivers the location callback queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gpsFixesGiveDistanceTimeSpeedAndCalories() {
		run.start();
		for (int i = 0; i < 20; i++) {
			fix(3);
		}

		// 20 fixes of 3 m give 60 m over 20 s.
		assertEquals(60, run.getDistance(), 1);
		assertEquals(20, run.getRunningTime());
		// 3 m/s times 3.6 is 10.8 km/h.
		assertEquals(10.8, run.getSpeed(), 0.1);
		assertEquals(10.8, run.getAverageSpeed(), 0.6);
		// 70 kg (no profile) running 0.06 km at 1 kcal per kg per km
		assertEquals(4, run.getKcal());
		// 21 fixes arrived in all, but only the 20 after start are stored.
		assertEquals(20, DataPointSafe.getListSize());

		// Paused for two minutes, then stopped: the pause stays out of the time
		run.pauze();
		// Both timestamps move back together, so the two minutes count only as pause time.
		run.startTimeRun.setTime(run.startTimeRun.getTime() - 120000);
		run.startTimePauze.setTime(run.startTimePauze.getTime() - 120000);
		run.stop();
		assertEquals(20, run.getRunningTime());
	}

	@Test
	public void slowFixesPauseTheRunAndAFastOneResumesIt() {
		app.getSettings().enableAutoPause(true);
		app.stopGpsTracking();
		app.startGpsTracking(activity); // a new listener reads the setting
		// Seeds the new listener, as setUp did for the first one.
		fix(0);
		run.start();
		fix(3);

		// Running: 3 km/h or slower for 4 fixes over more than 4 s
		for (int i = 0; i < 6; i++) {
			// 0.5 m per second is 1.8 km/h, and six such fixes cover both the count and the time
			// limit.
			fix(0.5);
		}
		assertTrue(run.isAutoPause);
		assertFalse(run.isRunning());
		// Distance and time at the moment of auto pause; the next slow fix must add to neither.
		int distance = run.getDistance();
		long time = run.getRunningTime();

		fix(0.5);
		assertEquals(distance, run.getDistance());
		assertEquals(time, run.getRunningTime());

		fix(3); // resumes the run, and counts
		assertTrue(run.isRunning());
		fix(3);
		// Both 3 m fixes after the pause count, including the one that resumes the run: 6 m in
		// total.
		assertEquals(distance + 6, run.getDistance(), 1);
	}
}
