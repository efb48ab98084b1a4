/*
 * Builds the screen where an activity is set up before it starts: three checkable panels switch
 * the audio coach, live tracking and auto pause settings, three spinners choose the audio-coach
 * interval, the start delay and the sport, and three buttons open other fragments. onAttach stores
 * the context, the two host listeners and the application before onCreateView builds the views,
 * which read all of them. Spinner positions become numbers through the parallel arrays seconds and
 * sports or through fixed position constants. Those numbers go either into the application
 * settings or to the host activity through ActivitySetupListener. Navigation goes through
 * FragmentListener.replaceFragment into android.R.id.content.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.select.ActivitySelectBasePagerFragment;
import nl.jalnedex.mmt.interfaces.ActivitySetupListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.ui.adapters.ActivitySpinnerAdapter;
import nl.jalnedex.mmt.ui.controls.CheckableLinearLayout;
import nl.jalnedex.mmt.util.DrawableThemer;
import nl.jalnedex.mmt.util.ScreenDimensions;

public class ActivitySetUpFragment extends Fragment implements View.OnClickListener {

	private FragmentListener mListener;
	private ActivitySetupListener mSetupListener;
    private Context mContext;
    private MmtApplication app;
    private Spinner spinnerIntervals;
    private Spinner spinnerActivity;
    private Spinner spinnerDelayedStart;
    private Button btnTarget;
    private Button btnRoute;
    private Button btnTrainingPlans;
    
    /**
     * Delay in seconds for each entry of the delayed-start spinner, looked up by position, so the
     * activity_delayed_start_options array must list its entries in this order and have no more
     * than five; position 3, for example, sends 60.
     */
    final int[] seconds = new int[] {
    		(0 * 1), 
    		(10 * 1),
    		(30 * 1),
    		(60 * 1),
    		(300 * 1)};
    
    // Activity type for each entry of the sport spinner
    final int[] sports = new int[] {
    		BaseAppSettings.ACTIVITEIT_HARDLOPEN,
    		BaseAppSettings.ACTIVITEIT_WANDELEN,
    		BaseAppSettings.ACTIVITEIT_FIETSEN,
    		BaseAppSettings.ACTIVITEIT_SKEELEREN,
    		BaseAppSettings.ACTIVITEIT_SCHAATSEN,
    		BaseAppSettings.ACTIVITEIT_ROEIEN,
    		BaseAppSettings.ACTIVITEIT_FITNESS,
    		BaseAppSettings.ACTIVITEIT_ANDERS
    };

	private CheckableLinearLayout pnlAudiocoach;
	private TextView audiocoachTextview;
	private ImageView audiocoachImageview;

	private CheckableLinearLayout pnlLiveTracking;
	private TextView liveTrackingTextView;
	private ImageView liveTrackingImageView;

	private CheckableLinearLayout pnlAutoPause;
	private TextView autoPauseTextView;
	private ImageView autoPauseImageView;
    /**
     * Set in onCreateView to a fixed estimate of the setup controls' height and compared there
     * with the usable screen height.
     */
    private int mSetupHeightInDp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing false leaves adding the returned view to the container to the framework.
		View v = inflater.inflate(R.layout.activity_setup_fragment, container, false);

		/*
		 * Audiocoaching
		 */
		pnlAudiocoach = (CheckableLinearLayout) v.findViewById(R.id.pnlActivityToggleAudiocoach);
		audiocoachTextview = (TextView) v.findViewById(R.id.txtAudiocoachIndicator);
		audiocoachImageview = (ImageView) v.findViewById(R.id.imgAudiocoachState);
		
		/*
		 * LiveTracking
		 */
		pnlLiveTracking = (CheckableLinearLayout) v.findViewById(R.id.pnlActivityToggleLiveTracking);
		liveTrackingTextView = (TextView) v.findViewById(R.id.txtLiveTrackingIndicator);
		liveTrackingImageView = (ImageView) v.findViewById(R.id.imgLiveTrackingState);

		/*
		 * AutoPause
		 */
		pnlAutoPause = (CheckableLinearLayout) v.findViewById(R.id.pnlActivityToggleAutoPause);
		autoPauseTextView = (TextView) v.findViewById(R.id.txtAutoPauseIndicator);
		autoPauseImageView = (ImageView) v.findViewById(R.id.imgAutoPauseState);
		
		// All three panels share this fragment's onClick, which tells them apart by view id.
		pnlAudiocoach.setOnClickListener(this);
		pnlLiveTracking.setOnClickListener(this);
		pnlAutoPause.setOnClickListener(this);
		
		/*
		 * Intervals
		 */
		
		spinnerIntervals = (Spinner ) v.findViewById(R.id.spinnerInterval);
		// Runs right after spinnerIntervals is assigned, because the method sets its adapter,
		// selection and listener.
		refreshIntervalSpinner();
		
		/*
		 * Delayed Start
		 */
		spinnerDelayedStart = (Spinner) v.findViewById(R.id.spinnerDelayedStart);

		String[] delayedStartSpinnerValues = getResources().getStringArray(R.array.activity_delayed_start_options);
		ActivitySpinnerAdapter delayedStartAdapter = new ActivitySpinnerAdapter(
				mContext,
				R.layout.shared_spinner_item_with_description,
				mContext.getString(R.string.activity_setup_delayed_start_label),
				delayedStartSpinnerValues
				);
		delayedStartAdapter.setDropDownViewResource(R.layout.shared_spinner_dropdown);
		spinnerDelayedStart.setAdapter(delayedStartAdapter);
		// The listener is set after the adapter, so each selection, including the first one
		// reported, reaches the host as a number of seconds through DelayedStartSet.
		spinnerDelayedStart.setOnItemSelectedListener(new onDelayedStartListener());


		/*
		 * MultiSport
		 */
		spinnerActivity = (Spinner ) v.findViewById(R.id.spinnerActivity);

		String[] multiSportSpinnerValues = getResources().getStringArray(R.array.activity_names);
		ActivitySpinnerAdapter activityAdapter = new ActivitySpinnerAdapter(
				mContext,
				R.layout.shared_spinner_item_with_description,
				mContext.getString(R.string.activity_setup_current_sport),
				multiSportSpinnerValues
				);
		activityAdapter.setDropDownViewResource(R.layout.shared_spinner_dropdown);
		spinnerActivity.setAdapter(activityAdapter);
		// Finds the spinner position whose sport constant equals the stored activity type; if none
		// matches, the spinner keeps its default selection.
		for (int i = 0; i < sports.length; i++) {
			if (sports[i] == app.getSettings().getActiviteit()) spinnerActivity.setSelection(i);
		}
		// Attached after setSelection so the listener writes sports[pos] back into the settings.
		spinnerActivity.setOnItemSelectedListener(new onMultiSportListener());
		
		/*
		 * Target
		 */
		btnTarget = (Button) v.findViewById(R.id.btn_Target);
		btnTarget.setOnClickListener(new btnTargetOnClickListener());

		/*
		 * Route
		 */
		btnRoute = (Button) v.findViewById(R.id.btn_Route);
		btnRoute.setOnClickListener(new btnRouteOnClickListener());
        
		/*
		 * Training Plans
		 */
		btnTrainingPlans = (Button) v.findViewById(R.id.btnTrainingPlans);
		btnTrainingPlans.setOnClickListener(new btnTrainingPlansOnClickListener());
		
		// The application config decides whether the training plans button appears; GONE also
		// removes its space from the layout.
		if (!app.getAppConfig().eventFeatureHasTrainingPlansEnabled()) {
			btnTrainingPlans.setVisibility(View.GONE);
		}
        
        //
        // Check if the controls will fit on the screen
        //
        int availableScreenSizeInDp = dpConverter.pxToDp(ScreenDimensions.getScreenSize(mContext).y) - 120;
        
        // 350 + 63 dp is compared with the screen height in dp minus 120 dp; on a 640 dp tall
        // screen that is 520 against 413.
        mSetupHeightInDp = 350 + 63;
        
        Log.i("Setup", availableScreenSizeInDp + ", " + mSetupHeightInDp);
        
        if (availableScreenSizeInDp <= mSetupHeightInDp) {
        }
        
        // Paints the three toggle panels from the stored settings without changing them.
        init();
        
		return v;
	}
	
	/**
	 * Calling each setter with false writes the current value back unchanged and updates only the
	 * panel's colours, icon and checked state.
	 */
	private void init() {

		setAudioCoach(false);
		setLiveTracking(false);
		setAutoPause(false);
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored because onCreateView and the setters build adapters and load resources with this
		// context.
		mContext = activity;

		// Both casts need the host activity to implement FragmentListener and
		// ActivitySetupListener; otherwise attaching throws ClassCastException.
		mListener = (FragmentListener) activity;
		mSetupListener = (ActivitySetupListener) activity;
		
		app = (MmtApplication) activity.getApplication();

	}

	/**
	 * A tap on a panel calls its setter with true, which flips the stored setting and repaints the
	 * panel.
	 */
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.pnlActivityToggleAudiocoach) {
			setAudioCoach(true);
		}
		if (viewId == R.id.pnlActivityToggleLiveTracking) {
			setLiveTracking(true);
		}
		if (viewId == R.id.pnlActivityToggleAutoPause) {
			setAutoPause(true);
		}

	}
	
	/**
	 * Public so the host can rebuild the spinner, for example after the speed unit changes; the
	 * isAdded check stops it from loading resources while the fragment is not attached.
	 */
	public void refreshIntervalSpinner() {
		if (!isAdded()) {
			return;
		}
		String[] intervalSpinnerValues;
		
		if (app.getSettings().speedUnitIsMetric()) {
			intervalSpinnerValues = getResources().getStringArray(R.array.audiocoaching_interval_names_metric);
		}
		else {
			intervalSpinnerValues = getResources().getStringArray(R.array.audiocoaching_interval_names_imperial);
		}
		
		// The label array is chosen by the speed unit, and the key array below must follow the
		// same order so that one index fits both.
		ActivitySpinnerAdapter intervalAdapter = new ActivitySpinnerAdapter(
				mContext,
				R.layout.shared_spinner_item_with_description,
				mContext.getString(R.string.settings_audiocoaching_interval_title),
				intervalSpinnerValues
				);
		intervalAdapter.setDropDownViewResource(R.layout.shared_spinner_dropdown);
		spinnerIntervals.setAdapter(intervalAdapter);
		
		List<String> intervalSpinnerKeys;
		
		if (app.getSettings().speedUnitIsMetric()) {
			intervalSpinnerKeys = Arrays.asList(getResources().getStringArray(R.array.audiocoaching_interval_keys_metric));
		}
		else {
			intervalSpinnerKeys = Arrays.asList(getResources().getStringArray(R.array.audiocoaching_interval_keys_imperial));
		}
		
		// The stored interval key is looked up in the key array, and its index chooses the label;
		// a key at index 3 selects the fourth label.
		int selectedIntervalIndex = intervalSpinnerKeys.indexOf(app.getSettings().getAudioCoachInterval());
		spinnerIntervals.setSelection(selectedIntervalIndex);
		// Set again on every refresh together with the new adapter.
		spinnerIntervals.setOnItemSelectedListener(new onIntervalSpinnerListener());
	}

	/**
	 * Reads the stored value, inverts it when changeSetting is true, and saves it. It then shows
	 * white text and icon when the coach is on and the dimmed brand colour when it is off. For
	 * example, stored false plus a tap gives true and a white icon.
	 */
	private void setAudioCoach(boolean changeSetting) {
		boolean currentAudiocoachSetting = app.getSettings().enableAudioCoach();
		if (changeSetting) {
			currentAudiocoachSetting = !currentAudiocoachSetting ? true:false;
		}
		app.getSettings().enableAudioCoach(currentAudiocoachSetting);

		audiocoachTextview.setTextColor(currentAudiocoachSetting ? getResources().getColor(R.color.app_white) : getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark));
		audiocoachImageview.setImageDrawable(currentAudiocoachSetting ? 
				DrawableThemer.ThemedDrawable(getResources().getDrawable(R.drawable.ic_action_audiocoach) ,getResources().getColor(android.R.color.white)) 
				: DrawableThemer.ThemedDrawable(getResources().getDrawable(R.drawable.ic_action_audiocoach) , getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark)));
		pnlAudiocoach.setChecked(currentAudiocoachSetting);

	}

	/**
	 * Same read, flip, save and paint steps as setAudioCoach, but the save passes an extra true
	 * argument to the settings call.
	 */
	private void setLiveTracking(boolean changeSetting) {
		boolean currentLiveTrackingSetting = app.getSettings().enableLiveTracking();
        
		if (changeSetting) {
			currentLiveTrackingSetting = !currentLiveTrackingSetting ? true:false;
		}
		app.getSettings().enableLiveTracking(currentLiveTrackingSetting, true);
		
		liveTrackingTextView.setTextColor(currentLiveTrackingSetting ? getResources().getColor(R.color.app_white) : getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark));
		liveTrackingImageView.setImageDrawable(currentLiveTrackingSetting ? 
				DrawableThemer.ThemedDrawable(getResources().getDrawable(R.drawable.ic_action_livetracking_on) ,getResources().getColor(android.R.color.white)) 
				: DrawableThemer.ThemedDrawable(getResources().getDrawable(R.drawable.ic_action_livetracking_on) , getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark)));
		pnlLiveTracking.setChecked(currentLiveTrackingSetting);

	}

	/**
	 * Same pattern as setAudioCoach; only the on-state icon is loaded through mContext's
	 * resources.
	 */
	private void setAutoPause(boolean changeSetting) {
		boolean currentAutoPauseSetting = app.getSettings().enableAutoPause();
		if (changeSetting) {
			currentAutoPauseSetting = !currentAutoPauseSetting ? true:false;
		}
		app.getSettings().enableAutoPause(currentAutoPauseSetting);
		
		autoPauseTextView.setTextColor(currentAutoPauseSetting ? getResources().getColor(R.color.app_white) : getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark));
		autoPauseImageView.setImageDrawable(currentAutoPauseSetting ? 
				DrawableThemer.ThemedDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_autopause) ,getResources().getColor(android.R.color.white)) 
				: DrawableThemer.ThemedDrawable(getResources().getDrawable(R.drawable.ic_action_autopause) , getResources().getColor(R.color.brand_white_alpha_on_brand_background_dark)));
		pnlAutoPause.setChecked(currentAutoPauseSetting);

	}

	/**
	 * Position constants for the interval spinner, so the metric and imperial label arrays must
	 * list their entries in this order.
	 */
	private class onIntervalSpinnerListener implements AdapterView.OnItemSelectedListener {

		private static final int INTERVAL_1MIN  = 0;
		private static final int INTERVAL_5MIN  = 1;
		private static final int INTERVAL_500M  = 2;
		private static final int INTERVAL_1KM   = 3;
		private static final int INTERVAL_5KM   = 4;
		private static final int INTERVAL_10KM  = 5;

        /**
         * Position 2 sends one mile, 1609.344 m labelled "1mi", when units are imperial; the other
         * distance positions always send metric metres. Position 4, for example, calls
         * SelectInterval(1, 5000.0f, "5km").
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// First argument: 1 = distance interval, 0 = time interval
			if (pos == INTERVAL_500M) {
				if (app.getSettings().speedUnitIsMetric()) {
					mSetupListener.SelectInterval(1, 500.0f, "500m");
				} else {
					mSetupListener.SelectInterval(1, 1609.344f, "1mi");
				}

			}
			if ( pos == INTERVAL_1KM) {
				mSetupListener.SelectInterval(1, 1000.0f, "1km");

			}
			if ( pos == INTERVAL_5KM) {
				mSetupListener.SelectInterval(1, 5000.0f, "5km");

			}
			if ( pos == INTERVAL_10KM) {
				mSetupListener.SelectInterval(1, 10000.0f, "10km");

			}
			// Time intervals pass seconds, so 1min is 60 and 5min is 300.
			if ( pos == INTERVAL_1MIN) {
				mSetupListener.SelectInterval(0, 60.0f, "1min");

			}
			if ( pos == INTERVAL_5MIN ) {
				mSetupListener.SelectInterval(0, 300.0f, "5min");

			}
        }

        /**
         * Nothing to do: the last chosen interval stays with the host.
         */
        public void onNothingSelected(AdapterView<?> parent) {

        }
	}

	private class onDelayedStartListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        	
        	// Turns the spinner position into seconds, for example position 2 into a 30 second
        	// delay.
        	mSetupListener.DelayedStartSet(seconds[pos]);

        }
        
        public void onNothingSelected(AdapterView<?> parent) {

        }
	}

	private class onMultiSportListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        	// The sport spinner position indexes sports, so the activity_names labels must follow
        	// the same order as that array.
        	app.getSettings().setActiviteit(sports[pos]);
        	
        }
        public void onNothingSelected(AdapterView<?> parent) {

        }
	}


	private class btnRouteOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Route and training plans open the same pager fragment; newInstance(true) is used
			// here and newInstance(false) for training plans.
			mListener.replaceFragment(android.R.id.content, ActivitySelectBasePagerFragment.newInstance(true));
		}

	}

	private class btnTrainingPlansOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			mListener.replaceFragment(android.R.id.content, ActivitySelectBasePagerFragment.newInstance(false));
		}

	}

	public class btnTargetOnClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// Opens the target selection screen with the three-argument replaceFragment overload,
			// where the other two buttons use the two-argument one.
			mListener.replaceFragment(android.R.id.content, new ActivityTargetSelectFragment(),2);
		}

	}
	
}
