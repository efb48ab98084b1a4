/*
 * One timing split: its sequence number, its distance and time from start, and whether it was
 * passed.
 */
package nl.jalnedex.core.api.models.live;

/**
 * Summarized participant split
 */
public class SplitSummary {

    public int SequenceNr;
    public int DistanceFromStartInM;
    public int TimeFromStartInS;
    public boolean SplitPassed;

}
