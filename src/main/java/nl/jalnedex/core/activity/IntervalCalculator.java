/*
 * Turns each data point into table updates. updateTable runs updateInterval for the time or
 * distance splits and updateOefening for the schema, then asks for a redraw. Every list change
 * goes through post: it is queued as a message for the split screen's handler, whose thread then
 * calls the matching do* method, or it is applied at once when no handler is set. The splits and
 * the oefeningen each keep their own State, so their checkpoints do not affect each other.
 * lopendInterval gathers heart rate until the next checkpoint closes it.
 */
package nl.jalnedex.core.activity;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import nl.jalnedex.core.BaseApplication;

/**
 * Builds the split table of a run from its data points: an interval each time the running time
 * or distance passes the next checkpoint (intervalType 0 = time in s, 1 = distance in m), the
 * progress of the oefeningen of the inschrijving, and tussentijden at waypoints. The lists in
 * DataPointSafe are changed through the handler of the split screen (message codes below), or
 * directly when no handler is set. New intervals and tussentijden are announced by the audio
 * coach while running.
 */
public class IntervalCalculator {
	/**
	 * These are the message what codes the handler must map back to the do* methods; NOTIFY,
	 * LABELS and SCROLL only ask for a screen refresh.
	 */
	public static final int MSG_CLEAR_INTERVALS = 1;
	public static final int MSG_CLEAR_OEFENINGEN = 2;
	public static final int MSG_ADD_INTERVAL = 3;
	public static final int MSG_ADD_OEFENING = 4;
	public static final int MSG_NOTIFY = 5;
	public static final int MSG_LABELS = 6;
	public static final int MSG_SCROLL = 7;
	public static final int MSG_ADD_TUSSENTIJD = 8;

	/**
	 * Where the last interval or oefening switch took place.
	 */
	public static class State {
		/**
		 * Time (s) or distance (m) of the last checkpoint, in the unit of the interval type
		 */
		public double prevCheckpoint;
		public double prevDistance;
		public double prevTime;
		public double prevSpeed;
	}

	private final BaseApplication app;
	private Handler handler;
	/**
	 * The defaults give distance splits of 1000 m.
	 */
	private int intervalType = 1;
	private float intervalValue = 1000;

	/**
	 * Set by the split screen while it replays all points into a new table. Live points are then
	 * left to the replay.
	 */
	public boolean isRebuilding = false;
	/**
	 * Recomputed by updateSpeedExtremes; the indexes point into the interval list and are -1 while
	 * it is empty.
	 */
	public double maxSpeedValue = 0;
	public double minSpeedValue = 0;
	public int maxSpeedIndex = -1;
	public int minSpeedIndex = -1;

	private State state = new State();
	private State oefeningenState = new State();
	/**
	 * The open split; it gathers heart rate until updateInterval closes it and hands it to the
	 * list.
	 */
	private IntervalBucket lopendInterval = new IntervalBucket();
	private IntervalBucket currentOefening = null;
	/**
	 * The base that the next tussentijd measures its time and distance from; null means from the
	 * start of the run.
	 */
	private IntervalBucket vorigeTussentijd = null;

	public IntervalCalculator(BaseApplication app) {
		this.app = app;
	}

	/**
	 * May be null; post reads it once into a local variable, so a handler replaced mid-call is not
	 * read twice.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int intervalType) {
		this.intervalType = intervalType;
	}

	public float getIntervalValue() {
		return intervalValue;
	}

	public void setIntervalValue(float intervalValue) {
		this.intervalValue = intervalValue;
	}

	public State getState() {
		return state;
	}

	public State getOefeningenState() {
		return oefeningenState;
	}

	public void clear() {
		clear(false);
	}

	/**
	 * Starts the table over: no intervals, oefeningen without progress.
	 *
	 * @param direct
	 *            clear the interval list on this thread instead of through the handler
	 */
	public void clear(boolean direct) {
		// Fresh State objects put every checkpoint back at 0, so the first split ends at
		// intervalValue.
		state = new State();
		oefeningenState = new State();
		lopendInterval = new IntervalBucket();
		currentOefening = null;
		vorigeTussentijd = null;

		// The copy is of the list only: the bucket objects are the ones in DataPointSafe, so these
		// resets show up in the table's rows.
		for (IntervalBucket oefening : copyOfOefeningen()) {
			oefening.active = false;
			oefening.voltooid = false;
			oefening.timeInBucket = 0;
			oefening.distanceInBucket = 0;
			oefening.speed = 0;
			oefening.hartslagSom = 0;
			oefening.hartslagAantal = 0;
		}

		// direct empties the list on the calling thread before clear returns; otherwise it is
		// emptied when the handler reaches the message, after anything posted earlier.
		if (direct) {
			doClearIntervalList();
		} else {
			post(MSG_CLEAR_INTERVALS, null);
		}
		post(MSG_NOTIFY, null);
		post(MSG_LABELS, null);
	}

	/**
	 * A live data point of the run.
	 */
	public void updateIntervals(DataPoint p) {
		// Only this entry point checks the flag; the replay calls updateTable directly.
		if (!isRebuilding) {
			updateTable(p, false);
		}
	}

	/**
	 * @param isRebuild
	 *            true while replaying stored points: nothing is announced
	 */
	public void updateTable(DataPoint p, boolean isRebuild) {
		updateInterval(p, isRebuild);
		updateOefening(p);

		// Sent after every point, even when no split or oefening changed.
		post(MSG_NOTIFY, null);
		post(MSG_LABELS, null);
	}

	private void updateInterval(DataPoint p, boolean isRebuild) {
		// Added before the checkpoint test, so the point that closes a split counts in that split.
		lopendInterval.addHartslag(p.hartslag);

		double value = intervalType == 0 ? p.tijdInSecondes : p.afstandInMeters;
		// A non-positive intervalValue turns splits off, which also avoids dividing by zero below.
		// Example: checkpoint 1000, value 1000 and point at 1999 returns here.
		if (intervalValue <= 0 || value < state.prevCheckpoint + intervalValue) {
			return;
		}

		// A gap in the points may pass more than one checkpoint; it then gives one interval up to
		// the last of them.
		int aantal = (int) ((value - state.prevCheckpoint) / intervalValue);
		// Example: prevCheckpoint 1000, intervalValue 1000 and a point at 3400 give aantal 2 and
		// checkpoint 3000: one bucket covering 2400 m.
		double checkpoint = state.prevCheckpoint + aantal * intervalValue;

		IntervalBucket bucket = lopendInterval;
		// The start and end come from real points, not checkpoints: a split closed at a point at
		// 2007 m starts the next one at 2007, not 2000.
		bucket.startTime = (long) state.prevTime;
		bucket.startDistance = (int) state.prevDistance;
		bucket.endTime = (long) p.tijdInSecondes;
		bucket.timeInBucket = (int) (p.tijdInSecondes - state.prevTime);
		bucket.distanceInBucket = (int) (p.afstandInMeters - state.prevDistance);
		bucket.speed = RunData.calculateSpeed(bucket.distanceInBucket, bucket.timeInBucket);
		bucket.latitude = p.latitude;
		bucket.longitude = p.longitude;
		bucket.altitude = p.altitude;
		// The row shows the checkpoint that was passed, not the point's own time or distance.
		bucket.intervalDisplayValue = (float) checkpoint;
		bucket.voltooid = true;

		state.prevCheckpoint = checkpoint;
		state.prevTime = p.tijdInSecondes;
		state.prevDistance = p.afstandInMeters;
		state.prevSpeed = bucket.speed;
		// A new object is needed because the closed bucket now belongs to the list; reusing it
		// would change a row already shown.
		lopendInterval = new IntervalBucket();

		post(MSG_ADD_INTERVAL, bucket);
		post(MSG_SCROLL, null);

		// During a replay nothing is announced, so old splits are not spoken or broadcast again.
		if (!isRebuild) {
			ActivityNotificationHub.getInstance().notifyIntervalBucketCreated(bucket);
			if (app.getRunData().isRunning()) {
				if (intervalType == 0) {
					// Seconds become whole minutes, e.g. 300 gives 5; distance goes to km, e.g.
					// 3000 gives 3.0.
					app.getAudioCoach().minuutDoorkomst((int) Math.round(checkpoint / 60), (float) bucket.speed, bucket);
				} else {
					app.getAudioCoach().kilometerDoorkomst((float) (checkpoint / 1000), (float) bucket.speed, bucket);
				}
			}
		}
	}

	/**
	 * The oefening whose time span holds the (corrected) time of the point becomes active and
	 * gathers distance, speed and heart rate since it began; the one before it is done.
	 */
	private void updateOefening(DataPoint p) {
		RunData runData = app.getRunData();
		if (!runData.hasInschrijving() || !runData.getInschrijving().hasOefeningen()) {
			return;
		}

		// Schema times are compared with the point time plus RunData's offset, e.g. point 100 s
		// with offset 20 s is tested as 120 s.
		float tijd = p.tijdInSecondes + runData.oefeningCorrectieOffsetTime;
		IntervalBucket huidige = null;
		for (IntervalBucket oefening : copyOfOefeningen()) {
			// Spans are half-open, so a point exactly at endTime belongs to the next oefening; if
			// spans overlap, the last match in list order wins.
			if (oefening.startTime <= tijd && tijd < oefening.endTime) {
				huidige = oefening;
			}
		}

		// On a switch, including into a gap with no oefening, the previous one is marked done and
		// the distance and time base moves to this point.
		if (huidige != currentOefening) {
			if (currentOefening != null) {
				currentOefening.active = false;
				currentOefening.voltooid = true;
			}
			currentOefening = huidige;
			oefeningenState.prevDistance = p.afstandInMeters;
			oefeningenState.prevTime = p.tijdInSecondes;
			oefeningenState.prevSpeed = p.speed;
		}

		if (huidige != null) {
			huidige.active = true;
			// The time counts from the schema start using the corrected time, while speed uses the
			// real time elapsed since the switch.
			huidige.timeInBucket = (int) (tijd - huidige.startTime);
			huidige.distanceInBucket = (int) (p.afstandInMeters - oefeningenState.prevDistance);
			huidige.speed = RunData.calculateSpeed(huidige.distanceInBucket, (float) (p.tijdInSecondes - oefeningenState.prevTime));
			huidige.latitude = p.latitude;
			huidige.longitude = p.longitude;
			huidige.altitude = p.altitude;
			huidige.addHartslag(p.hartslag);
		}
	}

	/**
	 * One row per oefening of the schema, none of them started.
	 */
	public void initOefeningenAlsIntervallen(ArrayList<InschrijvingOefening> oefeningen) {
		// Reset so the first point afterwards does not mark a bucket from the old list as done.
		currentOefening = null;
		post(MSG_CLEAR_OEFENINGEN, null);
		for (InschrijvingOefening oefening : oefeningen) {
			IntervalBucket bucket = new IntervalBucket();
			bucket.oefeningName = oefening.Titel;
			bucket.startTime = oefening.StartTijdInSecondes;
			bucket.endTime = oefening.StartTijdInSecondes + oefening.DuurInSecondes;
			post(MSG_ADD_OEFENING, bucket);
		}
		post(MSG_NOTIFY, null);
		post(MSG_LABELS, null);
	}

	/**
	 * The user jumped to another oefening: the current one stops gathering.
	 */
	public void deselectCurrentOefening() {
		if (currentOefening != null) {
			currentOefening.active = false;
			// The bucket stays unfinished; if the next point still falls in its span,
			// updateOefening treats it as a new switch and restarts its distance from that point.
			currentOefening = null;
		}
	}

	/**
	 * A tussentijd at the given point (a waypoint of the route), with the speed since the previous
	 * tussentijd.
	 */
	public IntervalBucket addTussentijd(DataPoint p, String naam) {
		IntervalBucket bucket = new IntervalBucket();
		bucket.oefeningName = naam;
		bucket.startTime = (long) p.tijdInSecondes;
		bucket.startDistance = p.afstandInMeters;
		bucket.endTime = bucket.startTime;
		bucket.latitude = p.latitude;
		bucket.longitude = p.longitude;
		bucket.altitude = p.altitude;
		// Example: the previous tussentijd at 600 s and 2000 m and this one at 900 s and 3000 m
		// give 300 s and 1000 m.
		bucket.timeInBucket = (int) (bucket.startTime - (vorigeTussentijd == null ? 0 : vorigeTussentijd.startTime));
		bucket.distanceInBucket = bucket.startDistance - (vorigeTussentijd == null ? 0 : vorigeTussentijd.startDistance);
		bucket.speed = RunData.calculateSpeed(bucket.distanceInBucket, bucket.timeInBucket);
		bucket.addHartslag(p.hartslag);
		// Shown in the unit of the current split type.
		bucket.intervalDisplayValue = intervalType == 0 ? bucket.startTime : bucket.startDistance;
		bucket.voltooid = true;
		vorigeTussentijd = bucket;

		// doAddTussentijd puts it in both the interval and the tussentijd lists.
		post(MSG_ADD_TUSSENTIJD, bucket);
		post(MSG_NOTIFY, null);
		post(MSG_LABELS, null);
		post(MSG_SCROLL, null);

		// Unlike updateInterval, there is no replay flag here: every call is broadcast.
		ActivityNotificationHub.getInstance().notifyIntervalBucketCreated(bucket);
		if (app.getRunData().isRunning()) {
			app.getAudioCoach().tussentijdDoorkomst(bucket.startDistance / 1000f, (float) bucket.speed, bucket);
		}
		return bucket;
	}

	/**
	 * The extremes are reset with the list, so the indexes never point past an empty table.
	 */
	public void doClearIntervalList() {
		DataPointSafe.clearIntervals();
		maxSpeedValue = 0;
		minSpeedValue = 0;
		maxSpeedIndex = -1;
		minSpeedIndex = -1;
	}

	public void doClearOefeningenList() {
		DataPointSafe.clearOefeningen();
	}

	public void doAddInterval(IntervalBucket bucket) {
		DataPointSafe.addInterval(bucket);
		// The extremes are recomputed after every add, over the whole list, tussentijden included.
		updateSpeedExtremes();
	}

	public void doAddOefening(IntervalBucket bucket) {
		DataPointSafe.addOefening(bucket);
	}

	public void doAddTussentijd(IntervalBucket bucket) {
		DataPointSafe.addTussentijd(bucket);
		updateSpeedExtremes();
	}

	/**
	 * The fastest and slowest row, for the colours and marks of the table.
	 */
	private void updateSpeedExtremes() {
		List<IntervalBucket> intervals = DataPointSafe.getCopyOfIntervals();
		for (int i = 0; i < intervals.size(); i++) {
			double speed = intervals.get(i).speed;
			// The first row seeds both extremes; strict comparisons keep the earliest index on
			// ties.
			if (i == 0 || speed > maxSpeedValue) {
				maxSpeedValue = speed;
				maxSpeedIndex = i;
			}
			if (i == 0 || speed < minSpeedValue) {
				minSpeedValue = speed;
				minSpeedIndex = i;
			}
		}
	}

	private static List<IntervalBucket> copyOfOefeningen() {
		// getOefeningen returns the live list, so it is copied under the same class lock the
		// synchronized DataPointSafe methods use, and no add or clear runs during the copy.
		synchronized (DataPointSafe.class) {
			return new ArrayList<IntervalBucket>(DataPointSafe.getOefeningen());
		}
	}

	/**
	 * Hands a list change or a screen update to the handler. Without one the list changes are made
	 * here and the screen updates are dropped.
	 */
	private void post(int what, IntervalBucket bucket) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, bucket));
			return;
		}

		// Without a handler the list changes are applied on the caller's thread; NOTIFY, LABELS
		// and SCROLL fall through to the default and are dropped.
		switch (what) {
			case MSG_CLEAR_INTERVALS:
				doClearIntervalList();
				break;
			case MSG_CLEAR_OEFENINGEN:
				doClearOefeningenList();
				break;
			case MSG_ADD_INTERVAL:
				doAddInterval(bucket);
				break;
			case MSG_ADD_OEFENING:
				doAddOefening(bucket);
				break;
			case MSG_ADD_TUSSENTIJD:
				doAddTussentijd(bucket);
				break;
			default:
				break;
		}
	}
}
