/*
 * Drives the recording screen's route and plan picker with Robolectric against EventServer's seed
 * accounts, and checks the registration that a pick puts in the application's run data. Each test
 * sets a user GUID, builds ActivityActivity and opens a tab. It then uses page to wait until a
 * given pager fragment's list has rows, clicks a row, and calls select, which presses the select
 * button and waits for the registration. Background loads hand their results to the main looper,
 * so every wait alternates idling that looper with real sleeps. offline replaces the default HTTPS
 * socket factory with one that trusts no certificate, so requests fail as they would without a
 * network.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivityActivity;
import nl.jalnedex.mmt.activities.MainActivity;
import stubs.eventserver.EventServer;

/**
 * "Choose a route or plan" on the recording screen, against the server stand-in's seed accounts:
 * anna with routes, times, plans and interval workouts, and her friend bram without them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySelectBasePagerFragmentTest {
	/**
	 * User GUIDs passed to login or setUserGuid; the expected rows and ids below hold only for the
	 * accounts EventServer seeds under these values.
	 */
	private static final String ANNA = "5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61";
	private static final String BRAM = "0c9e7a51-3f24-4b8d-8e6a-72b1d4f0a9c3";

	/**
	 * Shared by every screen built here. Its user GUID, set before an activity is built, decides
	 * whose data the screens request, and its run data is where a picked registration lands.
	 */
	private final MmtApplication app = (MmtApplication) RuntimeEnvironment.getApplication();
	/**
	 * Set by login or by a test's own build before page, select or any button lookup; those
	 * helpers read it without checking.
	 */
	private ActivityActivity activity;

	@BeforeClass
	public static void startServer() {
		// Runs before any test, so every screen built below has a server to reach.
		EventServer.ensureStarted();
	}

	/**
	 * The GUID must be set before the build, because setup runs create, start and resume, which
	 * start the screen's requests; the idle then runs what they posted to the main looper.
	 */
	private void login(String userGuid) {
		app.setUserGuid(userGuid);
		activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		// Runs only the tasks already queued on the main looper; results that background threads
		// post later need another call, which is why waitFor loops.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 1000 times, idling and sleeping 10 ms between checks, so a condition gets
	 * roughly ten seconds; the last check is asserted, so a timeout fails the test here rather
	 * than at a later assertion.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Waits until the picker's page of the given class has filled its list. */
	private <T extends Fragment> T page(final Class<T> page, final int listId) throws Exception {
		// A one-element array lets the anonymous Callable hand the fragment out; each pass keeps
		// the last fragment of that class that has a view.
		final Fragment[] found = new Fragment[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
					if (page.isInstance(f) && f.getView() != null) found[0] = f;
				}
				if (found[0] == null) return false;
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) found[0].getView().findViewById(listId);
				// Ready only once an adapter exists and holds at least one row; a page whose data
				// has not arrived keeps the wait going.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return page.cast(found[0]);
	}

	/** Selects through the pager's button and waits for the registration details to load. */
	private Inschrijving select() throws Exception {
		// The picked row must already be selected; the click starts loading its registration.
		activity.findViewById(R.id.btn_select_item).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the registration is in the run data, and the select button has
				// left the activity's views, meaning the picker has closed.
				return app.getRunData().hasInschrijving() && activity.findViewById(R.id.btn_select_item) == null;
			}
		});
		return app.getRunData().getInschrijving();
	}

	private static String title(ListAdapter adapter, int position) {
		// Enabled rows carry a Map whose "title" entry is the shown text; a header row would fail
		// this cast.
		return (String) ((Map<?, ?>) adapter.getItem(position)).get("title");
	}

	/** Every row's title, headers as they are: "header|row|row|header|row". */
	private static String rows(ListAdapter adapter) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Headers are the disabled rows and print through their item's toString, while items
			// print their title; anna's routes give the header "My routes" followed by two titles.
			rows.append(i == 0 ? "" : "|").append(adapter.isEnabled(i) ? title(adapter, i) : adapter.getItem(i));
		}
		return rows.toString();
	}

	@Test
	public void annasRoutesTimesAndPlansAreListedAndATimeAndAWorkoutAreLoaded() throws Exception {
		login(ANNA);
		activity.findViewById(R.id.btn_Route).performClick();
		ActivitySelectRouteCreatedFragment created = page(ActivitySelectRouteCreatedFragment.class, R.id.list);
		assertEquals("My routes|Rondje park|Langs de Zaan", rows(((ListView) created.getView().findViewById(R.id.list)).getAdapter()));

		ActivitySelectRouteChallengeSelf self = page(ActivitySelectRouteChallengeSelf.class, R.id.list);
		ListView times = (ListView) self.getView().findViewById(R.id.list);
		// Starts at 1 to skip the header row. Each row view is built fresh with no convert view
		// and is clicked when its ViewHolder title is "Hardlopen".
		for (int i = 1; i < times.getAdapter().getCount(); i++) {
			View row = times.getAdapter().getView(i, null, times);
			if (((ActivitySelectBaseFragmentBase.ViewHolder) row.getTag()).title.equals("Hardlopen")) row.performClick();
		}
		// Picking the "Hardlopen" time loads a registration with TijdId 902 over 10200 m.
		Inschrijving time = select();
		assertEquals(Integer.valueOf(902), time.TijdId);
		assertEquals(10200, time.AfstandInMeters);

		activity.findViewById(R.id.btnTrainingPlans).performClick();
		ActivitySelectPlanSoonFragment soon = page(ActivitySelectPlanSoonFragment.class, R.id.list);
		String planned = rows(((ListView) soon.getView().findViewById(R.id.list)).getAdapter());
		// Uses contains, so other rows may come before or after these; the message argument prints
		// the whole row string on failure.
		assertTrue(planned, planned.contains("Planned workouts|Voorbeeldloop 10 km|Group workouts|Dinsdagtraining"));
		ActivitySelectPlanSplitWorkoutFragment workouts = page(ActivitySelectPlanSplitWorkoutFragment.class, R.id.list);
		ListView plans = (ListView) workouts.getView().findViewById(R.id.list);
		assertEquals("My interval workouts|Tempoduurloop|Interval workouts|Piramide", rows(plans.getAdapter()));
		// Position 3 is "Piramide": 0 is the "My interval workouts" header, 1 is "Tempoduurloop",
		// 2 is the "Interval workouts" header and 3 is "Piramide". The id passed is the position
		// as well.
		plans.performItemClick(plans.getAdapter().getView(3, null, plans), 3, 3);
		Inschrijving training = select();
		assertEquals(Integer.valueOf(401), training.TrainingId);
		assertTrue(training.hasOefeningen());
	}

	@Test
	public void withoutRoutesOrPlansTheirTextsShowAndAFriendsTimeIsLoaded() throws Exception {
		login(BRAM);
		activity.findViewById(R.id.btnTrainingPlans).performClick();
		ActivitySelectPlanSoonFragment soon = page(ActivitySelectPlanSoonFragment.class, R.id.list);
		String planned = rows(((ListView) soon.getView().findViewById(R.id.list)).getAdapter());
		// An account without plans gets a message row under the header instead of an empty list,
		// and that row also lets page see a count above zero.
		assertTrue(planned, planned.contains("Planned workouts|No planned workouts"));

		activity.findViewById(R.id.btn_Route).performClick();
		ActivitySelectRouteCreatedFragment created = page(ActivitySelectRouteCreatedFragment.class, R.id.list);
		assertEquals("My routes|No routes available", rows(((ListView) created.getView().findViewById(R.id.list)).getAdapter()));

		ActivitySelectRouteChallengeFriend friends = page(ActivitySelectRouteChallengeFriend.class, R.id.expandList);
		ExpandableListView list = (ExpandableListView) friends.getView().findViewById(R.id.expandList);
		// Groups start collapsed; expanding group 0 and idling lays out its children as rows below
		// the group row at index 0.
		list.expandGroup(0);
		idle();
		// Walks only the laid-out child views and skips index 0, the group row; a friend's time
		// whose title ends with "Rondje park" is clicked at its flat position.
		for (int i = 1; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.list_complex_title)).getText().toString().endsWith("Rondje park")) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
			}
		}
		Inschrijving time = select();
		assertEquals(Integer.valueOf(901), time.TijdId);
		assertEquals(Integer.valueOf(303), time.ParcoursId);
	}

	/**
	 * Holds the default HTTPS factory while offline is on. Each offline(true) must be undone by
	 * offline(false) before the next one, or the saved factory would be the failing one.
	 */
	private static SSLSocketFactory trusted;

	/** Connections to the server stand-in fail while this is on, as they do without a network. */
	private static void offline(boolean on) throws Exception {
		if (!on) {
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
			return;
		}
		// An empty PKCS12 store: the PKIX trust manager built from it accepts no certificate, so
		// every TLS handshake made through the default factory fails.
		KeyStore none = KeyStore.getInstance("PKCS12");
		none.load(null, null);
		TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
		trust.init(none);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		// Saved before the swap so that offline(false) can put it back.
		trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	private static void pick(ListView list, String title) {
		// Clicks every enabled row whose title matches, building each view fresh; headers are
		// skipped, and a title with no row clicks nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().isEnabled(i) && title.equals(title(list.getAdapter(), i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	private boolean saysNoInternet() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// True only for a showing alert whose message is the app's no-internet text; an alert
		// still showing with other text does not count.
		return alert != null && alert.isShowing() && app.getString(R.string.dialog_no_internet_message).equals(shadowOf(alert).getMessage().toString());
	}

	@Test
	public void aGroupWorkoutOrAFailedOrLateRegistrationLeavesNoLoadingDialogOpen() throws Exception {
		app.setUserGuid(ANNA);
		// The controller is kept so the last step can pause, stop and destroy the screen.
		ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class).setup();
		activity = screen.get();
		idle();
		activity.findViewById(R.id.btnTrainingPlans).performClick();
		ListView planned = (ListView) page(ActivitySelectPlanSoonFragment.class, R.id.list).getView().findViewById(R.id.list);

		// A group workout has no registration to load
		pick(planned, "Dinsdagtraining");
		activity.findViewById(R.id.btn_select_item).performClick();
		// A group workout loads nothing, so the latest dialog must not be showing right after the
		// click.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Without a connection the registration fails, and says so
		pick(planned, "Voorbeeldloop 10 km");
		offline(true);
		try {
			activity.findViewById(R.id.btn_select_item).performClick();
			// Taken right after the click, while it is the loading dialog; the wait needs that
			// dialog closed and the no-internet alert shown.
			final Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> !loading.isShowing() && saysNoInternet());
		} finally {
			// Restored in finally, so a failed wait cannot leave HTTPS failing for the steps and
			// tests after it.
			offline(false);
		}

		// The screen is closed while the registration loads
		activity.findViewById(R.id.btn_select_item).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The screen is torn down before the load returns; its loading dialog must still end up
		// closed.
		screen.pause().stop().destroy();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void withoutAConnectionTheSchedulesSaySo() throws Exception {
		app.setUserGuid(ANNA);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Fifty rounds of idling and 20 ms sleeps give the main screen's startup about a second
		// with a working connection before offline is switched on.
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(20);
		}
		offline(true);
		try {
			// Opens the schedules while every HTTPS handshake fails; the no-internet alert must
			// appear.
			main.MenuItemSelected(Navigation.MenuItems.TrainingPlans);
			waitFor(() -> saysNoInternet());
		} finally {
			offline(false);
		}
	}
}
