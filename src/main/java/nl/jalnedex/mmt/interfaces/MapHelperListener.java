/*
 * Point-of-interest callbacks: marker and info-window clicks hand over the PointOfInterestSummary
 * involved, while setTracks and setPois pass in a whole EventRacesModel or a list of summaries.
 */
package nl.jalnedex.mmt.interfaces;

import java.util.List;

import nl.jalnedex.core.api.models.Event.EventRacesModel;

public interface MapHelperListener
{
	void onInfoWindowClicked(EventRacesModel.PointOfInterestSummary poi);

	void onMarkerClicked(EventRacesModel.PointOfInterestSummary poi);

	void setTracks(EventRacesModel racesModel);

	void setPois(List<EventRacesModel.PointOfInterestSummary> pois);
}
