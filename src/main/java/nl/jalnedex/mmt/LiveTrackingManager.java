/*
 * Holds live-tracking state for other code to read: the latest participants model, a list of
 * participant summaries, one participant summary and the last position model. It only stores and
 * returns references, with no copying or synchronization.
 */
package nl.jalnedex.mmt;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantsModel;

public class LiveTrackingManager {

    private ParticipantsModel mParticipantsModel;
    /**
     * Created empty and never replaced, so every caller of getParticipants gets this same list,
     * and changes made through one caller are seen by all.
     */
    private ArrayList<EventParticipantModel.EventParticipantSummary> mParticipants = new ArrayList<>();

    public ArrayList<EventParticipantModel.EventParticipantSummary> getParticipants() {
        return mParticipants;
    }

    public ParticipantsModel getParticipantsModel() {
        return mParticipantsModel;
    }

    public void setParticipantsModel(ParticipantsModel model) {
        this.mParticipantsModel = model;
    }


    private EventParticipantModel.EventParticipantSummary _participantSummary;

    public EventParticipantModel.EventParticipantSummary getParticipantSummary() {
        return _participantSummary;
    }

    public void setParticipantSummary(EventParticipantModel.EventParticipantSummary summary){
       this._participantSummary = summary;
    }


    private ParticipantPositionModel _lastPositionModel;

    public ParticipantPositionModel get_lastPositionModel() {
        return _lastPositionModel;
    }

    public void set_lastPositionModel(ParticipantPositionModel model){
        this._lastPositionModel = model;
    }

}
