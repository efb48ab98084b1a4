package nl.jalnedex.mmt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.session.TrackActivityService;
import nl.jalnedex.mmt.util.ScreenDimensions;
import stubs.eventserver.EventServer;

/**
 * The recording screen as "Go running" opens it, with GPS fixes delivered by Android's
 * LocationManager and the screen's one-second tick run by the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityActivityTest {
    private MmtApplication app;
    private RunData run;
    private ShadowLocationManager gps;
    private ActivityActivity activity;
    private double lat = 52.37;
    private long fixTime = System.currentTimeMillis();

    @BeforeClass
    public static void startServer() {
        EventServer.ensureStarted();
    }

    @Before
    public void setUp() {
        app = (MmtApplication) RuntimeEnvironment.getApplication();
        run = app.getRunData();
        app.setUserGuid("5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Plain distances: no track smoothing; splits every minute
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BaseAppSettings.SETTINGS_ErrorCorrectionLevel, "off").commit();
        app.getSettings().setAudioCoachInterval("1min");
        // As in a new process: no points of an earlier test's run
        DataPointSafe.reset();
    }

    private void open() {
        Intent intent = new Intent(app, ActivityActivity.class).putExtra(ActivityActivity.EXPAND_PANE_ON_START, true);
        activity = Robolectric.buildActivity(ActivityActivity.class, intent).setup().get();
        seconds(1);
    }

    private void seconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A fix the given metres north of the previous one; a second passes, on the run's clock too. */
    private void fix(double metres) {
        if (run.isRunning()) run.getStarttime().setTime(run.getStarttime().getTime() - 1000);
        lat += metres / 111195d;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(4.89);
        location.setAccuracy(5);
        location.setSpeed((float) metres);
        location.setTime(fixTime += 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        seconds(1);
    }

    private void press(int button) {
        activity.findViewById(button).performClick();
        seconds(1);
    }

    /** Waits (a few seconds at most) for work on other threads: backups, the live tracking calls. */
    private void await(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.done());
    }

    private interface Check {
        boolean done() throws Exception;
    }

    /** Where the server puts the runner with bib 1001 (the logged-in account) from its live positions. */
    private JsonObject livePosition() throws Exception {
        URL url = new URL("https://" + app.getApiUrlHost() + "/event/live/estimatecurrentposition/1?chipcode=CH1001");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("EstimatedPosition");
        }
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GoogleMap map() {
        return ((ActivityMapView) activity.findViewById(R.id.activityMapView)).getMapView().getMap();
    }

    @Test
    public void goRunningFromTheStartScreenOpensItWithItsGpsPanels() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        seconds(1);
        main.findViewById(R.id.btn_StartActivity).performClick();
        seconds(1);
        activity = Robolectric.buildActivity(ActivityActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        seconds(1);
        assertTrue(shown(R.id.pnlGpsUit));
        assertFalse(shown(R.id.pnlGpsZoeken));

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        seconds(1);
        assertTrue(shown(R.id.pnlGpsZoeken));
        assertFalse(shown(R.id.pnlGpsUit));

        fix(0);
        fix(0);
        assertTrue(shown(R.id.pnlButtonsUit));
        assertFalse(shown(R.id.pnlGpsZoeken));
        // The screen opened again while the GPS has its signal: the action bar shows the bars at once
        open();
        assertTrue(activity.findViewById(R.id.imgGpsBar1).isShown());
    }

    @Test
    public void aRunIsStartedPausedResumedAndStopped() throws Exception {
        open();
        // A sport without an icon of its own, as a stored setting can have it
        app.getSettings().setActiviteit(BaseAppSettings.ACTIVITEIT_DUATHLON);
        fix(0);
        fix(0);
        press(R.id.btnStart);
        assertTrue(run.isRunning());
        assertTrue(shown(R.id.pnlButtonsAan));

        // The foreground notification, with the icon of sports that have none of their own
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackActivityService.class.getName(), started.getComponent().getClassName());
        TrackActivityService service = Robolectric.buildService(TrackActivityService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.multisport_other, notification.getSmallIcon().getResId());

        for (int i = 0; i < 61; i++) {
            fix(3);
        }
        assertTrue(text(R.id.lblTime).startsWith("00:01:"));
        assertEquals("183", text(R.id.lblDistance));
        assertEquals("10,8", text(R.id.lblSpeed));
        assertNotEquals("0", text(R.id.lblCalories));
        // Swiping away from the info page brings in the stat overlay
        ViewPager pages = (ViewPager) activity.findViewById(R.id.activityPagerFragment);
        pages.beginFakeDrag();
        pages.fakeDragBy(-100);
        pages.endFakeDrag();
        View overlay = (View) activity.findViewById(R.id.lblOverlayDistance).getParent().getParent();
        assertTrue(overlay.getTranslationX() < ScreenDimensions.getScreenSize(activity).x);
        assertEquals("183", text(R.id.lblOverlayDistance));
        // The split of the first minute, on the map its pin; the track so far
        ListView splits = (ListView) activity.findViewById(R.id.activitySplitTable);
        assertEquals(1, splits.getAdapter().getCount());
        assertFalse(shown(R.id.lblEmpty));
        assertEquals(60, map().getPolylines().size());
        assertEquals(2, map().getMarkers().size());
        // A backup of the run after its first minute
        await(() -> app.getBackupManager().hasBackup(run.getBackupId()));

        press(R.id.btnPauze);
        assertTrue(run.isPaused());
        assertEquals(app.getString(R.string.activity_shared_continue_button), text(R.id.btnStart));
        press(R.id.btnStart);
        assertTrue(run.isRunning());
        press(R.id.btnStop);
        assertTrue(run.isStopped());
        assertEquals(TrackActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ActivitySaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMapShowsTheRouteToRaceWithItsGhostRunner() {
        // 1.1 km north, then 0.7 km east, to be run in 10 minutes
        Inschrijving race = new Inschrijving();
        race.RoutePathEncoded = "oos~Hoaz\\o}@??o}@";
        race.AfstandInMeters = 1800;
        race.StreeftijdInSecondes = 600;
        run.setInschrijving(race);
        open();
        assertEquals(1, map().getPolylines().size());
        Marker ghost = map().getMarkers().get(0);
        assertEquals(52.37, ghost.getPosition().latitude, 1e-9);

        fix(0);
        press(R.id.btnStart);
        for (int i = 0; i < 5; i++) {
            fix(3);
        }
        assertTrue(ghost.getPosition().latitude > 52.37);
        assertEquals(4.89, ghost.getPosition().longitude, 1e-9);
    }

    @Test
    public void liveTrackingSendsTheStartPositionsAndPause() throws Exception {
        app.getSettings().enableLiveTracking(true, true);
        open();
        fix(0);
        fix(0);
        press(R.id.btnStart);
        await(() -> run.LiveTrackId != null);
        String before = String.valueOf(livePosition().get("LastUpdateUtc"));
        for (int i = 0; i < 16; i++) {
            fix(3);
        }
        // A position after 15 s of running
        await(() -> !before.equals(String.valueOf(livePosition().get("LastUpdateUtc"))));
        assertTrue(livePosition().get("SpeedInKmH").getAsDouble() > 0);

        press(R.id.btnPauze);
        await(() -> livePosition().get("SpeedInKmH").getAsDouble() == 0);
    }

    @Test
    public void resetAsksThenClears() {
        open();
        fix(0);
        press(R.id.btnStart);
        for (int i = 0; i < 5; i++) {
            fix(3);
        }
        press(R.id.btnStop);

        press(R.id.btnReset);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(15, run.getDistance());

        press(R.id.btnReset);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        seconds(1);
        assertEquals(0, run.getDistance());
        assertEquals("00:00:00", text(R.id.lblTime));
        assertEquals(0, map().getPolylines().size());
    }
}
