package nl.jalnedex.core.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.List;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.activity.DataPoint;
import nl.jalnedex.core.activity.DataPointSafe;
import nl.jalnedex.core.activity.GhostRunCalculator;
import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.maps.MarkerUtil;
import nl.jalnedex.core.session.SpeedColorizator;
import nl.jalnedex.core.util.dpConverter;

/**
 * Map of the activity being recorded: the track so far (one colour, or coloured by speed as the
 * route display setting says), the current position, a pin per interval, and the route of the
 * chosen entry with its ghost runner. The host passes the map's lifecycle calls on.
 */
public class ActivityMapView extends FrameLayout {

	private static final float EVENT_ZOOM_LEVEL = 13;
	private static final float RUNNING_ZOOM_LEVEL = 16;

	private MapView mapView;
	private GoogleMap googleMap;
	private BaseApplication app;
	private GhostRunCalculator ghostRunCalculator;

	private Marker positionMarker;
	/**
	 * The number of data points drawn so far, and the position of the last real one.
	 */
	private int drawnPoints = 0;
	private LatLng lastDrawnPosition;

	public ActivityMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void create(Bundle savedInstanceState) {
		mapView = new MapView(getContext());
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mapView.onCreate(savedInstanceState);
	}

	/**
	 * Shows the event location, then what there is of the session already (the screen may be opened
	 * again while recording).
	 */
	public void init(BaseApplication app, LatLng eventLocation) {
		this.app = app;
		googleMap = mapView.getMap();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(eventLocation, EVENT_ZOOM_LEVEL));

		prepareTraining();
		for (IntervalBucket bucket : DataPointSafe.getCopyOfIntervals()) {
			createMapPin(bucket);
		}
	}

	public MapView getMapView() {
		return mapView;
	}

	public void resume() {
		mapView.onResume();
	}

	public void pause() {
		mapView.onPause();
	}

	public void destroy() {
		mapView.onDestroy();
	}

	public void lowMemory() {
		mapView.onLowMemory();
	}

	public void saveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Removes the track, position and pins. The route of the entry is drawn again if the run still
	 * has one (the split interval changed); after a reset it is gone too.
	 */
	public void clearAndRemoveAllSessionData() {
		googleMap.clear();
		positionMarker = null;
		drawnPoints = 0;
		lastDrawnPosition = null;
		drawRoute();
	}

	/**
	 * Draws the route of the chosen entry and prepares its ghost runner, replacing an earlier one;
	 * the track is drawn again on the next update.
	 */
	public void prepareTraining() {
		clearAndRemoveAllSessionData();
		updateDisplay();
	}

	private void drawRoute() {
		// A new calculator: an earlier one keeps its points and marker, which the clear removed.
		ghostRunCalculator = new GhostRunCalculator(app, googleMap, R.drawable.marker_ghost);
		ghostRunCalculator.prepareGhostRun();

		RunData runData = app.getRunData();
		if (runData.hasInschrijving() && runData.getInschrijving().hasRoute()) {
			List<LatLng> points = PolylineUtil.decodePoly(runData.getInschrijving().RoutePathEncoded);
			PolylineOptions routeOptions = new PolylineOptions();
			for (LatLng point : points) {
				routeOptions.add(point);
			}
			googleMap.addPolyline(routeOptions.width(dpConverter.dpToPx(6))
					.color(app.getResources().getColor(R.color.brand_accent_3)));
			ghostRunCalculator.prepareGhostTrack(points);
		}
	}

	/**
	 * Adds the data points recorded since the last update to the track, moves the position marker
	 * and the camera along, and moves the ghost runner.
	 */
	public void updateDisplay() {
		RunData runData = app.getRunData();
		List<DataPoint> points = DataPointSafe.getCopyOfDataPoints();
		// Fewer points than drawn: a new run has started, so its track starts anew.
		if (points.size() < drawnPoints) {
			clearAndRemoveAllSessionData();
		}

		boolean gradient = app.getSettings().getRouteDisplay() == BaseAppSettings.ROUTE_DISPLAY_GRADIENT;
		LatLng previousPosition = lastDrawnPosition;
		for (int i = drawnPoints; i < points.size(); i++) {
			DataPoint point = points.get(i);
			// A fake point repeats the previous position while GPS is silent.
			if (point.isFake) {
				continue;
			}
			LatLng position = new LatLng(point.latitude, point.longitude);
			if (lastDrawnPosition != null) {
				int color = gradient ? SpeedColorizator.colorFromSpeed(point.speed, runData.getIntervalCalculator().maxSpeedValue,
						runData.getIntervalCalculator().minSpeedValue, runData.getAverageSpeed())
						: app.getResources().getColor(R.color.app_red);
				googleMap.addPolyline(new PolylineOptions().add(lastDrawnPosition).add(position)
						.width(dpConverter.dpToPx(4)).color(color));
			}
			lastDrawnPosition = position;
		}
		drawnPoints = points.size();

		if (lastDrawnPosition != null && lastDrawnPosition != previousPosition) {
			if (positionMarker == null) {
				positionMarker = googleMap.addMarker(new MarkerOptions().position(lastDrawnPosition).anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.circle)));
			} else {
				positionMarker.setPosition(lastDrawnPosition);
			}
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastDrawnPosition, RUNNING_ZOOM_LEVEL));
		}

		ghostRunCalculator.updatePosition();
	}

	/**
	 * A pin where an interval ended, showing its distance (km or mi) or time (minutes).
	 */
	public void createMapPin(IntervalBucket bucket) {
		String value;
		String unit;
		if (app.getRunData().getIntervalCalculator().getIntervalType() == 0) {
			value = String.valueOf((int) bucket.intervalDisplayValue / 60);
			unit = app.getString(R.string.core_time_minute_short);
		} else if (app.getSettings().speedUnitIsMetric()) {
			value = RunData.getDistanceInKmFormatted(bucket.intervalDisplayValue, false);
			unit = app.getString(R.string.core_activity_units_km);
		} else {
			value = new DecimalFormat("#.##").format(app.getRunData().getFormatter().convertDistanceToImperial(bucket.intervalDisplayValue));
			unit = app.getString(R.string.core_activity_units_mi);
		}
		Bitmap pin = MarkerUtil.writeOnDrawable(getContext(), getResources().getDrawable(R.drawable.ic_action_ic_marker_interval_template), value, unit);
		googleMap.addMarker(new MarkerOptions().position(new LatLng(bucket.latitude, bucket.longitude)).anchor(0.5f, 1f)
				.icon(BitmapDescriptorFactory.fromBitmap(pin)));
	}
}
