/*
 * Robolectric tests of the live tracking screens, run against the local EventServer. setUp pushes
 * one runner's start and position under RUNNER, makes FOLLOWER the app's user, builds
 * MainActivity, opens the overview and waits until the LiveTrackingManager holds five participants
 * and the course is drawn. Each test then drives views, menus and touch events and reads the
 * results from the manager, the lists and the GoogleMap. Network answers arrive on other threads,
 * so poll() and waitFor() give real time while draining the main looper; a plain idle() would miss
 * them.
 */
package nl.jalnedex.mmt.fragments.livetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.jalnedex.core.api.JsonClient;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.Event.EventParticipantModel.EventParticipantSummary;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MapCourseHelper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.ui.LiveTrackingProgressBar;
import stubs.eventserver.EventServer;

/**
 * Following runners live: the server stand-in finds participants and estimates their positions
 * from what a runner's phone pushes (account anna runs with bib 1001, participant Alice Sample).
 * The overview follows its five sample names (Alice among them) whenever it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {
    /**
     * Every push() sends this userguid, so the server's positions belong to this account.
     */
    private static final String RUNNER = "5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61";
    /**
     * Set as the app's user in setUp, so the overview shows this account's followed runners.
     */
    private static final String FOLLOWER = "0c9e7a51-3f24-4b8d-8e6a-72b1d4f0a9c3";

    private MmtApplication app;
    private MainActivity activity;
    private LiveTrackingOverviewFragment overview;

    @Before
    public void setUp() throws Exception {
        // Must come before the pushes, which query localhost:EventServer.PORT.
        EventServer.ensureStarted();
        // the runner has done 2 of the 10 km in 10 minutes
        push("json/livestart");
        // Parameters go as name, value pairs; speed 12 agrees with 2000 m in 600 s, which is 12
        // km/h.
        push("json/live", "time", "600", "dist", "2000", "speed", "12", "lat", "52.3785", "lon", "4.8845", "alt", "2", "acc", "10");

        app = (MmtApplication) RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the screen does not ask for an account as it does
        // in searchNeedsAccount.
        app.setUserGuid(FOLLOWER);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // current() idles first so pending transactions are committed; the click replaces the
        // container's fragment with the overview, which the next current() returns.
        current().getView().findViewById(R.id.btn_TrackRacers).performClick();
        overview = (LiveTrackingOverviewFragment) current();
        idle(100); // the map comes in after 100 ms
        // Both conditions, so every test starts with the followed list loaded and the course
        // already on the map.
        waitFor(() -> participants().size() == 5 && !map(overview).getPolylines().isEmpty());
    }

    /** Search lists the server's matches; a tapped one is followed and polled, runners show on the map. */
    @Test
    public void searchFollowAndPositions() throws Exception {
        search("bob");
        ListView results = overview.getView().findViewById(R.id.participant_search_list);
        // The count is awaited because the search answer arrives asynchronously.
        waitFor(() -> results.getAdapter().getCount() == 1);
        // Position 0 is the only match; tapping it follows Bob and closes the search layout.
        results.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, overview.getView().findViewById(R.id.live_tracking_overview_layout).getVisibility());
        // Bob joins in second place, between Alice and Carol, which the row indices below rely on.
        assertEquals("[Alice Sample, Bob Sample, Carol Example, Emma Placeholder, Grace Testcase, Henry Mockrunner]", names());

        poll();
        ListView list = overview.getView().findViewById(R.id.live_tracking_overview_list);
        // Adapter positions start at 1 because position 0 is the header row, so 1 is Alice and 2
        // is Bob; Bob has pushed nothing and has not started.
        View alice = list.getAdapter().getView(1, null, list), bob = list.getAdapter().getView(2, null, list);
        assertTrue(text(alice, R.id.live_tracking_progress_current_distance).startsWith("2"));
        assertTrue(text(alice, R.id.live_tracking_progress_finish_distance).startsWith("10"));
        assertTrue(text(alice, R.id.live_tracking_eta).contains(" ± "));
        assertEquals("Waiting for the start", text(bob, R.id.live_tracking_started_time));
        // every row's initials in that runner's colour
        List<View> rows = new ArrayList<>();
        // Row i + 1 belongs to participants().get(i), so rows.get(i) lines up with participant i
        // in the loop below.
        for (int i = 1; i <= participants().size(); i++) rows.add(list.getAdapter().getView(i, null, list));
        for (int i = 0; i < rows.size(); i++) {
            // Colour looked up by the participant's style number in colorHashMap, applied with
            // SRC_IN.
            assertEquals(new PorterDuffColorFilter(EventParticipantModel.colorHashMap.get(participants().get(i).getStyleNumber()), PorterDuff.Mode.SRC_IN),
                    rows.get(i).findViewById(R.id.live_tracking_participant_initials).getBackground().getColorFilter());
        }
        assertTrue(marker(map(overview), "Alice Sample") != null);
    }

    /** A course that comes in after the runners' markers (as it can on going Back) leaves them on the map, moving. */
    @Test
    public void courseDrawnAfterTheRunnersKeepsTheirMarkers() throws Exception {
        // Poll first so the runners' markers exist before the course is drawn over them.
        poll();
        GoogleMap map = map(overview);
        Marker alice = marker(map, "Alice Sample");
        int lines = map.getPolylines().size();
        // A second MapCourseHelper on the same map draws the course after the markers.
        MapCourseHelper course = new MapCourseHelper(app, map, activity, 0, 0);
        course.setEventId(app.getResources().getInteger(R.integer.config_event_id));
        course.getTracks(101, true);
        // Ends early if Alice's marker disappears, so a failure shows in the assert below rather
        // than as a 30 s timeout.
        waitFor(() -> map.getPolylines().size() == lines + 2 || !map.getMarkers().contains(alice));
        assertTrue(map.getMarkers().contains(alice));

        LatLng before = alice.getPosition();
        poll();
        // The same Marker object is still present, so the poll moved it rather than replacing it.
        assertTrue(map.getMarkers().contains(alice));
        assertNotEquals(before, alice.getPosition());
    }

    /** The map's view made anew (its fragment detached and attached) shows the runners again. */
    @Test
    public void mapViewMadeAgainShowsTheRunners() throws Exception {
        poll();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment mapFragment = fm.findFragmentById(R.id.live_tracking_map_container);
        // Detaching and attaching with commitNow destroys and remakes the fragment's view; map()
        // then finds the new MapView by id.
        fm.beginTransaction().detach(mapFragment).commitNow();
        fm.beginTransaction().attach(mapFragment).commitNow();
        poll();
        assertTrue(marker(map(overview), "Alice Sample") != null);
    }

    /** A search that finds nobody says so. */
    @Test
    public void searchWithoutMatches() throws Exception {
        search("nobody by this name");
        TextView noResults = overview.getView().findViewById(R.id.live_tracking_header_no_results_found);
        // Awaited because the empty answer arrives asynchronously.
        waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals("No runners found.", noResults.getText().toString());
    }

    /** Tapping a runner's marker scrolls the list to their row, which comes after the header row. */
    @Test
    public void markerTapScrollsToRow() throws Exception {
        poll();
        // Centring the camera on the marker puts it in the middle of the MapView.
        map(overview).moveCamera(CameraUpdateFactory.newLatLng(marker(map(overview), "Alice Sample").getPosition()));
        MapView view = overview.getView().findViewById(R.id.track_racer_detail_map_view);
        // DOWN and UP at one spot make a tap, 3 px above the centre where the marker sits.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 3;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ListView list = overview.getView().findViewById(R.id.live_tracking_overview_list);
        // Position 1, since the header takes position 0.
        assertEquals(1, shadowOf(list).getSmoothScrolledPosition());
    }

    /** A swiped-away runner leaves the list and the map; undo brings them back. */
    @Test
    public void unfollowAndUndo() throws Exception {
        poll();
        ListView list = overview.getView().findViewById(R.id.live_tracking_overview_list);
        // Child 1 is Alice's row while the list shows its top, with the header at child 0.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN, MOVE and UP at 0, 10 and 20 ms on one height make a swipe from x 10 to nearly the
        // list's right edge.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        // Four remain, because Bob is not followed in this test.
        assertEquals("[Carol Example, Emma Placeholder, Grace Testcase, Henry Mockrunner]", names());
        for (Marker m : map(overview).getMarkers()) assertTrue(!"Alice Sample".equals(m.getTitle()));

        // The undo bar's content holds the message at child 0 and the undo button at child 1.
        PopupWindow undo = shadowOf(app).getLatestPopupWindow();
        assertEquals("Removed: Alice Sample", ((TextView) ((ViewGroup) undo.getContentView()).getChildAt(0)).getText().toString());
        ((ViewGroup) undo.getContentView()).getChildAt(1).performClick();
        // Undo puts Alice back in first place.
        assertEquals("[Alice Sample, Carol Example, Emma Placeholder, Grace Testcase, Henry Mockrunner]", names());
    }

    /** Without an account the screen asks for one, and so does its search button. */
    @Test
    public void searchNeedsAccount() {
        // Clears the user that setUp set, so the screen has no account.
        app.setUserGuid(null);
        activity.MenuItemSelected(Navigation.MenuItems.LiveTracking);
        Fragment screen = current();
        assertEquals(app.getString(R.string.live_tracking_need_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Reset so that the next getLatestAlertDialog returns the search button's dialog, not the
        // one left from opening the screen.
        ShadowAlertDialog.reset();
        screen.getView().findViewById(R.id.button_search_participants).performClick();
        assertEquals(app.getString(R.string.live_tracking_need_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Opening a runner shows progress, ETA, splits and the map from the server's estimate. */
    @Test
    public void participantDetail() throws Exception {
        ListView list = overview.getView().findViewById(R.id.live_tracking_overview_list);
        // the last row holds the search button: a tap beside it opens nobody
        list.performItemClick(null, list.getCount() - 1, 0);
        // The overview is still current, so no detail screen opened.
        assertTrue(current() == overview);
        // Position 1 is Alice, the only runner with a start and a position.
        list.performItemClick(null, 1, 0);
        LiveTrackingDetailFragment detail = (LiveTrackingDetailFragment) current();
        // Lets the detail's map come in, as in setUp.
        idle(100);
        View v = detail.getView();
        waitFor(() -> v.findViewById(R.id.live_tracking_progress_bar_loading_view).getVisibility() == View.GONE);
        LiveTrackingProgressBar bar = v.findViewById(R.id.live_tracking_detail_progress_bar);
        // 2 of 10 km; the assert accepts a range rather than one exact value.
        assertTrue(bar.getProgress() >= 200 && bar.getProgress() < 300);
        // 10 km at 2 km per 10 minutes, from the start
        assertTrue(text(v, R.id.live_tracking_detail_eta).startsWith("00:50:00 ± "));
        ListView splits = v.findViewById(R.id.racer_detail_list);
        // A header row plus two split rows.
        assertEquals(1 + 2, splits.getAdapter().getCount());
        // Half of the 50-minute estimate: 5 km at 12 km/h.
        assertEquals("00:25:00", text(splits.getAdapter().getView(1, null, splits), R.id.live_tracking_detail_split_time));
        // the runner's marker, drawn again by each poll over the course
        GoogleMap map = map(detail.getChildFragmentManager().getFragments().get(1));
        waitFor(() -> !map.getPolylines().isEmpty());
        // Gives the 4 s poll time to run once the course is drawn.
        idle(4000);
        waitFor(() -> marker(map, "Alice Sample") != null);
    }

    private void search(String text) {
        // Expanding the options menu's search item shows the search layout; setQuery without
        // submitting is enough to start the search.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.search_participants);
        item.expandActionView();
        assertEquals(View.VISIBLE, overview.getView().findViewById(R.id.live_tracking_search_layout_container).getVisibility());
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    /** Lets the overview's 4 s poll run and waits for its answer. */
    private void poll() throws Exception {
        // Compared by reference: a new model object marks a new answer even when its content is
        // unchanged.
        Object before = app.getLiveTrackingManager().getParticipantsModel();
        idle(4000);
        waitFor(() -> app.getLiveTrackingManager().getParticipantsModel() != before);
    }

    private Fragment current() {
        // Runs pending main-looper work, such as committed fragment transactions, before the
        // lookup.
        idle(0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
    }

    private static GoogleMap map(Fragment f) {
        // The overview and the detail both use this id for their MapView.
        return ((MapView) f.getView().findViewById(R.id.track_racer_detail_map_view)).getMap();
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
        // null when no marker has that title; callers assert on it or wait for it.
        return null;
    }

    private List<EventParticipantSummary> participants() {
        return app.getLiveTrackingManager().getParticipants();
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (EventParticipantSummary p : participants()) names.add(p.FullName);
        return names.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void push(String method, String... params) {
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("userguid", RUNNER));
        // Parameters are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) data.add(new BasicNameValuePair(params[i], params[i + 1]));
        JsonClient client = new JsonClient();
        // Fails the calling setUp unless the server's answer contains "Ok":true.
        assertTrue(client.queryRESTurl(client.getUrl("https", "localhost:" + EventServer.PORT, method, data)).contains("\"Ok\":true"));
    }

    /** Network answers come on other threads and are handed to the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s of real time.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked first, so one that already holds returns without sleeping.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // The sleep lets network threads post their answers; idle(0) then runs what they
            // posted.
            Thread.sleep(20);
            idle(0);
        }
    }
}
