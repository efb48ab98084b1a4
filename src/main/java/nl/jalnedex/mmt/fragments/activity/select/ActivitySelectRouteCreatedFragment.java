/*
 * Lists the routes the user composed and lets the user pick one for an activity. loadData marks
 * the created-routes page as loading and fetches the user's routes through ApiClient.
 * onCompletionRunnable builds one row per route, or a placeholder row when there are none, wraps
 * the rows in a titled section and attaches it to the list together with a click listener. A
 * tapped row's map is copied into a ViewHolder and handed to selectCurrentItem.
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

/**
 * Lijst met routes die de gebruiker zelf heeft samengesteld
 */
public class ActivitySelectRouteCreatedFragment extends ActivitySelectBaseFragmentBase {

    private ListView _list;
    private SeparatedListAdapter _listAdapter;
    /**
     * Map of the most recently tapped row, read through the keys id, type, title and url.
     */
    private Map<String, String> _selected;

    public ActivitySelectRouteCreatedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shared_list_view, container, false);
        _list = (ListView) v.findViewById(R.id.list);

        loadData();

        return v;
    }

    /**
     * Wordt aangeroepen wanneer de routes geladen zijn
     */
    final TypedRunnable<InschrijvingenModel> onCompletionRunnable = new TypedRunnable<InschrijvingenModel>() {
        @Override
        public void runWithResult(InschrijvingenModel result) {
            // Row maps fed to SimpleAdapter, which binds their "title" and "caption" entries to
            // the two text views.
            List<Map<String, ?>> routes = new LinkedList<Map<String, ?>>();

            // A null result or a null route list adds no rows, so the placeholder below is used.
            if (result != null && result.Routes != null) {
                for (InschrijvingenModel.RouteSamenvatting route : result.Routes) {
                    // Route rows use the type key "parcoursId" and the route description as
                    // caption.
                    routes.add(ActivitySelectBaseFragmentBase.createItem("" + route.Id, "parcoursId", route.Titel, route.Omschrijving, UrlFactory.showParcoursDetails(mApp, "" + route.Id)));
                }
            }

            // The placeholder strings come from resources, so it is only added while a context is
            // available.
            if (routes.isEmpty() && mContext != null) {
                routes.add(ActivitySelectBaseFragmentBase.createItem(mContext.getString(R.string.activity_route_created_no_routes_available), mContext.getString(R.string.activity_route_created_add_route_on_website)));
            }

            // Zonder context kan de lijst niet getoond worden
            if (mContext == null) {
                IsLoading(ActivitySelectBasePagerFragment.POSITION_CREATED_ROUTES, false);
            } else {
                // A new adapter is built on each load, so the list is replaced rather than given
                // extra sections.
                _listAdapter = new SeparatedListAdapter(mContext, R.layout.shared_list_header);
                _listAdapter.addSection(mContext.getString(R.string.activity_route_created_my_routes),
                        new SimpleAdapter(
                                mContext,
                                routes,
                                R.layout.activity_select_listitem_complex_vertical,
                                new String[]{"title", "caption"},
                                new int[]{R.id.list_complex_title, R.id.list_complex_caption}
                        )
                );
                _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        View select = view.findViewById(R.id.list_complex_background);
                        select.setSelected(true);

                        // Only items that are maps are treated as rows; anything else is ignored
                        // by this handler.
                        Object item = _listAdapter.getItem(position);

                        if (item instanceof Map) {
                            _selected = (Map<String, String>) item;

                            ViewHolder viewHolder = new ViewHolder();
                            viewHolder.id = _selected.get("id");
                            viewHolder.type = _selected.get("type");
                            viewHolder.title = _selected.get("title");
                            viewHolder.url = _selected.get("url");

                            // Only rows with a non-empty id are forwarded to the selection logic;
                            // other rows are only highlighted.
                            if (!viewHolder.id.equals("")) {
                                selectCurrentItem(viewHolder);
                            }
                        }
                    }

                });

                _list.setAdapter(_listAdapter);
                // Loading ends only after the adapter is attached to the list.
                IsLoading(ActivitySelectBasePagerFragment.POSITION_CREATED_ROUTES, false);
            }
        }
    };

    /**
     * Haal de eigen routes op
     */
    @Override
    public void loadData() {
        ApiClient client = new ApiClient(mApp);

        // The completion callback clears this flag on both of its branches.
        IsLoading(ActivitySelectBasePagerFragment.POSITION_CREATED_ROUTES, true);

        client.GetMijnRoutes(onCompletionRunnable, onErrorRunnable);

        // Calls the base implementation after the request has been started.
        super.loadData();
    }
}
