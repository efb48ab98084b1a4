/*
 * Shows live run figures: it binds labels to the shared activity view model, and a one-second
 * Handler loop refreshes heart rate and the speed graph from the app's run data and sensor
 * manager. Tapping the calories panel or the heart-rate panel swaps one for the other, and the
 * heart-rate panel is brought forward once when sensor data first arrives. onAttach must run
 * before onCreateView, because the bindings and updates read mViewModel and app, which it sets.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bindroid.BindingMode;
import com.bindroid.converters.ToStringConverter;
import com.bindroid.ui.UiBinder;

import java.util.List;

import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.bluetooth.Sensor;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.ui.GraphView;
import nl.jalnedex.mmt.ui.converters.TimeConverter;
import nl.jalnedex.mmt.viewmodels.ActivityViewModel;

public class ActivityInfoFragment extends Fragment {

    private ActivityViewModel mViewModel;
    private MmtApplication app;
    private TextView lblHeartrate;
    private TextView lblHeartrateZone;
    private GraphView graphView;
    protected View pnlCalories;
    protected View pnlHeartrate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The view model comes from the ActivitySubscriptionManager singleton rather than being
        // created here, so its data is whatever that manager's handler holds.
        mViewModel = ActivitySubscriptionManager.getInstance().getHandler();
        app = (MmtApplication) activity.getApplication();
    }

    public ActivityInfoFragment()
    {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_info_fragment, container, false);

        // Every binding is ONE_WAY: view model changes reach the labels, and nothing flows back.
        // TimeConverter turns RunningTime into display text.
        UiBinder.bind(v, R.id.lblTime, "Text", mViewModel.mDataViewModel, "RunningTime", BindingMode.ONE_WAY, new TimeConverter(app));
        UiBinder.bind(v, R.id.lblDistance, "Text", mViewModel.mDataViewModel, "Distance", BindingMode.ONE_WAY);
        // The converter fills %s with the unit, so a unit of "km" shows as the distance label
        // followed by " (km)".
        UiBinder.bind(v, R.id.lblDistanceUnit, "Text", mViewModel.mDataViewModel, "DistanceUnit", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.activity_shared_distance_label) + " (%s)"));
        UiBinder.bind(v, R.id.lblSpeed, "Text", mViewModel.mDataViewModel, "Speed", BindingMode.ONE_WAY);
        UiBinder.bind(v, R.id.lblSpeedUnit, "Text", mViewModel.mDataViewModel, "SpeedUnit", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.activity_shared_speed_label) + " (%s)"));
        UiBinder.bind(v, R.id.lblAvgSpeed, "Text", mViewModel.mDataViewModel, "AvgSpeed", BindingMode.ONE_WAY);
        UiBinder.bind(v, R.id.lblAvgSpeedUnit, "Text", mViewModel.mDataViewModel, "SpeedUnit", BindingMode.ONE_WAY, new ToStringConverter(getString(R.string.activity_info_avg_speed_unit) + " (%s)"));

        // Calories go through a plain ToStringConverter with no format.
        UiBinder.bind(v, R.id.lblCalories, "Text", mViewModel.mDataViewModel, "Calories", BindingMode.ONE_WAY, new ToStringConverter());

        pnlCalories = v.findViewById(R.id.pnlCalories);
        pnlHeartrate = v.findViewById(R.id.pnlHeartrate);

        lblHeartrate = (TextView) v.findViewById(R.id.lblHeartrate);
        lblHeartrateZone = (TextView) v.findViewById(R.id.lblHeartrateZone);

        graphView = (GraphView)v.findViewById(R.id.graphView);

        // Each panel hides itself and shows the other when tapped, so after any tap exactly one of
        // the two is visible.
        pnlCalories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pnlCalories.setVisibility(View.GONE);
                pnlHeartrate.setVisibility(View.VISIBLE);
            }
        });
        pnlHeartrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pnlHeartrate.setVisibility(View.GONE);
                pnlCalories.setVisibility(View.VISIBLE);
            }
        });
        // A fresh ActivityTargetFragment replaces whatever is in target_container each time this
        // view is created.
        getFragmentManager().beginTransaction().replace(R.id.target_container, new ActivityTargetFragment()).commit();

        // A Handler built without a looper uses the current thread's. onCreateView runs on the
        // main thread, so updateDisplay always touches views on the UI thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The loop ends with the view it was started for; a new view starts its own.
                if (getView() != v) return;
                updateDisplay();
                // The loop reschedules itself 1000 ms later, giving roughly one update per second
                // for as long as the view lives.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);

        // This first call fills the labels at once instead of after the first one-second delay.
        updateDisplay();
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Settings are read again on each resume, before the base class resumes; showHartslag
        // later looks up zones from these settings.
        app.getSettings().ensureReadSettings();
        super.onResume();
    }


    /**
     * Heart rate is refreshed on every call. The graph is redrawn only while a run is active and
     * the running time is a multiple of 5 seconds, so with one call a second it changes about
     * every 5 seconds.
     */
    public void updateDisplay()
    {
        updateHartslag();
        RunData runData = app.getRunData();
        long runningSeconds = runData.getRunningTime();

        if (runData.isRunning()) {
            if (runningSeconds % 5 == 0) {
                // The graph always gets 10 values: the speeds of the last 10 interval buckets,
                // oldest first. With 14 buckets startIndex is 4 and buckets 4..13 fill data[0..9];
                // with 3 buckets only data[0..2] are set and the rest stay 0.
                double[] data = new double[10];
                List<IntervalBucket> bucketList = DataPointSafe.getCopyOfIntervals();

                int startIndex = 0;
                if ((bucketList.size() - 10) >= 0)
                    startIndex = bucketList.size() - 10;

                for (int i = startIndex; i < bucketList.size(); i++)
                {
                    data[i - startIndex] = bucketList.get(i).speed;
                }
                graphView.update(data);
            }
        }
    }

    /**
     * Stays true once set, so the heart-rate panel is forced forward only the first time, and a
     * later switch to calories by the user is not undone.
     */
    private boolean _hasDoneAutoShowHeartBeat = false;
    public void updateHartslag()
    {
        RunData runData = app.getRunData();
        long runningSeconds = runData.getRunningTime();

        // Sensor polling runs only when a sensor manager exists, is enabled and is not in the
        // middle of connecting.
        if (app.getSensorManager() != null && app.getSensorManager().isEnabled() && !app.getSensorManager().isConnecting()) {
            // On every 10th running second the app starts a sensor if none has been started. On
            // the same tick a sensor whose state is NONE is restarted.
            if (runningSeconds % 10 == 0) {
                if (!app.isSensorStarted())
                {
                    // Try to create the sensor
                    Log.w("JalneDex", "Polling the sensor to check if we can create one.");
                    app.startSensor();
                }
            }

            if (runningSeconds % 10 == 0) {
                if (app.getSensorManager().getSensorState() == Sensor.SensorState.NONE)
                {
                    Log.w("JalneDex", "Sensor seems to have died, trying to restart it.");
                    app.restartSensor();
                }
            }

            // If there is no data set yet, or it is not initialized, the labels keep their
            // previous text.
            Sensor.SensorDataSet sensorData = app.getSensorManager().getSensorDataSet();
            if (sensorData != null && sensorData.isInitialized()) {
                showHartslag(sensorData.getHeartRate().getValue());

                if (!_hasDoneAutoShowHeartBeat) {
                    pnlHeartrate.setVisibility(View.VISIBLE);
                    pnlCalories.setVisibility(View.GONE);
                    _hasDoneAutoShowHeartBeat = true;
                }
            }
        }
    }

    private void showHartslag(int hartslag)
    {
        // A rate of 0 or below shows as "-". The zone label changes only when the settings return
        // a zone, so a null zone leaves the old text.
        lblHeartrate.setText(hartslag > 0 ? hartslag + "" : "-");
        Integer zone = app.getSettings().getHartslagzone(hartslag);
        if (zone != null)
            lblHeartrateZone.setText("Zone " + zone);
    }

    public void reset() {
        // Clears only the graph; the bound labels follow the view model.
        graphView.clear();
    }
    /**
     * Forces the fragment's root view to redraw.
     */
    public void invalidate() { getView().invalidate(); }
}
