/*
 * Shows friends' recorded times, grouped per user, in an expandable list for the
 * challenge-a-friend tab. onCreateView creates the group and child lists, binds them to an
 * expandable adapter and starts loadData. The completion runnable fills those same lists in place
 * and notifies the adapter. Tapping a child row sends an analytics event and passes the row to
 * selectCurrentItem.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.ui.DialogHelpers;

public class ActivitySelectRouteChallengeFriend extends ActivitySelectBaseFragmentBase {

	/*********************************************************************************************
	 Private and protected members
	 **********************************************************************************************/
	private MmtApplication app;
    private ExpandableListView expandableList;
    private SimpleExpandableListAdapter adapter;
    /**
     * groupData and childData are parallel: entry i of childData holds the rows of the user in
     * entry i of groupData. The adapter holds these same list instances, so they are changed in
     * place and never replaced.
     */
    private List<Map<String, String>> groupData;
    private List<List<Map<String, String>>> childData;
	private Map<String, String> _selected;
	/**
	 * Map key for the user name in each group map; it is also the key the adapter binds to the
	 * group's text view.
	 */
	public static final String USER_NAME = "user";
	
	private TextView txtEmpty;
	
	View panelPlusOnly;
	
    /**
     * Declared under the same name as the inherited error runnable, so it hides that one, and
     * loadData in this class uses it. It clears the loading indicator and shows the no-internet
     * dialog.
     */
    protected final TypedRunnable<Exception> onErrorRunnable = new TypedRunnable<Exception>() {

		public void runWithResult(Exception error) {			
			IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_FRIEND, false);
			DialogHelpers.showGeenInternet(mContext);
		}
	};

	
	
	final TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnable = new TypedRunnable<StatistiekenVoorGebruikerModel>() {
		public void runWithResult(StatistiekenVoorGebruikerModel r) {
			// Data is only added while an activity is attached and the times list is present;
			// otherwise only the indicator is cleared.
			if (getActivity() != null && r != null && r.Tijden != null) {
			    List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			    Map<String, String> curGroupMap = new HashMap<String, String>();
			    String previous = null;
			    for (StatistiekenVoorGebruikerModel.TijdSamenvatting elem : r.Tijden) {
			    	// a new user starts a new group
			    	if (!elem.User.equals(previous) || (previous == null)) {
			    		// Groups are formed from consecutive runs. Users A, A, B, A give three
			    		// groups, because the second run of A starts a group of its own.
			    		curGroupMap = new HashMap<String, String>();
			    		curGroupMap.put(USER_NAME, elem.User);
			            groupData.add(curGroupMap);
			            // When a new user starts, the rows collected so far belong to the previous
			            // group and are stored before a new list is started. For example, with A,
			            // A, B, A's two rows are stored when B arrives.
			            if (previous != null) {
			            	childData.add(children);
			            	children = new ArrayList<Map<String, String>>();
			            }			            
			            previous = elem.User;
			    	} 
		            Map<String, String> curChildMap = new HashMap<String, String>();
		            // Each child row holds a caption such as distance "in" time, a title of date
		            // ": " title, the id, the "tijdId" type and the details URL.
		            curChildMap.put("caption", elem.Afstand + " in " + elem.Tijd);
		            curChildMap.put("title", elem.Datum + ": " + elem.Titel);
		            curChildMap.put("id", "" + elem.Id);
		            curChildMap.put("type", "tijdId");
		            curChildMap.put("url", UrlFactory.showTijdDetails(app, "" + elem.Id));		            
		            children.add(curChildMap);		            		    		
			    }
			    // Stores the rows of the last user, which the loop itself never stores. With an
			    // empty times list there are no groups and nothing is added.
			    if (children.size() > 0)
			    	childData.add(children);
            	

            	// The empty-state text is shown only when no groups exist at all.
            	txtEmpty.setVisibility(groupData.size() == 0 ? View.VISIBLE : View.GONE);
			    adapter.notifyDataSetChanged();
			    IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_FRIEND, false);
			} else {
				IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_FRIEND, false);
			}
		}
	};
	
	/*********************************************************************************************
	 Overridden Android life cycle events
	 **********************************************************************************************/
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_route_friend_fragment, container, false);        
        
        // The application is taken before loadData runs, because the API client and the detail
        // URLs both use it.
        app = (MmtApplication)getActivity().getApplication();        
        
        expandableList = (ExpandableListView) v.findViewById(R.id.expandList);
        txtEmpty = (TextView)v.findViewById(R.id.txtEmpty);
        // The lists must exist before the adapter is built, because the adapter keeps a reference
        // to these exact instances.
        groupData = new ArrayList<Map<String, String>>();
        childData = new ArrayList<List<Map<String, String>>>();        

        adapter = new SimpleExpandableListAdapter(
            mContext,
            groupData,
            android.R.layout.simple_expandable_list_item_1,
            new String[] {USER_NAME},
            new int[] { android.R.id.text1},
            childData,
            R.layout.activity_select_listitem_complex_vertical,
            new String[] { "title", "caption" },
            new int[] { R.id.list_complex_title, R.id.list_complex_caption });
        
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {            
        	@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				v.findViewById(R.id.list_complex_background).setSelected(true);
				// Child rows come straight from childData, so the cast to a string map matches
				// what the completion runnable stored. Unlike the other tabs, there is no empty-id
				// check here.
				_selected = (Map<String, String>)adapter.getChild(groupPosition, childPosition);             	
				ViewHolder holder = new ViewHolder();
				holder.id = _selected.get("id");
				holder.type = _selected.get("type");
				holder.title = _selected.get("title");
				holder.url = _selected.get("url");
				// A "submit" button event is sent before the selection is handled.
				AnalyticsWrapper.sendButtonPressEvent("submit");
				selectCurrentItem(holder);
                // Returning true marks the child click as handled.
                return true;
            }
        });
        
		expandableList.setAdapter(adapter);
		panelPlusOnly = v.findViewById(R.id.panelPlusOnly);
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
		// The loading indicator is turned on first; both runnables turn it off again.
		IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_FRIEND, true);		
    	ApiClient api = new ApiClient(app);    	
    	api.TijdenVriendenLaden(onCompletionRunnable, onErrorRunnable);
    	// isLoaded is set directly as soon as the request is started, and the base loadData is not
    	// called, unlike in the other tabs.
    	isLoaded = true;
    }		
	
}
