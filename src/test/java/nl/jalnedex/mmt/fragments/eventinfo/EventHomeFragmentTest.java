/*
 * Opens the event home from the drawer and checks the tiles in its grid: their content filled from
 * EventServer, the countdown clock, and the screen each tap opens. setUp switches on Robolectric's
 * real countdown timer before building MainActivity, and tearDown switches it off again. tile
 * finds a tile by class among the grid's children. waitFor repeatedly advances the main looper's
 * clock by 10 ms and also sleeps 10 ms, so that both delayed posts and background results arrive.
 * One test feeds tiles directly through an ApiClient subclass that answers synchronously.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.ui.tiles.OverviewCountdownTile;
import nl.jalnedex.mmt.ui.tiles.OverviewCourseMapTile;
import nl.jalnedex.mmt.ui.tiles.OverviewLatestUpdatesTile;
import nl.jalnedex.mmt.ui.tiles.OverviewPhotosTile;
import nl.jalnedex.mmt.ui.tiles.OverviewVideosTile;
import nl.jalnedex.mmt.ui.tiles.OverviewWeatherTile;
import stubs.eventserver.EventServer;

/**
 * The event home from its drawer entry: TestData's tiles, filled from the server stand-in, and a
 * tap on a tile opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventHomeFragmentTest {
    private MainActivity activity;
    private GridLayout grid;

    @Before
    public void setUp() throws Exception {
        EventServer.ensureStarted();
        // the countdown ticks (Robolectric's own timer never does)
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("SKIP_LOGIN")).setup().get();
        activity.MenuItemSelected(Navigation.MenuItems.EventInformation);
        // Runs the fragment transaction so the grid is among the activity's views for the lookup
        // below.
        ShadowLooper.idleMainLooper();
        grid = (GridLayout) activity.findViewById(R.id.event_home_grid_layout);
    }

    @After
    public void tearDown() {
        // Cleared so the real timer does not carry over into later tests in the same JVM.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /**
     * Returns the first child of that class; if the grid held two tiles of one class, only the
     * first would be reached.
     */
    private <T extends View> T tile(Class<T> type) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (type.isInstance(grid.getChildAt(i))) return type.cast(grid.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            // idleFor advances the looper's clock, so tasks posted with a delay also run, which a
            // plain idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void everyTileShowsItsContentFromTheServer() throws Exception {
        assertEquals(11, grid.getChildCount());
        final View news = tile(OverviewLatestUpdatesTile.class);
        final View weather = tile(OverviewWeatherTile.class);
        final View photos = tile(OverviewPhotosTile.class);
        final View videos = tile(OverviewVideosTile.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A title ends with ")" once its item count has been appended, which marks that
                // tile's load as done.
                return weather.findViewById(R.id.weather_temperature) != null
                        && text(news, R.id.card_latest_updates_news_header_title).endsWith(")")
                        && text(photos, R.id.card_media_title).endsWith(")")
                        && text(videos, R.id.card_media_title).endsWith(")");
            }
        });
        assertEquals("Latest updates(3)", text(news, R.id.card_latest_updates_news_header_title));
        assertEquals("Photos (2)", text(photos, R.id.card_media_title));
        assertEquals("Videos (2)", text(videos, R.id.card_media_title));

        // the forecast for the event's position: Amsterdam, 8 degrees and windy (WeerType 9) now
        assertEquals("Amsterdam", text(weather, R.id.weather_location_name));
        assertEquals("8 °C", text(weather, R.id.weather_temperature));
        assertEquals("Windy", text(weather, R.id.weather_extra));
        ViewGroup today = (ViewGroup) weather.findViewById(R.id.weather_type_today);
        // Only the panel for the reported WeerType is shown: type 9 is visible and type 1 is
        // hidden.
        assertEquals(View.VISIBLE, today.findViewById(R.id.pnlWeerType9).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.pnlWeerType1).getVisibility());

        // the course map tile shows the event's route
        final ViewGroup courseMap = tile(OverviewCourseMapTile.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup container = (ViewGroup) courseMap.findViewById(R.id.tile_course_map_container);
                // The MapView is added to the container when the tile builds it, so the wait needs
                // a child first and then a drawn route.
                return container.getChildCount() > 0 && !((MapView) container.getChildAt(0)).getMap().getPolylines().isEmpty();
            }
        });
        // it shows no distance markers, even zoomed in
        GoogleMap map = ((MapView) ((ViewGroup) courseMap.findViewById(R.id.tile_course_map_container)).getChildAt(0)).getMap();
        // Zoom 16 is a close view, yet the tile's map still holds no markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.37, 4.89), 16));
        assertTrue(map.getMarkers().isEmpty());

        // a refresh of the forecast fills the one forecast shown
        ((OverviewWeatherTile) weather).loadData(new ApiClient((MmtApplication) RuntimeEnvironment.getApplication()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one child after the refresh: the reload replaces the forecast view
                // instead of adding a second one.
                return ((ViewGroup) weather).getChildCount() == 1 && text(weather, R.id.weather_temperature).equals("8 °C");
            }
        });
    }

    /** A photo or video with a link but no preview leaves the tile's image as it is. */
    @Test
    public void mediaWithoutPreview() {
        final EventMediaModel media = new EventMediaModel();
        media.Items = Arrays.asList(media.new EventMediaItem());
        media.Items.get(0).LinkUrl = "https://media.example/photos/3";
        // Answers on the calling thread: the result is set on the callback and run at once, so
        // loadData has finished when it returns and no looper idling is needed.
        ApiClient api = new ApiClient((MmtApplication) RuntimeEnvironment.getApplication()) {
            @Override
            public void GetEventPhotos(int eventId, TypedRunnable<EventMediaModel> done, TypedRunnable<Exception> failed) {
                done.setResult(media);
                done.run();
            }

            @Override
            public void GetEventVideos(int eventId, TypedRunnable<EventMediaModel> done, TypedRunnable<Exception> failed) {
                // Videos get the same one-item model as photos.
                GetEventPhotos(eventId, done, failed);
            }
        };
        tile(OverviewPhotosTile.class).loadData(api);
        tile(OverviewVideosTile.class).loadData(api);
        // Each tile puts the count of its single item in its title.
        assertEquals("Photos (1)", text(tile(OverviewPhotosTile.class), R.id.card_media_title));
        assertEquals("Videos (1)", text(tile(OverviewVideosTile.class), R.id.card_media_title));
    }

    @Test
    public void countdownCountsToTheEventDate() throws Exception {
        View clock = tile(OverviewCountdownTile.class);
        // Milliseconds from now until the event time in resources, parsed with a numeric offset
        // such as +0100.
        long left = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(activity.getString(R.string.config_event_time)).getTime()
                - System.currentTimeMillis();
        // Advances the main looper by one second so the countdown ticks at least once.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Whole days left: 123 days and 5 hours gives 123. Only the last three digits fit the
        // three day digits.
        int days = (int) (left / 86400000L);
        int[] ids = {R.id.dcDay0, R.id.dcDay1, R.id.dcDay2};
        // Hundreds, tens and units of the day count: 123 gives 1, 2 and 3.
        int[] digits = {days / 100 % 10, days / 10 % 10, days % 10};
        for (int i = 0; i < 3; i++) {
            // Each digit's background comes from an anim resource named flip_<previous>_<digit>,
            // where previous is one lower with wraparound: digit 3 expects flip_2_3 and digit 0
            // expects flip_9_0.
            int expected = activity.getResources().getIdentifier("flip_" + (digits[i] + 9) % 10 + "_" + digits[i], "anim", activity.getPackageName());
            assertEquals(expected, shadowOf(clock.findViewById(ids[i]).getBackground()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, clock.findViewById(R.id.countdown_timer).getVisibility());

        // the clock stops once its screen is left
        tile(OverviewPhotosTile.class).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(clock.getWindowToken() == null);
        // The background of a seconds digit is captured before two more seconds pass; finding the
        // same object afterwards shows that no tick changed it.
        Object second = clock.findViewById(R.id.dcSecond1).getBackground();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(second == clock.findViewById(R.id.dcSecond1).getBackground());
    }

    @Test
    public void tappingATileOpensItsScreen() throws Exception {
        // The event home opened again: its forecast comes from the cache and waits in the main queue
        File forecast = new File(activity.getCacheDir(), "android_Weersinformatie");
        // Waits up to about 5 s for the first load to write the forecast cache file, so the
        // reopened home reads its forecast from that file.
        for (int i = 0; i < 500 && !forecast.exists(); i++) Thread.sleep(10);
        activity.MenuItemSelected(Navigation.MenuItems.EventInformation);
        activity.getSupportFragmentManager().executePendingTransactions();
        grid = (GridLayout) activity.findViewById(R.id.event_home_grid_layout);
        View weather = tile(OverviewWeatherTile.class);
        // Gives the cache read time to post its result to the main queue, where it waits unrun
        // until the idle below.
        Thread.sleep(200);
        tile(OverviewPhotosTile.class).performClick();
        // The event home goes, fading out, before the forecast is handed on: that still fills its tile
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        // The forecast still lands in the tile, even though the home was replaced before the queue
        // ran.
        assertEquals("8 °C", text(weather, R.id.weather_temperature));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container) instanceof EventPhotosFragment);
        // Back on the event home, the grid is a new view after the pop, so it is looked up again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        grid = (GridLayout) activity.findViewById(R.id.event_home_grid_layout);
        tile(OverviewLatestUpdatesTile.class).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container) instanceof EventUpdatesFragment);
    }
}
