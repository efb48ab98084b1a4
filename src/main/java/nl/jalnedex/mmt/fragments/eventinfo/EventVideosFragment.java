/*
 * Shows event videos in the grid inherited from EventMediaFragment, in the same way as the photos
 * fragment. Once the view exists it turns on the progress indicator, subscribes to
 * EventNotificationHub and requests videos from the event manager. VideosChanged stores the model,
 * binds a new EventMediaAdapter with true as its flag and turns the indicator off. Photo and news
 * callbacks do nothing.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.event.EventNotificationHub;
import nl.jalnedex.mmt.ui.adapters.EventMediaAdapter;

public class EventVideosFragment extends EventMediaFragment implements AdapterView.OnItemClickListener,
        EventNotificationHub.EventNotificationListener {
    /**
     * The attaching activity, set in onAttach and passed to the adapter that VideosChanged builds.
     */
    private Context mContext;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBarFragmentListener.setProgressIndicator(true);
        // Subscribing before calling getVideos puts the listener in place before the request is
        // made.
        EventNotificationHub.getInstance().subscribe(this);
        mApp.getEventManager().getVideos();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.action_bar_title_event_videos);
    }

    @Override
    public int getActionBarConfig() {
        return 3;
    }

    @Override
    public void PhotosChanged(EventMediaModel eventMediaModel) {
        //not needed
    }

    @Override
    public void VideosChanged(EventMediaModel eventMediaModel) {

        // Checks the model rather than the activity, unlike the photos fragment; a null model
        // leaves the indicator on and mResult unchanged.
        if (eventMediaModel != null) {
            mResult = eventMediaModel;
            EventMediaAdapter eventMediaAdapter = new EventMediaAdapter(mContext, mResult, true);
            mGridView.setAdapter(eventMediaAdapter);
            mActionBarFragmentListener.setProgressIndicator(false);
        }

    }

    @Override
    public void NewsUpdatesChanged(EventNewsModel eventNewsModel) {

    }
}
