/*
 * Shows the event's course on a MapView created in code at a pixel size passed in the arguments.
 * The fragment forwards the activity lifecycle to the MapView and hands map taps to a click
 * listener. MapCourseHelper draws the tracks for the event id taken from the app's resources. The
 * host must be MainActivity.
 */
package nl.jalnedex.mmt.fragments.eventinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import nl.jalnedex.mmt.MapCourseHelper;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;

/**
 * The course map tile's map: the event's course at the tile's size; a tap goes to the click listener.
 */
public class TileMapFragment extends Fragment {
    /**
     * Argument keys for the map size in pixels, read back in onCreateView.
     */
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    private MapView mMapView;
    private GoogleMap.OnMapClickListener mMapClickListener;

    /**
     * Sizes are stored in the arguments so they survive when the system recreates the fragment.
     */
    public static TileMapFragment newInstance(int widthPx, int heightPx) {
        TileMapFragment fragment = new TileMapFragment();
        Bundle args = new Bundle();
        args.putInt(WIDTH, widthPx);
        args.putInt(HEIGHT, heightPx);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, because the listener is copied onto the map only there.
     */
    public void setMapClickListener(GoogleMap.OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the MapView is built so the map classes are ready for use.
        MapsInitializer.initialize(getActivity());
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        GoogleMap map = mMapView.getMap();
        map.setOnMapClickListener(mMapClickListener);

        // The activity is cast to MainActivity, so hosting this fragment elsewhere throws
        // ClassCastException.
        MapCourseHelper helper = new MapCourseHelper(getActivity(), map, (MainActivity) getActivity(),
                getArguments().getInt(WIDTH), getArguments().getInt(HEIGHT));
        helper.setEventId(getResources().getInteger(R.integer.config_event_id));
        helper.getTracks(MapCourseHelper.POI_TYPE_NONE, false);
        return mMapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before super and destroyed before super, the reverse of resume, so
        // the map stops before the fragment does.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
