/*
 * Shows event photos in the grid inherited from EventMediaFragment. Once the view exists it turns
 * on the progress indicator, subscribes to EventNotificationHub and asks the event manager for
 * photos. PhotosChanged then stores the model in mResult, binds a new EventMediaAdapter with false
 * as its flag (the videos fragment passes true) and turns the indicator off. Video and news
 * callbacks do nothing.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.event.EventNotificationHub;
import nl.jalnedex.mmt.ui.adapters.EventMediaAdapter;

public class EventPhotosFragment extends EventMediaFragment implements AdapterView.OnItemClickListener,
        EventNotificationHub.EventNotificationListener {


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBarFragmentListener.setProgressIndicator(true);
        // Subscribing before calling getPhotos puts the listener in place before the request is
        // made.
        EventNotificationHub.getInstance().subscribe(this);
        mApp.getEventManager().getPhotos();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.action_bar_title_event_photos);
    }

    @Override
    public int getActionBarConfig() {
        return 3;
    }

    @Override
    public void PhotosChanged(EventMediaModel eventMediaModel) {

        // When the fragment has no activity the model is dropped, mResult keeps its old value and
        // the indicator stays as it was.
        if (getActivity() != null) {

            mResult = eventMediaModel;
            EventMediaAdapter eventMediaAdapter = new EventMediaAdapter(getActivity().getApplicationContext(), mResult, false);
            mGridView.setAdapter(eventMediaAdapter);
            mActionBarFragmentListener.setProgressIndicator(false);
        }
    }

    @Override
    public void VideosChanged(EventMediaModel eventMediaModel) {
    }

    @Override
    public void NewsUpdatesChanged(EventNewsModel eventNewsModel) {
    }
}
