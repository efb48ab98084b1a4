/*
 * Home screen fragment that shows a background image and five buttons, each of which asks the host
 * activity, through FragmentListener, to open a navigation menu item. The activity and application
 * are captured in onAttach, which runs before onCreateView and onResume, so both are ready when
 * the views are built and when feature flags are applied. On every resume two of the buttons are
 * shown or hidden according to the application's event feature configuration, and the options menu
 * is replaced with the main actions.
 */
package nl.jalnedex.mmt.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.ui.Navigation;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;

public class OverviewFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "OverViewFragment";
    private MmtApplication app;
    private Button startActivitybtn;
    private Button eventInfobtn;
    private Button trackRacersbtn;
    private Button profilebtn;
    private Button trainingPlansbtn;
    ImageView backgroundImg;

    private static final int REQUEST_MEET_TIJD = 2;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_overview_fragment, container, false);
        backgroundImg = (ImageView)v.findViewById(R.id.imgBackground);
        // Picasso scales the drawable to the image view's size and crops it from the center, using
        // the context saved in onAttach.
        Picasso.with(context).load(R.drawable.bg).fit().centerCrop().into(backgroundImg);
        startActivitybtn = (Button)v.findViewById(R.id.btn_StartActivity);
        eventInfobtn = (Button)v.findViewById(R.id.btn_EventInfo);
        trackRacersbtn = (Button)v.findViewById(R.id.btn_TrackRacers);
        profilebtn = (Button)v.findViewById(R.id.btn_MyProfile);
        trainingPlansbtn = (Button)v.findViewById(R.id.btn_TrainingPlans);

        eventInfobtn.setOnClickListener(this);
        startActivitybtn.setOnClickListener(this);
        trackRacersbtn.setOnClickListener(this);
        profilebtn.setOnClickListener(this);
        trainingPlansbtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops any items already in the menu, so only the main_actions entries
        // remain.
        menu.clear();
        inflater.inflate(R.menu.main_actions, menu);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public int getActionBarConfig() {
        return MainActivity.ACTION_BAR_DRAWER_INDICATOR;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (MmtApplication)activity.getApplication();
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are checked on each resume rather than once in onCreateView, so a changed app
        // configuration takes effect when the user returns to this screen. Both lines show their
        // button when the feature is enabled.
        trainingPlansbtn.setVisibility(app.getAppConfig().eventFeatureHasTrainingPlansEnabled() ? View.VISIBLE : View.GONE);
        startActivitybtn.setVisibility(!app.getAppConfig().eventFeatureHasActivityEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();

        if (id == R.id.btn_EventInfo) {
            // mFragmentListener is set only if the activity implements FragmentListener; otherwise
            // any button press here throws NullPointerException.
            mFragmentListener.MenuItemSelected(Navigation.MenuItems.EventInformation);
        }
        if (id == R.id.btn_TrackRacers) {
            mFragmentListener.MenuItemSelected(Navigation.MenuItems.LiveTracking);
        }
        if (id == R.id.btn_MyProfile) {
            mFragmentListener.MenuItemSelected(Navigation.MenuItems.MyProfile);
        }
        if (id == R.id.btn_TrainingPlans) {
            mFragmentListener.MenuItemSelected(Navigation.MenuItems.TrainingPlans);
        }
        if (id == R.id.btn_StartActivity) {
            mFragmentListener.MenuItemSelected(Navigation.MenuItems.GoRunning);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged, and nothing else here reacts to it.
        Log.i(TAG, "Back from request " + requestCode + ", result: " + resultCode);
    }
}
