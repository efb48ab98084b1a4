/*
 * Drives the save screen of a stopped run through Robolectric and checks the upload against
 * EventServer, counting matching times in the account's statistics before and after. record() puts
 * a fixed run into the application's shared RunData. The screen is then built, edited and saved.
 * serverHolds() asks the server how many times of a given distance and duration the logged-in user
 * holds. waitFor() lets the main looper deliver the asynchronous API answers. The backup manager
 * is read to see what was sent, and as the sign that a later upload from settings has finished.
 */
package nl.jalnedex.mmt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.core.ui.controls.NumberPicker;
import nl.jalnedex.core.ui.controls.SpinnerWithLoadingIndicator;
import nl.jalnedex.core.ui.controls.TimeWithSecondsPicker;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import stubs.eventserver.EventServer;

/**
 * Saving a stopped run from the save screen, or later from its backup, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySaveActivityTest {
	/** Seed account "anna" of the server stand-in: gear 701 (Trailschoenen) and 702 (default). */
	private static final String ANNA = "5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61";
	/**
	 * Second account, used only by the backup test; serverHolds counts times for whichever guid is
	 * set on app.
	 */
	private static final String BRAM = "0c9e7a51-3f24-4b8d-8e6a-72b1d4f0a9c3";

	/**
	 * Robolectric's application for the current test; its RunData, settings, user guid and backup
	 * manager are the state the save and settings screens read and write.
	 */
	private final MmtApplication app = (MmtApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// Started before any test builds a screen, since the save screen, gear spinner and profile
		// calls all go to this server.
		EventServer.ensureStarted();
	}

	/**
	 * Polls up to 1000 times, idling the main looper so posted API callbacks run and sleeping 10
	 * ms between tries, which is at least about 10 s. The final assertTrue fails the test if the
	 * condition never held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/**
	 * Returns the value of the first pair with this name, or null when the backup data has no such
	 * field, so a missing field fails the assertEquals that uses it.
	 */
	private static String field(List<NameValuePair> data, String name) {
		for (NameValuePair pair : data) {
			if (pair.getName().equals(name)) return pair.getValue();
		}
		return null;
	}

	/** A stopped run of 2500 m in 600 s with its measurements. */
	private void record() {
		// Writes into the application's RunData, which the save screen reads when it is built. The
		// distance and running-seconds override give it 2500 m and 600 s whatever the data points
		// alone would yield.
		RunData run = app.getRunData();
		run.start();
		run.addDataPoint(new DataPoint(52.37, 4.89, 2, 5, 1, 0, 0));
		run.addDataPoint(new DataPoint(52.3925, 4.89, 3, 5, 600, 2500, 15));
		run.increaseDistance(2500);
		run.runningSecondsOverwrite = 600;
		run.stop();
	}

	/** How many times of this length the server's statistics for the logged-in user hold. */
	private int serverHolds(final int meters, final int seconds) throws Exception {
		// A one-element array lets the anonymous callback hand its result out. It stays null until
		// the answer is delivered on the main looper, which waitFor drives.
		final StatistiekenVoorGebruikerModel[] statistics = new StatistiekenVoorGebruikerModel[1];
		new ApiClient(app).GetProfiel(new TypedRunnable<StatistiekenVoorGebruikerModel>() {
			@Override
			protected void runWithResult(StatistiekenVoorGebruikerModel result) {
				statistics[0] = result;
			}
		}, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return statistics[0] != null;
			}
		});
		int count = 0;
		// Counts rather than tests for presence, because the server keeps earlier saves. The tests
		// therefore compare against the count taken before saving.
		for (StatistiekenVoorGebruikerModel.TijdSamenvatting t : statistics[0].Tijden) {
			if (t.AfstandInMeters == meters && t.TijdInSecondes == seconds) count++;
		}
		return count;
	}

	@Test
	public void starsGearCommentAndEditedTimeAndDistanceReachTheServerAfterARetry() throws Exception {
		app.setUserGuid(ANNA);
		// Baseline for the edited 2600 m / 665 s, taken before anything is saved.
		int saved = serverHolds(2600, 665);
		app.getSettings().setActiviteit(2); // cycling: the distance is edited in km
		record();
		// setup() runs the screen to resumed, so it has already read the recorded run.
		final ActivitySaveActivity activity = Robolectric.buildActivity(ActivitySaveActivity.class).setup().get();

		// Time and distance are edited first: the save screen comes back with its views made anew
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_edit_time));
		// The switch to the edit views is applied only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		NumberPicker distance = (NumberPicker) activity.findViewById(R.id.txtEditDistance);
		// 2500 m shown as 2.5 because the sport is cycling; 2.6 below becomes 2600 m in the sent
		// data.
		assertEquals(2.5f, distance.getValue(), 0.001);
		distance.setValue(2.6f);
		activity.findViewById(R.id.btnDuur).performClick();
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar time = Calendar.getInstance();
		// Only the clock part is checked afterwards: 0:11:05 is 11 × 60 + 5 = 665 s, shown as
		// 00:11:05 on the button.
		time.set(2015, 0, 1, 0, 11, 5);
		((TimeWithSecondsPicker) shadowOf(timeDialog).getView()).setCalender(time);
		timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:11:05", ((TextView) activity.findViewById(R.id.btnDuur)).getText().toString());
		// Returns to the normal save views, where the gear spinner, rating bar and save button are
		// looked up next.
		activity.findViewById(R.id.btnEditTimeDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Gear from the server: [select, Trailschoenen, Wegschoenen, add]
		final SpinnerWithLoadingIndicator gear = (SpinnerWithLoadingIndicator) activity.findViewById(R.id.spinnerUitrusting);
		// The gear list loads from the server, so its count is only meaningful once isLoaded() is
		// true.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gear.isLoaded();
			}
		});
		Spinner spinner = gear.getSpinner();
		assertEquals(4, spinner.getCount());
		// Position 1 is the first real gear item, which shows up as uitrustingId 701 in the
		// backup.
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		((RatingBar) activity.findViewById(R.id.ratingEMI)).setRating(4.5f);

		activity.findViewById(R.id.btnCommentaar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog comments = ShadowDialog.getLatestDialog();
		((TextView) comments.findViewById(R.id.txtCommentaarInput)).setText("Mooi rondje");
		// Saving the comment dialog stores the text on the screen; it is checked as opmerkingen in
		// the sent data.
		comments.findViewById(R.id.save_comments_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// A save the server does not take (it knows no such user) offers to try again
		app.setUserGuid("00000000-0000-0000-0000-000000000000");
		// The upload is asynchronous; the wait ends only when an alert titled with the
		// saving-error string is showing.
		activity.findViewById(R.id.btnOpslaan).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
				return retry != null && retry.isShowing() && app.getString(R.string.activity_save_error_saving).equals(shadowOf(retry).getTitle().toString());
			}
		});
		// The backup holds the form as it was sent, so the edits can be checked even though this
		// upload failed. The 4.5-star rating arrives as emi 9, twice the stars.
		List<NameValuePair> sent = app.getBackupManager().toData();
		assertEquals("9", field(sent, "emi"));
		assertEquals("701", field(sent, "uitrustingId"));
		assertEquals("Mooi rondje", field(sent, "opmerkingen"));
		assertEquals("665", field(sent, "tijdInSecondes"));
		assertEquals("2600", field(sent, "afstandInMeters"));

		// Set back before retrying so the second upload goes to the account whose count was taken
		// in saved.
		app.setUserGuid(ANNA);
		// The positive button of the error dialog repeats the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// This result code is what the screen finishes with after an upload the server accepted.
		assertEquals(ActivitySaveActivity.RESULT_ONLINE_OPGESLAGEN, shadowOf(activity).getResultCode());

		// Exactly one more 2600 m / 665 s time shows the retry saved once and carried the edited
		// values.
		assertEquals(saved + 1, serverHolds(2600, 665));
	}

	@Test
	public void theBackupOfARunLeftUnsavedIsUploadedFromSettings() throws Exception {
		app.setUserGuid(BRAM);
		// Baseline for the unedited 2500 m / 600 s run of record().
		int saved = serverHolds(2500, 600);
		record();
		// The save screen keeps a backup of the run; going back leaves it unsaved
		Robolectric.buildActivity(ActivitySaveActivity.class).setup().get().onBackPressed();
		// The backup must survive leaving the screen, since the settings screen uploads from it.
		assertTrue(app.getBackupManager().hasBackup());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference backup = settings.findPreference(app.getString(R.string.settings_info_restore_backup_key));
		// Calls the restore preference's listener as a tap would. It shows a confirmation dialog
		// whose positive button starts the upload.
		backup.getOnPreferenceClickListener().onPreferenceClick(backup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The backup is gone once the upload is done, so its absence is the signal to stop
		// waiting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !app.getBackupManager().hasBackup();
			}
		});
		assertEquals(saved + 1, serverHolds(2500, 600));
	}

	@Test
	public void theTimeEditMadeAnewAfterARotationGoesBackToTheSaveScreen() {
		record();
		// No server is needed here: the test only checks which views the screen has after
		// recreation.
		ActivityController<ActivitySaveActivity> screen = Robolectric.buildActivity(ActivitySaveActivity.class).setup();
		shadowOf(screen.get()).clickMenuItem(R.id.action_edit_time);
		shadowOf(Looper.getMainLooper()).idle();
		// Rebuilds the activity as a rotation would, while the time edit views are showing.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// btnOpslaan is looked up on the new activity; finding it shows the recreated screen came
		// back to the save views rather than staying in the edit views.
		assertNotNull(screen.get().findViewById(R.id.btnOpslaan));
	}
}
