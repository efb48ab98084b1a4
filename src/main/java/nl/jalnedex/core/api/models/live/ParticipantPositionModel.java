/*
 * Result of a position lookup for one chip code: whether the participant was found, their
 * estimated position and their splits.
 */
package nl.jalnedex.core.api.models.live;

import java.util.List;

public class ParticipantPositionModel {

    public String                ChipCode;
    public ParticipantSummary    EstimatedPosition;
    public boolean               ParticipantFound;
    public List<SplitSummary>    Splits;
}
