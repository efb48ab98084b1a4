/*
 * Draws one event's race routes, distance markers and points of interest on a GoogleMap and
 * reports them to a MapHelperListener. getTracks downloads the event's races through ApiClient,
 * and the callback passes them to the listener. It then selects the first race with TrackSelected,
 * which clears old markers and draws the route, and starts the download of that race's POIs. The
 * POI callback stores the POIs in allPoisForTrack, adds start and finish entries taken from the
 * ends of the drawn route, and adds a marker for each POI, kept on the POI itself. filteredPois is
 * the shared list that drawing, removal, the click listeners and showMapPin all walk, and
 * setEventId must be called before getTracks because the download uses mEventId.
 */
package nl.jalnedex.mmt;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventRacesModel;
import nl.jalnedex.core.gis.Coordinate;
import nl.jalnedex.core.gis.CoordinateUtil;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.util.dpConverter;
import nl.jalnedex.mmt.activities.MainActivity;
import nl.jalnedex.mmt.interfaces.MapHelperListener;
import nl.jalnedex.mmt.util.MarkerUtil;

/**
 * Helper to easily access the google maps and access Track elements like
 * polylines, pois and tracks
 */
public class MapCourseHelper {

    /**
     * POIs whose markers are on the map. It is null until a POI download or a filter sets it and
     * is reset to null on every race change. Without a filter it is the same list object as
     * allPoisForTrack.PointsOfInterest, not a copy.
     */
    private ArrayList<EventRacesModel.PointOfInterestSummary> filteredPois;

    /**
     * The zoom must be strictly above 14 for distance markers, so at exactly 14 they stay hidden.
     */
    private static final int MINIMUM_ZOOM_LEVEL_FOR_DISTANCE_MARKERS =  14;

    /**
     * Read from two dimension resources in the constructor; the camera starts here and returns
     * here at zoom 12.
     */
    private LatLng mEventLocation;
    private int mEventId;
    private String TAG = getClass().getName();
    private GoogleMap mMap;
    /** Route line drawn on the map; its points give the start and finish positions. */
    private Polyline trackLine;
    /** Wider white line drawn beneath the track line as its outline. */
    private Polyline outLineTrackLine;
    /**
     * Id of the selected race, 0 before any selection; it is compared with race.Id to find the
     * race in mEventRacesModel.Races.
     */
    private int mSelectedTrackId = 0;
    private MmtApplication mApp;
    private MainActivity mActivity;
    /**
     * Set by the tracks callback. TrackSelected, createStartPoi and createFinishPoi dereference
     * it, so they need the download to have finished.
     */
    private EventRacesModel mEventRacesModel;
    /**
     * Set by getTracks; it gates distance markers both in TrackSelected and in the camera
     * listener.
     */
    private boolean mShowDistanceIndicators = false;
    /**
     * Distance markers of the selected race. It is replaced by addDistanceMarkers, and its markers
     * are removed on a race change or a zoom-out while the list object itself is kept.
     */
    private List<Marker> mDistanceMarkers;

    private final Context mContext;
    /**
     * Map size in pixels used to fit a route into view; 0 in either dimension makes DrawRoute use
     * the display size instead.
     */
    private final int mHeight;
    private final int mWidth;

    private MapHelperListener mListener;
    /**
     * One MarkerOptions reused for every distance marker; each marker sets position, anchor, title
     * and icon anew, so no value carries over from the previous one.
     */
    private MarkerOptions mBaseMarkerOptions;

    /**
     * Last POI model downloaded for the selected race, with the start and finish entries added;
     * filterPoisForDisplay does nothing while it is null.
     */
    private EventRacesModel.TrackPoiModel allPoisForTrack;

    /**
     * Stub type values for addPoisToInterface: NONE draws no POI markers, and ALL draws every POI
     * in the list except timelines.
     */
    public static final int POI_TYPE_NONE = -1;
    public static final int POI_TYPE_ALL = -2;
    /** Stub int for timelines. */
    public static final int POI_TYPE_TIMELINES = 101;


    /**
     * Needs a ready map: it initializes Maps, reads the event coordinates as floats, centres the
     * camera there at zoom 12 and installs the camera and marker listeners. width and height are
     * the map size in pixels, used later to fit a route; 0 falls back to the screen size.
     */
    public MapCourseHelper(Context context, GoogleMap map, MainActivity activity, int width, int height) {
        mContext = context;
        mMap = map;
        mActivity = activity;
        mApp = (MmtApplication)activity.getApplication();
        mHeight = height;
        mWidth = width;

        mBaseMarkerOptions = new MarkerOptions();

        MapsInitializer.initialize(mActivity);

        // One TypedValue serves both reads; each getFloat runs right after its getValue, before
        // the next read overwrites it.
        TypedValue typedValue = new TypedValue();
        mApp.getResources().getValue(R.dimen.config_event_lat, typedValue, true);
        float lat = typedValue.getFloat();

        mApp.getResources().getValue(R.dimen.config_event_long, typedValue, true);
        float lon = typedValue.getFloat();

        mEventLocation = new LatLng(lat, lon);

        moveCamera(mEventLocation, 12);
        setMapListeners();
    }

    public void setEventId(int eventId){
        mEventId = eventId;
    }

    public LatLng getEventLocation(){
        return mEventLocation;
    }

    /**
     * Start the download of tracks and build the map
     *
     * @param poiType Predefined stub or poi type of the pois to display
     * @param showDistanceIndicators Should or should not displayed the distance markers
     */
    public void getTracks(Integer poiType, boolean showDistanceIndicators){
        // Stored before the download starts so that TrackSelected, run from the callback, already
        // sees the new value.
        mShowDistanceIndicators = showDistanceIndicators;
        GetEventTracks(mEventId, poiType);
    }

    /**
     * Get all pois for this track
     */
    private void getPois(Integer type){
        // Only the selected race's POIs are downloaded; if no race has mSelectedTrackId, nothing
        // is fetched.
        for(EventRacesModel.EventRaceSummary race : mEventRacesModel.Races){
            if(race.Id == mSelectedTrackId){
                getPoisForTrack(race.Id, type);
                break;
            }
        }
    }

    /**
     * Download the tracks from the api and populate the view
     *
     * @param poiType Predefined stub or poi type of the pois to display
     */
    private void GetEventTracks(int eventNumber, final Integer poiType){
        // The spinner shown here is hidden again by both the success and the error callback.
        mActivity.setProgressBarIndeterminateVisibility(true);
        ApiClient apiClient = new ApiClient(mApp);
        apiClient.GetEventTracks(eventNumber, new TypedRunnable<EventRacesModel>(){
            @Override
            protected void runWithResult(EventRacesModel result) {
                if(mActivity != null) {
                    mActivity.setProgressBarIndeterminateVisibility(false);
                    mEventRacesModel = result;

                    if(mListener != null) {
                        mListener.setTracks(result);
                        }

                    // The first race returned is selected without its own POI download (false).
                    // getPois then downloads that race's POIs with the requested poiType, which
                    // relies on mSelectedTrackId having just been set by TrackSelected.
                    TrackSelected(result.Races.get(0).Id, false);
                    getPois(poiType);
                }
            }
        }, new TypedRunnable<Exception>(){
            @Override
            protected void runWithResult(Exception result) {
                if(mActivity != null){
                    // An error is only logged; the listener is not told and no retry follows.
                    mActivity.setProgressBarIndeterminateVisibility(false);
                    if(result != null) {
                        Log.i(TAG, result.toString());
                    }
                }
            }});
    }

    /* Fired when a track is selected by the user */
    public void TrackSelected(int TrackId, boolean downloadPois){
        // Only what this helper drew goes: the distance markers here, the POIs in RemovePois (their
        // references are then dropped so that the next download draws its own race's POIs) and the
        // route lines in DrawRoute. Markers that others put on the map, such as runners, stay.
        if (mDistanceMarkers != null) {
            for (Marker distanceMarker : mDistanceMarkers) {
                distanceMarker.remove();
            }
        }
        RemovePois();
        filteredPois = null;

        // Set before addDistanceMarkers and the race loop below, since both look up the race by
        // this id.
        mSelectedTrackId = TrackId;

        /** Only show the distance markers when zoomed in far enough. */
        if(mShowDistanceIndicators
                && mMap.getCameraPosition().zoom > MINIMUM_ZOOM_LEVEL_FOR_DISTANCE_MARKERS) {
            addDistanceMarkers();
        }
        
        for(EventRacesModel.EventRaceSummary race : mEventRacesModel.Races){
            if(race.Id == mSelectedTrackId){
                // Draws the matching race's route; when downloadPois is true, POIs of all types
                // are fetched for it.
                DrawRoute(race.PathEncoded);

                if(downloadPois){
                    //force a download
                    getPoisForTrack(race.Id, POI_TYPE_ALL);
                }

            }
        }
    }

    /**
     * Places a numbered marker along the selected race's route, spaced 1000 m apart in metric or
     * 1609.3439 m (one mile) otherwise, using the coordinates that CoordinateUtil returns for that
     * spacing. Marker i is labelled i+1, so the third point gets the icon text "3" and a title of
     * "3" plus the kilometers or miles string. Old markers are removed first, so repeated calls
     * from the camera listener do not stack them.
     */
    public void addDistanceMarkers() {
        // Tracks not downloaded yet
        if (mEventRacesModel == null) {
            return;
        }
        EventRacesModel.EventRaceSummary currentRace = null;
        for (EventRacesModel.EventRaceSummary race : mEventRacesModel.Races) {
            if (race.Id == mSelectedTrackId) {
                currentRace = race;
                break;
            }
        }

        if (currentRace != null) {
            if (mDistanceMarkers != null && mDistanceMarkers.size() != 0) {
                for (Marker distanceMarker : mDistanceMarkers) {
                    distanceMarker.remove();
                }
            }

            // The route is decoded from the race's encoded path, not from the drawn trackLine.
            List<LatLng> points = PolylineUtil.decodePoly(currentRace.PathEncoded);
            List<Coordinate> coordinates = CoordinateUtil
                    .coordinatesWithDistanceInBetween(CoordinateUtil.convertLatLngToCoordinate(points),
                            mApp.getSettings().speedUnitIsMetric() ? 1000 : 1609.3439);
            mDistanceMarkers = new ArrayList<>();

            for (int i = 0; i < coordinates.size(); i++) {
                Coordinate coordinate = coordinates.get(i);

                mDistanceMarkers.add(
                        mMap.addMarker(mBaseMarkerOptions
                                        .position(new LatLng(coordinate.Latitude, coordinate.Longitude))
                                        .anchor(0.5f, 0.5f)
                                        .title((i + 1) + " " +
                                                        (mApp.getSettings().speedUnitIsMetric()
                                                                ? mContext.getString(R.string.kilometers)
                                                                : mContext.getString(R.string.miles))
                                        )
                                        .icon(BitmapDescriptorFactory
                                                        .fromBitmap(MarkerUtil
                                                                        .createDistanceBitmap(mContext, R.drawable.marker_dot,
                                                                                            "" + (i + 1)))
                                        )
                        )
                );
            }
        }
    }

    /**
     * Get pois for this race
     *
     * @param RaceId Api id which has the pois related. This used in the api.
     * @param type {@link nl.jalnedex.mmt.MapCourseHelper#POI_TYPE_ALL} or any of
     * {@link nl.jalnedex.core.api.models.Event.EventRacesModel.PointOfInterestType}
     */
        private void getPoisForTrack(int RaceId, final Integer type) {

        if (mApp != null) {
            // Either callback hides the spinner again; a failed download leaves the previous POI
            // state untouched.
            Log.i(TAG, "Downloading Pois for race  " + RaceId);
            mActivity.setProgressBarIndeterminateVisibility(true);
            ApiClient client = new ApiClient(mApp);

            client.GetEventPOIs(RaceId,
                    new TypedRunnable<EventRacesModel.TrackPoiModel>() {
                        @Override
                        protected void runWithResult(EventRacesModel.TrackPoiModel result) {
                            mActivity.setProgressBarIndeterminateVisibility(false);

                            Log.i(TAG, result.PointsOfInterest.size() + " pois downloaded.");

                            // Order matters here: the model is stored and completed with start and
                            // finish before the listener gets the list and before any marker is
                            // drawn.
                            allPoisForTrack = result;
                            // The list goes to the pager with its start and finish.
                            AddStartAndFinish();

                            if(mListener != null){
                                mListener.setPois(result.PointsOfInterest);
                            }

                            // type chooses which markers are drawn: POI_TYPE_ALL after a user's
                            // race pick, or the poiType given to getTracks after the first
                            // download.
                            addPoisToInterface(type);
                        }
                    },
                    new TypedRunnable<Exception>() {
                        @Override
                        protected void runWithResult(Exception result) {
                            mActivity.setProgressBarIndeterminateVisibility(false);
                        }
                    });
        }
    }

    /**
     * Completes the POI list with built start and finish entries. An empty list gets both.
     * Otherwise a start goes in front unless the first POI is at distance 0, and a finish is
     * appended unless the last POI already has the Finish type. Example: POIs at 0 m and 5000 m,
     * neither of type Finish, get only a finish appended; if the first POI is at 200 m, a start is
     * added in front as well.
     */
    private void AddStartAndFinish() {
        if(allPoisForTrack == null)
            return;
        if(allPoisForTrack.PointsOfInterest.size() == 0){
            allPoisForTrack.PointsOfInterest.add(createStartPoi());
            allPoisForTrack.PointsOfInterest.add(createFinishPoi());
        }
        else if(allPoisForTrack != null){

            // Add always when first POI does not have same distance from start
            EventRacesModel.PointOfInterestSummary possibleStartPoi = allPoisForTrack.PointsOfInterest.get(0);
            if(possibleStartPoi != null && possibleStartPoi.DistanceFromStartInM != 0)
                allPoisForTrack.PointsOfInterest.add(0, createStartPoi());

            // Add always when last POI does not have same type as finish
            EventRacesModel.PointOfInterestSummary possibleFinishPoi =
                    allPoisForTrack.PointsOfInterest.get(allPoisForTrack.PointsOfInterest.size() - 1);
            if(possibleFinishPoi != null && possibleFinishPoi.Type != EventRacesModel.PointOfInterestType.Finish.getValue())
                allPoisForTrack.PointsOfInterest.add(createFinishPoi());

        }

    }

    /**
     * Positioned at the first point of the drawn route; with no drawn line, latitude and longitude
     * keep their defaults. Creating the inner-class instance needs mEventRacesModel.
     */
    private EventRacesModel.PointOfInterestSummary createStartPoi() {
        EventRacesModel.PointOfInterestSummary startPoi = mEventRacesModel.new PointOfInterestSummary();
        startPoi.Name = mApp.getString(R.string.course_view_start);
        startPoi.Type = EventRacesModel.PointOfInterestType.Start.getValue();
        startPoi.IncludeInTour = true;
        if(trackLine != null && trackLine.getPoints() != null && trackLine.getPoints().size() != 0){
            LatLng loc = trackLine.getPoints().get(0);
            startPoi.Latitude = loc.latitude;
            startPoi.Longitude = loc.longitude;
        }
        return startPoi;
    }

    /**
     * Positioned at the last point of the drawn route, with the same fallback as createStartPoi
     * when no line is drawn.
     */
    private EventRacesModel.PointOfInterestSummary createFinishPoi() {
        EventRacesModel.PointOfInterestSummary definiteFinishPoi = mEventRacesModel.new PointOfInterestSummary();
        definiteFinishPoi.Name = mApp.getString(R.string.course_view_finish);
        definiteFinishPoi.Type = EventRacesModel.PointOfInterestType.Finish.getValue();
        definiteFinishPoi.IncludeInTour = true;
        if(trackLine != null && trackLine.getPoints() != null && trackLine.getPoints().size() != 0){
            List<LatLng> points = trackLine.getPoints();
            LatLng loc = points.get(points.size() - 1);
            definiteFinishPoi.Latitude = loc.latitude;
            definiteFinishPoi.Longitude = loc.longitude;
        }
        return definiteFinishPoi;
    }

    /**
     * Keeps the POIs whose type maps to true in the dictionary and leaves out timelines even when
     * their type is enabled; with one type true and another false, only POIs of the first type
     * stay. The new list goes to the listener and is drawn with POI_TYPE_ALL. Nothing happens
     * before POIs are downloaded.
     */
    public void filterPoisForDisplay(HashMap<EventRacesModel.PointOfInterestType, Boolean> MarkersEnabledDictionary) {
        if(allPoisForTrack != null){

            //clean any previously displayed pois
            RemovePois();

            filteredPois = new ArrayList<>();

            for (EventRacesModel.PointOfInterestSummary poiSummary : allPoisForTrack.PointsOfInterest) {
                for (Map.Entry<EventRacesModel.PointOfInterestType, Boolean> filterEntry : MarkersEnabledDictionary
                        .entrySet()) {
                    if(filterEntry.getValue() && poiSummary.Type == filterEntry.getKey().getValue()) {
                        if(poiSummary.Type != EventRacesModel.PointOfInterestType.TimeLine.getValue()) {
                            filteredPois.add(poiSummary);
                        }
                    }
                }
            }

            if(mListener != null){
                mListener.setPois(filteredPois);
            }

            addPoisToInterface(POI_TYPE_ALL);
        }
    }

    /**
     * Add the pois to the map. Make sure not to add the timeline pois.
     *
     * @param type POI to add to map view. Use predefined stubs like {@link nl.jalnedex.mmt.MapCourseHelper#POI_TYPE_NONE}
     */
    private void addPoisToInterface(int type) {

        //clean any previously displayed pois
        RemovePois();

        AddStartAndFinish();

        // if no filtered pois, use all pois
        if (filteredPois == null) {
            // Because the list object is shared, the start and finish entries added above also
            // appear in filteredPois.
            filteredPois = (ArrayList<EventRacesModel.PointOfInterestSummary>) allPoisForTrack.PointsOfInterest;
        }

        if (type != POI_TYPE_NONE) {
            if (type == POI_TYPE_ALL) { //All
                for (EventRacesModel.PointOfInterestSummary poiSummary : filteredPois) {

                    /** Do not add the timeline POIs */
                    if(poiSummary.Type != EventRacesModel.PointOfInterestType.TimeLine.getValue()) {
                        poiSummary.Marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(poiSummary.Latitude, poiSummary.Longitude))
                                .title(poiSummary.Name).icon(BitmapDescriptorFactory
                                        .fromResource(poiSummary.getIconId())));
                    }
                }
            } else if (type == POI_TYPE_TIMELINES) {
                // Compared by icon id. A POI is skipped when its icon differs from the timeline,
                // start and finish icons, or when it has the timeline icon and is named exactly
                // "finish"; the empty if body does the skipping. In the else branch, a POI named
                // exactly "start" is also left out.
                for (EventRacesModel.PointOfInterestSummary poiSummary : filteredPois) {
                    if (poiSummary.getIconId() != poiSummary
                            .getIconId(type) && poiSummary.getIconId() != poiSummary
                            .getIconId(EventRacesModel.PointOfInterestType.Start.getValue()) && poiSummary
                            .getIconId() != poiSummary.getIconId(EventRacesModel.PointOfInterestType.Finish.getValue())
                            || poiSummary.getIconId() == poiSummary.getIconId(POI_TYPE_TIMELINES)
                            && poiSummary.Name.equals("finish")) {
                    } else {
                        if(!poiSummary.Name.equals("start")) {
                            poiSummary.Marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(poiSummary.Latitude, poiSummary.Longitude))
                                    .title(poiSummary.Name).icon(BitmapDescriptorFactory
                                            .fromResource(poiSummary.getIconId())));

                        }
                    }
                }
            } else { // a specific poi type, together with start and finish
                for (EventRacesModel.PointOfInterestSummary poiSummary : filteredPois) {
                    // Compared by icon id: a POI is drawn when its icon equals that of the
                    // requested type, the Start type or the Finish type, and the empty if body
                    // skips all others.
                    if (poiSummary.getIconId()
                            != poiSummary.getIconId(type)
                            && poiSummary.getIconId()
                            != poiSummary.getIconId(EventRacesModel.PointOfInterestType.Start.getValue())
                            && poiSummary.getIconId()
                            != poiSummary
                            .getIconId(EventRacesModel.PointOfInterestType.Finish.getValue())) {
                    } else {
                        poiSummary.Marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(poiSummary.Latitude, poiSummary.Longitude))
                                .title(poiSummary.Name).icon(BitmapDescriptorFactory
                                        .fromResource(poiSummary.getIconId())));
                    }
                }
            }
        }
    }

    /**
     * Remove all pois from the map
     */
    private void RemovePois() {
        // Markers are taken off the map, but the Marker references stay on the POI objects.
        if (filteredPois != null && filteredPois.size() != 0) {

            for (EventRacesModel.PointOfInterestSummary poi : filteredPois) {
                if (poi.Marker != null) {
                    poi.Marker.remove();
                }
            }
        }
    }

    /**
     * Draw the track to the maps view.
     *
     * @param encodedRoutePath Gmaps string to parse and display
     */
    private void DrawRoute(String encodedRoutePath){

        //Clean any polylines already on the map
        if(trackLine != null) {trackLine.remove();}
        if(outLineTrackLine != null) {outLineTrackLine.remove();}

        // The old lines were removed above, so a race without a path leaves the map with no route,
        // only a toast.
        if(encodedRoutePath == null) {
            Toast.makeText(mActivity, mApp.getString(R.string.course_map_no_route_found), Toast.LENGTH_SHORT).show();
            return;
        }
        List<LatLng> points = PolylineUtil.decodePoly(encodedRoutePath);
        PolylineOptions plOptions = new PolylineOptions();

        // Every route point goes into the bounds so the camera can fit the whole route.
        LatLngBounds.Builder b = new LatLngBounds.Builder();

        for(LatLng point : points){
            plOptions.add(point);
            b.include(point);
        }

        //Create a polyline on the map and store its reference
        outLineTrackLine = mMap.addPolyline(
                plOptions.width(dpConverter.dpToPx(6))
                        .color(mApp.getResources().getColor(R.color.app_white)));

        trackLine = mMap.addPolyline(
                plOptions.width(dpConverter.dpToPx(4))
                .color(mApp.getResources().getColor(R.color.app_red)));

        // Move camera to fit bounds
        if(mMap != null) {
            // Padding is 5dp with the known map size and 10dp when falling back to the whole
            // display.
            if (mHeight != 0 && mWidth != 0) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), mWidth, mHeight, dpConverter.dpToPx(5)));
            } else { // No map size known, fall back to the display size
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), mApp.getResources()
                        .getDisplayMetrics().widthPixels, mApp.getResources().getDisplayMetrics().heightPixels, dpConverter.dpToPx(10)));
            }
        }
    }

    /**
     * Installs the camera, marker-click and info-window listeners. Each one reads this helper's
     * fields when it fires, not when it is installed.
     */
    private void setMapListeners() {
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            
            // Records whether this listener already placed the markers, so they are built once per
            // zoom-in rather than on every camera move; it is reset when they are removed.
            public boolean mDistanceMarkersAdded = false;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Example: zooming from 13 to 15 adds markers once, panning at 15 keeps them, and
                // zooming back to 14 removes them.
                if (mShowDistanceIndicators && cameraPosition.zoom > MINIMUM_ZOOM_LEVEL_FOR_DISTANCE_MARKERS) {
                    if (!mDistanceMarkersAdded) {
                        addDistanceMarkers();
                        mDistanceMarkersAdded = true;
                    }
                } else {
                    if (mDistanceMarkers != null) {
                        for (Marker mDistanceMarker : mDistanceMarkers) {
                            mDistanceMarker.remove();
                        }

                        mDistanceMarkersAdded = false;
                    }
                }
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click on a POI marker, so the map skips its default
                // camera move and info window. Other markers, such as distance markers, return
                // false and get the default behaviour.
                if (filteredPois == null) {
                    return false;
                }
                for (final EventRacesModel.PointOfInterestSummary filteredPoi : filteredPois) {
                    if (marker.equals(filteredPoi.Marker)) {

                        if(mListener != null) {
                            mListener.onMarkerClicked(filteredPoi);
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (filteredPois == null) {
                    return;
                }
                // Unlike the marker click, this loop does not stop at the first match, so every
                // POI holding this marker is reported.
                for (final EventRacesModel.PointOfInterestSummary filteredPoi : filteredPois) {
                    if (marker.equals(filteredPoi.Marker)) {
                        if(mListener != null) {
                            mListener.onInfoWindowClicked(filteredPoi);
                        }
                    }
                }
            }
        });
    }

    public void showMapPin(int poiId) {
        // Every POI with a matching id is shown and centred, so the last match wins the camera.
        // While another race's POIs download there are none to show.
        if (filteredPois == null) {
            return;
        }
        for(EventRacesModel.PointOfInterestSummary filteredPoi : filteredPois){
            if(filteredPoi.Id == poiId){
                if(filteredPoi.Marker != null) {
                    filteredPoi.Marker.showInfoWindow();
                }

                mMap.animateCamera( CameraUpdateFactory.newLatLng(new LatLng(filteredPoi.Latitude, filteredPoi.Longitude)));
            }
        }
    }

    public void moveCamera(LatLng loc, int zoomLevel) {
        // Jumps without animation; the constructor uses it for the first view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, zoomLevel));
    }

    public void moveCameraToEvent() {
        if(mEventLocation != null) {
            moveCamera(mEventLocation, 12);
        }
    }

    public void setListener(MapHelperListener listener) {
        this.mListener = listener;
    }
}
