/*
 * Shows an event's course on a Google map with its points of interest, a large pager of point
 * cards and a small strip pager of the same points, all kept on the same point. onCreateView finds
 * the views, sets up the small pager's overlap and touch handling, enables every marker type and
 * hands loading to MapCourseHelper, which reports back through setTracks (race names for the
 * action bar list) and setPois (points for both pagers). Page changes, marker clicks and strip
 * taps all go through showPoi, which moves the map pin and the other pager under a re-entrancy
 * flag. The MapView receives its lifecycle calls from this fragment's own callbacks.
 */
package nl.jalnedex.mmt.fragments.courseview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nl.jalnedex.core.api.models.Event.EventRacesModel;
import nl.jalnedex.core.api.models.Event.EventRacesModel.PointOfInterestSummary;
import nl.jalnedex.core.api.models.Event.EventRacesModel.PointOfInterestType;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.core.ui.controls.ViewPager;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.MapCourseHelper;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.ActionBarNavListListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.interfaces.MapHelperListener;
import nl.jalnedex.mmt.ui.adapters.CourseViewPagerAdapter;
import nl.jalnedex.mmt.ui.controls.ScalePageTransformer;
import nl.jalnedex.mmt.util.ListConverter;
import nl.jalnedex.mmt.util.ScreenDimensions;

public class CourseViewFragment extends BaseFragment implements CourseViewPagerAdapter.CourseViewFragmentListener, MapHelperListener {

    private static final String TAG = "TrackViewActivity";
    /**
     * Enabled state per point type, filled with true for every type by setUpFilter, toggled by the
     * filter dialog and passed whole to the map helper after each toggle.
     */
    public HashMap<PointOfInterestType, Boolean> MarkersEnabledDictionary = new HashMap<>();
    private GoogleMap mMap;
    private MapCourseHelper mMapHelper;
    private android.support.v4.view.ViewPager mViewPager;
    private ViewPager mSmallViewPager;
    private CourseViewPagerAdapter mPagerAdapter = null;
    private CourseViewPagerAdapter mSmallPagerAdapter = null;
    private Context mContext;
    private FragmentListener mFragmentListener;
    private ActionBarFragmentListener mActionBarFragmentListener;
    private ActionBarNavListListener mActionBarNavListListener;
    private LinearLayout loadingPanel;
    private LinearLayout errorPanel;
    private MapView mMapView;
    /**
     * Set while showPoi moves the pagers, so the page-change callbacks this triggers do not call
     * showPoi again and bounce between the two pagers.
     */
    private boolean mSettingUi;

    /**
     * Last list delivered by setPois, kept so its map markers can be removed when a new list
     * arrives.
     */
    private List<PointOfInterestSummary> filteredPois;
    /**
     * Subset of filteredPois with IncludeInTour set; both pager adapters are built on this one
     * list, so an index means the same point in each.
     */
    private List<PointOfInterestSummary> filteredIncludedInTourPois;

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    public int getActionBarConfig() {
        return 4;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        // These casts throw ClassCastException if the host activity does not implement all three
        // interfaces.
        mFragmentListener = (FragmentListener) activity;
        mActionBarFragmentListener = (ActionBarFragmentListener) activity;
        mActionBarNavListListener = (ActionBarNavListListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.course_view_fragment, container, false);
        setHasOptionsMenu(true);

        mMapView = (MapView) v.findViewById(R.id.course_view_map_view);
        // A MapView must get onCreate with the saved state before its map is used; the other
        // lifecycle calls are forwarded in onResume, onPause, onLowMemory, onDestroy and
        // onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();

        mViewPager = (android.support.v4.view.ViewPager) v.findViewById(R.id.course_view_viewpager);
        mViewPager
                .setOnPageChangeListener(new mViewPagerOnPageChangeListener());

        mSmallViewPager = (ViewPager) v.findViewById(R.id.course_view_small_viewpager);

        // The margin resource is read as a float divisor of the screen width and negated, so
        // neighbouring pages overlap the current one; with a width of 1080 px and a value of 4,
        // the margin is -270 px.
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.courseview_smallviewpager_margin, outValue, true);
        float value = outValue.getFloat();
        int offset = (int) (ScreenDimensions.getScreenSize(mContext).x / value);
        offset = 0-offset;
        Log.i("offset", offset + "");
        mSmallViewPager.setPageMargin(offset);
        // Keeps six pages built on each side of the current one, so the neighbours shown through
        // the negative margin stay rendered.
        mSmallViewPager.setOffscreenPageLimit(6);

        mSmallViewPager.setOnPageChangeListener(new mSmallViewPagerOnPageChangeListener());
        mSmallViewPager.setPageTransformer(true, new ScalePageTransformer());
        // Tap handling for the strip is done by smallViewPagerOnInterceptTouchEvent, which can
        // move to the tapped column or open the centre point.
        mSmallViewPager.setOnTouchListener(new smallViewPagerOnInterceptTouchEvent());

        // Neither pager restores its own state; their adapters are rebuilt whenever setPois
        // delivers points.
        mViewPager.setSaveEnabled(false);
        mSmallViewPager.setSaveEnabled(false);

        loadingPanel = (LinearLayout) v.findViewById(R.id.course_view_loading_panel);
        errorPanel = (LinearLayout) v.findViewById(R.id.course_view_error_panel);

        // Must run after the panels and pagers are found, because configureMap calls
        // setBusyIndicator, which changes their visibility.
        setUpFilter();
        configureMap();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private void configureMap() {
        setBusyIndicator(true);
        // Reads the map view's current width and height, sets the event id from resources and asks
        // for tracks of every point type; results arrive through the MapHelperListener callbacks
        // on this fragment.
        mMapHelper = new MapCourseHelper(mContext, mMap, (MainActivity) getActivity(), mMapView.getWidth(), mMapView.getHeight());
        mMapHelper.setEventId(getResources().getInteger(R.integer.config_event_id));
        mMapHelper.getTracks(MapCourseHelper.POI_TYPE_ALL, true);
        mMapHelper.setListener(this);
        // Pads the bottom of the map by 150 dp, which shifts the map's controls and camera centre
        // up by that amount.
        mMap.setPadding(0, 0, 0, dpConverter.dpToPx(150));

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.coursemap_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Falls through to the superclass for every item, including the filter one, whose result
        // is returned.
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
        }

        // handle item selection
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "Detach called");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setTracks(EventRacesModel result) {
        // Only fills the action bar race list; points arrive separately through setPois.
        addTracksToNavList(result);
    }

    @Override
    public void onMarkerClicked(PointOfInterestSummary filteredPoi) {
        showPoi(filteredPoi, true, true);
    }

    @Override
    public void setPois(List<PointOfInterestSummary> result) {
        // Turns off the loading state before adding points, so an empty result can then show the
        // error panel set by OnError.
        setBusyIndicator(false);
        addPoisToInterface(result);
    }

    @Override
    public void onInfoWindowClicked(PointOfInterestSummary pointOfInterestSummary) {
        // A null point is ignored rather than opening a detail view.
        if (pointOfInterestSummary != null)
            mFragmentListener.replaceFragment(android.R.id.content, CourseViewDetailFragment.newInstance(pointOfInterestSummary));
    }

    private class mViewPagerOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The big pager is already on the point, so only the map pin and the small pager are
            // moved.
            showPoi(mPagerAdapter.getCurrentItem(mViewPager.getCurrentItem()), true, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class mSmallViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The small pager is already on the point, so only the map pin and the big pager are
            // moved.
            showPoi(mSmallPagerAdapter.getCurrentItem(position), false, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setUpFilter() {
        // All marker types start enabled.
        PointOfInterestType[] types = PointOfInterestType.class.getEnumConstants();
        // Clearing first means a repeated call resets every type to enabled.
        MarkersEnabledDictionary.clear();

        for (PointOfInterestType type : types) {
            MarkersEnabledDictionary.put(type, true);
            Log.i(TAG, type.toString() + " is enabled.");
        }
    }

    private void showFilterDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Set the dialog title
        builder.setTitle(getString(R.string.course_map_filter_dialog_title))
                // Set the action buttons
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // The labels, the checked states and the toggled type all come from the same HashMap:
        // its keySet() and values() iterate in the same order, so index `which` below matches them.
        final List<PointOfInterestType> types = new ArrayList<>(MarkersEnabledDictionary.keySet());
        CharSequence[] keys = new CharSequence[types.size()];
        for (int i = 0; i < keys.length; i++)
            keys[i] = types.get(i).toString();
        // The Boolean values are converted to the primitive array that setMultiChoiceItems takes
        // for the initial checked states.
        boolean[] values = ListConverter.toPrimitiveArray(Arrays.asList(MarkersEnabledDictionary.values().toArray(new Boolean[MarkersEnabledDictionary.size()])));
        builder.setMultiChoiceItems(keys, values, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which,
                                boolean isChecked) {
                Log.i("Filtering item", which + "");
                PointOfInterestType type = types.get(which);
                MarkersEnabledDictionary.put(type, isChecked);
                // The whole map is re-filtered after each single toggle.
                mMapHelper.filterPoisForDisplay(MarkersEnabledDictionary);
            }
        });

        builder.show();
    }

    private void RemovePois() {
        // Nothing to remove before the first delivery or after an empty one; points whose marker
        // is null are skipped.
        if (filteredPois == null || filteredPois.size() == 0)
            return;

        for (PointOfInterestSummary filteredPoi : filteredPois) {
            if (filteredPoi.Marker != null)
                filteredPoi.Marker.remove();
        }
    }

    private void addTracksToNavList(final EventRacesModel eventRacesModel) {
        if (mActionBarNavListListener == null)
            return;

        // Without races the action bar list is left as it is.
        if (eventRacesModel == null || eventRacesModel.Races == null || eventRacesModel.Races.size() == 0)
            return;

        ArrayList<String> nameList = new ArrayList<>();
        for (EventRacesModel.EventRaceSummary race : eventRacesModel.Races) {
            nameList.add(race.Name);
        }

        ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener() {

            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // The names were added in Races order, so the selected position is the index of
                // the race whose id goes to the helper.
                mMapHelper.TrackSelected(eventRacesModel.Races.get(position).Id, true);
                return true;
            }
        };

        mActionBarNavListListener.setList(nameList, callback);
    }

    private void addPoisToInterface(List<PointOfInterestSummary> pois) {
        // Markers of the previous list are removed before it is replaced, otherwise they would
        // remain on the map.
        RemovePois();
        filteredPois = pois;

        filteredIncludedInTourPois = new ArrayList<>();
        for (PointOfInterestSummary poi : filteredPois) {
            if (poi.IncludeInTour)
                filteredIncludedInTourPois.add(poi);
        }

        // With no tour points the error panel is shown, yet both adapters are still set with the
        // empty list.
        if (filteredIncludedInTourPois.size() == 0)
            OnError(R.string.course_map_view_empty);

        mPagerAdapter = new CourseViewPagerAdapter(mContext, this, filteredIncludedInTourPois, false);
        mViewPager.setAdapter(mPagerAdapter);

        mSmallPagerAdapter = new CourseViewPagerAdapter(mContext, this, filteredIncludedInTourPois, true);
        mSmallViewPager.setAdapter(mSmallPagerAdapter);
    }


    /**
     * @param showSmallViewPager Also move the small view pager to the poi.
     * @param showViewPager      Also move the view pager to the poi.
     */
    private void showPoi(PointOfInterestSummary pointOfInterestSummary, boolean showSmallViewPager, boolean showViewPager) {
        // Returns without action while a previous call is still moving the pagers.
        if (mSettingUi) //Was already in setting process.
            return;
        Log.i(TAG, "Showing poi with id " + pointOfInterestSummary);
        mSettingUi = true;
        mMapHelper.showMapPin(pointOfInterestSummary.Id);

        // Points outside the tour are not in either adapter, so for them only the map pin moves.
        if (showSmallViewPager && pointOfInterestSummary.IncludeInTour)
            mSmallViewPager.setCurrentItem(mSmallPagerAdapter.getIndexOfItem(pointOfInterestSummary.Id));
        if (showViewPager && pointOfInterestSummary.IncludeInTour)
            mViewPager.setCurrentItem(mPagerAdapter.getIndexOfItem(pointOfInterestSummary.Id));

        // The flag is cleared after both setCurrentItem calls, so page-change callbacks they cause
        // return early in showPoi.
        mSettingUi = false;

    }

    /**
     * Call like setBusyIndicator(false) to complete loading.
     */
    private void setBusyIndicator(boolean isBusy) {
        // Clears any error panel, and the big pager is shown only when not busy.
        mActionBarFragmentListener.setProgressIndicator(isBusy);
        errorPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(!isBusy ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the loading panel and big pager and shows the text with the given resource id in the
     * error panel.
     */
    private void OnError(int warningResourceId) {
        loadingPanel.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);

        errorPanel.setVisibility(View.VISIBLE);
        ((TextView) errorPanel.findViewById(R.id.course_view_error_panel_text_view)).setText(warningResourceId);

    }

    @Override
    public void pagerViewClicked() {
        // Opens the detail view for the point at the big pager's current index.
        mFragmentListener.replaceFragment(android.R.id.content, CourseViewDetailFragment.newInstance(mPagerAdapter.getCurrentItem(mViewPager.getCurrentItem())));
    }

    private class smallViewPagerOnInterceptTouchEvent implements View.OnTouchListener {
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener
                = new GestureDetector.SimpleOnGestureListener() {

            // Returning true for the down event keeps the detector tracking the gesture, so it can
            // later report the up event.
            @Override
            public boolean onDown(MotionEvent e) {
                // Notified when a tap occurs with the down MotionEvent
                // that triggered it. This will be triggered immediately
                // for every down event. All other events should be
                // preceded by this.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // Fling event occurred. Notification of this one happens after an "up" MotionEvent.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // Notified when a scroll occurs with the initial on down MotionEvent
                // and the current move MotionEvent. The distance in
                // x and y is also supplied for convenience.
                return true;
            }

            // Handling the single tap makes the detector report a quick up event as handled, which
            // onTouch needs to count it as a tap.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

        };
        private GestureDetector gestureScanner = new GestureDetector(
                simpleOnGestureListener);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A down event is handled by the detector but is not ACTION_UP, so tapped stays false
            // and the pager still receives it for swiping.
            boolean gestureDetected = gestureScanner.onTouchEvent(event);
            boolean tapped = false;
            // A tap needs a handled up event less than 500 ms after its down event.
            if (gestureDetected)
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getEventTime() - event.getDownTime() < 500)
                        tapped = true;

            if (tapped) {
                int screenWidthInPix = ScreenDimensions.getScreenSize(mContext).x;
                int tappedX = (int) event.getX();
                int itemsOnDisplay = getResources().getInteger(R.integer.courseview_smallviewpager_amount_on_display);
                // The centre column is index 2 when five items are on display and index 3 for any
                // other count, such as seven.
                int centerIndex = itemsOnDisplay == 5 ? 2 : 3;

                // Maps the x position to a column by integer arithmetic; on a 1080 px screen with
                // five items, a tap at x = 700 gives 3500 / 1080 = 3, so the pager moves one item
                // to the right of the centre.
                int tappedColumn = (tappedX * itemsOnDisplay / screenWidthInPix);
                mSmallViewPager.setCurrentItem(mSmallViewPager.getCurrentItem() + (tappedColumn) - centerIndex, true);
                // A tap on the centre column opens the detail view instead of moving, using the
                // big pager's item, which showPoi keeps in step with the small pager. While the
                // points load, or with none in the tour, there is no item to open.
                if ((tappedColumn) - centerIndex == 0 && mPagerAdapter != null && mPagerAdapter.getCount() > 0) {//Tapped point is center
                    //Load
                    mFragmentListener.replaceFragment(android.R.id.content, CourseViewDetailFragment.newInstance(mPagerAdapter.getCurrentItem(mViewPager.getCurrentItem())));
                }

            }
            // A tap is consumed here, so the pager does not also handle its up event; other events
            // pass on to the pager.
            return tapped;
        }
    }
}
