/*
 * Shows one participant's live race progress: a pager holding a split list and a map child
 * fragment, above panels with a progress bar, start time, speed and estimated finish. A Handler
 * runnable ticks every 4 seconds but only sends a request when mUpdaterShouldRun is true. The flag
 * is cleared on sending and set again by the callback, so at most one request is in flight. Each
 * response is stored as the last position model in the application's live tracking manager.
 * refreshPanels, both child fragments and the map camera all read it from there, which also lets a
 * recreated view redraw at once. setParticipant must be called before the view is first created,
 * and onAttach must run before onCreateView, because both supply state that view setup
 * dereferences.
 */
package nl.jalnedex.mmt.fragments.livetracking;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.DateFormat;
import java.util.ArrayList;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantSummary;
import nl.jalnedex.core.api.retrofit.LiveService;
import nl.jalnedex.core.api.retrofit.RetrofitApiClient;
import nl.jalnedex.core.api.retrofit.SupportCancelableCallback;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.ui.LiveTrackingProgressBar;
import nl.jalnedex.mmt.ui.adapters.ParticipantDetailTabAdapter;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveTrackingDetailFragment extends BaseFragment implements LiveTrackingMapFragment.MapStatusListener {
    private static final String TAG = "LiveTrackingDetailFragment";
    private static final String BUNDLE_NAME = "bundleName";
    private ViewPager mViewPager = null;
    private MmtApplication mApp;
    private EventParticipantModel.EventParticipantSummary mParticipant;
    private ParticipantDetailTabAdapter mAdapter;
    private LiveTrackingMapFragment mMapFragment = null;
    private LiveTrackingDetailListFragment mListFragment = null;
    private RunDataFormatter mRunDataFormatter;
    private DateFormat mTimeFormat;
    private TextView mStartTime;
    private TextView mSpeed;
    private TextView mFinishTime;
    private TextView mFinishTimeLabel;
    private TextView mProgressBarFinishDistance;
    private TextView mProgressBarCurrentDistance;
    private View mProgressBarCurrentDistanceSpacer;
    private TextView mProgressBarStateText;
    private int mEventId;
    private LinearLayout mLoadingView;
    /**
     * Starts true, so the first tick after initLiveTracking sends a request. Cleared while a
     * request is pending or after the participant has finished.
     */
    private boolean mUpdaterShouldRun = true;
    private LiveService mLiveService;
    /**
     * Created lazily on the first request and then reused for every later request.
     */
    private SupportCancelableCallback<ParticipantPositionModel> mCallback;

    private LinearLayout mProgressPanel;
    private LinearLayout mFinishedPanel;
    private TextView mFinishPanelTime;
    private LiveTrackingProgressBar mProgressBar;
    private LinearLayout mCurrentProgressPanel;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. The runnable and its reposts run on that thread.
     */
    private final Handler mHandler = new Handler();
    // Polls for a position update while no request is pending
    private Runnable mLivePositionUpdater = new Runnable() {

        @Override
        public void run() {
            // Skips the request on ticks where the previous one has not yet answered, so slow
            // responses never stack up.
            if (mUpdaterShouldRun) {
                Log.i(TAG, "Requesting position update...");
                mUpdaterShouldRun = false;
                updateLivePosition();
            }
            // Always reposts itself, even when skipping, so the loop only ends through
            // removeCallbacks in stopLiveTracking or in the finished-state success path.
            mHandler.postDelayed(mLivePositionUpdater, mInterval);
        }
    };
    /**
     * 1000 * 4 = 4000 ms between ticks. It is a compile-time constant, so using it inside the
     * runnable declared above is fine.
     */
    private static final int mInterval = 1000 * 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_tracking_detail_fragment, container, false);

        this.setHasOptionsMenu(true);

        //Finding the containers and setting the contexts
        mViewPager = (ViewPager) v.findViewById(R.id.live_tracking_detail_view_pager);
        mProgressPanel = (LinearLayout) v.findViewById(R.id.live_tracking_detail_top_progress_panel);
        mFinishedPanel = (LinearLayout) v.findViewById(R.id.live_tracking_detail_top_finished_panel);
        mFinishPanelTime = (TextView) mFinishedPanel.findViewById(R.id.live_tracking_detail_top_panel_finished_time);
        mProgressBar = (LiveTrackingProgressBar) v.findViewById(R.id.live_tracking_detail_progress_bar);
        mCurrentProgressPanel = (LinearLayout) v.findViewById(R.id.live_tracking_detail_progress_bar_current_panel);
        mLoadingView = (LinearLayout) v.findViewById(R.id.live_tracking_progress_bar_loading_view);
        mStartTime = (TextView) v.findViewById(R.id.live_tracking_detail_start_time);
        mSpeed = (TextView) v.findViewById(R.id.live_tracking_detail_speed);
        mFinishTime = (TextView) v.findViewById(R.id.live_tracking_detail_eta);
        mFinishTimeLabel = (TextView) v.findViewById(R.id.live_tracking_detail_bottom_label_finish_time);
        mProgressBarFinishDistance = (TextView) v.findViewById(R.id.live_tracking_detail_progress_finish_distance);
        mProgressBarCurrentDistance = (TextView) v.findViewById(R.id.live_tracking_detail_progress_current_distance);
        mProgressBarCurrentDistanceSpacer = v.findViewById(R.id.live_tracking_detail_progress_split_distance_spacer);
        mProgressBarStateText = (TextView) v.findViewById(R.id.live_tracking_detail_progress_bar_state_text);

        // Setting up the ViewPager. This must be called after locating the view pager
        this.initViewPager(v, savedInstanceState);

        // Redraws the panels right away from the cached model, for example after recreation,
        // instead of waiting up to one polling round. refreshPanels dereferences that model, hence
        // the null check.
        if (mApp.getLiveTrackingManager().get_lastPositionModel() != null) {
            Log.d(TAG, "Load position model from app data");
            refreshPanels();
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putString(LiveTrackingMapFragment.KEY_PARTICIPANT_NAME, mParticipant.FullName);
        bundle.putBoolean(LiveTrackingMapFragment.KEY_DRAG_HANDLE, true);
        bundle.putBoolean(LiveTrackingMapFragment.KEY_CENTER_MARKER, true);
        mApp.getLiveTrackingManager().setParticipantSummary(mParticipant);
        outState.putBundle(BUNDLE_NAME, bundle);
    }

    /**
     * On first creation the map arguments are built from mParticipant, which must already be set.
     * On recreation both the arguments and the participant come from saved state. New list and map
     * fragments are created either way and placed in the pager in that order: list first, map
     * second.
     */
    private void initViewPager(View rootView, Bundle instanceBundle) {
        Bundle bundle = new Bundle();
        if (instanceBundle == null) {
            bundle.putString(LiveTrackingMapFragment.KEY_PARTICIPANT_NAME, mParticipant.FullName);
            bundle.putBoolean(LiveTrackingMapFragment.KEY_DRAG_HANDLE, true);
            bundle.putBoolean(LiveTrackingMapFragment.KEY_CENTER_MARKER, true);
        } else {
            bundle = instanceBundle.getBundle(BUNDLE_NAME);
            mParticipant = mApp.getLiveTrackingManager().getParticipantSummary();
        }

        mListFragment = new LiveTrackingDetailListFragment();
        mMapFragment = new LiveTrackingMapFragment();
        mMapFragment.setArguments(bundle);
        mMapFragment.setMapStatusListener(this);
        // Hands the map the cached model, which may be null before the first response.
        mMapFragment.setPositionModel(mApp.getLiveTrackingManager().get_lastPositionModel());

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(mListFragment);
        fragments.add(mMapFragment);

        mAdapter = new ParticipantDetailTabAdapter(getActivity(), getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapter);

        TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.live_tracking_overview_tab_page_indicator);
        indicator.setFooterColor(this.getResources().getColor(R.color.app_white));
        indicator.setViewPager(mViewPager);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first, so this screen shows no items contributed by the host or other
        // fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initLiveTracking() {
        mUpdaterShouldRun = true;
        // The first tick runs after 100 ms rather than a full interval, so the first request goes
        // out almost immediately.
        mHandler.postDelayed(mLivePositionUpdater, 100);
    }

    /**
     * Both steps are needed. Clearing the flag stops a tick that is already queued from sending,
     * and removeCallbacks stops the loop itself.
     */
    private void stopLiveTracking() {
        mUpdaterShouldRun = false;
        mHandler.removeCallbacks(mLivePositionUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Polling starts on every resume and is stopped in onStop.
        initLiveTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLiveTracking();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mApp is set here and used throughout view creation, so the cast assumes the host
        // activity belongs to MmtApplication.
        mApp = (MmtApplication) activity.getApplication();
        mRunDataFormatter = mApp.getRunData().getFormatter();
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(mApp.getApplicationContext());
        // The event id comes from an integer resource rather than from the participant.
        mEventId = mApp.getApplicationContext().getResources().getInteger(R.integer.config_event_id);
        mLiveService = RetrofitApiClient.getLiveService((MmtApplication) activity.getApplication());
    }

    private void updateLivePosition() {
        if (mCallback == null) {
            // The flag handling in both outcomes keeps the poll loop going. Success on a finished
            // participant clears the flag and removes the runnable, so polling stops until the
            // next onResume. Any other success, or a failure, sets the flag so the next 4-second
            // tick sends a new request.
            mCallback = new SupportCancelableCallback<ParticipantPositionModel>(LiveTrackingDetailFragment.this, true) {

                @Override
                public void onSuccess(ParticipantPositionModel participantPositionModel, Response response) {
                    Log.d(TAG, "Received live position update, updating progress bar");
                    mApp.getLiveTrackingManager().set_lastPositionModel(participantPositionModel);
                    refreshLiveData();

                    if (participantPositionModel.EstimatedPosition.CurrentState == ParticipantSummary.STATE_FINISHED) {
                        mUpdaterShouldRun = false;
                        mHandler.removeCallbacks(mLivePositionUpdater);
                    } else {
                        mUpdaterShouldRun = true;
                    }
                }

                @Override
                public void onFailure(RetrofitError error) {
                    Log.d(TAG, "Failure during live position update");
                    mUpdaterShouldRun = true;
                }
            };
        }

        // The participant is identified by the event id and its ChipCode, so mParticipant must be
        // non-null here.
        mLiveService.GetParticipantPosition(mEventId, mParticipant.ChipCode, mCallback);
    }

    private void refreshLiveData() {
        refreshFragments();
        refreshPanels();
    }

    /**
     * Assumes the last position model is non-null. Both callers ensure this: either a response has
     * just been stored, or the caller checked first.
     */
    private void refreshPanels() {
        mProgressBar.setPositionModel(mApp.getLiveTrackingManager().get_lastPositionModel());

        ParticipantSummary participantSummary = mApp.getLiveTrackingManager().get_lastPositionModel().EstimatedPosition;

        // The last split's distance from start is shown as the total distance. With no splits, the
        // previous text is left unchanged.
        if (mApp.getLiveTrackingManager().get_lastPositionModel().Splits.size() > 0) {
            mProgressBarFinishDistance.setText(mRunDataFormatter.getFormattedDistance(
                    mApp.getLiveTrackingManager().get_lastPositionModel().Splits.get(mApp.getLiveTrackingManager().get_lastPositionModel().Splits.size() - 1).DistanceFromStartInM, true
            ));
        }

        if (participantSummary.StartTimeUtc != null)
            mStartTime.setText(mTimeFormat.format(participantSummary.StartTimeUtc));
        else
            mStartTime.setText("N/A");

        // Display is gated on the UTC finish time being non-null, but the text shown is formatted
        // from EstimatedFinishTimeInS.
        if (participantSummary.EstimatedFinishTimeUtc != null) {
            String accuracy = "";
            // A ± margin is appended only while running or after a did-not-finish. When
            // AccuracyInS is missing, a fixed fallback of 3642 seconds is formatted instead.
            if (participantSummary.CurrentState == ParticipantSummary.STATE_STARTED || participantSummary.CurrentState == ParticipantSummary.STATE_DID_NOT_FINISH) {
                Integer accuracyInS = participantSummary.AccuracyInS;
                if (accuracyInS == null)
                    accuracyInS = 3642;
                accuracy = " ± " + mRunDataFormatter.secondsToTimeLeft(accuracyInS, true);
            }
            mFinishTime.setText(RunDataFormatter.secondesToDisplay(participantSummary.EstimatedFinishTimeInS.intValue(), true) + accuracy);
        } else
            mFinishTime.setText("N/A");


        mSpeed.setText(mRunDataFormatter.getFormattedSpeed(participantSummary.SpeedInKmH, true, false));

        // Progress as a 0–1 fraction, scaled to a layout weight, so the spacer pushes the
        // current-distance label along with the bar. For example, progress 300 of max 1200 gives
        // 0.25 and weight 250.
        float relativeProgress = (float) mProgressBar.getProgress() / (float) mProgressBar.getMax();
        ((LinearLayout.LayoutParams) mProgressBarCurrentDistanceSpacer.getLayoutParams()).weight = relativeProgress * 1000;
        mProgressBarCurrentDistanceSpacer.refreshDrawableState();
        mProgressBarCurrentDistance.setText(mRunDataFormatter.getFormattedDistance(participantSummary.DistanceFromStartInM, true));

        // Each state sets panel visibility. Waiting keeps the current-progress panel INVISIBLE, so
        // it still takes up space. Finished replaces the progress panel with the finished panel
        // and relabels the finish time. Did-not-finish leaves the current-progress panel as it
        // was. Unknown states change nothing.
        switch (mApp.getLiveTrackingManager().get_lastPositionModel().EstimatedPosition.CurrentState) {
            case ParticipantSummary.STATE_WAITING_GUNSHOT:
                mProgressPanel.setVisibility(View.VISIBLE);
                mFinishedPanel.setVisibility(View.GONE);
                mCurrentProgressPanel.setVisibility(View.INVISIBLE);

                mProgressBarStateText.setVisibility(View.VISIBLE);
                mProgressBarStateText.setText(getString(R.string.live_tracking_state_waiting_gunshot));
                break;
            case ParticipantSummary.STATE_STARTED:
                mProgressPanel.setVisibility(View.VISIBLE);
                mFinishedPanel.setVisibility(View.GONE);
                mCurrentProgressPanel.setVisibility(View.VISIBLE);
                mProgressBarStateText.setVisibility(View.GONE);
                break;
            case ParticipantSummary.STATE_FINISHED:
                mProgressPanel.setVisibility(View.INVISIBLE);
                mFinishedPanel.setVisibility(View.VISIBLE);
                mProgressBarStateText.setVisibility(View.VISIBLE);

                mProgressBarStateText.setText(getString(R.string.live_tracking_state_finished));
                mFinishTimeLabel.setText(getString(R.string.live_tracking_finish_time));
                if (participantSummary.EstimatedFinishTimeUtc != null)
                    mFinishPanelTime.setText(RunDataFormatter.secondesToDisplay(participantSummary.EstimatedFinishTimeInS.intValue(), true));
                else
                    mFinishPanelTime.setText("N/A");
                break;
            case ParticipantSummary.STATE_DID_NOT_FINISH:
                mProgressPanel.setVisibility(View.VISIBLE);
                mFinishedPanel.setVisibility(View.GONE);
                mProgressBarStateText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The loading view is hidden only once data has been drawn, on the first response or from
        // the cached model.
        mLoadingView.setVisibility(View.GONE);
    }

    private void refreshFragments() {
        // The list is updated only once added; its adapter exists only after its own onResume. The
        // map is updated whenever it exists.
        if (mListFragment != null && mListFragment.isAdded())
            mListFragment.updateSplits(mApp.getLiveTrackingManager().get_lastPositionModel());
        if (mMapFragment != null)
            mMapFragment.updateMarker(mApp.getLiveTrackingManager().get_lastPositionModel());
    }

    @Override
    public String getActionBarTitle() {
        String actionBarTitle;
        // Prefers the participant's name and falls back to a generic title when none has been set.
        if (mParticipant != null)
            actionBarTitle = mParticipant.FullName;
        else
            actionBarTitle = getString(R.string.action_bar_title_live_tracking_detail);
        return actionBarTitle;
    }

    @Override
    public int getActionBarConfig() {
        return 0;
    }

    /**
     * Must be called before the fragment's view is first created. initViewPager and
     * updateLivePosition read fields of this object without a null check.
     */
    public void setParticipant(EventParticipantModel.EventParticipantSummary eventParticipantSummary) {
        mParticipant = eventParticipantSummary;
    }

    @Override
    public void onMapInitialized() {
        // Once the map is ready, moves the camera to the cached estimated position if one exists.
        // Later positions reach the map through updateMarker.
        if (mApp.getLiveTrackingManager().get_lastPositionModel() != null)
            mMapFragment.moveCameraTo(new LatLng(mApp.getLiveTrackingManager().get_lastPositionModel().EstimatedPosition.Latitude, mApp.getLiveTrackingManager().get_lastPositionModel().EstimatedPosition.Longitude));
    }
}
