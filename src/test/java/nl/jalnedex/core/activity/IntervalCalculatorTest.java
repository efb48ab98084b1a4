/*
 * Drives IntervalCalculator with hand-made DataPoints and checks what lands in DataPointSafe. The
 * handler installed in setUp records every message code in codes and makes the do* calls for the
 * list messages, so the lists change only when the main looper is idled. The tests cover distance
 * intervals, oefeningen from a schedule, and a tussentijd from passing a waypoint, including what
 * is uploaded and which audio files are logged.
 */
package nl.jalnedex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.models.InschrijvingModel;

@RunWith(RobolectricTestRunner.class)
public class IntervalCalculatorTest {
	private RunData run;
	private IntervalCalculator calculator;
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() {
		run = ((BaseApplication) RuntimeEnvironment.getApplication()).getRunData();
		// DataPointSafe holds static state shared by all tests, so it is reset before each one.
		DataPointSafe.reset();
		DataPointSafe.clearOefeningen();
		calculator = run.getIntervalCalculator();
		// As the split screen's handler does it
		calculator.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Every code is recorded, including codes with no case below, which the first test
				// also checks for.
				codes.add(msg.what);
				switch (msg.what) {
					case IntervalCalculator.MSG_CLEAR_INTERVALS: calculator.doClearIntervalList(); break;
					case IntervalCalculator.MSG_CLEAR_OEFENINGEN: calculator.doClearOefeningenList(); break;
					case IntervalCalculator.MSG_ADD_INTERVAL: calculator.doAddInterval((IntervalBucket) msg.obj); break;
					case IntervalCalculator.MSG_ADD_OEFENING: calculator.doAddOefening((IntervalBucket) msg.obj); break;
					case IntervalCalculator.MSG_ADD_TUSSENTIJD: calculator.doAddTussentijd((IntervalBucket) msg.obj); break;
				}
			}
		});
	}

	private void point(float time, int distance, int hartslag) {
		// The first four arguments are the same for every point; only time and distance vary, and
		// the heart rate is set afterwards.
		DataPoint p = new DataPoint(52.1, 5.1, 0, 5, time, distance, 0);
		p.hartslag = hartslag;
		calculator.updateIntervals(p);
	}

	@Test
	public void distanceIntervalsArePostedToTheHandlerAsTheyFill() {
		// Type 1 with value 1000: the assertions below expect one interval for every 1000 m.
		calculator.setIntervalType(1);
		calculator.setIntervalValue(1000);
		calculator.clear();
		point(0, 0, 140);
		point(290, 990, 160);
		point(300, 1000, 150);
		point(700, 2100, 0);
		// Runs the posted messages, which make the do* calls in the handler.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(codes.containsAll(Arrays.asList(IntervalCalculator.MSG_CLEAR_INTERVALS, IntervalCalculator.MSG_ADD_INTERVAL,
				IntervalCalculator.MSG_NOTIFY, IntervalCalculator.MSG_LABELS, IntervalCalculator.MSG_SCROLL)));
		List<IntervalBucket> intervals = DataPointSafe.getCopyOfIntervals();
		assertEquals(2, intervals.size());
		IntervalBucket first = intervals.get(0);
		assertEquals(1000f, first.intervalDisplayValue, 0);
		assertEquals(1000, first.distanceInBucket);
		assertEquals(300, first.timeInBucket);
		// 1000 m in 300 s is 3.33 m/s, which times 3.6 gives 12.0 km/h.
		assertEquals(12.0, first.speed, 0.01);
		assertEquals(150, first.getGemiddeldeHartslag());
		// One interval up to the last checkpoint passed
		assertEquals(2000f, intervals.get(1).intervalDisplayValue, 0);
		// 9.9 km/h is 2.75 m/s, the rate of the last stretch: 1100 m in 400 s.
		assertEquals(9.9, intervals.get(1).speed, 0.01);
		// 12.0 is higher than 9.9, so the first interval is the fastest and the second the
		// slowest.
		assertEquals(0, calculator.maxSpeedIndex);
		assertEquals(1, calculator.minSpeedIndex);
	}

	@Test
	public void oefeningenFollowTheirTimeSpans() {
		Inschrijving schema = new Inschrijving();
		schema.Oefeningen.add(oefening("Warm lopen", 0, 60));
		schema.Oefeningen.add(oefening("Tempo", 60, 60));
		run.setInschrijving(schema);
		calculator.initOefeningenAlsIntervallen(schema.Oefeningen);
		// Idling first lets the clear and add messages from initialisation run before any point
		// arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// The points at 10 and 50 s fall in the first oefening (0 to 60 s), and those at 70 and
		// 110 s in the second (60 to 120 s).
		point(10, 0, 0);
		point(50, 100, 0);
		point(70, 200, 0);
		point(110, 400, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(codes.containsAll(Arrays.asList(IntervalCalculator.MSG_CLEAR_OEFENINGEN, IntervalCalculator.MSG_ADD_OEFENING)));
		IntervalBucket warm = DataPointSafe.getOefeningen().get(0);
		IntervalBucket tempo = DataPointSafe.getOefeningen().get(1);
		assertTrue(warm.voltooid);
		assertFalse(warm.active);
		assertEquals(100, warm.distanceInBucket);
		assertTrue(tempo.active);
		assertEquals(200, tempo.distanceInBucket);
		// timeInBucket counts from the oefening's start at 60 s to the last point at 110 s; 18.0
		// km/h is 5 m/s, the rate from 200 m at 70 s to 400 m at 110 s.
		assertEquals(50, tempo.timeInBucket);
		assertEquals(18.0, tempo.speed, 0.01);
	}

	@Test
	public void passingAWaypointGivesATussentijd() {
		Inschrijving route = new Inschrijving();
		// WaypointSamenvatting is an inner class, so it needs an outer InschrijvingModel instance.
		InschrijvingModel.WaypointSamenvatting waypoint = new InschrijvingModel().new WaypointSamenvatting();
		waypoint.Titel = "Brug";
		waypoint.Latitude = 52.1;
		waypoint.Longitude = 5.1;
		waypoint.RadiusInMeters = 20;
		waypoint.AfstandVanafStartInMeters = 1300;
		route.Waypoints.add(waypoint);
		run.setInschrijving(route);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		WaypointManager waypoints = new WaypointManager(app);
		// While running with the coach on, in metric units
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app.getSettings().enableAudioCoach(true);
		run.start();

		// 45 m, 9 m and 13 m before the waypoint: passed once no longer closer inside the radius
		for (double metres : new double[]{45, 9, 13}) {
			// Dividing by 111195, the metres per degree of latitude, turns the offset into
			// degrees; the longitude stays that of the waypoint.
			waypoints.handleLocationUpdate(new DataPoint(52.1 - metres / 111195d, 5.1, 0, 5, 100, 1300, 0));
			shadowOf(Looper.getMainLooper()).idle();
			// Expects no tussentijd after the first two fixes and exactly one after the third.
			assertEquals(metres == 13 ? 1 : 0, DataPointSafe.getCopyOfTussentijden().size());
		}
		assertEquals("Brug", DataPointSafe.getCopyOfTussentijden().get(0).oefeningName);
		assertEquals(1300, run.previousWaypointAfstand);
		assertTrue(codes.contains(IntervalCalculator.MSG_ADD_TUSSENTIJD));
		// Uploaded with a point, whatever the device's language
		String sent = app.getBackupManager().toData().toString();
		// The latitude is written with five decimals and a point: 52.1 minus 13/111195 degrees is
		// about 52.09988.
		assertTrue(sent, sent.contains("tussentijden=1300:100:52.09988:5.10000:0;"));
		// Removing the voice folder lets the check match the file names alone.
		String spoken = ShadowLog.getLogsForTag("Audiocoach").toString().replace("audiocoaching/paul/", "");
		assertTrue(spoken, spoken.contains("doorkomst_kilometer-1.mp3, getal_1.mp3, getal_komma.mp3, getal_3.mp3, afstand_km.mp3"));
	}

	/**
	 * Builds an oefening with only title, start and duration set, the fields the schedule test
	 * relies on.
	 */
	private static InschrijvingOefening oefening(String titel, int start, int duur) {
		InschrijvingOefening oefening = new InschrijvingOefening();
		oefening.Titel = titel;
		oefening.StartTijdInSecondes = start;
		oefening.DuurInSecondes = duur;
		return oefening;
	}
}
