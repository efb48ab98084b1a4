/*
 * Shows a run's split table in a list, either as interval rows built by the IntervalCalculator or,
 * when the run's registration has oefeningen, as exercise rows the user can tap to jump to.
 * onCreateView hands the calculator handlerIntervallen, so list changes and redraw requests the
 * calculator sends are carried out on the UI thread, then applies the interval type and value read
 * from the audio-coach setting. Changing the interval through SelectInterval detaches that handler
 * and rebuilds the whole table on a background thread from the recorded data points. Afterwards
 * the field handler reattaches the adapter and the calculator handler. The calculator's
 * isRebuilding flag is held true for that whole span.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.IntervalCalculator;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.ActivitySubscriptionManager;
import nl.jalnedex.mmt.ui.adapters.IntervalOefeningAdapter;
import nl.jalnedex.mmt.ui.adapters.IntervalTableAdapter;

public class ActivitySplitFragment extends Fragment {
    private static final String TAG = "SplitFragment";
    private ListView listView;
    private BaseAdapter adapter;
    private TextView lblEmpty;
    private TextView lblPrimary;
    private TextView lblSecondary;
    private LinearLayout pnlHeader;
    private LinearLayout pnlOefeningHeader;
    private MmtApplication mApp;
    private Context mContext;
    /**
     * Taken from the application's RunData rather than created here; the fragment only attaches
     * and detaches its handler on it.
     */
    private IntervalCalculator intervalCalculator;
    // 0 = time based, 1 = distance based
    private int intervalTypeFromSettings = 1;
    /**
     * Interval length, in seconds when the type is 0 and in meters when it is 1; these defaults
     * stay only if the stored setting matches none of the strings known to
     * loadSelectedIntervalStateFromSettings.
     */
    private float intervalValueFromSettings = 1000;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mApp is ready when onCreateView reads RunData and
        // settings through it.
        mContext = activity;
        mApp = (MmtApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_split_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.activitySplitTable);
        lblEmpty = (TextView) v.findViewById(R.id.lblEmpty);
        lblPrimary = (TextView) v.findViewById(R.id.primary);
        lblSecondary = (TextView) v.findViewById(R.id.secondary);
        pnlHeader = (LinearLayout) v.findViewById(R.id.pnlHeader);
        pnlOefeningHeader = (LinearLayout) v.findViewById(R.id.pnlOefeningHeader);
        // The handler is attached before the type switch below, so any message the calculator
        // sends during that switch reaches handlerIntervallen.
        intervalCalculator = mApp.getRunData().getIntervalCalculator();
        intervalCalculator.setHandler(handlerIntervallen);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                springNaarOefening(position);
            }
        });

        // On a first creation adapter is still null here; switchToDefaultIntervalType below
        // creates one and sets it on the list.
        listView.setAdapter(adapter);
        // Must run before switchToDefaultIntervalType, which uses the two fields this fills.
        loadSelectedIntervalStateFromSettings();
        switchToDefaultIntervalType();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivitySubscriptionManager.getInstance().unsubscribe(this);
        // Detaching stops the calculator from posting messages to this fragment once it is
        // destroyed.
        intervalCalculator.setHandler(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetched only when onCreateView has not set it.
        if (intervalCalculator == null) {
            intervalCalculator = mApp.getRunData().getIntervalCalculator();
        }
    }

    /**
     * Asks for confirmation before jumping to the tapped exercise, and does nothing unless the
     * list shows exercises and the run is in progress. position indexes
     * DataPointSafe.getOefeningen(), the list the exercise adapter was built on.
     */
    public void springNaarOefening(int position) {
        final RunData runData = mApp.getRunData();
        if (adapter instanceof IntervalOefeningAdapter && runData.isRunning()) {
            final int pos = position;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(mApp.getString(R.string.activity_split_change_interval_dialog_title))
                    .setMessage(mApp.getString(R.string.activity_split_change_interval_dialog_message) + DataPointSafe.getOefeningen().get(pos).oefeningName
                            + "\"?")
                    .setCancelable(true)
                    .setPositiveButton(mApp.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            switchIntervalSelected(pos);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(mApp.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * At most one progress dialog is held, because showProgressDialog dismisses any earlier one
     * first.
     */
    private ProgressDialog progress;

    private void showProgressDialog() {
        hideProgressDialog();
        try {
            progress =
                    ProgressDialog.show(getActivity(), mApp.getString(R.string.activity_split_calculating_dialog_title),
                            mApp.getString(R.string.activity_split_calculating_dialog_message));
        } catch (WindowManager.BadTokenException ex) {
            // show can throw this when the activity's window token is no longer valid; the rebuild
            // then goes on without a dialog.
            Log.i(TAG, "BadTokenException! " + ex.getMessage());
        }
    }

    private void hideProgressDialog() {
        Log.i(TAG, "hideProgressDialog called.");
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception ex) {
                Log.i(TAG, "Exception " + ex.getMessage());
            }
            // Cleared even when dismiss throws, so a later call does not try the same dialog
            // again.
            progress = null;
        }
    }

    /**
     * Makes the exercise at position current. oefeningCorrectieOffsetTime is its start time minus
     * the current running time: with startTime 600 and running time 450 it becomes 150. The
     * distance, time and speed saved in the exercise state at the end are the baseline that later
     * differences are measured from.
     */
    private void switchIntervalSelected(int position) {
        final RunData runData = mApp.getRunData();
        IntervalBucket item = DataPointSafe.getOefeningen().get(position);
        item.active = true;
        runData.oefeningCorrectieOffsetTime = (int) (item.startTime - runData.getRunningTime());
        intervalCalculator.deselectCurrentOefening();

        // Update de verschil meters/tijd/snelheid op te tijd- en snelheid moment van de overschakeling
        intervalCalculator.getOefeningenState().prevDistance = runData.getDistance();
        intervalCalculator.getOefeningenState().prevTime = runData.getRunningTime();
        intervalCalculator.getOefeningenState().prevSpeed = runData.getSpeed();
    }

    /**
     * Maps the stored audio-coach setting to a type and value: minutes become seconds with type 0
     * ("5min" gives 300), distances become meters with type 1 ("1mi" gives 1609.344). A string
     * matching none of these leaves both fields unchanged.
     */
    private void loadSelectedIntervalStateFromSettings() {
        String audioCoachInterval = mApp.getSettings().getAudioCoachInterval();
        if (audioCoachInterval.equals("1min")) {
            intervalTypeFromSettings = 0;
            intervalValueFromSettings = 60;
        } else if (audioCoachInterval.equals("5min")) {
            intervalTypeFromSettings = 0;
            intervalValueFromSettings = 5 * 60;
        } else if (audioCoachInterval.equals("500m")) {
            intervalTypeFromSettings = 1;
            intervalValueFromSettings = 500;
        } else if (audioCoachInterval.equals("1km")) {
            intervalTypeFromSettings = 1;
            intervalValueFromSettings = 1000;
        } else if (audioCoachInterval.equals("1mi")) {
            intervalTypeFromSettings = 1;
            intervalValueFromSettings = 1609.344f;
        } else if (audioCoachInterval.equals("5km")) {
            intervalTypeFromSettings = 1;
            intervalValueFromSettings = 5000;
        } else if (audioCoachInterval.equals("10km")) {
            intervalTypeFromSettings = 1;
            intervalValueFromSettings = 10000;
        }
    }

    /**
     * Does nothing when type and value both equal the calculator's current ones. Otherwise the
     * calculator is marked rebuilding and its handler detached before the rebuild thread starts,
     * so no calculator message reaches the list while the table is rebuilt.
     */
    public void SelectInterval(int intervalType, float intervalValue, String intervalSettingValue) {
        if ((intervalType != intervalCalculator.getIntervalType()) || (intervalValue != intervalCalculator.getIntervalValue())) {
            Log.i(TAG, "Stopping all updates.");
            intervalCalculator.isRebuilding = true;
            intervalCalculator.setHandler(null);
            showProgressDialog();
            switchToIntervalType(intervalType);
            // The new checkpoint takes the current value in the new type's unit: running time for
            // type 0, distance for type 1.
            if (intervalType == 0) {
                intervalCalculator.getState().prevCheckpoint = mApp.getRunData().getRunningTime();
            } else {
                intervalCalculator.getState().prevCheckpoint = mApp.getRunData().getDistance();
            }
            // The chosen setting is stored, so a later loadSelectedIntervalStateFromSettings picks
            // up this interval.
            mApp.getSettings().setAudioCoachInterval(intervalSettingValue);
            intervalCalculator.setIntervalValue(intervalValue);
            // The list stays without an adapter until the rebuild's finishing message reattaches
            // it.
            listView.setAdapter(null);
            new RebuildTableThread().start();
        }
    }

    /**
     * Finishes a rebuild. The adapter and the calculator handler are reattached first, and
     * isRebuilding is cleared only at the end. A fragment destroyed meanwhile reattaches nothing.
     */
    private Handler handler = new Handler() {
        // A no-argument Handler binds to the looper of the thread that constructs the fragment,
        // and handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "rebuildTable finished.");
            if (!isAdded()) {
                intervalCalculator.isRebuilding = false;
                return;
            }
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            intervalCalculator.setHandler(handlerIntervallen);
            hideProgressDialog();
            updateUiLabels();
            scrollMyListViewToBottom();
            intervalCalculator.isRebuilding = false;
        }
    };

    /**
     * Rebuilds off the calling thread and then sends an empty message 0 to handler; handleMessage
     * does not read the message's contents.
     */
    private class RebuildTableThread extends Thread {
        @Override
        public void run() {
            rebuildTable();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears the calculator and replays every data point in list order. Before each point, each
     * not yet injected tussentijd with a startTime below the point's tijdInSecondes goes in first:
     * with tussentijden at 30 and 90 and points at 40 and 100, 30 goes in before point 40 and 90
     * before point 100. A tussentijd starting at or after the last point's time is not injected.
     */
    private void rebuildTable() {
        Log.i(TAG, "rebuildTable called.");
        intervalCalculator.clear(true);
        List<DataPoint> dataPointList = DataPointSafe.getCopyOfDataPoints();
        List<IntervalBucket> tussenTijdList = DataPointSafe.getCopyOfTussentijden();
        // The index only moves forward, so tussentijden are injected in list order and each at
        // most once.
        int nextIndexVanTussentijdToegevoegd = 0;
        for (DataPoint point : dataPointList) {
            // Inject tussentijd
            while (nextIndexVanTussentijdToegevoegd < tussenTijdList.size() && tussenTijdList.get(nextIndexVanTussentijdToegevoegd).startTime < point.tijdInSecondes) {
                // De tussentijd, als wel bekend, toevoegen als interval
                DataPointSafe.injectTussentijdInIntervalList(tussenTijdList.get(nextIndexVanTussentijdToegevoegd));
                nextIndexVanTussentijdToegevoegd++;
            }

            // Zorgt dat de intervallen bijgewerkt worden, en ook eventueel de oefeningen
            intervalCalculator.updateTable(point, true);
        }
        Log.i(TAG, "rebuildTable done and isRebuilding set to false.");
    }

    /**
     * Empties the calculator and returns to the settings' default type and value; skipped when the
     * fragment is not added, since the steps touch the adapter and views.
     */
    public void clearAndRemoveAllSessionData() {
        if (isAdded()) {
            Log.i(TAG, "clearAndRemoveAllSessionData called");
            intervalCalculator.clear(true);
            adapter.notifyDataSetChanged();
            switchToDefaultIntervalType();
        }
    }

    /**
     * Only a registration with exercises clears the calculator and reapplies the settings' type,
     * which shows the exercise list; the labels are refreshed in every case.
     */
    public void prepareTraining() {
        Log.i(TAG, "prepareTraining called");
        if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().hasOefeningen()) {
            intervalCalculator.clear();
            switchToIntervalType(intervalTypeFromSettings);
        }

        updateUiLabels();
    }

    /**
     * Applies the type and value that loadSelectedIntervalStateFromSettings read, or the field
     * defaults if it matched nothing.
     */
    private void switchToDefaultIntervalType() {
        intervalCalculator.setIntervalValue(intervalValueFromSettings);
        switchToIntervalType(intervalTypeFromSettings);
    }

    /**
     * With a registration that has exercises, the exercise list is shown whatever newIntervalType
     * is, and the exercises are loaded as intervals. Otherwise the interval table is shown and
     * toggled to the type, and the header labels swap: type 1 puts distance first, any other value
     * time first. An adapter is only recreated when the needed class differs, and the calculator's
     * type is set in both cases.
     */
    private void switchToIntervalType(int newIntervalType) {
        Log.i(TAG, "switchToIntervalType called: " + newIntervalType);
        if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().hasOefeningen()) {
            if (!(adapter instanceof IntervalOefeningAdapter)) {
                Log.i(TAG, "switching adapter to Oefeningen");
                adapter = new IntervalOefeningAdapter(mApp, this, mContext, DataPointSafe.getOefeningen(), R.layout.activity_split_row_exercize);
                listView.setAdapter(adapter);
            }

            intervalCalculator.initOefeningenAlsIntervallen(mApp.getRunData().getInschrijving().Oefeningen);
            adapter.notifyDataSetChanged();
        } else {
            if (!(adapter instanceof IntervalTableAdapter)) {
                Log.i(TAG, "switching adapter to Intervallen");
                adapter = new IntervalTableAdapter(mApp, this, mContext, DataPointSafe.getIntervals(), R.layout.activity_split_row);
                listView.setAdapter(adapter);
            }

            ((IntervalTableAdapter) adapter).toggle(newIntervalType);
            if (newIntervalType == 1) {
                lblPrimary.setText(getString(R.string.activity_shared_distance_label));
                lblSecondary.setText(getString(R.string.activity_shared_time_label));
            } else {
                lblPrimary.setText(getString(R.string.activity_shared_time_label));
                lblSecondary.setText(getString(R.string.activity_shared_distance_label));
            }
            adapter.notifyDataSetChanged();
        }
        intervalCalculator.setIntervalType(newIntervalType);
        updateUiLabels();
    }

    /**
     * Visibleness van de kop en label "Geen intervallen"-
     */
    private void updateUiLabels() {
        Log.i(TAG, "updateUiLabels called.");
        // Exercises hide the interval header and the empty label; without them the empty label
        // shows only while there are no intervals, and the header only when there are some.
        if (mApp.getRunData().hasInschrijving() && mApp.getRunData().getInschrijving().hasOefeningen()) {
            pnlHeader.setVisibility(View.GONE);
            pnlOefeningHeader.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
        } else {
            pnlOefeningHeader.setVisibility(View.GONE);
            if (DataPointSafe.getIntervalSize() == 0) {
                lblEmpty.setVisibility(View.VISIBLE);
                pnlHeader.setVisibility(View.GONE);
            } else {
                lblEmpty.setVisibility(View.GONE);
                pnlHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    private void scrollMyListViewToBottom() {
        // Posted to the list's message queue, so the selection runs after work already queued
        // there and reads the adapter's count at that time.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                if (adapter.getCount() > 1)
                    listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    // Applies the interval calculator's updates on the UI thread
    final Handler handlerIntervallen = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each list change the calculator asks for is carried out by its matching do* method
            // on this handler's thread; notify, label and scroll requests call the fragment's own
            // methods, and any other what value is ignored.
            switch (msg.what) {
                case IntervalCalculator.MSG_CLEAR_INTERVALS:
                    intervalCalculator.doClearIntervalList();
                    break;
                case IntervalCalculator.MSG_CLEAR_OEFENINGEN:
                    intervalCalculator.doClearOefeningenList();
                    break;
                case IntervalCalculator.MSG_ADD_INTERVAL:
                    intervalCalculator.doAddInterval((IntervalBucket) msg.obj);
                    break;
                case IntervalCalculator.MSG_ADD_OEFENING:
                    intervalCalculator.doAddOefening((IntervalBucket) msg.obj);
                    break;
                case IntervalCalculator.MSG_NOTIFY:
                    adapter.notifyDataSetChanged();
                    break;
                case IntervalCalculator.MSG_LABELS:
                    updateUiLabels();
                    break;
                case IntervalCalculator.MSG_SCROLL:
                    scrollMyListViewToBottom();
                    break;
                case IntervalCalculator.MSG_ADD_TUSSENTIJD:
                    intervalCalculator.doAddTussentijd((IntervalBucket) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

}
