/*
 * Wraps the list of participant position results returned for several chip codes.
 */
package nl.jalnedex.core.api.models.live;

import java.util.List;

public class ParticipantsModel {

    public List<ParticipantPositionModel> Participants;
}
