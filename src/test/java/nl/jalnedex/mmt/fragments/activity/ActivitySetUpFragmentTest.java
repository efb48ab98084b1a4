/*
 * Drives the setup panel of the recording screen through Robolectric. It checks that its toggles
 * and spinners write to the shared app settings and view model, and that each target row stores
 * the matching goal on the run's Inschrijving. A time target shows its remaining time on the
 * target progress fragment, which find() digs out of nested fragment managers. chooseTarget()
 * opens the target list and clicks a row, and the save button closes the target panel. The last
 * test uses EventServer and a fixed GPS fix to set a tile target whose state arrives after the
 * screen is destroyed.
 */
package nl.jalnedex.mmt.fragments.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.ui.controls.NumberPicker;
import nl.jalnedex.core.ui.controls.SpinnerWithLoadingIndicator;
import nl.jalnedex.core.ui.controls.TimeWithSecondsPicker;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivityActivity;
import nl.jalnedex.mmt.ui.controls.CheckableLinearLayout;
import stubs.eventserver.EventServer;

/**
 * The setup panel of the recording screen and the targets it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySetUpFragmentTest {
	/**
	 * Robolectric's application for this test; its settings and RunData are what the panel reads
	 * and writes.
	 */
	private final MmtApplication app = (MmtApplication) RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void togglesAndSpinnersAreStoredAndTheStoredSportIsShown() {
		BaseAppSettings settings = app.getSettings();
		ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		idle();

		// Stored values are read first, since each click flips a toggle whatever its start value.
		boolean coach = settings.enableAudioCoach(), live = settings.enableLiveTracking(), pause = settings.enableAutoPause();
		activity.findViewById(R.id.pnlActivityToggleAudiocoach).performClick();
		activity.findViewById(R.id.pnlActivityToggleLiveTracking).performClick();
		activity.findViewById(R.id.pnlActivityToggleAutoPause).performClick();
		assertEquals(!coach, settings.enableAudioCoach());
		assertEquals(!live, settings.enableLiveTracking());
		assertEquals(!pause, settings.enableAutoPause());
		// The panel's checked state follows the stored setting.
		assertEquals(!coach, ((CheckableLinearLayout) activity.findViewById(R.id.pnlActivityToggleAudiocoach)).isChecked());

		((Spinner) activity.findViewById(R.id.spinnerActivity)).setSelection(2); // cycling
		((Spinner) activity.findViewById(R.id.spinnerDelayedStart)).setSelection(2);
		((Spinner) activity.findViewById(R.id.spinnerInterval)).setSelection(0);
		idle();
		assertEquals(2, settings.getActiviteit());
		// Spinner position 2 gives a 30 s delayed start and position 0 gives the "1min" interval.
		assertEquals(30, activity.getViewModel().delayedStartTime);
		assertEquals("1min", settings.getAudioCoachInterval());

		// A new panel shows the stored sport and keeps it
		ActivityActivity again = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		idle();
		// The new panel shows position 2, and building it leaves the stored sport unchanged.
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerActivity)).getSelectedItemPosition());
		assertEquals(2, settings.getActiviteit());
	}

	/** The info page's target fragment, nested in the pager. */
	private static ActivityTargetFragment find(FragmentManager manager) {
		// Depth-first through each fragment and its child fragments; returns the first match, or
		// null when none is attached.
		for (Fragment f : manager.getFragments()) {
			ActivityTargetFragment found = f instanceof ActivityTargetFragment ? (ActivityTargetFragment) f : find(f.getChildFragmentManager());
			if (found != null) return found;
		}
		return null;
	}

	private void chooseTarget(ActivityActivity activity, int position) {
		// Opens the target list; the row's child view is needed by performItemClick, so the row
		// must be laid out.
		activity.findViewById(R.id.btn_Target).performClick();
		idle();
		ListView targets = (ListView) activity.findViewById(android.R.id.list);
		targets.performItemClick(targets.getChildAt(position), position, position);
		idle();
	}

	@Test
	public void eachTargetTypeIsSetAndATimeTargetShowsItsTimeToGo() {
		ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		idle();
		RunData run = app.getRunData();

		// Rows: distance and time, distance, time, speed, calories, heart rate zone
		int[] goals = {0, 1, 2, 3, 4, 6};
		int[] panels = {R.id.panelTijd, R.id.panelAfstand, R.id.panelTijd, R.id.panelSnelheid, R.id.panelKcal, R.id.panelHartslag};
		// Each row must show its own input panel; the calorie row is checked without changing its
		// value.
		for (int i = 0; i < goals.length; i++) {
			chooseTarget(activity, i);
			assertEquals(View.VISIBLE, activity.findViewById(panels[i]).getVisibility());
			activity.findViewById(R.id.btnOpslaan).performClick();
			idle();
			assertEquals(goals[i], run.getInschrijving().getDoel());
			// After saving, the target panel is closed and its save button is gone from the
			// activity.
			assertNull(activity.findViewById(R.id.btnOpslaan));
			// Closing the panel takes its list along: Back does not bring it again
			assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		}
		// Still 100 after the later rows, which is the value the calorie row stored without being
		// edited.
		assertEquals(100, run.getInschrijving().DoelKcal);

		chooseTarget(activity, 2);
		activity.findViewById(R.id.btnDuur).performClick();
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar time = Calendar.getInstance();
		// The picker gives 0:30:00, which is 30 × 60 = 1800 s as StreeftijdInSecondes.
		time.set(2012, 0, 1, 0, 30, 0);
		((TimeWithSecondsPicker) shadowOf(timeDialog).getView()).setCalender(time);
		timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		activity.findViewById(R.id.btnOpslaan).performClick();
		idle();
		assertEquals(2, run.getInschrijving().getDoel());
		assertEquals(1800, run.getInschrijving().StreeftijdInSecondes);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlTarget).getVisibility());
		assertEquals(app.getString(R.string.activity_target_remaining_time),
				((TextView) activity.findViewById(R.id.lblObjectiveRemainingCaption)).getText().toString());

		// 600 s into the run with an 1800 s target leaves 1200 s, shown as "20:00".
		run.start();
		run.runningSecondsOverwrite = 600;
		ActivityTargetFragment progress = find(activity.getSupportFragmentManager());
		// Called directly rather than waiting for the fragment's own refresh.
		progress.updateDisplay();
		assertEquals("20:00", ((TextView) progress.getView().findViewById(R.id.lblObjectiveRemaining)).getText().toString());

		// A 0.15 km distance target is shown in the unit of its value
		chooseTarget(activity, 1);
		((NumberPicker) activity.findViewById(R.id.txtAfstand)).setValue(0.15f);
		activity.findViewById(R.id.btnOpslaan).performClick();
		idle();
		progress.updateDisplay();
		assertEquals("150 m", ((TextView) progress.getView().findViewById(R.id.lblObjectiveTargetTime)).getText() + " "
				+ ((TextView) progress.getView().findViewById(R.id.lblObjectiveTargetTimeUnit)).getText());
	}

	@Test
	public void aRegisteredDistanceAndItsTimeAreKeptWhenDistanceAndTimeAreSaved() {
		Inschrijving race = new Inschrijving();
		race.AfstandInMeters = 5500;
		// Set before the screen is built so the distance-and-time row starts from the registered
		// 5500 m.
		app.getRunData().setInschrijving(race);
		ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		idle();

		chooseTarget(activity, 0);
		activity.findViewById(R.id.btnOpslaan).performClick();
		idle();
		// 5.5 km at the default 10 km/h: 33 minutes
		assertEquals(5500, app.getRunData().getInschrijving().AfstandInMeters);
		// 5.5 km in 33 minutes is 33 × 60 = 1980 s.
		assertEquals(1980, app.getRunData().getInschrijving().StreeftijdInSecondes);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 tries with 10 ms sleeps, at least about 5 s, idling the main looper each time;
		// the final assertTrue fails if the condition never held.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	@Test
	public void aTileTargetWaitsForItsTileAndItsStandMayArriveAfterTheScreenIsClosed() throws Exception {
		EventServer.ensureStarted();
		// Location permission, an enabled GPS provider and a current fix let the tile panel ask
		// the server for tiles near that point.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location dam = new Location(LocationManager.GPS_PROVIDER);
		dam.setLatitude(52.37);
		dam.setLongitude(4.89);
		dam.setTime(System.currentTimeMillis());
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, dam);
		ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class).setup();
		ActivityActivity activity = screen.get();
		idle();
		// Opens the tile target panel directly; executing the transaction makes its views exist
		// before they are clicked.
		activity.replaceFragment(android.R.id.content, ActivityTargetSetFragment.newInstance(7), 2);
		activity.getSupportFragmentManager().executePendingTransactions();

		// Saved before the tiles near by are in: the tile is asked for, nothing is set
		activity.findViewById(R.id.btnOpslaan).performClick();
		// A save before the tiles are loaded sets no target.
		assertNull(app.getRunData().getInschrijving());

		// The nearest tile comes first; its stand arrives after the screen is closed
		final SpinnerWithLoadingIndicator tiles = (SpinnerWithLoadingIndicator) activity.findViewById(R.id.spinnerTegel);
		waitFor(() -> tiles.isLoaded());
		// Idles once more so the loaded list's first entry, the nearest tile, is the selected one.
		idle();
		activity.findViewById(R.id.btnOpslaan).performClick();
		// Saving only asks for the tile's state; the screen is destroyed before the answer comes.
		screen.pause().stop().destroy();
		// The state of tile 601 arriving is the sign that the target has been set on the run.
		waitFor(() -> app.getHardloopspelManager().getHexagonState(601) != null);
		// The target is stored on the run even though the screen that asked for it is gone.
		assertEquals(601, app.getRunData().getInschrijving().DoelHardloopspelTegelId);
	}
}
