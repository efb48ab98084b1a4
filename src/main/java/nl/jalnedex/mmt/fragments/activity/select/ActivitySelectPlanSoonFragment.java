/*
 * Shows the user's upcoming activities in a sectioned list on the "soon" tab of the activity
 * picker. loadData turns on that tab's loading indicator and requests the planned times.
 * onCompletionRunnable stores the enrolments and group trainings, then requests the map data.
 * onCompletionKaartRunnable merges both responses into up to four sections and wires the click
 * handler that passes the chosen row to selectCurrentItem. Every path ends by clearing the loading
 * indicator, including when the fragment is detached or a request fails.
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
import nl.jalnedex.core.api.models.KaartModel;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.ui.adapters.SeparatedListAdapter;

public class ActivitySelectPlanSoonFragment extends ActivitySelectBaseFragmentBase {
	
	/*********************************************************************************************
	 Private and protected members
	 **********************************************************************************************/
	private List<StatistiekenVoorGebruikerModel.GroepsTrainingSamenvatting> _groepsTrainingen;
	/**
	 * Written by onCompletionRunnable from the first response and read later by
	 * onCompletionKaartRunnable, so these fields carry the planned entries across the second
	 * request.
	 */
	private List<StatistiekenVoorGebruikerModel.InschrijvingSamenvatting> _inschrijvingen;
	
	private ListView _list;
	private SeparatedListAdapter _listAdapter;
	/**
	 * Row map of the last clicked item, taken from the section adapter and cast to string values.
	 */
	private Map<String, String> _selected;
	
	private static final int REQUEST_INTERVAL_EDITOR = 1;
	
    /**
     * Error handler for the planned-times request only: it clears the tab's loading indicator and
     * shows no message. The follow-up map request uses the inherited onErrorRunnable instead.
     */
    protected final TypedRunnable<Exception> onErrorRunnableBinnenkort = new TypedRunnable<Exception>() {
		@Override 
        public void runWithResult(Exception error) {
			IsLoading(ActivitySelectBasePagerFragment.POSITION_SOON, false);	        			   				
		}
	};


    /**
     * Runs after the map request and builds the row maps for each section from the stored
     * enrolments, the stored group trainings and the races in the map result.
     */
    final TypedRunnable<KaartModel> onCompletionKaartRunnable = new TypedRunnable<KaartModel>() {
        public void runWithResult(KaartModel result) {

            List<Map<String, ?>> tijden = new LinkedList<Map<String, ?>>();
            List<Map<String, ?>> groepsTrainingen = new LinkedList<Map<String, ?>>();
            List<Map<String, ?>> evenementen = new LinkedList<Map<String, ?>>();
            List<Map<String, ?>> evenementenSpotlight = new LinkedList<Map<String, ?>>();

            // No null check is needed here, because this runnable is only started when the first
            // response had a non-null Inschrijvingen list.
            for (StatistiekenVoorGebruikerModel.InschrijvingSamenvatting inschrijving : _inschrijvingen) {
                tijden.add(createItem(inschrijving.Id + "", "tijdId", inschrijving.Titel, inschrijving.Datum, UrlFactory.showInschrijvingDetails(mApp,inschrijving.Id + "")));
            }

            // With no enrolments, the planned section gets one message row built by the
            // two-argument createItem, so that section is never empty.
            if (tijden.isEmpty())
                tijden.add(createItem(mContext.getString(R.string.activity_plan_soon_no_workouts_title),
                        mContext.getString(R.string.activity_plan_soon_no_workouts_message)));

            // Group trainings are optional; when they are null or empty, that section is left out
            // below.
            if (_groepsTrainingen != null && _groepsTrainingen.size() > 0) {
                for (StatistiekenVoorGebruikerModel.GroepsTrainingSamenvatting training : _groepsTrainingen) {
                    groepsTrainingen.add(createItem(training.Id + "", "loopgroepTrainingId", training.Titel, training.Datum, UrlFactory.showGroepsTrainingDetails(mApp, training.Id + "")));
                }
            }

            if (result != null && result.Wedstrijden != null) {
                for (KaartModel.WedstrijdInfo wedstrijd : result.Wedstrijden) {
                    evenementen.add(createItem(wedstrijd.Id + "", "parcoursId", wedstrijd.Naam, wedstrijd.Datum, UrlFactory.showParcoursDetails(mApp, wedstrijd.Id + "")));
                    // A race with waypoints is added to both lists, so it appears once under the
                    // spotlight section and again under the events section.
                    if (wedstrijd.HeeftWaypoints)
                        evenementenSpotlight.add(createItem(wedstrijd.Id + "", "parcoursId", wedstrijd.Naam, wedstrijd.Datum, UrlFactory.showParcoursDetails(mApp, wedstrijd.Id + "")));
                }
            }

            // The lists are built before this check, but a null context means the fragment is no
            // longer attached, so no adapter is created and only the indicator is cleared.
            if (mContext == null) {
                IsLoading(ActivitySelectBasePagerFragment.POSITION_SOON, false);
                return;
            }

            // Sections are added in this order: spotlight, planned workouts, group workouts,
            // events. Only the planned section is always present; the others appear only when they
            // have rows.
            _listAdapter = new SeparatedListAdapter(mContext, R.layout.shared_list_header);
            if (evenementenSpotlight.size() > 0)
                _listAdapter.addSection(mContext.getString(R.string.activity_plan_soon_todays_spotlight_section), new SimpleAdapter(mContext, evenementenSpotlight, R.layout.activity_select_listitem_complex_vertical, new String[]{"title", "caption"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption}));
            _listAdapter.addSection(mContext.getString(R.string.actvitiy_plan_soon_planned_workouts_section), new SimpleAdapter(mContext, tijden, R.layout.activity_select_listitem_complex_vertical, new String[]{"title", "caption"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption}));
            if (groepsTrainingen.size() > 0)
                _listAdapter.addSection(mContext.getString(R.string.activity_plan_soon_group_workouts_section), new SimpleAdapter(mContext, groepsTrainingen, R.layout.activity_select_listitem_complex_vertical, new String[]{"title", "caption"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption}));
            if (evenementen.size() > 0)
                _listAdapter.addSection(mContext.getString(R.string.actvitiy_plan_soon_events_today_section), new SimpleAdapter(mContext, evenementen, R.layout.activity_select_listitem_complex_vertical, new String[]{"title", "caption"}, new int[]{R.id.list_complex_title, R.id.list_complex_caption}));
            _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> p, View v, int position,
                                        long id) {
                    // Marks the tapped row's background as selected before the item is resolved.
                    v.findViewById(R.id.list_complex_background).setSelected(true);
                    // The position counts across all sections, so the separated adapter maps it to
                    // the row map; non-map items are ignored.
                    Object item = _listAdapter.getItem(position);
                    if (item instanceof Map<?, ?>) {
                        _selected = (Map<String, String>) item;
                        ViewHolder holder = new ViewHolder();
                        holder.id = _selected.get("id");
                        holder.type = _selected.get("type");
                        holder.title = _selected.get("title");
                        holder.type = _selected.get("type");
                        holder.url = _selected.get("url");
                        // Rows with an empty id are never passed to selectCurrentItem.
                        if (!holder.id.equals(""))
                            selectCurrentItem(holder);
                    }
                }

            });
            // The listener is set before the adapter, and the indicator is cleared only after the
            // list has content.
            _list.setAdapter(_listAdapter);
            IsLoading(ActivitySelectBasePagerFragment.POSITION_SOON, false);
        }
    };
    final TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable = new TypedRunnable<StatistiekenVoorGebruikerModel>() {
		public void runWithResult(StatistiekenVoorGebruikerModel r) {
            // Both fields are overwritten on every response, and become null when the response is
            // null.
            _inschrijvingen = r != null ? r.Inschrijvingen : null;
            _groepsTrainingen = r != null ? r.GroepsTrainingen : null;

            // The map request is only made while the fragment still has an activity and enrolments
            // arrived; otherwise loading stops and no list is built.
            if (getActivity() != null && r != null && r.Inschrijvingen != null) {
                ApiClient api = new ApiClient(mApp);
                // The first argument is passed as 0 and the result goes to
                // onCompletionKaartRunnable.
                api.GetKaartGegevens(0, onCompletionKaartRunnable, onErrorRunnable);
            } else {
                IsLoading(ActivitySelectBasePagerFragment.POSITION_SOON, false);
            }
		}
	};	
	
	/*********************************************************************************************
	 Overridden Android life cycle events
	 **********************************************************************************************/

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts a fresh load, so the list is rebuilt whenever the view is
        // recreated.
        View v = inflater.inflate(R.layout.activity_select_plan_soon_fragment, container, false);
        _list = (ListView) v.findViewById(R.id.list);
        registerForContextMenu(_list);
		isFront = true;
        loadData();
        return v;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }    
	
	/*********************************************************************************************
	 Protected event overrides for base class
	 **********************************************************************************************/	
	
	
    /**
     * Hook
     */
    public void loadData() {
    	ApiClient api = new ApiClient(mApp);
    	// The indicator is turned on before the request, so either callback can turn it off again.
    	IsLoading(ActivitySelectBasePagerFragment.POSITION_SOON, true);
    	api.GetGeplandeTijden(onCompletionRunnable, onErrorRunnableBinnenkort);
    	// The base implementation runs only after the request has been started.
    	super.loadData();
    }		
	
}
