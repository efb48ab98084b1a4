/*
 * Fetches the training schemas when its view is created and shows them in a sectioned list, with
 * one header for each run of equal display distance. The progress indicator is on from the request
 * until the response is handled or fails. Tapping a schema row opens its plan details in a browser
 * fragment in place of the screen content.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.SchemaModel;
import nl.jalnedex.core.interfaces.ActionBarFragmentListener;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.fragments.BrowserFragment;
import nl.jalnedex.mmt.interfaces.ActivitySelectFragmentListener;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.ui.adapters.SeparatedListAdapter;

public class ActivitySelectPlanSchedulesFragment extends
		ActivitySelectBaseFragmentBase {
	private ListView _list;
	private SeparatedListAdapter _listAdapter;
	private final static String TITLE = ITEM_TITLE;
	private final static String CAPTION = ITEM_CAPTION;
	private final static String URL = ITEM_URL;
	private final static String ID = ITEM_ID;
	/**
	 * Map of the last tapped row, as built by this class's createItem.
	 */
	private Map<String, String> _selected;

	/**
	 * Unlike the base version it sets no type, so holders built from these rows carry a null type.
	 */
	public static Map<String, ?> createItem(String title, String caption,
			String url, String id) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(TITLE, title);
		item.put(CAPTION, caption);
		item.put(URL, url);
		item.put(ID, id);
		return item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.training_plans_fragment, container,
				false);

		_list = (ListView) v.findViewById(R.id.list);
		this.registerForContextMenu(_list);
		mApp = (MmtApplication) this.getActivity().getApplication();

		// Called on every view creation, so coming back to this page fetches the list again.
		this.loadData();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActionBarFragmentListener.setTitle(getString(R.string.menu_training_plans));
	}

	private ActionBarFragmentListener mActionBarFragmentListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ActionBarFragmentListener, otherwise the cast throws
		// ClassCastException.
		mActionBarFragmentListener = (ActionBarFragmentListener) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void loadData() {
		ApiClient api = new ApiClient(mApp);
		// Indicator goes on before the request and is turned off by either handler.
		mActionBarFragmentListener.setProgressIndicator(true);
		api.GetTrainingsschemas(onCompletionRunnable, onErrorRunnable);
	}

	@Override
	public void setListener(ActivitySelectFragmentListener listener) {
		mActivitySelectFragmentListener = listener;
	}

	/**
	 * The no-internet dialog uses mContext, set by the base onAttach.
	 */
	final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {
		@Override
		protected void runWithResult(Exception result) {
			mActionBarFragmentListener.setProgressIndicator(false);
			DialogHelpers.showGeenInternet(mContext);
		}
	};

	final TypedRunnable<SchemaModel> onCompletionRunnable = new TypedRunnable<SchemaModel>() {
		@Override
		protected void runWithResult(SchemaModel model) {
			List<Map<String, ?>> schemas = new LinkedList<Map<String, ?>>();
			List<Map<String, ?>> aanbod = new LinkedList<Map<String, ?>>();
			Context context = ActivitySelectPlanSchedulesFragment.this
					.getActivity();
			// If the fragment lost its activity before the response arrived, only the spinner is
			// cleared and no list is built.
			if (context == null) {
				mActionBarFragmentListener.setProgressIndicator(false);
				return;
			}
			_listAdapter = new SeparatedListAdapter(context,
					R.layout.shared_list_header);

			// Schemas are grouped in sections by their display distance
			if (model != null && model.Schemas != null
					&& model.Schemas.size() > 0) {
				// A new section starts whenever the distance differs from the previous row, so
				// only consecutive equal values share a header. For example, distances A, A, B, A
				// give three sections: A with two rows, B with one, A with one.
				String header = model.Schemas.get(0).AfstandForDisplay;
				for (SchemaModel.SchemaSamenvatting item : model.Schemas) {
					if(!header.equals(item.AfstandForDisplay)) {
						_listAdapter
						.addSection(
								header,
								new SimpleAdapter(
										context,
										schemas,
										R.layout.activity_select_listitem_complex_vertical,
										new String[] { TITLE, CAPTION },
										new int[] {
												R.id.list_complex_title,
												R.id.list_complex_caption }));
						schemas = new LinkedList<Map<String, ?>>();
						header = item.AfstandForDisplay;
					}
					// Caption shows the level with a fixed Dutch prefix.
					String caption = "Niveau: " + item.NiveauForDisplay;
					schemas.add(createItem(item.Naam, caption,
							UrlFactory.showSchemaDetails(mApp, item.Id + ""),
							item.Id + ""));
				}
				// The loop adds a section only when the distance changes, so the last group is
				// added here after the loop.
				_listAdapter
				.addSection(
						header,
						new SimpleAdapter(
								context,
								schemas,
								R.layout.activity_select_listitem_complex_vertical,
								new String[] { TITLE, CAPTION },
								new int[] {
										R.id.list_complex_title,
										R.id.list_complex_caption }));
			}

			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object item = ActivitySelectPlanSchedulesFragment.this._listAdapter
							.getItem(position);
					// Only Map rows, the schema entries built by createItem, are acted on; other
					// rows are ignored.
					if (item instanceof Map<?, ?>) {
						ActivitySelectPlanSchedulesFragment.this._selected = (Map<String, String>) item;
						
						ViewHolder holder = new ViewHolder();
						holder.id = _selected.get(ID);
						holder.title = _selected.get(TITLE);
						holder.url = _selected.get(URL);
						// The browser is opened with a details url built from the id, not with the
						// url stored in the row; rows with an empty id open nothing.
						if (!holder.id.equals("")) {
							mFragmentListener.replaceFragment(android.R.id.content,
									BrowserFragment.newInstance(holder.title,
											UrlFactory.showTrainingPlanDetails(
													mApp, holder.id), false));
						}
					}
				}
			});
			// The adapter is installed even when no schemas came back, so the list then shows
			// empty.
			_list.setAdapter(_listAdapter);
			mActionBarFragmentListener.setProgressIndicator(false);
		}
	};
}
