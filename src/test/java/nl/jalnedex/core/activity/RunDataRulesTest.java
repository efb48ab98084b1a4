/*
 * Checks calculation and formatting rules on the app's RunData, KcalCalculator and settings
 * without recording a run: calories with and without profile data, pace in each unit, rounding of
 * time left, and the distance unit for each activity.
 */
package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class RunDataRulesTest {
	private BaseApplication app;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void kcalFromHeartRateOrFromDistance() {
		// 70 kg when no weight is known; running 10 km
		assertEquals(700, KcalCalculator.CalculateKcal(BaseAppSettings.ACTIVITEIT_HARDLOPEN, 10, 3600, null, null, null, null, null, null));
		// Cycling twice the distance in the same hour gives less than running: 420 against 700.
		assertEquals(420, KcalCalculator.CalculateKcal(BaseAppSettings.ACTIVITEIT_FIETSEN, 20, 3600, null, true, 30, 70, null, null));
		// No distance sport: per hour
		assertEquals(420, KcalCalculator.CalculateKcal(BaseAppSettings.ACTIVITEIT_FITNESS, 0, 3600, null, null, null, null, null, null));
		// Heart rate, gender and age known
		assertEquals(853, KcalCalculator.CalculateKcal(BaseAppSettings.ACTIVITEIT_HARDLOPEN, 10, 3600, 150, true, 30, 70, null, null));
	}

	@Test
	public void paceIsPerMileInImperial() {
		// 12 km/h is 5 minutes per km, or 300 s.
		assertEquals(300, RunData.calculatePaceFromSpeed(12), 0.01);
		app.getSettings().speedUnitIsMetric(false);
		// Per mile: 300 s times 1.609 km per mile is about 482.8 s.
		assertEquals(482.8, RunData.calculatePaceFromSpeed(12), 0.1);
	}

	@Test
	public void timeLeftRoundsToTheNearestMinute() {
		RunDataFormatter formatter = app.getRunData().getFormatter();
		assertEquals("3m10s", formatter.secondsToTimeLeft(190, true));
		assertEquals("4m", formatter.secondsToTimeLeft(210, true));
		// 3770 s is 1 h 2 m 50 s, shown as 1u3m.
		assertEquals("1u3m", formatter.secondsToTimeLeft(3770, true));
	}

	@Test
	public void distanceUnitMatchesTheFormattedDistance() {
		BaseAppSettings settings = app.getSettings();
		settings.setActiviteit(BaseAppSettings.ACTIVITEIT_WANDELEN);
		// Walking uses metres, and the formatted distance must carry the same unit.
		assertEquals("m", settings.getDistanceUnit());
		assertTrue(app.getRunData().getFormatter().getFormattedDistance(5230, true).endsWith(" m"));
		settings.setActiviteit(BaseAppSettings.ACTIVITEIT_FIETSEN);
		assertEquals("km", settings.getDistanceUnit());
	}
}
