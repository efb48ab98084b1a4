/*
 * Loads the user's trainings and shows them in a sectioned list on the split-workouts tab of the
 * activity picker. loadData turns on the tab's loading indicator and requests the trainings.
 * onCompletionRunnable sorts them into public and own trainings, builds the sections and installs
 * a click handler that passes the chosen row to selectCurrentItem.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.InschrijvingenModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.ui.adapters.SeparatedListAdapter;

public class ActivitySelectPlanSplitWorkoutFragment extends ActivitySelectBaseFragmentBase {

	
	/*********************************************************************************************
	 Private and protected members
	 **********************************************************************************************/
	
	private ListView _list;
	private SeparatedListAdapter _listAdapter;
	/**
	 * Row map of the last clicked item, cast from the separated adapter's item.
	 */
	private Map<String, String> _selected;
	
    /**
     * Builds both row lists from the response before it checks the context; a null result or a
     * null Trainingen list gives two empty lists.
     */
    final TypedRunnable<InschrijvingenModel> onCompletionRunnable = new TypedRunnable<InschrijvingenModel>() {
		public void runWithResult(InschrijvingenModel result) {
			List<Map<String, ?>> favorieten = new LinkedList<Map<String, ?>>();	
			List<Map<String, ?>> mijn = new LinkedList<Map<String, ?>>();

			if (result != null && result.Trainingen != null) {
				for (InschrijvingenModel.TrainingSamenvatting training : result.Trainingen) {
                    // Public trainings go to favorieten and all others to mijn. For example,
                    // trainings 7 (public) and 9 (not public) give one row in each list, keyed as
                    // "trainingId".
                    if (training.IsOpenbaar)
                        favorieten.add(createItem(training.Id + "", "trainingId", training.Titel,training.Omschrijving, UrlFactory.showTrainingDetails(mApp, training.Id + "")));
                    else
                        mijn.add(createItem(training.Id + "", "trainingId", training.Titel,training.Omschrijving, UrlFactory.showTrainingDetails(mApp, training.Id + "")));
				}
			}
			
			// A null context means the fragment is detached, so only the indicator is cleared.
			if (mContext == null) {
				IsLoading(ActivitySelectBasePagerFragment.POSITION_SPLIT_WORKOUTS, false);
				return;
			}
			_listAdapter = new SeparatedListAdapter(mContext, R.layout.shared_list_header);
			// The own-trainings section appears first and only when it has rows; the public
			// section is always added, even when it is empty.
			if (mijn.size() > 0)
				_listAdapter.addSection(mContext.getString(R.string.activity_plan_split_my_split_workouts_section), new SimpleAdapter(mContext, mijn, R.layout.activity_select_listitem_complex_vertical, new String[] { "title", "caption" }, new int[] { R.id.list_complex_title, R.id.list_complex_caption }));
			_listAdapter.addSection(mContext.getString(R.string.activity_plan_split_split_workout_section), new SimpleAdapter(mContext, favorieten, R.layout.activity_select_listitem_complex_vertical, new String[] { "title", "caption" }, new int[] { R.id.list_complex_title, R.id.list_complex_caption }));
			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> p, View v, int position, long id) {
					v.findViewById(R.id.list_complex_background).setSelected(true);
					// The position spans headers and rows of all sections, so the separated
					// adapter resolves it to the row map.
					Object item = _listAdapter.getItem(position);
					if (item instanceof Map<?, ?>) {
						_selected = (Map<String, String>) item;
						ViewHolder holder = new ViewHolder();
						holder.id = _selected.get("id");
						holder.title = _selected.get("title");
						holder.url = _selected.get("url");
						holder.type = _selected.get("type");
						// Only rows with a non-empty id are passed on to selectCurrentItem.
						if (!holder.id.equals(""))
							selectCurrentItem(holder);						
					}
				}
				
			});
			// The adapter is set after the click listener, and the loading indicator is cleared
			// last.
			_list.setAdapter(_listAdapter);	
			IsLoading(ActivitySelectBasePagerFragment.POSITION_SPLIT_WORKOUTS, false);
		}
	};	
	
	/*********************************************************************************************
	 Overridden Android life cycle events
	 **********************************************************************************************/

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shared_list_view, container, false);
        _list = (ListView) v.findViewById(R.id.list);
        registerForContextMenu(_list);        
        // Every time the view is created, a new request is made for the list.
        loadData();
        return v;
    }
        
	
	/*********************************************************************************************
	 Protected event overrides for base class
	 **********************************************************************************************/	
	
	
    /**
     * Hook
     */
    public void loadData() {
    	ApiClient api = new ApiClient(mApp);
		// The indicator is turned on before the request; the completion runnable or the inherited
		// error runnable turns it off.
		IsLoading(ActivitySelectBasePagerFragment.POSITION_SPLIT_WORKOUTS, true);
    	api.GetMijnTrainingen(onCompletionRunnable, onErrorRunnable);
    	// The base implementation runs after the request has been started.
    	super.loadData();
    }		
	
}
