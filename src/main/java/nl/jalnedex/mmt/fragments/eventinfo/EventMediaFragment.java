/*
 * Sets up the shared grid layout of the event's photo and video screens and opens an item's link
 * when it is tapped. Subclasses supply the grid's adapter and mResult and subscribe to the
 * EventNotificationHub. This base class only unsubscribes, in onDestroyView.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.event.EventNotificationHub;
import nl.jalnedex.mmt.fragments.BaseFragment;

/**
 * Base of the photo and video screens: a grid of the event's media items, filled by the subclass
 * from the event hub. Tapping an item opens its link.
 */
public abstract class EventMediaFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        EventNotificationHub.EventNotificationListener {

    protected MmtApplication mApp;
    /**
     * Null until the subclass stores a result; a tap before then throws NullPointerException.
     */
    protected EventMediaModel mResult;
    protected GridView mGridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application is cast to MmtApplication, which must be the app's Application class.
        mApp = (MmtApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_media_fragment, container, false);

        mGridView = (GridView) v.findViewById(R.id.event_media_grid_view);
        mGridView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe call the photo and video screens make in onViewCreated.
        EventNotificationHub.getInstance().unsubscribe(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes mResult.Items directly, so the subclass's adapter must list
        // the items in that order.
        EventMediaModel.EventMediaItem item = mResult.Items.get(position);
        // If no installed app handles the link, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.LinkUrl)));
    }
}
