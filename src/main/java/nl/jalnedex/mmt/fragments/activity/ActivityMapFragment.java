/*
 * Hosts an ActivityMapView and forwards the fragment lifecycle to it (create, pause, resume, save
 * state, low memory, destroy), because the map view needs these calls from its owner. On creation
 * the map starts at a fixed position read from dimension resources. Other code feeds run data
 * through clearAndRemoveAllSessionData, prepareTraining, updateDisplay and createMapPin. mMapView
 * exists only after onCreateView, and updateDisplay does nothing before then.
 */
package nl.jalnedex.mmt.fragments.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.ui.controls.ActivityMapView;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

public class ActivityMapFragment extends Fragment {

    private ActivityMapView mMapView;
    private Context mContext;
    private MmtApplication app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context so createMapPin can reach its main looper.
        mContext = activity;
    }

    public ActivityMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Maps services are initialized before any map view is created. A failure is only
            // printed, and onCreate continues.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_map_fragment, container, false);
        app = (MmtApplication) getActivity().getApplication();
        mMapView = (ActivityMapView) v.findViewById(R.id.activityMapView);
        // Initialize the MapView lifecycle:
        mMapView.create(savedInstanceState);

        // One TypedValue is reused for both reads. The coordinates are stored as float dimension
        // resources, and getFloat reads each raw value.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.config_event_lat, typedValue, true);
        float lat = typedValue.getFloat();

        getResources().getValue(R.dimen.config_event_long, typedValue, true);
        float lon = typedValue.getFloat();

        // The map view receives the application and the start position built from those two
        // resource values.
        mMapView.init(app, new LatLng(lat, lon));

        // getMap can return null, and bottom padding is applied only when a map is available.
        GoogleMap googleMap = mMapView.getMapView().getMap();
        if (googleMap != null) {
            // Bottom padding of 50 dp, converted to pixels, moves the map's controls and camera
            // centre up so the bottom strip stays clear.
            googleMap.setPadding(0, 0, 0, dpConverter.dpToPx(50));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Must destroy MapView when ActivityMapFragment is destroyed:
        this.mMapView.destroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Send warning to map to free up resources:
        this.mMapView.lowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        this.mMapView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.mMapView.resume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.mMapView.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    public void clearAndRemoveAllSessionData() {
        this.mMapView.clearAndRemoveAllSessionData();
    }

    public void prepareTraining() {
        this.mMapView.prepareTraining();
    }

    public void updateDisplay() {
        if (this.mMapView != null) {
            this.mMapView.updateDisplay();
        }
    }

    /**
     * It can be called from any thread: the pin is created in a Runnable posted to the main
     * looper, where map views must be changed.
     */
    public void createMapPin(final IntervalBucket bucket) {
        Handler handler = new Handler(mContext.getMainLooper());

        Runnable r = new Runnable() {
            public void run() {
                mMapView.createMapPin(bucket);
            }
        };
        handler.post(r);
    }
}
