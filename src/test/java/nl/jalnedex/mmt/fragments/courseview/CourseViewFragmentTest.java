/*
 * Opens the course map screen from the main activity's drawer and checks what the Google map and
 * its two pagers show once EventServer's race data has arrived. Downloads run on their own threads
 * and reach the map only when the main looper runs, so setup first waits in idleUntil for a known
 * marker. titles reads the map's marker titles, and most assertions compare against that list. The
 * tests then switch races, zoom, toggle marker types through the filter dialog, page the cards,
 * and tap a card or the carousel.
 */
package nl.jalnedex.mmt.fragments.courseview;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.ui.adapters.CourseViewPagerAdapter;
import nl.jalnedex.mmt.util.ScreenDimensions;
import stubs.eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course map from the drawer's entry, against the server stand-in's races 11 (10 km) and 12 (5 km). */
@RunWith(RobolectricTestRunner.class)
public class CourseViewFragmentTest {
    /**
     * Set fresh for each test by openCourseMap; map is the GoogleMap inside the fragment's
     * MapView, read back through getMap.
     */
    private MainActivity activity;
    private CourseViewFragment fragment;
    private GoogleMap map;

    @Before
    public void openCourseMap() throws Exception {
        EventServer.ensureStarted();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("SKIP_LOGIN")).setup().get();
        // Selecting the drawer entry commits the fragment; the idle runs that transaction so
        // findFragmentById can find it in the main container.
        activity.MenuItemSelected(Navigation.MenuItems.EventCourseMap);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (CourseViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
        map = ((MapView) fragment.getView().findViewById(R.id.course_view_map_view)).getMap();
        // Waits for the "Muziek" marker, which the first test expects on the first race's map.
        idleUntil("Muziek");
    }

    @Test
    public void showsTheRaceThenTheOtherRace() throws Exception {
        // Two polylines, the second of which holds the 10 points of the first race's route.
        assertEquals(2, map.getPolylines().size());
        assertEquals(10, map.getPolylines().get(1).getPoints().size());
        assertTrue(titles().containsAll(Arrays.asList("Start en finish", "Drinkpost 1", "EHBO", "Muziek", "Toiletten", "Finish", "1 Kilometres")));
        assertEquals("Finish", lastCard());
        // the kilometre markers only show zoomed in
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.37, 4.89), 12));
        assertFalse(titles().contains("1 Kilometres"));

        // Navigation item 1 switches to the other race; the checks after the wait confirm that its
        // 5-point route and its own markers replaced the first race's.
        activity.getActionBar().setSelectedNavigationItem(1);
        // a card swiped while the race's points load
        ((ViewPager) fragment.getView().findViewById(R.id.course_view_viewpager)).setCurrentItem(1);
        idleUntil("Informatie");
        assertEquals(5, map.getPolylines().get(1).getPoints().size());
        assertFalse(titles().contains("Muziek"));
        assertTrue(titles().contains("Drinkpost"));
        assertEquals("Finish", lastCard());
    }

    /** The tour's last card. */
    private String lastCard() {
        CourseViewPagerAdapter tour = (CourseViewPagerAdapter) ((ViewPager) fragment.getView().findViewById(R.id.course_view_viewpager)).getAdapter();
        // getCurrentItem takes an index here; count − 1 is the last card, so 7 cards give index 6.
        return tour.getCurrentItem(tour.getCount() - 1).Name;
    }

    /** A tall screen, as the dialog ticks a row when it shows it. */
    @Test
    @Config(qualifiers = "h2400dp")
    public void filterHidesAndShowsTheTypesTicked() throws Exception {
        // Opens the filter from the action bar menu; the dialog's list holds one row per marker
        // type, found below by its shown text.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        int toilets = -1;
        for (int i = 0; i < list.getCount(); i++)
            if ("Toilets".equals(list.getItemAtPosition(i).toString()))
                toilets = i;
        // Lets the dialog show its rows before any click.
        shadowOf(Looper.getMainLooper()).idle();
        // Each click toggles the type: the first hides the "Toiletten" marker and leaves the
        // others, the second brings it back.
        list.performItemClick(null, toilets, toilets);
        assertFalse(titles().contains("Toiletten"));
        assertTrue(titles().containsAll(Arrays.asList("Start en finish", "Drinkpost 1", "EHBO", "Muziek", "Finish")));
        list.performItemClick(null, toilets, toilets);
        assertTrue(titles().contains("Toiletten"));
    }

    @Test
    public void pagingMovesToTheNextPoiAndATapOpensIt() throws Exception {
        ViewPager cards = (ViewPager) fragment.getView().findViewById(R.id.course_view_viewpager);
        ViewPager carousel = (ViewPager) fragment.getView().findViewById(R.id.course_view_small_viewpager);
        // Moving the cards to index 1 makes the carousel follow and centres the map camera on that
        // point, at latitude 52.3823.
        cards.setCurrentItem(1);
        assertEquals(1, carousel.getCurrentItem());
        assertEquals(52.3823, map.getCameraPosition().target.latitude, 1e-6);

        // Only laid-out cards are children, so the card titled "Drinkpost 1" has to be one of
        // those around the current page.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if ("Drinkpost 1".equals(((TextView) card.findViewById(R.id.poiTitle)).getText().toString()))
                card.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The detail is looked up under the activity's content root, where the tap places it.
        TextView title = (TextView) activity.findViewById(android.R.id.content).findViewById(R.id.poiDetailTitle);
        assertEquals("Drinkpost 1", title.getText().toString());
    }

    /** A tap on the carousel's centre while the points still load opens nothing. */
    @Test
    public void carouselTapWhileLoading() {
        // Reopening the entry and running the transaction without idling gives a fresh fragment
        // whose points have not arrived.
        activity.MenuItemSelected(Navigation.MenuItems.EventCourseMap);
        activity.getSupportFragmentManager().executePendingTransactions();
        CourseViewFragment loading = (CourseViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container);
        View carousel = loading.getView().findViewById(R.id.course_view_small_viewpager);
        // The horizontal screen centre at 10 px down puts the tap on the carousel's middle item;
        // down at 0 ms and up at 100 ms make a short tap.
        float x = ScreenDimensions.getScreenSize(activity).x / 2f;
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment in the content root means the tap opened no detail.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        return titles;
    }

    /** Runs the main looper until the map holds a marker with this title (the downloads run on their own threads). */
    private void idleUntil(String title) throws InterruptedException {
        // Gives up after 20 s, checking every 20 ms; the deadline is asserted before each idle,
        // with the missing title as the message.
        for (long end = System.currentTimeMillis() + 20000; !titles().contains(title); Thread.sleep(20)) {
            assertTrue("no marker " + title, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
