/*
 * Shared base for the list pages inside the activity selection pager. Each page reports a tapped
 * row to its listener as a ViewHolder through selectCurrentItem. The row maps built by createItem
 * use the ITEM_ keys, and the TYPE_ values tell the listener which kind of id a row carries. The
 * base also keeps the action bar's progress indicator in step with loading, both for a single page
 * and, through IsLoading, across several pages at once.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.BaseFragment;
import nl.jalnedex.mmt.interfaces.ActivitySelectFragmentListener;
import nl.jalnedex.mmt.ui.DialogHelpers;

public abstract class ActivitySelectBaseFragmentBase extends
		BaseFragment {
	/**
	 * Values a row's type may hold; the pager fragment picks which GetInschrijving argument
	 * receives the id by matching against these, so adding a type here also needs a branch there.
	 */
	public static final String TYPE_GENERIC = "id";
	public static final String TYPE_TRAINING = "trainingId";
	public static final String TYPE_PARCOURS = "parcoursId";
	public static final String TYPE_TIJD = "tijdId";
	public static final String TYPE_LOOPGROEP = "loopgroepTrainingId";
	protected static final String ITEM_TITLE = "title";
	protected static final String ITEM_CAPTION = "caption";
	protected static final String ITEM_ID = "id";
	protected static final String ITEM_TYPE = "type";
	protected static final String ITEM_URL = "url";

	/**
	 * Carries one selected row's view and data from a list page to the
	 * ActivitySelectFragmentListener; title and url feed the browser page, id and type feed the
	 * load.
	 */
	public static class ViewHolder {
		public View listitem;
		public TextView titleLabel;
		public TextView detailsLabel;
		public String id;
		public String type;
		public String title;
		public String url;
	}

	protected ActivitySelectFragmentListener mActivitySelectFragmentListener;
	protected MmtApplication mApp;

	protected Context mContext;

	/**
	 * Builds a row with only display text: id, type and url are empty strings rather than null, so
	 * map lookups on those keys still return a String.
	 */
	public static Map<String, ?> createItem(String title, String caption) {
		return createItem("", "", title, caption, "");
	}

	public static Map<String, ?> createItem(String id, String type,
			String title, String caption, String url) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_ID, id);
		item.put(ITEM_TYPE, type);
		item.put(ITEM_TITLE, title);
		item.put(ITEM_CAPTION, caption);
		item.put(ITEM_URL, url);
		return item;
	}

	private static final String TAG = "SelectBase";

	/**
	 * Shared error handler for API calls: turns the progress indicator off before showing the
	 * no-internet dialog, so the spinner does not keep running behind it.
	 */
	protected final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
		@Override
		public void runWithResult(Exception result) {
			mActionBarFragmentListener.setProgressIndicator(false);
			DialogHelpers.showGeenInternet(mContext);
		}
	};

	protected boolean isFront = false;
	protected boolean isLoaded = false;
	private HashMap<Integer, Boolean> mFragmentsCurrentlyLoading = new HashMap<Integer, Boolean>();

	public void loadData() {
		isLoaded = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The indicator is switched on as soon as the page attaches; the page's completion or
		// error handler is expected to switch it off again.
		mActionBarFragmentListener.setProgressIndicator(true);
		mApp = (MmtApplication) activity.getApplication();
		mContext = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// On destroy the action bar title goes back to the generic activity title and the spinner
		// is cleared, so neither stays showing this page's state.
		mActionBarFragmentListener
				.setTitle(getString(R.string.activity_action_bar_title));
		mActionBarFragmentListener.setProgressIndicator(false);
		mFragmentListener = null;
	}

	public void setListener(ActivitySelectFragmentListener listener) {
		mActivitySelectFragmentListener = listener;
	}

	public void selectCurrentItem(ViewHolder vh) {
		mActivitySelectFragmentListener.ListItemSelected(vh);
	}

	/**
	 * Keeps one flag per page position and shows the indicator while any flag is true. For
	 * example, after 0→true and 1→true, a call with 0→false counts 1 and leaves it on; a call with
	 * 1→false then counts 0 and turns it off. Repeat calls for one position overwrite its flag
	 * instead of adding to the count.
	 */
	public void IsLoading(int fragmentPos, boolean isLoading) {
		Log.i("IsLoading", "Fragment " + fragmentPos + " is loading: "
				+ isLoading);
		mFragmentsCurrentlyLoading.put(fragmentPos, isLoading);
		if(mActionBarFragmentListener != null) {
			int aantal = 0;
			for(Boolean loading : mFragmentsCurrentlyLoading.values()) {
				if(loading) {
					aantal++;
				}
			}
			Log.i("IsLoading", aantal + "");
			mActionBarFragmentListener.setProgressIndicator(aantal != 0);
		}
	}

	@Override
	public int getActionBarConfig() {
		return 0;
	}

	@Override
	public String getActionBarTitle() {
		return this.getString(R.string.activity_action_bar_title);
	}

}
