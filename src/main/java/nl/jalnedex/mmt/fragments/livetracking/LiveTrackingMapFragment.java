/*
 * Shows live participant positions on an embedded Google map, each as a labelled marker with a
 * circle whose radius is the position accuracy in metres. onAttach initializes the maps library.
 * onCreateView inflates the layout and calls configureMap, which gets the map, loads the course
 * through MapCourseHelper and places the camera. onCreateView then builds the base marker and
 * circle options that updateMarker (one participant, named by argument) and updateMarkers (many,
 * keyed by chip code) reuse. A position stored through setPositionModel before the view exists is
 * drawn once the map is ready, and the MapView lifecycle callbacks are forwarded from the
 * fragment's own.
 */
package nl.jalnedex.mmt.fragments.livetracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantSummary;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.MapCourseHelper;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.activities.MainActivity;

public class LiveTrackingMapFragment extends Fragment {

    private static final String TAG = "LiveTrackingDetailMapFragment";

    /**
     * Argument flag; when true, configureMap makes the drag handle visible.
     */
    public static final String KEY_DRAG_HANDLE = "DRAG_HANDLE";
    /**
     * Argument holding the label that updateMarker puts on the single-participant marker.
     */
    public static final String KEY_PARTICIPANT_NAME = "PARTICIPANT_NAME";

    /**
     * Argument flag; when true and a single marker exists, setUserVisibleHint centres the camera
     * on that marker.
     */
    public static final String KEY_CENTER_MARKER = "CENTER_MARKER";

    private GoogleMap mMap = null;
    private MapView mMapView = null;
    private MapCourseHelper mMapCourseHelper;

    private CircleOptions mBaseCircleOptions;
    private MarkerOptions mBaseMarkerOptions;

    /**
     * Single-participant marker, replaced on every updateMarker call.
     */
    private Marker mMarker;
    private IconGenerator mGenerator;
    private Bitmap mDotMarkerBitmap;
    private BitmapDescriptor mBitmap;

    private Circle mAccurracyCircle;
    private ImageView mMapDragHandle;
    private Context mContext;

    /**
     * Markers of updateMarkers keyed by chip code, each paired with its accuracy circle so both
     * can be removed together.
     */
    private HashMap<String, Map.Entry<Marker, Circle>> mMarkers = new HashMap<String, Map.Entry<Marker, Circle>>();

    /**
     * Kept so the marker can be drawn and the camera centred once a view and map exist, even when
     * the position arrived earlier.
     */
    private ParticipantPositionModel mLastPositionModel;
    private MapStatusListener mMapStatusListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mGenerator = new IconGenerator(mContext);
        // A failed initialization is only logged; configureMap still runs and handles a map it
        // cannot get.
        try {
            MapsInitializer.initialize(mContext);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_tracking_detail_map_fragment, container, false);

        configureMap(v, savedInstanceState);

        // Without a map no bitmaps or base options are built, and both update methods return early
        // because they check mMap.
        if (mMap != null) {

            //create dotMarkerBitmap
            int px = dpConverter.dpToPx(24);

            // Square bitmap of 24 dp in pixels, e.g. 48 x 48 px at a density of 2.
            mDotMarkerBitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mDotMarkerBitmap);

            Drawable shape = getResources().getDrawable(R.drawable.marker_dot);
            shape.setBounds(0, 0, mDotMarkerBitmap.getWidth(), mDotMarkerBitmap.getHeight());
            shape.draw(canvas);

            mBitmap = BitmapDescriptorFactory.fromBitmap(mDotMarkerBitmap);

            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate, so a pin tip
            // points at the position.
            mBaseMarkerOptions = new MarkerOptions().anchor(0.5f, 1);
            mBaseCircleOptions = new CircleOptions()
                    .strokeColor(getResources().getColor(R.color.live_tracking_marker_radius_fill))
                    .strokeWidth(3)
                    .fillColor(getResources().getColor(R.color.live_tracking_marker_radius_fill));

            // Draws a position that was stored through setPositionModel before this view was
            // created.
            if (mLastPositionModel != null) {
                Log.d(TAG, "Updating marker, mLastPositionModel != null");
                updateMarker(mLastPositionModel);
            }
        }

        return v;
    }

    /**
     * Finds the drag handle, creates the MapView, loads the course and positions the camera. It
     * notifies the listener before onCreateView has built the base options.
     */
    private void configureMap(View v, Bundle savedInstanceState) {

        mMapDragHandle = (ImageView) v.findViewById(R.id.map_drag_handle);

        if (this.getArguments() != null) {
            boolean dragMap = this.getArguments().getBoolean(KEY_DRAG_HANDLE);
            if (dragMap) {
                mMapDragHandle.setVisibility(View.VISIBLE);
            }
        }

        //configure map
        mMapView = (MapView) v.findViewById(R.id.track_racer_detail_map_view);
        // The MapView must receive onCreate with the saved state before getMap is called.
        mMapView.onCreate(savedInstanceState);

        mMap = mMapView.getMap();
        // The markers kept so far belong to the map of an earlier view, so this map starts with none.
        mMarkers.clear();

        if (mMap == null) {
            //couldn't get map!
            Log.e(TAG, "mMap is null in configureMap");
            return;
        }

        mMapCourseHelper = new MapCourseHelper(mContext, mMap,
                (MainActivity) getActivity(), mMapView.getWidth(), mMapView.getHeight());

        // The configured event id selects which course tracks MapCourseHelper loads.
        int eventId = mContext.getResources().getInteger(R.integer.config_event_id);
        mMapCourseHelper.setEventId(eventId);

        mMapCourseHelper.getTracks(MapCourseHelper.POI_TYPE_TIMELINES, true);

        // Without a known position the camera shows the whole event; otherwise it zooms to level
        // 16 on the participant.
        if (mLastPositionModel == null) {
            mMapCourseHelper.moveCameraToEvent();
        } else {
            mMapCourseHelper.moveCamera(new LatLng(
                    mLastPositionModel.EstimatedPosition.Latitude, mLastPositionModel.EstimatedPosition.Longitude), 16);
        }
        if (mMapStatusListener != null && mMap != null) {
            mMapStatusListener.onMapInitialized();
        }
    }

    public void setMapStatusListener(MapStatusListener mapStatusListener) {
        this.mMapStatusListener = mapStatusListener;
    }

    /**
     * Replaces the single-participant marker and circle rather than moving them. It needs the
     * fragment arguments, because the label is read from them on every call.
     */
    public void updateMarker(ParticipantPositionModel positionModel) {
        if (mMap != null) {
            final String name = this.getArguments().getString(KEY_PARTICIPANT_NAME);
            LatLng position = new LatLng(
                    positionModel.EstimatedPosition.Latitude,
                    positionModel.EstimatedPosition.Longitude);

            Log.d("LiveTrackingMapFragment", "Updating marker, name: " + name);

            //remove old marker if there's one
            if (mMarker != null) {
                mMarker.remove();
            }

            //create new marker
            Bitmap markerIcon = mGenerator.makeIcon(name);
            // The shared base options are changed in place, so each call overwrites the title and
            // position left by the previous call or by updateMarkers.
            mMarker = mMap.addMarker(mBaseMarkerOptions
                    .title(name)
                    .position(position));
            mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));

            //remove old accuracy circle if there is one
            if (mAccurracyCircle != null) {
                mAccurracyCircle.remove();
            }

            //create new accuracy circle
            mAccurracyCircle = mMap.addCircle(mBaseCircleOptions
                    .center(position)
                    .radius(positionModel.EstimatedPosition.AccuracyInM.intValue()));
        }
    }

    /**
     * Works in two passes. The first removes markers whose chip code no longer has a position. The
     * second adds markers for participants with a position that have none yet, and moves the
     * markers that already exist.
     */
    public void updateMarkers(HashMap<String, ParticipantPositionModel> positionMap,
                              List<EventParticipantModel.EventParticipantSummary> participants) {
        if (mMap != null) {
            Log.d(TAG, "Updating markers, positions: " + positionMap.size() + ", participants: " +
                    participants.size());

            //remove markers for which there is no position anymore
            if (mMarkers.size() > 0) {
                // Chip codes are collected first and removed afterwards, because removeMarker
                // changes mMarkers while its key set is being iterated.
                ArrayList<String> toRemove = new ArrayList<>();
                Set<String> currentChipCodes = mMarkers.keySet();
                Iterator<String> iterator = currentChipCodes.iterator();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    // A key that is present with a null value counts as having no position and is
                    // removed too.
                    if (positionMap.get(s) == null) {
                        toRemove.add(s);
                    }
                }

                iterator = toRemove.iterator();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    Log.d(TAG, "Removing marker");
                    removeMarker(s);
                }
            }

            //Update positions of existing markers and (re)add markers for newly added participants
            for (EventParticipantModel.EventParticipantSummary participantSummary : participants) {
                ParticipantPositionModel positionModel = positionMap.get(participantSummary.ChipCode);

                // A participant without a position gets no new marker; any existing marker for it
                // was removed in the first pass.
                if (positionModel != null) {
                    LatLng position = new LatLng(
                            positionModel.EstimatedPosition.Latitude,
                            positionModel.EstimatedPosition.Longitude);

                    Map.Entry<Marker, Circle> m = mMarkers.get(participantSummary.ChipCode);

                    if (m == null) {
                        // Only new markers pass through this check; markers that already exist
                        // keep being moved whatever the participant's state.
                        if(shouldAddToMap(positionMap, participantSummary)) {
                            Log.d(TAG, "Adding new marker to map, participant: " + participantSummary.FullName);

                            Marker newMarker = mMap.addMarker(mBaseMarkerOptions
                                    .title(participantSummary.FullName)
                                    .position(position));

                            // The style is set before makeIcon so each participant's icon uses its
                            // own style number.
                            mGenerator.setStyle(participantSummary.getStyleNumber());

                            // The icon shows initials, e.g. a given name starting with M and a
                            // family name starting with V give "MV"; an empty name throws
                            // StringIndexOutOfBoundsException.
                            String firstNameLetter = participantSummary.GivenName.substring(0, 1);
                            String lastNameLetter = participantSummary.FamilyName.substring(0, 1);

                            Bitmap markerIcon = mGenerator.makeIcon(firstNameLetter + lastNameLetter);
                            newMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));
                            newMarker.setAnchor(.5f, 1f);

                            Circle newCircle = mMap.addCircle(mBaseCircleOptions
                                    .center(position)
                                    .radius(positionModel.EstimatedPosition.AccuracyInM.intValue()));

                            // Pairing the marker with its circle lets removeMarker take both off
                            // the map.
                            Map.Entry<Marker, Circle> entry = new AbstractMap.SimpleEntry<>(newMarker, newCircle);

                            mMarkers.put(participantSummary.ChipCode, entry);
                        }
                    } else {
                        // Existing entries keep their icon; only the marker position, circle
                        // centre and radius change.
                        Log.d(TAG, "Update marker, participant: " + participantSummary.FullName);
                        m.getKey().setPosition(position);
                        m.getValue().setCenter(position);
                        m.getValue().setRadius(positionModel.EstimatedPosition.AccuracyInM.intValue());
                    }
                }
            }
        }
    }

    /**
     * Scans every position value and matches on the model's own ChipCode field rather than the map
     * key. Returns false when a matching entry's state is not STATE_STARTED, and true otherwise,
     * including when nothing matches. The matched entry must have a non-null EstimatedPosition.
     */
    private boolean shouldAddToMap(HashMap<String, ParticipantPositionModel> positionMap,
                                   EventParticipantModel.EventParticipantSummary participantSummary) {
        for (ParticipantPositionModel participantPositionModel : positionMap.values()) {
            if (participantPositionModel != null
                    && participantSummary != null
                    && participantPositionModel.ChipCode != null
                    && participantSummary != null
                    && participantPositionModel.ChipCode.equals(participantSummary.ChipCode)
                    && participantPositionModel.EstimatedPosition.CurrentState != ParticipantSummary.STATE_STARTED) {

                Log.d(TAG, "Not adding marker to map, participant: " + participantSummary.FullName);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing for an unknown chip code; otherwise removes the marker and circle from the map
     * before dropping the entry.
     */
    public void removeMarker(String chipCode) {
        if (mMarkers.get(chipCode) != null) {
            Log.d(TAG, "Removing marker: " + mMarkers.get(chipCode).getKey().getTitle());
            mMarkers.get(chipCode).getKey().remove();
            mMarkers.get(chipCode).getValue().remove();
            mMarkers.remove(chipCode);
        }
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Returns the field itself, so callers see later updates and their own changes affect this
     * fragment.
     */
    public HashMap<String, Map.Entry<Marker, Circle>> getMarkers() {
        return mMarkers;
    }

    /**
     * Only stores the model; it is drawn in onCreateView and used for the camera in configureMap.
     */
    public void setPositionModel(ParticipantPositionModel model) {
        mLastPositionModel = model;
    }

    @Override
    public void onLowMemory() {
        // The MapView exists only after onCreateView, so each forwarded lifecycle call checks for
        // null.
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs whenever the hint changes, whether to visible or hidden, and then zooms to level 15 on
     * the single marker if centring was requested.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (mMapCourseHelper != null && mMap != null && shouldCenterMarker()) {
            mMapCourseHelper.moveCamera(mMarker.getPosition(), 15);
        }
    }

    /**
     * True only with arguments present, the centre flag set and a single-participant marker drawn.
     */
    private boolean shouldCenterMarker() {
        return this.getArguments() != null &&
                this.getArguments().getBoolean(KEY_CENTER_MARKER) &&
                mMarker != null;
    }

    /**
     * mMapCourseHelper is set only after a map was obtained, so calling this earlier throws
     * NullPointerException.
     */
    public void moveCameraTo(LatLng position) {
        mMapCourseHelper.moveCamera(position, 16);
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Callback fired by configureMap once the map is obtained and the course and camera are set
     * up.
     */
    public interface MapStatusListener {
        public void onMapInitialized();
    }
}
