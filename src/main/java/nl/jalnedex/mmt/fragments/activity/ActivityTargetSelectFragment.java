/*
 * Lists the goal types a user can pick for a training and opens ActivityTargetSetFragment for the
 * chosen one. Each row stores a goal code that matches the cases of ActivityTargetFragment: 0, 1,
 * 2, 3, 4 and 6, while 5 and 7 are not offered. The host activity must implement both listener
 * interfaces it is cast to.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.interfaces.ActivitySetupListener;
import nl.jalnedex.mmt.interfaces.FragmentListener;
import nl.jalnedex.mmt.ui.adapters.AcitivitySelectTargetAdapter;

public class ActivityTargetSelectFragment extends ListFragment {
    private Context context;
    private ActivitySetupListener mSetupListener;
    private AcitivitySelectTargetAdapter mAdapter;
    private List<targetViewProperties> targetList;
    private FragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        // Both casts throw ClassCastException when the host activity does not implement
        // ActivitySetupListener and FragmentListener.
        mSetupListener = (ActivitySetupListener)activity;
        mListener = (FragmentListener)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.activity_select_target_fragment, container, false);

        // The list with possible targets
        targetList = new ArrayList<targetViewProperties>();
        // The names are fixed English strings, not resources.
        targetList.add(new targetViewProperties("Distance and time", R.drawable.ic_action_target_distance_and_time, 0));
        targetList.add(new targetViewProperties("Distance", R.drawable.ic_action_target_distance, 1));
        targetList.add(new targetViewProperties("Time", R.drawable.ic_action_target_time, 2));
        targetList.add(new targetViewProperties("Speed", R.drawable.ic_action_target_speed, 3));
        targetList.add(new targetViewProperties("Calories", R.drawable.ic_action_target_calories, 4));
        targetList.add(new targetViewProperties("Heartrate", R.drawable.ic_action_target_heartrate, 6));

        // Place the targets in the dynamic listview
        mAdapter = new AcitivitySelectTargetAdapter(context, targetList);
        setListAdapter(mAdapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row's goal code, not its position, is passed on, since the codes skip 5.
        mListener.replaceFragment(android.R.id.content, ActivityTargetSetFragment.newInstance(mAdapter.getItem(position).getDoel()),
                2);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Holds one list row for the adapter: display name, icon resource and goal code.
     */
    public class targetViewProperties {
        public String mName;
        public int mImageResourceId;
        private int mDoel;

        public targetViewProperties(String name, int imageResourceId, int doel) {
            this.mName = name;
            this.mImageResourceId = imageResourceId;
            this.mDoel = doel;
        }

        public int getDoel() {
            return mDoel;
        }

        public String getName() {
            return mName;
        }

        public int getImageResourceId() {
            return mImageResourceId;
        }
    }
}
