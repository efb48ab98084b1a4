/*
 * Holds one participant's live state: coordinates, speed, altitude and accuracy, distance and time
 * from start, timestamps and an estimated finish.
 */
package nl.jalnedex.core.api.models.live;

import java.util.Date;

/**
 * Summarized participant state and position
 */
public class ParticipantSummary {

    /**
     * Values for CurrentState, numbered 1 to 4.
     */
    public static final int STATE_WAITING_GUNSHOT = 1;
    public static final int STATE_STARTED         = 2;
    public static final int STATE_FINISHED        = 3;
    public static final int STATE_DID_NOT_FINISH  = 4;

    public double Latitude;
    public double Longitude;
    public double SpeedInKmH;
    /**
     * Boxed Integer fields can be null, unlike the int fields.
     */
    public Integer AltitudeInM;
    public Integer AccuracyInM;
    public Integer AccuracyInS;
    public int DistanceFromStartInM;
    public int TimeFromStartInS;
    public Date LastUpdateUtc;
    public Date StartTimeUtc;
    public Date EstimatedFinishTimeUtc;
    public Integer EstimatedFinishTimeInS;
    public int CurrentState;

}
