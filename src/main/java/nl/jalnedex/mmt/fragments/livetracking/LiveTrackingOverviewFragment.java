/*
 * Shows the user's followed participants as a swipe-to-dismiss list beside a map fragment, polls
 * the live service every four seconds for their positions, and offers an action-bar search to add
 * more participants. Position results are stored in the application's live tracking manager and
 * passed through refreshPositions to the list adapter and, when the map fragment is resumed, to
 * its markers. The flag mUpdaterShouldRun gates polling: the handler loop clears it before sending
 * a request and skips ticks while it is cleared, and the callbacks set it again. Search typing is
 * debounced with one-shot timers and the last edit time before FindParticipants is called. Taps on
 * search results and on map markers lead back into the list or open the detail fragment.
 */
package nl.jalnedex.mmt.fragments.livetracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import nl.jalnedex.core.api.CacheManager;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantsModel;
import nl.jalnedex.core.api.retrofit.LiveService;
import nl.jalnedex.core.api.retrofit.RetrofitApiClient;
import nl.jalnedex.core.api.retrofit.SupportCancelableCallback;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.ui.adapters.ParticipantListAdapter;
import nl.jalnedex.mmt.ui.adapters.ParticipantSearchListAdapter;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own search, menu-expand, list-click and map-status listener, so the search view,
 * menu item, list and map fragment all call back into this instance.
 */
public class LiveTrackingOverviewFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener, AdapterView.OnItemClickListener, LiveTrackingMapFragment.MapStatusListener {

    /**
     * Set only by addMap, so it stays null when the fragment is rebuilt from saved state; the map
     * calls below check for that.
     */
    private LiveTrackingMapFragment mMapFragment;
    private MmtApplication mApp;
    private Context mContext;
    /**
     * Read from resources in onAttach and used for every position and fixed-name request.
     */
    private int mEventId;
    private LiveService mLiveService;
    /**
     * Taken from the live tracking manager and also handed to ParticipantListAdapter, so the
     * adapter's add and remove calls show up in contains() checks and index lookups here.
     */
    private ArrayList<EventParticipantModel.EventParticipantSummary> mParticipants;
    private EnhancedListView mParticipantListView;
    private ParticipantListAdapter mParticipantListAdapter;
    private SearchView mSearchView;
    private MenuInflater mMenuInflater;
    private Menu mOptionsMenu;
    private LinearLayout mOverviewLayout;
    private FrameLayout mSearchLayout;
    private MenuItem mSearchItem;
    /**
     * Time of the most recent search keystroke; pending timer tasks compare against it to decide
     * whether they are still the newest.
     */
    private Date mLastEditTime;
    /**
     * Debounce window in milliseconds, used both as the timer delay and as the quiet period a task
     * requires.
     */
    private static final int SEARCH_DELAY = 300;
    private ListView mSearchList;
    private ParticipantSearchListAdapter mSearchListAdapter;
    /**
     * Holds the in-flight search callback so a newer search can cancel it and stop stale results
     * from filling the list.
     */
    private SupportCancelableCallback<EventParticipantModel> mSearchCallback;
    private TextView mHeaderText;
    private TextView mHeaderNoResults;
    private LinearLayout mProgressLayout;

    private static final String TAG = LiveTrackingOverviewFragment.class.getName();
    /**
     * True means the next handler tick may send a request; false means one is pending or polling
     * has stopped.
     */
    private boolean mUpdaterShouldRun = true;
    /**
     * Created on the first poll and reused for every later poll.
     */
    private SupportCancelableCallback<ParticipantsModel> mCallback;
    /**
     * Polling period in milliseconds between handler ticks.
     */
    private final int mInterval = 4000;
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every mInterval ms even when it skips a request, so the loop keeps running
     * until onStop removes it.
     */
    private Runnable mLivePositionUpdater = new Runnable() {
        @Override
        public void run() {
            if (mUpdaterShouldRun) {
                // Cleared before the request so later ticks skip polling until a callback sets it
                // again.
                mUpdaterShouldRun = false;
                updateLivePositions();
            }
            mHandler.postDelayed(mLivePositionUpdater, mInterval);
        }
    };

    public LiveTrackingOverviewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Depends on mApp already being set by onAttach, because showAccountDialog and
        // initParticipantList read it.
        View v = inflater.inflate(R.layout.live_tracking_overview_fragment, container, false);
        showAccountDialog();
        mParticipantListView = (EnhancedListView) v.findViewById(R.id.live_tracking_overview_list);

        // Runs before the search views exist; the list's search buttons only reach mSearchItem
        // when clicked.
        initParticipantList(inflater, v);

        // Adding the map and the fixed participants only on first creation avoids adding a second
        // map fragment after a configuration change.
        if (savedInstanceState == null) {
            Log.d(TAG, "Adding map");
            addMap();
            addTestCases();
        }

        mOverviewLayout = (LinearLayout) v.findViewById(R.id.live_tracking_overview_layout);
        mSearchLayout = (FrameLayout) v.findViewById(R.id.live_tracking_search_layout_container);
        initSearchViews(mSearchLayout, inflater);

        return v;
    }

    private void showAccountDialog() {
        if (!mApp.isLoggedIn()) {
            // Shown on every view creation while logged out, and again when a search button is
            // tapped.
            DialogHelpers.showMaakAccountMelding(getActivity(), getString(R.string.live_tracking_need_account));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While logged out no menu is inflated and mOptionsMenu stays null, which also stops
        // onPrepareOptionsMenu from wiring up the search view.
        if (mApp.isLoggedIn()) {
            menu.clear();
            inflater.inflate(R.menu.action_bar_live_tracking_actions, menu);
            mMenuInflater = inflater;
            mOptionsMenu = menu;
        }
    }

    /**
     * Builds the followed list: a search button in both the empty view and the footer, a divider
     * header at position 0, the shared adapter, and swipe-to-dismiss with undo.
     */
    private void initParticipantList(LayoutInflater inflater, View v) {

        mParticipants = mApp.getLiveTrackingManager().getParticipants();
        View.OnClickListener onSearchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.isLoggedIn()) {
                    // mSearchItem is set in onPrepareOptionsMenu, so this expects the menu to have
                    // been prepared already.
                    mSearchItem.expandActionView();
                } else {
                    showAccountDialog();
                }
            }
        };

        View emptyView = v.findViewById(R.id.live_tracking_overview_empty_list);
        emptyView.findViewById(R.id.button_search_participants).setOnClickListener(onSearchClickListener);

        // The footer sits after all participants, which onItemClick relies on when it ignores
        // positions past the adapter's count.
        View footer = inflater.inflate(R.layout.button_search_participants_margin, mParticipantListView, false);
        footer.findViewById((R.id.button_search_participants)).setOnClickListener(onSearchClickListener);

        mParticipantListView.setEmptyView(emptyView);
        mParticipantListView.addFooterView(footer);
        mParticipantListView.addHeaderView(inflater.inflate(R.layout.divider_view, mParticipantListView, false));

        mParticipantListAdapter = new ParticipantListAdapter(mParticipants, mApp);
        mParticipantListView.setAdapter(mParticipantListAdapter);
        mParticipantListView.setOnItemClickListener(this);

        mParticipantListView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, int position) {
                // Read before removal so the undo action and its title can still use the
                // participant.
                final EventParticipantModel.EventParticipantSummary part = mParticipants.get(position);
                removeParticipantFromList(part);

                return new EnhancedListView.Undoable() {
                    @Override
                    public void undo() {
                        // Guards against a duplicate if the same participant was added again
                        // through search before undo.
                        if (!mParticipants.contains(part)) {
                            mParticipantListAdapter.addParticipant(part);
                        }
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.list_item_deleted) + ": " + part.FullName;
                    }
                };
            }
        });

        mParticipantListView.enableSwipeToDismiss();
    }

    /**
     * Wires the search panel; its empty view doubles as the status header whose three children are
     * switched by showNoResults, showSearching and showNotStarted.
     */
    private void initSearchViews(View v, LayoutInflater layoutInflater) {
        mSearchList = (ListView) v.findViewById(R.id.participant_search_list);

        View headerView = v.findViewById(R.id.participant_search_list_empty_view);

        mHeaderText = (TextView) headerView.findViewById(R.id.live_tracking_header_text);
        mHeaderText.setVisibility(View.VISIBLE);

        mHeaderNoResults = (TextView) headerView.findViewById(R.id.live_tracking_header_no_results_found);

        mProgressLayout = (LinearLayout) headerView.findViewById(R.id.live_tracking_header_progress_bar);
        // The spinner starts hidden, so the panel first shows the prompt text.
        mProgressLayout.setVisibility(View.GONE);

        mSearchList.setEmptyView(headerView);

        // Starts with an empty list; results arrive through setParticipants in the search
        // callback.
        mSearchListAdapter = new ParticipantSearchListAdapter(mContext, 0, new ArrayList<EventParticipantModel.EventParticipantSummary>());
        mSearchList.setAdapter(mSearchListAdapter);

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveTrackingOverviewFragment.this.onSearchItemClicked(position);
            }
        });
    }

    /**
     * Sends one position request for the chip codes of every followed participant; with nothing to
     * track it only re-arms the flag so the next tick checks again.
     */
    private void updateLivePositions() {

        if (mParticipantListAdapter == null || mParticipants == null || mParticipants.size() == 0) {
            // Geen lijst, niets doen
            mUpdaterShouldRun = true;
            return;
        }

        Log.i(TAG, "Updating live positions");
        if (mCallback == null) {
            mCallback = new SupportCancelableCallback<ParticipantsModel>(this, true) {
                @Override
                public void onSuccess(ParticipantsModel participantsModel, Response response) {

                    Log.d(TAG, "Participant positions received");

                    // Store full model.
                    mApp.getLiveTrackingManager().setParticipantsModel(participantsModel);

                    // Checked again because the list may have been emptied by dismissals while the
                    // request was pending.
                    if (mParticipants.size() > 0) {
                        refreshPositions(participantsModel);
                    }
                    // Set after success or failure alike so the next tick polls again, whatever
                    // the outcome.
                    mUpdaterShouldRun = true;
                }

                @Override
                public void onFailure(RetrofitError error) {
                    Log.d(TAG, "GetParticipantPositions failure: " + error.getMessage());
                    mUpdaterShouldRun = true;
                }
            };
        }

        // Each poll sends the chip codes the adapter holds at that moment, so added or dismissed
        // participants take effect on the next tick.
        mLiveService.GetParticipantPositions(mEventId, mParticipantListAdapter.getChipCodes(), mCallback);
    }

    /**
     * The overview and the search panel are never visible at the same time; this and hideSearch
     * swap them when the search item expands or collapses.
     */
    private void showSearch() {
        mOverviewLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);

    }

    private void hideSearch() {
        mOverviewLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);

    }

    /**
     * Commits the map after a 100 ms post and only if the fragment is still added and the activity
     * is not finishing; commitAllowingStateLoss lets it go through even after state has been
     * saved.
     */
    private void addMap() {
        mMapFragment = new LiveTrackingMapFragment();
        mMapFragment.setMapStatusListener(this);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getActivity().isFinishing() == false) {
                    getFragmentManager().beginTransaction()
                            .disallowAddToBackStack()
                            .replace(R.id.live_tracking_map_container, mMapFragment)
                            .commitAllowingStateLoss();
                }

            }
        }, 100);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.action_bar_title_live_tracking);
    }

    /**
     * Returns a fixed configuration value that BaseFragment consumes.
     */
    @Override
    public int getActionBarConfig() {
        return 3;
    }

    /**
     * Adds the picked result unless it is already followed, then collapses the search item, which
     * triggers hideSearch through onMenuItemActionCollapse.
     */
    private void onSearchItemClicked(int position) {
        EventParticipantModel.EventParticipantSummary part = mSearchListAdapter.getItem(position);
        if (!mParticipants.contains(part)) {
            mParticipantListAdapter.addParticipant(part);
        }
        mSearchView.clearFocus();
        mSearchItem.collapseActionView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; searching is driven
        // only by text changes.
        return false;
    }

    /**
     * Debounces typing: every change records its time and schedules a task for SEARCH_DELAY later,
     * and a task only searches if no newer edit arrived. Example: edits at t=0 and t=200 ms; the
     * first task runs at 300 ms and sees 200+300=500 > 300, so it skips; the second runs at 500
     * ms, 500 <= 500, and searches.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // Without a network no timer is scheduled and the reason text replaces the status header.
        if (!CacheManager.isNetworkAvailable(mContext)) {
            showNoResults(getString(R.string.dialog_no_internet_connection));
        } else {
            mLastEditTime = new Date();
            // An empty query cancels nothing but resets the panel, so tasks still pending from
            // earlier edits can still fire.
            if (newText.length() > 0) {
                showSearching();

                // A new Timer thread is made per keystroke; the task cancels its own timer after
                // one run so the thread ends.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Date runTime = new Date();
                        if (mLastEditTime.getTime() + SEARCH_DELAY <= runTime.getTime()) {
                            // Reads the query when the task runs rather than when it was
                            // scheduled, so it searches the latest text.
                            String query = mSearchView.getQuery().toString();
                            findParticipants(query);
                        }
                        // Its one task done, the timer ends its thread.
                        timer.cancel();
                    }
                };

                timer.schedule(timerTask, SEARCH_DELAY);
            } else {
                if (mSearchListAdapter != null) {
                    showNotStarted();
                }
            }
        }

        return true;
    }

    private void showNoResults(String reason) {
        mHeaderNoResults.setText(reason);
        mProgressLayout.setVisibility(View.GONE);
        mHeaderText.setVisibility(View.GONE);
        mHeaderNoResults.setVisibility(View.VISIBLE);

    }

    private void showSearching() {
        mHeaderText.setVisibility(View.GONE);
        mHeaderNoResults.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the results so the list's empty view (the status header) shows the prompt again.
     */
    private void showNotStarted() {
        mSearchListAdapter.clear();
        mHeaderText.setVisibility(View.VISIBLE);
        mHeaderNoResults.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Only the newest search may deliver results: the previous callback is cancelled before a new
     * one is sent.
     */
    private void findParticipants(String queryText) {
        if (mSearchCallback != null) {
            mSearchCallback.cancel();
        }
        mSearchCallback = new SupportCancelableCallback<EventParticipantModel>(this, false) {
            @Override
            public void onSuccess(EventParticipantModel eventParticipantModel, Response response) {
                // An empty result set shows the no-results reason; setParticipants still runs and
                // passes the empty list to the adapter.
                if (eventParticipantModel.Participants.size() == 0) {
                    showNoResults(getString(R.string.live_tracking_start_no_search_results));
                }
                mSearchListAdapter.setParticipants(eventParticipantModel.Participants);
                // If the user cleared the field while the request was pending, the results are
                // discarded.
                if (mSearchView.getQuery().toString().isEmpty()) {
                    mSearchListAdapter.clear();
                }
            }

            @Override
            public void onFailure(RetrofitError error) {
                String reason;
                // A failure is reported as no internet only when the network is down at that
                // moment; otherwise it reads as no results.
                if (CacheManager.isNetworkAvailable(mContext)) {
                    reason = getString(R.string.live_tracking_start_no_search_results);
                } else {
                    reason = getString(R.string.dialog_no_internet_connection);
                }
                showNoResults(reason);
            }
        };
        // Uses the event id from resources, the same value onAttach stored in mEventId.
        RetrofitApiClient.getLiveService(mApp).FindParticipants(getResources().getInteger(R.integer.config_event_id), queryText, mSearchCallback);
    }

    /**
     * Re-inflates the menu on each prepare and wires the search view and expand listener, so
     * mSearchItem and mSearchView are only non-null after a logged-in prepare.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mOptionsMenu != null) {

            menu.clear();
            mMenuInflater.inflate(R.menu.action_bar_live_tracking_actions, menu);
            mOptionsMenu = menu;

            mSearchItem = menu.findItem(R.id.search_participants);
            mSearchView = (SearchView) mSearchItem.getActionView();
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.search));
            mSearchItem.setOnActionExpandListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Set here because onCreateView and the menu callbacks read mApp and mContext, and Android
        // attaches a fragment before creating its view.
        mApp = (MmtApplication) activity.getApplication();
        mContext = activity.getApplicationContext();
        mEventId = mContext.getResources().getInteger(R.integer.config_event_id);
        mLiveService = RetrofitApiClient.getLiveService(mApp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting the menu here means the menu callbacks and mSearchItem only come into play
        // once the fragment has resumed.
        setHasOptionsMenu(true);

        // Shows the last stored positions at once, before the first new poll returns.
        ParticipantsModel participantsModel = mApp.getLiveTrackingManager().getParticipantsModel();
        if (participantsModel != null && participantsModel.Participants.size() > 0) {
            refreshPositions(participantsModel);
        }

        // Re-arms polling and starts the loop right away instead of waiting a full interval.
        mUpdaterShouldRun = true;
        mHandler.post(mLivePositionUpdater);
    }

    /**
     * The list adapter is always updated; map markers are updated only when the map exists and is
     * resumed, since markers need a live map.
     */
    private void refreshPositions(ParticipantsModel participantsModel) {
        // Update data.
        mParticipantListAdapter.updatePositions(participantsModel.Participants);

        if (mMapFragment != null && mMapFragment.isResumed()) {
            // Update markers on map.
            mMapFragment.updateMarkers(mParticipantListAdapter.getPositionsMap(), mParticipants);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag and removing the runnable stops polling; an in-flight callback will
        // still set the flag, but nothing is posted until onResume.
        mUpdaterShouldRun = false;
        mHandler.removeCallbacks(mLivePositionUpdater);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        showSearch();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        hideSearch();
        return true;
    }

    /**
     * Position 0 is the divider header and positions after the adapter's count are the footer.
     * Example: with 3 participants, rows 1 to 3 map to adapter items 0 to 2 and position 4 is
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Account for the header view that is inserted into the listview, and for the footer
        // with the search button after the participants
        if (position != 0 && position <= mParticipantListAdapter.getCount()) {
            EventParticipantModel.EventParticipantSummary participantSummary = mParticipantListAdapter.getItem(position - 1);
            displayDetailFragment(participantSummary);
        }
    }

    private void displayDetailFragment(EventParticipantModel.EventParticipantSummary participantSummary) {
        // Stores the adapter's latest position for this chip code in the live tracking manager
        // before the detail fragment is shown.
        ParticipantPositionModel participantPositionModel = mParticipantListAdapter.getPositionModel(participantSummary.ChipCode);
        mApp.getLiveTrackingManager().set_lastPositionModel(participantPositionModel);
        LiveTrackingDetailFragment liveTrackingDetailFragment = new LiveTrackingDetailFragment();
        mFragmentListener.replaceFragment(R.id.main_activity_container, liveTrackingDetailFragment, 1);
        // The participant is set after replaceFragment has been called on the new instance.
        liveTrackingDetailFragment.setParticipant(participantSummary);
    }

    /**
     * The marker is removed by chip code before the participant leaves the adapter and the shared
     * list.
     */
    private void removeParticipantFromList(EventParticipantModel.EventParticipantSummary part) {
        if (mMapFragment != null) {
            mMapFragment.removeMarker(part.ChipCode);
        }
        mParticipantListAdapter.removeParticipant(part);
    }

    /**
     * Searches five fixed names and follows the first match of each that is not already in the
     * list; replies can arrive in any order, and failures are ignored.
     */
    private void addTestCases() {

        SupportCancelableCallback<EventParticipantModel> callback = new SupportCancelableCallback<EventParticipantModel>() {
            @Override
            public void onSuccess(EventParticipantModel result, Response response) {
                if (result.Participants != null && result.Participants.size() > 0) {
                    EventParticipantModel.EventParticipantSummary part = result.Participants.get(0);
                    // The contains() check stops duplicates when two replies, or an earlier
                    // session, give the same participant.
                    if (!mParticipants.contains(part)) {
                        mParticipantListAdapter.addParticipant(part);
                    }
                }
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        };

        mLiveService.FindParticipants(mEventId, "Alice Sample", callback);
        mLiveService.FindParticipants(mEventId, "Carol Example", callback);
        mLiveService.FindParticipants(mEventId, "Emma Placeholder", callback);
        mLiveService.FindParticipants(mEventId, "Grace Testcase", callback);
        mLiveService.FindParticipants(mEventId, "Henry Mockrunner", callback);
    }

    // region MapStatusListener

    @Override
    public void onMapInitialized() {
        // Listeners are attached only if the map object exists; otherwise marker taps get no
        // handling from this class.
        if (mMapFragment.getMap() != null) {
            mMapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Markers are keyed by chip code, each mapping to its marker and circle, so a
                    // tap is matched by marker id and then to the participant with that chip code.
                    Set<Map.Entry<String, Map.Entry<Marker, Circle>>> markerSet = mMapFragment.getMarkers().entrySet();

                    for (Map.Entry<String, Map.Entry<Marker, Circle>> entry : markerSet) {
                        if (entry.getValue().getKey().getId().equals(marker.getId())) {
                            // Find and scroll to part.
                            for (EventParticipantModel.EventParticipantSummary part : mParticipants) {
                                if (part.ChipCode.equals(entry.getKey())) {
                                    // Adds the header count because list rows sit after the
                                    // divider header.
                                    mParticipantListView.smoothScrollToPosition(mParticipants.indexOf(part) + mParticipantListView.getHeaderViewsCount());
                                    // Returning true consumes the tap, so the map does not run its
                                    // default marker-click handling.
                                    return true;
                                }
                            }
                        }
                    }

                    // No matching participant means the map's default handling runs.
                    return false;
                }
            });

            // Tapping an info window opens the same detail view as tapping the participant's row
            // in the list.
            mMapFragment.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Log.d(TAG, "Marker clicked: " + marker.getTitle());
                    Set<Map.Entry<String, Map.Entry<Marker, Circle>>> markerSet = mMapFragment.getMarkers().entrySet();

                    for (Map.Entry<String, Map.Entry<Marker, Circle>> entry : markerSet) {
                        if (entry.getValue().getKey().getId().equals(marker.getId())) {
                            // Find part and show its details.
                            for (EventParticipantModel.EventParticipantSummary part : mParticipants) {
                                if (part.ChipCode.equals(entry.getKey())) {
                                    displayDetailFragment(part);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    // endregion
}
