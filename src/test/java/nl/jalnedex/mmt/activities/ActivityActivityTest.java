/*
 * Drives ActivityActivity through whole runs with Robolectric. setUp puts the shared application,
 * its RunData and the shadow location manager into a known state. The helpers fix, seconds and
 * press each advance one second, so the screen's tick, the GPS callbacks and the run's clock move
 * in step. Tests then read views, the map, the shadow services and log, the backup manager and the
 * event server's live position. Work on other threads is waited for with await, which polls and
 * drains the main looper.
 */
package nl.jalnedex.mmt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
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
import android.widget.Spinner;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.api.models.InschrijvingModel;
import nl.jalnedex.core.bluetooth.BluetoothSmartSensorManager;
import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.actionbar.GpsSignalActionProvider;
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
    /**
     * Latitude of the last fix. fix moves it north, and tests use it to place waypoints relative
     * to where the run starts.
     */
    private double lat = 52.37;
    /**
     * Wall-clock time of the last fix. Each fix adds 1000 ms, so fix times rise by exactly one
     * second.
     */
    private long fixTime = System.currentTimeMillis();

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; livePosition reads from it.
        EventServer.ensureStarted();
    }

    @Before
    public void setUp() {
        app = (MmtApplication) RuntimeEnvironment.getApplication();
        // The application's shared RunData, the same object the screen works on, so tests read the
        // run's state from it directly.
        run = app.getRunData();
        // A fixed user guid, so the app acts as a signed-in user.
        app.setUserGuid("5b6f0c2e-8d1a-4c47-9a3e-1f2d3c4b5a61");
        // Fine location is granted and GPS is enabled, so the screen can listen for fixes without
        // asking.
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
        // One second lets the first tick run, so the panels show their first state.
        seconds(1);
    }

    private void seconds(int seconds) {
        // idleFor advances the looper clock and runs everything that falls due, including the
        // screen's repeating one-second work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A fix the given metres north of the previous one; a second passes, on the run's clock too. */
    private void fix(double metres) {
        // The real clock barely moves during a test, so the start time is moved back 1000 ms
        // instead. The run's elapsed time then grows by one second per fix. This happens only
        // while running, so a run that has not started or is paused keeps its time.
        if (run.isRunning()) run.getStarttime().setTime(run.getStarttime().getTime() - 1000);
        // Metres become degrees through 111195 m per degree; 3 m, for example, adds about 2.7e-5°.
        lat += metres / 111195d;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(4.89);
        location.setAccuracy(5);
        // One second passes per fix, so the speed in m/s equals the metres moved.
        location.setSpeed((float) metres);
        location.setTime(fixTime += 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to the registered listeners. The following second lets the
        // screen handle it.
        gps.simulateLocation(location);
        seconds(1);
    }

    private void press(int button) {
        activity.findViewById(button).performClick();
        seconds(1);
    }

    /** Waits (a few seconds at most) for work on other threads: backups, the live tracking calls. */
    private void await(Check check) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds. Each round drains the main looper, so
        // callbacks posted from other threads run.
        for (int i = 0; i < 100 && !check.done(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still doesn't hold after the last round.
        assertTrue(check.done());
    }

    private interface Check {
        /**
         * May throw, so a check can make a network call such as livePosition.
         */
        boolean done() throws Exception;
    }

    /** Where the server puts the runner with bib 1001 (the logged-in account) from its live positions. */
    private JsonObject livePosition() throws Exception {
        // A plain HTTPS GET to the same host the app calls, so it reads back what the app has
        // sent.
        URL url = new URL("https://" + app.getApiUrlHost() + "/event/live/estimatecurrentposition/1?chipcode=CH1001");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            // Returns only the EstimatedPosition object; callers read LastUpdateUtc, SpeedInKmH
            // and CurrentState from it.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("EstimatedPosition");
        }
    }

    private boolean shown(int id) {
        // Checks only the view's own visibility, so a VISIBLE view inside a hidden parent still
        // counts as shown here, unlike isShown.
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
        // GPS is off before the start screen is built, so the recording screen first shows
        // pnlGpsUit.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        seconds(1);
        main.findViewById(R.id.btn_StartActivity).performClick();
        seconds(1);
        // Robolectric doesn't start activities itself, so the intent MainActivity started for a
        // result is built into the screen by hand.
        activity = Robolectric.buildActivity(ActivityActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        seconds(1);
        assertTrue(shown(R.id.pnlGpsUit));
        assertFalse(shown(R.id.pnlGpsZoeken));

        // Turning GPS on switches to pnlGpsZoeken within one second.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        seconds(1);
        assertTrue(shown(R.id.pnlGpsZoeken));
        assertFalse(shown(R.id.pnlGpsUit));

        // Two fixes are enough for pnlButtonsUit to take the place of pnlGpsZoeken.
        fix(0);
        fix(0);
        assertTrue(shown(R.id.pnlButtonsUit));
        assertFalse(shown(R.id.pnlGpsZoeken));
        // The screen opened again while the GPS has its signal: the action bar shows the bars at once
        open();
        // Uses isShown, so the bar and all its ancestors must be visible.
        assertTrue(activity.findViewById(R.id.imgGpsBar1).isShown());
    }

    @Test
    public void aRunIsStartedPausedResumedAndStopped() throws Exception {
        open();
        // A sport without an icon of its own, as a stored setting can have it
        app.getSettings().setActiviteit(BaseAppSettings.ACTIVITEIT_DUATHLON);
        // Two fixes while stationary give the GPS signal the start needs.
        fix(0);
        fix(0);
        press(R.id.btnStart);
        assertTrue(run.isRunning());
        assertTrue(shown(R.id.pnlButtonsAan));

        // The foreground notification, with the icon of sports that have none of their own
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackActivityService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1.
        TrackActivityService service = Robolectric.buildService(TrackActivityService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.multisport_other, notification.getSmallIcon().getResId());

        // 61 fixes of 3 m: the run's clock passes one minute and the distance reaches 61 × 3 = 183
        // m.
        for (int i = 0; i < 61; i++) {
            fix(3);
        }
        assertTrue(text(R.id.lblTime).startsWith("00:01:"));
        assertEquals("183", text(R.id.lblDistance));
        // 3 m/s is 10.8 km/h, shown with a decimal comma.
        assertEquals("10,8", text(R.id.lblSpeed));
        // Only needs calories to be above zero.
        assertNotEquals("0", text(R.id.lblCalories));
        // Swiping away from the info page brings in the stat overlay
        ViewPager pages = (ViewPager) activity.findViewById(R.id.activityPagerFragment);
        // A fake drag of -100 px moves toward the next page.
        pages.beginFakeDrag();
        pages.fakeDragBy(-100);
        pages.endFakeDrag();
        // The overlay is the grandparent of its distance label.
        View overlay = (View) activity.findViewById(R.id.lblOverlayDistance).getParent().getParent();
        // A translation less than the screen width means the overlay has slid at least partly onto
        // the screen.
        assertTrue(overlay.getTranslationX() < ScreenDimensions.getScreenSize(activity).x);
        assertEquals("183", text(R.id.lblOverlayDistance));
        // The split of the first minute, on the map its pin; the track so far
        ListView splits = (ListView) activity.findViewById(R.id.activitySplitTable);
        // After 61 s there is exactly one finished one-minute split.
        assertEquals(1, splits.getAdapter().getCount());
        assertFalse(shown(R.id.lblEmpty));
        assertEquals(60, map().getPolylines().size());
        assertEquals(2, map().getMarkers().size());
        // A backup of the run after its first minute
        await(() -> app.getBackupManager().hasBackup(run.getBackupId()));

        press(R.id.btnPauze);
        assertTrue(run.isPaused());
        // While paused, the start button shows the continue string.
        assertEquals(app.getString(R.string.activity_shared_continue_button), text(R.id.btnStart));
        press(R.id.btnStart);
        assertTrue(run.isRunning());
        press(R.id.btnStop);
        assertTrue(run.isStopped());
        // Stopping ends the tracking service and opens the save screen.
        assertEquals(TrackActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ActivitySaveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMapShowsTheRouteToRaceWithItsGhostRunner() {
        // 1.1 km north, then 0.7 km east, to be run in 10 minutes
        Inschrijving race = new Inschrijving();
        race.RoutePathEncoded = "oos~Hoaz\\o}@??o}@";
        // 1800 m in 600 s sets a target of 3 m/s, the same speed the 3 m fixes give.
        race.AfstandInMeters = 1800;
        race.StreeftijdInSecondes = 600;
        run.setInschrijving(race);
        open();
        // Before any fix the only polyline on the map is the route.
        assertEquals(1, map().getPolylines().size());
        Marker ghost = map().getMarkers().get(0);
        // The ghost starts at the route's first point, on the same latitude the fixes start from.
        assertEquals(52.37, ghost.getPosition().latitude, 1e-9);

        fix(0);
        press(R.id.btnStart);
        for (int i = 0; i < 5; i++) {
            fix(3);
        }
        // After five seconds at the target 3 m/s the ghost has moved about 15 m along the first
        // leg: further north, same longitude.
        assertTrue(ghost.getPosition().latitude > 52.37);
        assertEquals(4.89, ghost.getPosition().longitude, 1e-9);
    }

    @Test
    public void liveTrackingSendsTheStartPositionsPauseAndStop() throws Exception {
        app.getSettings().enableLiveTracking(true, true);
        open();
        fix(0);
        fix(0);
        press(R.id.btnStart);
        // LiveTrackId is set only after the start call to the server has returned on another
        // thread.
        await(() -> run.LiveTrackId != null);
        // String.valueOf turns a missing LastUpdateUtc into "null", so before is never null and
        // the later equals call can't fail.
        String before = String.valueOf(livePosition().get("LastUpdateUtc"));
        for (int i = 0; i < 16; i++) {
            fix(3);
        }
        // A position after 15 s of running
        await(() -> !before.equals(String.valueOf(livePosition().get("LastUpdateUtc"))));
        // Once a newer update has arrived, the server's speed estimate must be above zero.
        assertTrue(livePosition().get("SpeedInKmH").getAsDouble() > 0);

        press(R.id.btnPauze);
        // After a pause the server reports speed 0.
        await(() -> livePosition().get("SpeedInKmH").getAsDouble() == 0);
        // Stopped, not on course (2), for those who follow the runner
        press(R.id.btnStop);
        await(() -> livePosition().get("CurrentState").getAsInt() == 4);
    }

    /** The clips of each message the coach queued, as the combiner logs them. */
    private static List<String> coachMessages() {
        List<String> messages = new ArrayList<String>();
        // Counts only the Audiocoach tag's lines that start with "Combined ". Removing the clip
        // folder leaves plain clip names that spoken can match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Audiocoach")) {
            if (item.msg.startsWith("Combined ")) messages.add(item.msg.replace("audiocoaching/paul/", ""));
        }
        return messages;
    }

    private static boolean spoken(String clips) {
        // Substring match within a single message, so the given clips must be consecutive and in
        // this order in one combined message.
        for (String message : coachMessages()) if (message.contains(clips)) return true;
        return false;
    }

    @Test
    public void inImperialUnitsTheCoachSpeaksMilesAndPaceIsPerMile() throws Exception {
        // AsyncTasks run inline, so each coach message is combined and logged during the fix that
        // triggers it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.getSettings().speedUnitIsMetric(false);
        app.getSettings().snelheidInPace(true);
        app.getSettings().enableAudioCoach(true);
        // A 5 mi distance target
        Inschrijving goal = new Inschrijving();
        // 8047 m is 5 miles (5 × 1609.344 = 8046.7).
        goal.AfstandInMeters = 8047;
        goal.setDoel(1);
        // A waypoint 1,300 m north of the start: 0.8 mi
        InschrijvingModel.WaypointSamenvatting waypoint = new InschrijvingModel().new WaypointSamenvatting();
        // Uses the same 111195 m per degree as fix, so the passage at 1300 m happens on the fix
        // that reaches it.
        waypoint.Latitude = lat + 1300 / 111195d;
        waypoint.Longitude = 4.89;
        waypoint.RadiusInMeters = 20;
        waypoint.AfstandVanafStartInMeters = 1300;
        goal.Waypoints.add(waypoint);
        run.setInschrijving(goal);
        open();
        // The setup panel's third interval is a mile in imperial units
        ((Spinner) activity.findViewById(R.id.spinnerInterval)).setSelection(2);
        seconds(1);
        // Changing the interval rebuilds the splits on another thread. The run starts only after
        // the rebuild has finished.
        await(() -> !run.getIntervalCalculator().isRebuilding);
        assertEquals("1mi", app.getSettings().getAudioCoachInterval());
        fix(0);
        press(R.id.btnStart);
        // 165 fixes of 10 m make 1650 m, past the waypoint at 1300 m and past mile 1 at 1609 m.
        for (int i = 0; i < 165; i++) {
            fix(10);
        }
        // Mile 1: the first-mile clip, and 4 mi to the target
        assertTrue(coachMessages().toString(), spoken("doorkomst_eerstekilometer.mp3"));
        // 4 mi left to the target: 5 − 1.
        assertTrue(coachMessages().toString(), spoken("doorkomst_doel_afstand-1.mp3, getal_4.mp3, afstand_mi.mp3"));
        // At the waypoint, 1300 m is spoken as 0, comma, 8 miles.
        assertTrue(coachMessages().toString(), spoken("doorkomst_kilometer-1.mp3, getal_0.mp3, getal_komma.mp3, getal_8.mp3, afstand_mi.mp3"));
        // 10 m/s is about 2:41 per mile, in the split row and on the info page
        ListView splits = (ListView) activity.findViewById(R.id.activitySplitTable);
        String pace = ((TextView) splits.getAdapter().getView(0, null, splits).findViewById(R.id.speed)).getText().toString();
        // At 10 m/s a mile takes 1609.344 / 10 = 160.9 s, which is 2:40.9, so the split shows 02:4
        // followed by one digit.
        assertTrue(pace, pace.matches("02:4\\d min/mi"));
        // The info page shows the average as a pace, and its unit label ends in min/mi.
        assertTrue(text(R.id.lblAvgSpeed), text(R.id.lblAvgSpeed).matches("0\\d:\\d\\d"));
        assertTrue(text(R.id.lblAvgSpeedUnit).endsWith("(min/mi)"));

        // Another 1650 m makes 3300 m in all, past mile 2 at 3219 m.
        for (int i = 0; i < 165; i++) {
            fix(10);
        }
        assertTrue(coachMessages().toString(), spoken("doorkomst_kilometer-1.mp3, getal_2.mp3, doorkomst_mile-2.mp3"));
        // The summary: 3.3 km is about 2 mi
        press(R.id.btnStop);
        assertTrue(coachMessages().toString(), spoken("samenvatting-1.mp3, getal_2.mp3"));
    }

    /** A heart rate strap's reading of the given beats per minute, as its notification brings it. */
    private static void beat(BluetoothGatt gatt, BluetoothGattCharacteristic measurement, int bpm) {
        // Flags byte 0 means the rate follows as a single byte. 161 is stored as a negative byte,
        // so reading back 161 shows that it is taken as unsigned.
        measurement.setValue(new byte[] {0, (byte) bpm});
        // The reading goes straight to the app's GATT callback, the same way a notification from
        // the device arrives.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
    }

    /** A named device that the running scan finds, and the connection the app opens to it. */
    private BluetoothGatt found(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Iterates over a copy, so a callback that stops or restarts the scan doesn't change the
        // list being walked.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, new byte[0]);
        }
        seconds(1);
        // The first GATT connection the app opened to this device. get(0) fails if the app made
        // none within the second.
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    @Test
    public void aHeartRateStrapKeepsItsConnectionThroughTheRun() throws Exception {
        // Bluetooth Smart is set as the sensor type, so the run scans for LE devices.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SensorType", "bluetooth_smart").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        open();
        fix(0);
        press(R.id.btnStart);

        // The run's scan finds a watch first, which offers no heart rate: it is let go, and the scan goes on
        BluetoothGatt watch = found(adapter, "00:11:22:33:44:66", "Watch");
        // The watch offers one service, and it is not the heart rate service.
        shadowOf(watch).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // The connection triggers service discovery. The app finds no heart rate service and
        // closes the connection.
        shadowOf(watch.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(shadowOf(watch).isClosed());

        // The scan finds the strap, which offers the heart rate measurement
        BluetoothGatt gatt = found(adapter, "00:11:22:33:44:55", "HRM");
        // The measurement characteristic supports notifications and carries the client
        // configuration descriptor, so the app can subscribe to it.
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BluetoothSmartSensorManager.HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(BluetoothSmartSensorManager.CLIENT_CHARACTERISTIC_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        // The strap's service uses the standard heart rate service UUID and holds the measurement
        // characteristic.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        beat(gatt, measurement, 138);
        // Ten seconds after the reading, the label still shows 138.
        for (int i = 0; i < 10; i++) {
            fix(3);
        }
        assertEquals("138", text(R.id.lblHeartrate));
        beat(gatt, measurement, 161);
        // Well past 35 s after the screen opened, and into the third minute
        for (int i = 0; i < 115; i++) {
            fix(3);
        }
        // The adapter is still enabled after more than two minutes of running.
        assertTrue(adapter.isEnabled());
        assertEquals("161", text(R.id.lblHeartrate));
        // 125 s of running give two full one-minute intervals. The whole second minute comes after
        // the 161 reading, so it averages 161.
        List<IntervalBucket> minutes = DataPointSafe.getCopyOfIntervals();
        assertEquals(2, minutes.size());
        assertEquals(161, minutes.get(1).getGemiddeldeHartslag());
    }

    @Test
    public void resetAsksThenClears() {
        // A mile interval picked earlier, in imperial units
        app.getSettings().speedUnitIsMetric(false);
        app.getSettings().setAudioCoachInterval("1mi");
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
        // Declining keeps the run: 5 fixes of 3 m, 15 m.
        assertEquals(15, run.getDistance());

        // A second reset, confirmed this time, clears the distance, the time and the drawn track.
        press(R.id.btnReset);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        seconds(1);
        assertEquals(0, run.getDistance());
        assertEquals("00:00:00", text(R.id.lblTime));
        assertEquals(0, map().getPolylines().size());
        // The next run's splits still go by the mile: 1.8 km is one split
        press(R.id.btnStart);
        // 181 fixes of 10 m make 1810 m, past one mile (1609 m) but short of two, so there is
        // exactly one split.
        for (int i = 0; i < 181; i++) {
            fix(10);
        }
        ListView splits = (ListView) activity.findViewById(R.id.activitySplitTable);
        assertEquals(1, splits.getAdapter().getCount());
        String split = ((TextView) splits.getAdapter().getView(0, null, splits).findViewById(R.id.primary)).getText().toString();
        // The split's label starts with 1 mi, so the mile interval survived the reset.
        assertTrue(split, split.startsWith("1 mi"));
    }

    @Test
    public void aScreenClosedWhileTheRunGoesOnIsNoLongerWorkedOn() {
        // Built without an intent, unlike in open, and kept as a controller so the test can close
        // it later.
        ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class).setup();
        activity = screen.get();
        seconds(1);
        // A GPS item as the menu makes it, before the action bar has asked for its view
        GpsSignalActionProvider viewless = new GpsSignalActionProvider(activity);
        fix(0);
        // Unsubscribing a provider that never had a view is part of the flow this test goes
        // through.
        ActivitySubscriptionManager.getInstance().unsubscribe(viewless);
        press(R.id.btnStart);
        // Views, the map and its counts are captured while the screen is alive, to compare after
        // it is closed.
        View graph = activity.findViewById(R.id.graphView);
        View noSplits = activity.findViewById(R.id.lblEmpty);
        GoogleMap closedMap = map();
        int pins = closedMap.getMarkers().size(), lines = closedMap.getPolylines().size();

        // Splits of 500 m: the table is being made anew on another thread as the screen closes
        activity.SelectInterval(1, 500f, "500m");
        // The screen is paused, stopped and destroyed while the 500 m rebuild runs and the run
        // goes on.
        screen.pause().stop().destroy();
        // Clears the graph's invalidated flag, so only redraws after closing count.
        shadowOf(graph).clearWasInvalidated();
        // 51 fixes of 10 m make 510 m: exactly one finished 500 m interval in the run's data.
        for (int i = 0; i < 51; i++) {
            fix(10);
        }
        assertEquals(1, DataPointSafe.getCopyOfIntervals().size());
        // Nothing of the closed screen is updated: speed graph, splits, map
        assertFalse(shadowOf(graph).wasInvalidated());
        // The empty-splits label is still visible, so the rebuilt table never reached the closed
        // screen.
        assertEquals(View.VISIBLE, noSplits.getVisibility());
        assertEquals(pins, closedMap.getMarkers().size());
        assertEquals(lines, closedMap.getPolylines().size());
    }
}
