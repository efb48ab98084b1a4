/*
 * Data for one table row, filled by IntervalCalculator and stored in DataPointSafe's lists.
 */
package nl.jalnedex.core.activity;

/**
 * One row of the split screen: an interval (time or distance), an oefening of the schema or a
 * tussentijd at a waypoint. Times in seconds, distances in metres, speed in km/h.
 */
public class IntervalBucket {
	public int startDistance;
	public long startTime;
	public long endTime;
	public double latitude;
	public double longitude;
	public double altitude;
	public double speed;
	public int distanceInBucket;
	public int timeInBucket;
	/**
	 * Time (s) or distance (m) at the end of the interval, as the table shows it.
	 */
	public float intervalDisplayValue;
	public boolean active;
	public boolean voltooid;
	public String oefeningName;

	/**
	 * Package-private so IntervalCalculator.clear can reset them; the sum is a long so that it
	 * cannot overflow over a long bucket.
	 */
	long hartslagSom = 0;
	int hartslagAantal = 0;

	void addHartslag(int hartslag) {
		// Readings of 0 or less are skipped, so gaps in the heart rate signal do not pull the
		// average down.
		if (hartslag > 0) {
			hartslagSom += hartslag;
			hartslagAantal++;
		}
	}

	/**
	 * 0 when no heart rate was measured in the bucket.
	 */
	public int getGemiddeldeHartslag() {
		// Example: 150, 152 and 155 sum to 457, and 457 / 3 = 152.33 rounds to 152.
		return hartslagAantal == 0 ? 0 : Math.round(hartslagSom / (float) hartslagAantal);
	}
}
