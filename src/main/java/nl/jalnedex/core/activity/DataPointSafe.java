/*
 * Holds the run's data in static lists guarded by the class lock. Every synchronized static method
 * locks DataPointSafe.class, the same lock IntervalCalculator takes to copy the oefeningen. Other
 * packages add points and reset a run, while the interval, oefening and tussentijd lists are
 * filled only through IntervalCalculator's package-private calls. Readers on other threads take
 * the getCopyOf* copies. getIntervals and getOefeningen return the lists themselves without taking
 * the lock.
 */
package nl.jalnedex.core.activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The points of the current run and the split lists built from them, shared between the GPS
 * callbacks, the interval calculator, the backup thread and the screens. getIntervals and
 * getOefeningen hand out the live lists for the list adapters; those lists are changed only on the
 * thread of the interval calculator's handler.
 */
public class DataPointSafe {
	private static final LinkedList<DataPoint> dataPoints = new LinkedList<DataPoint>();
	private static final LinkedList<IntervalBucket> intervals = new LinkedList<IntervalBucket>();
	private static final LinkedList<IntervalBucket> oefeningen = new LinkedList<IntervalBucket>();
	private static final LinkedList<IntervalBucket> tussentijden = new LinkedList<IntervalBucket>();

	public static synchronized DataPoint getLatestDataPoint() {
		// Returns null for an empty run instead of letting getLast throw NoSuchElementException.
		return dataPoints.isEmpty() ? null : dataPoints.getLast();
	}

	public static synchronized void addDataPoint(DataPoint p) {
		dataPoints.add(p);
	}

	public static synchronized int getListSize() {
		return dataPoints.size();
	}

	public static synchronized LinkedList<DataPoint> getCopyOfDataPoints() {
		// The copy is shallow: the list is new, but the DataPoint objects are the same ones the
		// live list holds.
		return new LinkedList<DataPoint>(dataPoints);
	}

	public static synchronized List<IntervalBucket> getCopyOfTussentijden() {
		return new LinkedList<IntervalBucket>(tussentijden);
	}

	public static synchronized List<IntervalBucket> getCopyOfIntervals() {
		return new LinkedList<IntervalBucket>(intervals);
	}

	public static LinkedList<IntervalBucket> getIntervals() {
		return intervals;
	}

	public static LinkedList<IntervalBucket> getOefeningen() {
		return oefeningen;
	}

	public static synchronized int getIntervalSize() {
		return intervals.size();
	}

	static synchronized void addInterval(IntervalBucket bucket) {
		intervals.add(bucket);
	}

	static synchronized void clearIntervals() {
		intervals.clear();
	}

	static synchronized void addOefening(IntervalBucket bucket) {
		oefeningen.add(bucket);
	}

	static synchronized void clearOefeningen() {
		oefeningen.clear();
	}

	static synchronized void addTussentijd(IntervalBucket bucket) {
		tussentijden.add(bucket);
		// A tussentijd goes into both lists, so the table shows it among the intervals while
		// getCopyOfTussentijden can still list the tussentijden alone.
		intervals.add(bucket);
	}

	/**
	 * Puts a known tussentijd back among the intervals, as when the table is rebuilt.
	 */
	public static synchronized void injectTussentijdInIntervalList(IntervalBucket bucket) {
		// Only the interval list is touched, so putting a known tussentijd back does not add it to
		// tussentijden a second time.
		intervals.add(bucket);
	}

	/**
	 * Clears the points, intervals and tussentijden of a run. The oefeningen belong to the
	 * inschrijving and stay; IntervalCalculator.clear resets their progress.
	 */
	public static synchronized void reset() {
		// oefeningen is deliberately left out.
		dataPoints.clear();
		intervals.clear();
		tussentijden.clear();
	}
}
