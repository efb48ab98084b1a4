/*
 * Lists a participant's split times in a ListView under a fixed header. While the list has no
 * rows, a loading view stands in as the empty view. A new adapter is created on each resume and
 * filled from the cached position model in the application's live tracking manager. After that,
 * the parent fragment pushes fresh models through updateSplits.
 */
package nl.jalnedex.mmt.fragments.livetracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.ui.adapters.ParticipantDetailListAdapter;

public class LiveTrackingDetailListFragment extends Fragment {
    ListView listView;
    private MmtApplication mApp;
    private Context mContext;
    private ParticipantDetailListAdapter mListAdapter = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mApp = (MmtApplication) activity.getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh empty adapter on each resume means rows come only from the cached model below or
        // from later updateSplits calls.
        mListAdapter = new ParticipantDetailListAdapter(mContext, 0, new ArrayList<>(), mApp);
        listView.setAdapter(mListAdapter);

        if (mApp.getLiveTrackingManager().get_lastPositionModel() != null)
            updateSplits(mApp.getLiveTrackingManager().get_lastPositionModel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_tracking_detail_list_fragment, container, false);
        listView = (ListView) v.findViewById(R.id.racer_detail_list);
        // The header must be added before setAdapter, which runs later in onResume.
        listView.addHeaderView(inflater.inflate(R.layout.live_tracking_detail_list_header, listView, false));
        listView.setEmptyView(v.findViewById(R.id.live_tracking_detail_loading_view));
        return v;
    }

    /**
     * Depends on mListAdapter, which exists only after onResume, and on a non-null positionModel.
     */
    public void updateSplits(ParticipantPositionModel positionModel) {
        mListAdapter.updateSplits(positionModel.Splits);
    }
}
