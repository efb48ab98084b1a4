/*
 * Hosts a ViewPager of selection pages: three route pages or two plan pages, chosen by the boolean
 * argument. Each page gets this fragment as its listener. A tapped row is stored and reveals the
 * action buttons panel, and scrolling or changing page hides the panel again. The select button
 * fetches the registration (Inschrijving) for the stored row behind a blocking progress dialog,
 * puts it in the application's run data and notifies the setup listener and the subscription
 * manager. The more-info button opens the row's url in a browser fragment.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

import nl.jalnedex.core.activity.Inschrijving;
import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivityActivity;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.fragments.BrowserFragment;
import nl.jalnedex.mmt.interfaces.ActivitySelectFragmentListener;
import nl.jalnedex.mmt.interfaces.ActivitySetupListener;
import nl.jalnedex.mmt.ui.DialogHelpers;

public class ActivitySelectBasePagerFragment extends BaseFragment
		implements ActivitySelectFragmentListener {

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * between the pages.
	 */
	protected ViewPager mViewPager;

	/**
	 * Set only when the host is an ActivityActivity; otherwise it stays null and RoutePrepared
	 * does nothing.
	 */
	protected ActivitySetupListener mActivitySetupListener;

	protected TitlePageIndicator mTitleIndicator;
	/**
	 * Route and plan positions share the values 0 and 1, so a position means something only
	 * together with mIsRoutes; the values index mFragments and getPageTitle.
	 */
	public static final int POSITION_CREATED_ROUTES = 0;
	public static final int POSITION_CHALLENGE_SELF = 1;
	public static final int POSITION_CHALLENGE_FRIEND = 2;

	public static final int POSITION_SOON = 0;
	public static final int POSITION_SPLIT_WORKOUTS = 1;
	public static final String FRAGMENT_SELECT_PLANS_OR_ROUTES = "plans_or_routes";

	/**
	 * The flag is read back in onCreateView; without arguments mIsRoutes keeps its default of
	 * false, giving the plan pages.
	 */
	public static ActivitySelectBasePagerFragment newInstance(boolean isRoutes) {
		ActivitySelectBasePagerFragment f = new ActivitySelectBasePagerFragment();
		Bundle args = new Bundle();
		args.putBoolean(FRAGMENT_SELECT_PLANS_OR_ROUTES, isRoutes);
		f.setArguments(args);
		return f;
	}

	private boolean mIsRoutes;

	protected ArrayList<Fragment> mFragments;

	private FrameLayout mPnlActionButtons;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ActivityActivity) {
			mActivitySetupListener = (ActivitySetupListener) activity;
		}
		mApp = (MmtApplication) activity.getApplication();
		mContext = activity;
	}

	/**
	 * Last row reported by a page; null until the first ListItemSelected, and both buttons do
	 * nothing while it is null.
	 */
	private ActivitySelectBaseFragmentBase.ViewHolder mCurrentInschrijvingSummary;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.activity_select_shared_pager_fragment, container,
				false);
		// Read here, before the page list is built, because the flag decides which fragments are
		// created and which titles are shown.
		Bundle args = this.getArguments();
		if (args != null) {
			mIsRoutes = args.getBoolean(FRAGMENT_SELECT_PLANS_OR_ROUTES);
		}
		mActionBarFragmentListener
				.setTitle(getString(R.string.activity_plan_plans));
		// Instantiate a ViewPager and a PagerAdapter.
		mViewPager = (ViewPager) v
				.findViewById(R.id.activity_route_pager_viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Any scroll movement hides the buttons, so they never stay visible for a row
				// selected on another page.
				mPnlActionButtons.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With at most three pages, a limit of 5 keeps every page alive, so their loaded lists are
		// not rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(5);

		mTitleIndicator = (TitlePageIndicator) v
				.findViewById(R.id.activity_route_pager_viewpager_indicator);
		// A new set of page fragments is created each time the view is built, each wired back to
		// this fragment.
		mFragments = new ArrayList<Fragment>();
		if (mIsRoutes) {
			mRouteCreatedFragment = new ActivitySelectRouteCreatedFragment();
			mRouteCreatedFragment.setListener(this);
			mRouteOwnFragment = new ActivitySelectRouteChallengeSelf();
			mRouteOwnFragment.setListener(this);
			mRouteFriendFragment = new ActivitySelectRouteChallengeFriend();
			mRouteFriendFragment.setListener(this);
			mFragments.add(mRouteCreatedFragment);
			mFragments.add(mRouteOwnFragment);
			mFragments.add(mRouteFriendFragment);
		} else {
			mPlanSoonFragment = new ActivitySelectPlanSoonFragment();
			mPlanSoonFragment.setListener(this);
			mPlanSplitWorkoutFragment = new ActivitySelectPlanSplitWorkoutFragment();
			mPlanSplitWorkoutFragment.setListener(this);
			mFragments.add(mPlanSoonFragment);
			mFragments.add(mPlanSplitWorkoutFragment);
		}
		// getItem hands out the prebuilt instances from mFragments instead of creating pages, so
		// the listener wiring done above is kept.
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// A position with no matching case gets an empty title.
				String title = "";
				if (mIsRoutes == false) {
					switch (position) {
					case POSITION_SOON:
						title = getString(R.string.activity_plan_my_training_plan);
						break;
					case POSITION_SPLIT_WORKOUTS:
						title = getString(R.string.activity_plan_my_workouts);
						break;
					default:
						break;
					}
				} else {
					switch (position) {
					case POSITION_CREATED_ROUTES:
						title = getString(R.string.activity_route_created);
						break;
					case POSITION_CHALLENGE_SELF:
						title = getString(R.string.activity_route_previous);
						break;
					case POSITION_CHALLENGE_FRIEND:
						title = getString(R.string.activity_route_friends);
						break;
					}
				}

				return title;
			}
		});
		mTitleIndicator.setViewPager(mViewPager);
		mTitleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A page change through the title indicator also hides the action buttons.
				mPnlActionButtons.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mTitleIndicator.setBackgroundColor(getResources().getColor(
				R.color.brand_action_bar_background));
		mTitleIndicator.setFooterColor(getResources().getColor(
				R.color.brand_contrast_main));
		mTitleIndicator.setTextColor(getResources().getColor(
				R.color.brand_text_light));
		
		Button btnMoreInfo = (Button) v.findViewById(R.id.btn_more_info);
		btnMoreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTeaserMode();
			}
		});
		
		Button btnSelectItem = (Button) v.findViewById(R.id.btn_select_item);
		btnSelectItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the stored row's id and type; loadInschrijving maps the type to the right
				// request argument.
				if (mCurrentInschrijvingSummary != null) {
					loadInschrijving(mCurrentInschrijvingSummary.id,
							mCurrentInschrijvingSummary.type);
				}
			}
		});
				
		// Looked up last, but the listeners above read it only when events fire, which is after
		// this view has been built.
		mPnlActionButtons = (FrameLayout) v.findViewById(R.id.select_action_buttons);
		
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing these lets the completion and error handlers tell that the fragment has
		// detached while a request was running.
		mContext = null;
		mApp = null;
	}

	private MmtApplication mApp;

	private Context mContext;
	
	/**
	 * Dialog of the most recent loadInschrijving call; each call replaces it.
	 */
	private ProgressDialog pd = null;

	/**
	 * Shows a modal dialog that cannot be cancelled, then fills exactly one of the four id
	 * arguments, chosen by idType. The id must parse as an int, or parseInt throws. Any other
	 * idType (a group workout, an empty row) loads nothing and closes the dialog again.
	 */
	public void loadInschrijving(String id, String idType) {
		pd = new ProgressDialog(mContext);
		pd.setTitle(mContext
				.getString(R.string.activity_plan_base_loading_title));
		pd.setMessage(mContext
				.getString(R.string.activity_plan_base_loading_message));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
		// Example: id "12" with type "parcoursId" fails the first two checks and calls
		// GetInschrijving(null, null, 12, null, ...).
		if (ActivitySelectBaseFragmentBase.TYPE_GENERIC.equals(idType)) {
			new ApiClient(mApp).GetInschrijving(Integer.parseInt(id), null,
					null, null, onCompletionRunnable, onErrorRunnable);
		} else if (ActivitySelectBaseFragmentBase.TYPE_TRAINING.equals(idType)) {
			new ApiClient(mApp).GetInschrijving(null,
					Integer.parseInt(id), null, null, onCompletionRunnable,
					onErrorRunnable);
		} else if (ActivitySelectBaseFragmentBase.TYPE_PARCOURS.equals(idType)) {
			new ApiClient(mApp).GetInschrijving(null, null,
					Integer.parseInt(id), null, onCompletionRunnable,
					onErrorRunnable);
		} else if (ActivitySelectBaseFragmentBase.TYPE_TIJD.equals(idType)) {
			new ApiClient(mApp).GetInschrijving(null, null, null,
					Integer.parseInt(id), onCompletionRunnable, onErrorRunnable);
		} else {
			DialogHelpers.tryDismissDialog(pd);
		}
	}

	private ActivitySelectPlanSoonFragment mPlanSoonFragment;
	private ActivitySelectPlanSplitWorkoutFragment mPlanSplitWorkoutFragment;
	private ActivitySelectRouteCreatedFragment mRouteCreatedFragment;
	private ActivitySelectRouteChallengeSelf mRouteOwnFragment;
	private ActivitySelectRouteChallengeFriend mRouteFriendFragment;

	/**
	 * Dismisses the loading dialog before handing the result on. A fragment detached meanwhile
	 * (mApp and mContext cleared) only closes the dialog.
	 */
	final TypedRunnable<Inschrijving> onCompletionRunnable = new TypedRunnable<Inschrijving>() {
		@Override
		public void runWithResult(Inschrijving model) {
			if (pd != null) {
				DialogHelpers.tryDismissDialog(pd);
			}
			if (mApp != null) {
				handleInschrijving(model);
			}
		}
	};

	/**
	 * Always dismisses the dialog, but shows the no-internet dialog only while a context is still
	 * held, that is, while the fragment is attached.
	 */
	final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
		@Override
		public void runWithResult(Exception result) {
			DialogHelpers.tryDismissDialog(pd);
			if (mContext != null) {
				DialogHelpers.showGeenInternet(mContext);
			}
		}
	};

	/**
	 * Run data is reset before the new registration is stored, so nothing from an earlier run
	 * carries over. The setup listener and the subscription notifications run afterwards, so they
	 * see the new registration.
	 */
	public void handleInschrijving(Inschrijving inschrijving) {
		mApp.getRunData().reset();
		mApp.getRunData().setInschrijving(inschrijving);

		RoutePrepared();
		
		ActivitySubscriptionManager.getInstance().notifyPrepareTraining();
		ActivitySubscriptionManager.getInstance().notifyUpdateDisplay();
	}

	public void showTeaserMode() {
		if(mCurrentInschrijvingSummary != null) {
			// Replaces the screen content with a browser page showing the selected row's title and
			// url; nothing happens when no row is selected.
			mFragmentListener.replaceFragment(android.R.id.content,
					BrowserFragment.newInstance(
							mCurrentInschrijvingSummary.title,
							mCurrentInschrijvingSummary.url),
							3,
					true);
		}
	}

	@Override
	public String getActionBarTitle() {
		// The title follows the same flag that chose the pages.
		return mIsRoutes ? getString(R.string.activity_routes_routes)
				: getString(R.string.menu_training_plans);
	}

	@Override
	public int getActionBarConfig() {
		return 0;
	}

	@Override
	public void RoutePrepared() {
		// Passes this fragment to the host activity as the one that has set the registration.
		if (mActivitySetupListener != null) {
			mActivitySetupListener
					.InschrijvingSet(ActivitySelectBasePagerFragment.this);
		}
	}

	@Override
	public void ListItemSelected(ActivitySelectBaseFragmentBase.ViewHolder currentInschrijvingSummary) {
		// Stores the row and reveals the panel that holds the more-info and select buttons.
		mCurrentInschrijvingSummary = currentInschrijvingSummary;
		mPnlActionButtons.setVisibility(View.VISIBLE);
	}
}
