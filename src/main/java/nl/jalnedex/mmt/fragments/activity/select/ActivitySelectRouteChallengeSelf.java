/*
 * Shows the user's recent recorded times as a selectable list on the challenge-self page of the
 * activity-select pager. onCreateView inflates the list and creates its sectioned adapter, then
 * loadData requests the profile through ApiClient and passes two callbacks. The success callback
 * turns each time summary into a row, adds one titled section to the adapter and attaches it to
 * the list. The error callback shows a no-connection dialog. Both callbacks clear the pager's
 * loading indicator for POSITION_CHALLENGE_SELF, and a tapped row is passed on to
 * selectCurrentItem.
 */
package nl.jalnedex.mmt.fragments.activity.select;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.StatistiekenVoorGebruikerModel;
import nl.jalnedex.core.util.AnalyticsWrapper;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.api.models.UrlFactory;
import nl.jalnedex.mmt.ui.DialogHelpers;
import nl.jalnedex.mmt.ui.adapters.RouteListItemAdapter;
import nl.jalnedex.mmt.ui.adapters.SeparatedListAdapter;

public class ActivitySelectRouteChallengeSelf extends ActivitySelectBaseFragmentBase {
    protected ListView _listView;
    protected SeparatedListAdapter _listAdapter;

    public ActivitySelectRouteChallengeSelf() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shared_list_view, container, false);

        _listView = (ListView) v.findViewById(R.id.list);
        // The adapter must exist before loadData runs, because the success callback adds its
        // section to this instance.
        _listAdapter = new SeparatedListAdapter(mContext, R.layout.shared_list_header);

        loadData();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Laadt de profielgegevens van de gebruiker
     */
    @Override
    public void loadData() {
        // Marks this page as loading; every path through the two callbacks clears the flag again.
        IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_SELF, true);

        ApiClient client = new ApiClient(mApp);

        client.GetProfiel(onCompletionRunnableEvenementen, onErrorRunnableEvenementen);
    }

    /**
     * Wordt uitgevoerd wanneer de profielgegevens opgehaald zijn
     */
    final TypedRunnable<StatistiekenVoorGebruikerModel> onCompletionRunnableEvenementen = new TypedRunnable<StatistiekenVoorGebruikerModel>() {
        @Override
        public void runWithResult(StatistiekenVoorGebruikerModel result) {
            Activity a = getActivity();
            // Stops early when the fragment is detached, the response or its time list is missing,
            // or the application is gone; the loading flag is cleared but isLoaded is not set.
            if (a == null || result == null || result.Tijden == null || mApp == null) {
                IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_SELF, false);
                return;
            }

            List<Map<String, ?>> adapter_items = new LinkedList<Map<String, ?>>();

            for (StatistiekenVoorGebruikerModel.TijdSamenvatting tijdSamenvatting : result.Tijden) {
                // Each row carries the id as a string, the type key "tijdId", the title, a caption
                // joined from distance and time, and the details URL; for example, distance 10 and
                // time 55 give the caption "10 in 55".
                adapter_items.add(ActivitySelectBaseFragmentBase.createItem("" + tijdSamenvatting.Id, "tijdId", tijdSamenvatting.Titel, tijdSamenvatting.Afstand + " in " + tijdSamenvatting.Tijd, UrlFactory.showTijdDetails(mApp, "" + tijdSamenvatting.Id)));
            }

            // An empty time list still gets one placeholder row, so the section is not blank.
            if (result.Tijden.size() == 0) {
                adapter_items.add(ActivitySelectBaseFragmentBase.createItem(mContext.getString(R.string.activity_route_created_no_routes_available), mContext.getString(R.string.activity_route_created_add_route_on_website)));
            }

            _listAdapter.addSection(a.getString(R.string.activity_route_challenge_self_last_workouts),
                    new RouteListItemAdapter(
                            a,
                            adapter_items,
                            R.layout.activity_select_listitem_complex_vertical,
                            detailsClickListener
                    )
            );

            _listView.setAdapter(_listAdapter);

            IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_SELF, false);

            // Set only after the list is attached, so isLoaded becomes true only when a load
            // succeeds.
            isLoaded = true;
        }
    };

    /**
     * Wordt uitgevoerd wanneer we de gegevens niet kunnen laden
     */
    final TypedRunnable<Exception> onErrorRunnableEvenementen = new TypedRunnable<Exception>() {
        @Override
        public void runWithResult(Exception result) {
            // A failed request ends the loading state and tells the user that no connection could
            // be made.
            IsLoading(ActivitySelectBasePagerFragment.POSITION_CHALLENGE_SELF, false);
            DialogHelpers.showGeenInternet(mContext);
        }
    };

    /**
     * Wordt aangeroepen wanneer er op info gedrukt wordt
     */
    private View.OnClickListener detailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Highlights the tapped row's background as the chosen entry.
            View select = view.findViewById(R.id.list_complex_background);
            select.setSelected(true);

            // Expects the row adapter to have stored a ViewHolder as the row view's tag.
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            AnalyticsWrapper.sendButtonPressEvent("doel_tijd_submit");

            // Hands the row's data to the shared selection logic of the base fragment.
            selectCurrentItem(viewHolder);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the host activity and other items are only logged; false is
        // returned in both cases, so the event is not marked as consumed here.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        } else {
            Log.i("Menu", item.getTitle() + "");
        }

        return false;
    }
}
