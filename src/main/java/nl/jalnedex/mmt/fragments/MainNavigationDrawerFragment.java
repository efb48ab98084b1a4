/*
 * Builds the navigation drawer's list from fixed entries and the event's feature flags, keeping a
 * parallel list of menu items so a tapped row maps back to its item. The host must implement
 * NavigationDrawerCallbacks and call setUp after the view exists, passing its DrawerLayout. A tap
 * reports the item at once. The host acts when the drawer reports the idle state: either the
 * drawer closes and reports idle itself, or, if it was not open, idle is reported here at once.
 */
package nl.jalnedex.mmt.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.EventAppConfig;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

/**
 * The navigation drawer: a header with the user's photo and name, and the app's screens as far as
 * the event's feature flags offer them. A chosen entry is reported at once and acted on by the host
 * once the drawer has settled.
 */
public class MainNavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(Navigation.MenuItems menuItem);

        /**
         * newState is one of DrawerLayout's STATE_IDLE, STATE_DRAGGING or STATE_SETTLING, passed
         * through from the toggle or sent directly by selectItem.
         */
        void onNavigationDrawerStateChanged(int newState);
    }

    /**
     * Public so the host can forward options-item and configuration events to the toggle; both
     * stay null until setUp runs.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;

    private NavigationDrawerCallbacks mCallbacks;
    private View mFragmentContainerView;
    /**
     * Indexes match the adapter's labels one for one, so list position i selects
     * mMenuItems.get(i).
     */
    private final List<Navigation.MenuItems> mMenuItems = new ArrayList<Navigation.MenuItems>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, otherwise attaching throws
        // ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_navigation_drawer_fragment, container, false);

        EventAppConfig config = ((MmtApplication) getActivity().getApplication()).getAppConfig();
        List<String> labels = new ArrayList<String>();
        // The first three entries and LiveTracking are always shown; the rest depend on the event
        // config.
        addMenuItem(labels, Navigation.MenuItems.EventInformation, R.string.menu_event_info, true);
        addMenuItem(labels, Navigation.MenuItems.EventAbout, R.string.menu_about_event, true);
        addMenuItem(labels, Navigation.MenuItems.EventCourseMap, R.string.menu_course_map, true);
        // A disabled flag shifts every later entry up; e.g. without a news feed, Photos moves from
        // position 3 to position 3's place and Videos follows at 4.
        addMenuItem(labels, Navigation.MenuItems.EventLatestUpdates, R.string.menu_latest_updates, config.eventFeatureHasNewsFeed());
        addMenuItem(labels, Navigation.MenuItems.EventPhotos, R.string.menu_photos, config.eventFeatureHasPhotoFeed());
        addMenuItem(labels, Navigation.MenuItems.EventVideos, R.string.menu_videos, config.eventFeatureHasVideoFeed());
        addMenuItem(labels, Navigation.MenuItems.TwitterUpdates, R.string.menu_twitter, config.eventFeatureHasTwitterFeed());
        addMenuItem(labels, Navigation.MenuItems.FacebookUpdates, R.string.menu_facebook, config.eventFeatureHasFacebookFeed());
        addMenuItem(labels, Navigation.MenuItems.LiveTracking, R.string.menu_live_tracking, true);
        addMenuItem(labels, Navigation.MenuItems.MyProfile, R.string.menu_my_profile, config.eventFeatureHasProfileEnabled());
        addMenuItem(labels, Navigation.MenuItems.GoRunning, R.string.menu_go_running, config.eventFeatureHasActivityEnabled());
        addMenuItem(labels, Navigation.MenuItems.TrainingPlans, R.string.menu_training_plans, config.eventFeatureHasTrainingPlansEnabled());

        ListView list = (ListView) v.findViewById(R.id.navDrawerList);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.main_navigation_drawer_item, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into mMenuItems, which relies on
                // labels and items having been added together.
                selectItem(mMenuItems.get(position));
            }
        });
        return v;
    }

    /**
     * A disabled entry adds neither label nor item, which keeps the two lists the same length and
     * order.
     */
    private void addMenuItem(List<String> labels, Navigation.MenuItems menuItem, int labelId, boolean enabled) {
        if (enabled) {
            mMenuItems.add(menuItem);
            labels.add(getString(labelId));
        }
    }

    /**
     * fragmentId is the id of the view holding this drawer; open, close and isDrawerOpen all act
     * on that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_navigation_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // mCallbacks is set in onAttach, so the check only matters once the fragment has
                // been detached.
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerStateChanged(newState);
                }
            }
        };
        // setDrawerListener replaces any listener set earlier, so the toggle is the only listener
        // that gets drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Makes the indicator match whether the drawer is currently open or closed.
        mDrawerToggle.syncState();
    }

    private void selectItem(Navigation.MenuItems menuItem) {
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(menuItem);
        }
        // Without setUp, mDrawerLayout is null and the idle state is reported straight away.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
            // The host acts on the choice when the closing drawer reports it is idle
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        } else if (mCallbacks != null) {
            // Nothing is closing here, so idle is reported directly; otherwise the host would
            // never act on the choice.
            mCallbacks.onNavigationDrawerStateChanged(DrawerLayout.STATE_IDLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle redraw its indicator for the new configuration; ignored before setUp.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
