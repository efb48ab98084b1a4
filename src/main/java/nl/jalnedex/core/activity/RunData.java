package nl.jalnedex.core.activity;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.app.Installation;
import nl.jalnedex.core.bluetooth.Sensor;
import nl.jalnedex.core.gis.PolylineSimplifier;
import nl.jalnedex.core.gis.PolylineUtil;
import nl.jalnedex.core.gis.correction.DouglasPeuckerHybrid;
import nl.jalnedex.core.gis.correction.Heuristics;
import nl.jalnedex.core.sensors.stepcounters.StepCounterManager;

/**
 * Holds the state of the current run: the clock with its pauses, distance, speed, heart rate, and
 * the interval and tile state. The static app is set by every constructor, and the static helpers
 * below rely on it.
 */
public class RunData {

	/**
	 * Static because calculatePaceFromSpeed, getDistanceInKmFormatted and getKcalFormatted need
	 * it, so a RunData must have been constructed before they are called.
	 */
	private static BaseApplication app;
	final Random random = new Random();
	private boolean isRunning = false;
	public boolean isStopped = true;
	long startTime = 0;
	long pauzeTime = 0;
	float distance = 0;
	double speed = 0;
	Date startTimeRun;
	Date startTimePauze;
	Date startTimeStop;
	public String userComments;
	public boolean shouldRefreshInschrijving;
	public Integer LiveTrackId;
	public String backupId;
	private LiveTrackManager _liveTrackManager;
	Inschrijving inschrijving = null;
	public int runningSecondsOverwrite = 0;
	public int oefeningCorrectieOffsetTime = 0;
	public boolean isAutoPause = false;

	public int lastCompletedKm = 0;
	public int lastBackupTimeInMinutes = 0;
	public int previousMinDistance = 0;

	public int previousKmDistance = 0;

	public int previousKmTijdInSecondes = 0;

	/**
	 * De op dat moment gestarte oefening
	 */
	public int previousOefeningNumber = -1;

	public int previousWaypointAfstand = 0;

	public float previousMetingAfstandTotWaypoint = 1000f;

	public int previousKcalAudioCoach = 0;

	/**
	 * De hartslag van dat moment
	 */
	public int previousHeartBpm = 0;

	/**
	 * De tijd (in seconden) waarop voor het laatst een live update is gestuurd
	 */
	public long previousLiveUpdateInSecondes = 0;

	/**
	 * De datapoint van de laatste live-update
	 */
	public DataPoint previousLiveUpdatePoint = null;

	public Integer emiScore;

	public Integer uitrustingId;

	/**
	 * Geeft aan of de training is voltooid
	 */
	public boolean isTrainingVoltooid = false;

	/**
	 * A string that refers to the 'status' of the current run
	 */
	public String status;

	private final IntervalCalculator intervalCalculator;

	private final StepCounterManager stepCounter;

	private final RunDataFormatter _formatter;

	// Counter/sum to compute rolling average heart rate
	private long averageHeartRateSum = 0;
	private long averageHeartRateCount = 0;

	// Hardloop spel variables
	public Integer currentHardloopspelTegelId = null;
	public final HashMap<Integer, HexagonState> hardloopspelTegelState = new HashMap<Integer, HexagonState>();

	public RunData(BaseApplication app) {
		RunData.app = app;
		_liveTrackManager = new LiveTrackManager(app);
		intervalCalculator = new IntervalCalculator(app);
		stepCounter = new StepCounterManager(app);
		_formatter = new RunDataFormatter(app);
	}

	/**
	 * De "play"knop, run/bezig
	 */
	public void start() {
		// A fresh run starts when stopped or never paused. Otherwise this resumes, and the paused
		// span is added to pauzeTime.
		if (isStopped || startTimePauze == null) {
			reset();
			app.getAudioCoach().resetState();
			if (!hasInschrijving() || !inschrijving.hasOefeningen())
				app.getAudioCoach().startTraining();
			app.startSensor(); // Starts the sensor manager
			stepCounter.start();
			_liveTrackManager.startLiveTrack();
		} else {
			Date now = new Date();
			// Paused at 10:00:00 and resumed at 10:02:30 adds 150 s. The conversion truncates, so
			// fractions of a second are dropped.
			long diffInMs = now.getTime() - startTimePauze.getTime();
			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
			pauzeTime += diffInSec;
			app.getAudioCoach().hervatTraining();
		}
		// The flags are set last because reset() calls stop() and then pauze(), which clear
		// isRunning and set isStopped.
		isAutoPause = false;
		isRunning = true;
		isStopped = false;
	}

	/**
	 * De "stop"knop, stop bezig
	 */
	public void stop() {
		stepCounter.stop();

		// A stop while paused first adds the paused span to pauzeTime, as start() does on resume.
		if (isPaused())
			pauzeTime += TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - startTimePauze.getTime());

		// Set before pauze() so that isPaused() is false there and startTimePauze is taken at the
		// stop moment, which freezes getRunningTime().
		isStopped = true;

		pauze();

	}

	public void unstop() {
		isStopped = false;
	}

	/**
	 * De "pauze"knop, pauseer bezig
	 */
	public void pauze() {
		pauze(false);
	}


	/**
	 * De "pauze"knop, pauseer bezig
	 */
	public void pauze(boolean autoPauze) {
		Log.i("RunData", "pauze called");

		if (!isStopped && autoPauze)
			app.getAudioCoach().autopauzeTraining();

		if (isRunning) {
			_liveTrackManager.pauseLiveTrack();
		}

		// Only the first pause of a series records its start. A later manual pause after an
		// auto-pause must not move it, or the seconds already paused would be lost.
		if (!isPaused())
			startTimePauze = new Date();

		isRunning = false;
		isAutoPause = autoPauze;

	}

	/**
	 * De "reset"knop, reset bezig
	 */
	public void reset() {
		// Also clears the running flags and sets startTimePauze. start() sets the flags back
		// afterwards.
		stop();
		backupId = Installation.getRandomId();
		runningSecondsOverwrite = 0;
		oefeningCorrectieOffsetTime = 0;
		pauzeTime = 0;
		emiScore = null;
		uitrustingId = null;
		distance = 0;
		speed = 0;
		startTimeRun = new Date();
		userComments = null;
		LiveTrackId = null;
		previousMinDistance = 0;
		lastCompletedKm = 0;
		lastBackupTimeInMinutes = 0;
		previousMinDistance = 0;
		previousKmDistance = 0;
		previousKmTijdInSecondes = 0;
		previousOefeningNumber = -1;
		previousKcalAudioCoach = 0;
		isAutoPause = false;
		previousWaypointAfstand = 0;
		previousMetingAfstandTotWaypoint = 1000f;
		previousLiveUpdateInSecondes = 0;
		previousLiveUpdatePoint = null;
		previousHeartBpm = 0;
		intervalCalculator.clear();
		isTrainingVoltooid = false;
		averageHeartRateCount = 0;
		averageHeartRateSum = 0;
		Log.i("RunData", "reset called");
		status = "Tijd is gereset";
        DataPointSafe.reset();

		currentHardloopspelTegelId = null;
		// Tile states are cleared but stay in the map. resetTegelState() removes them entirely.
		for (HexagonState hexagonState : hardloopspelTegelState.values()) {
		    hexagonState.clear();
        }

        if (app.getLocationManager() != null)
            app.getLocationManager().reset(); // Reset location manager

        // start() calls reset() before startSensor(), so this stop never cancels the new start.
        app.stopSensor();
	}

    public void resetTegelState() {
        hardloopspelTegelState.clear();
    }

	public void resetInschrijving() {
		inschrijving = null;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public boolean isStopped() {
		return isStopped;
	}

	public boolean isPaused() {
		return !isRunning && !isStopped;
	}

	public LiveTrackManager getLiveTrackManager() {
		return _liveTrackManager;
	}

	/**
	 * Returns null when there are no samples or all of them are zero. With 140, 141 and 141, the
	 * sum is 422 and 422/3 = 140.67, which gives 141.
	 */
	private Integer getAverageHeartRate()
	{
		if (averageHeartRateCount == 0 || averageHeartRateSum == 0) {
			return null;
		}

		return Math.round(averageHeartRateSum / (float)averageHeartRateCount);
	}

	/**
	 * Adds a datapoint to the list and calculates the distance
	 *
	 * @param p
	 *            The new datapoint
	 */
	public void addDataPoint(DataPoint p) {
		// Keeps the list strictly increasing in time. correctData() divides by the time difference
		// between neighbouring points.
		if(DataPointSafe.getLatestDataPoint() != null) {
			// Niet toevoegen als datapunt terug in de tijd gaat
			if(p.tijdInSecondes <= DataPointSafe.getLatestDataPoint().tijdInSecondes) return;
		}

		// Checks with the current settings if a sensor is running
		if (app.getSensorManager() != null && app.getSensorManager().isEnabled()) {
            Sensor.SensorDataSet sds = app.getSensorManager().getSensorDataSet();
			if (sds != null && sds.isInitialized() && sds.hasHeartRate()) {
				p.hartslag = sds.getHeartRate().getValue();
				previousHeartBpm = p.hartslag;
				// Only sensor readings count toward the average. Emulator values below are not
				// added.
				averageHeartRateSum += previousHeartBpm;
				averageHeartRateCount ++;
			}
		}

		if (app.isEmulator()) {
			// The emulator gets a random 100 to 199 bpm.
			p.hartslag = random.nextInt(100) + 100;
			previousHeartBpm = p.hartslag;
		}

        DataPointSafe.addDataPoint(p);

        // Important: update intervals
        intervalCalculator.updateIntervals(p);

		// Every 10th point, when correction level is 2 or higher, distance is replaced by the
		// length of the simplified polyline. This discards what increaseDistance() has added
		// since. Level 4 or higher uses the hybrid reduction plus heuristics. If it throws, the
		// previous distance stays.
		if ((app.getSettings().getPreferenceErrorCorrectionLevel() >= BaseAppSettings.ERROR_CORRECTION_NORMAL) && ((DataPointSafe.getListSize() % 10) == 0))
		{
            // Only process real datapoints and ignore fake ones
            LinkedList<DataPoint> all = DataPointSafe.getCopyOfDataPoints();
            LinkedList<DataPoint> dataPoints = new LinkedList<DataPoint>();
            for (DataPoint point : all) {
                if (!point.isFake) {
                    dataPoints.add(point);
                }
            }

			try {
				if (app.getSettings().getPreferenceErrorCorrectionLevel() >= BaseAppSettings.ERROR_CORRECTION_HIGH)
					distance = PolylineUtil.distance(Heuristics.applyHeuristics(PolylineUtil.sort(DouglasPeuckerHybrid
							.DouglasPeuckerReduction(dataPoints))));
				else
					distance = PolylineUtil.distance(PolylineUtil.sort(PolylineSimplifier
							.DouglasPeuckerReduction(dataPoints)));
			} catch (Exception e) {
			}
		}

		// Data validation - write log to find problems in datasets.
		if ((app.getSettings().getPreferenceErrorCorrectionLevel() >= BaseAppSettings.ERROR_CORRECTION_HIGH)) {
			correctData();
		}
	}

	/**
	 * Write logs for suspect points among the latest data points.
	 */
	private void correctData() {
		// Only logs. No point or value is changed.
		LinkedList<DataPoint> dataPoints = DataPointSafe.getCopyOfDataPoints();

		int WINDOW_AMOUNT = 5;

		// Takes the last six points. With 20 points, start is 14, so indices 14 to 19 are used.
		int start = (dataPoints.size() - 1) - WINDOW_AMOUNT;
		LinkedList<DataPoint> dataList = new LinkedList<DataPoint>();
		LinkedList<Double> accelerationList = new LinkedList<Double>();

		if (start < 0)
			start = 0;

		// Only select the last elements from the datapoints to prevent heavy processing
		for (int i = start; i < dataPoints.size(); i++) {
			dataList.add(dataPoints.get(i));
		}

		// At least four points are needed, so that at least two accelerations can be compared.
		if (dataList.size() > 3)
		{
			int index = 0;
			int slotTimeLast = 0;
			int slotDistanceLast = 0;
			double speedLast = 0;
			double speed = 0;
			double acceleration = 0;
			double lastAcceleration = 0;
			DataPoint lastPoint = null;

			for (DataPoint point : dataList) {
				if (index > 0) {
					// Calculate the current speed
					speed = ((double) (point.afstandInMeters - slotDistanceLast)) / (point.tijdInSecondes - slotTimeLast);

					acceleration = (speed - speedLast) / (point.tijdInSecondes - slotTimeLast);
					accelerationList.add(acceleration);

					if (index > 1)
					{
						// Check for correctness in the current data
						double accelerationTotal = acceleration + lastAcceleration;
						// Flags a spike that is not balanced out: a jump above 10 m/s² or a drop
						// below -10 m/s², with a sum below 5. The accuracy logged is that of the
						// previous point.
						if (accelerationTotal < 5 && (lastAcceleration > 10d || acceleration < -10d)) {
							Log.i("Suspect data point", lastAcceleration + " -> " + acceleration + " (Accuracy: " + lastPoint.accuracy + ")");
						}
					}

					lastAcceleration = acceleration;
				}

				index++;
				slotTimeLast = (int) point.tijdInSecondes;
				slotDistanceLast = point.afstandInMeters;
				speedLast = speed;
				lastPoint = point;

			}

			accelerationList.removeFirst();
		}
	}

	/**
	 * Returns the IntervalCalculator
	 */
	public IntervalCalculator getIntervalCalculator() { return intervalCalculator; }

	public RunDataFormatter getFormatter() {
		return _formatter;
	}

	public boolean hasInschrijving() {
		return inschrijving != null;
	}

	public Inschrijving getInschrijving() {
		return inschrijving;
	}

	public void setInschrijving(Inschrijving value) {
		inschrijving = value;
		shouldRefreshInschrijving = true;
	}

	/**
	 * Gets your start datetime
	 *
	 * @return A Date containing the starting DateTime
	 */
	public Date getStarttime() {
		// Until the first reset this returns the current time, so it changes on every call.
		return startTimeRun == null ? new Date() : startTimeRun;
	}

	/**
	 * Returns the duration of your current run
	 *
	 * @return Seconds running
	 */
	public long getRunningTime() {
		// A positive runningSecondsOverwrite takes precedence over the clock. While paused or
		// stopped, the clock is frozen at startTimePauze. If it started at 10:00:00, had 120 s of
		// pauses, and it is now 10:30:00, the result is 1800 - 120 = 1680 s.
		long res;
		if (startTimeRun == null)
			res = 0;
		else if (runningSecondsOverwrite > 0)
			res = runningSecondsOverwrite;
		else {
			Date now = new Date();
			if (!isRunning && startTimePauze != null) {
				now = startTimePauze;
			}
			long diffInMs = now.getTime() - startTimeRun.getTime();
			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
			res = diffInSec - pauzeTime;
		}
		return res;
	}

	/**
	 * @return Distance in meters
	 */
	public int getDistance() {
		return ((int) distance);
	}

	/**
	 * @return Average speed in km/h
	 */
	public float getAverageSpeed() {
		return calculateSpeed(distance, getRunningTime());
	}

	/**
	 * De laatst gemeten hartslag
	 */
	public int getHeartBpm() {
		return previousHeartBpm;
	}

	/**
	 * Calculates the speed in kmh the distance and the time (kmh)
	 *
	 * @param distance
	 *            The distance in meters
	 * @param runningTime
	 *            The time in seconds
	 * @return The avg. speed in km/h
	 */
	public static float calculateSpeed(float distance, float runningTime) {
		if (distance != 0 && runningTime != 0) {
			// 5000 m in 1500 s is 3.333 m/s, times 3.6, which is 12 km/h.
			return (distance / runningTime) * 3.6f;
		} else
			return 0;
	}

	/**
	 * Calculates the avg. pace in seconds per kilometer
	 *
	 * @param distance
	 *            The distance in meters
	 * @param runningTime
	 *            The time in seconds
	 * @return The avg. pace in seconds
	 */
	public static float calculatePace(float distance, float runningTime) {
		if (distance != 0 && runningTime != 0) {
			// 5000 m in 1500 s gives 1500 / 5 = 300 s per km.
			return runningTime / (distance / 1000);
		} else
			return 0;
	}

	/**
	 * Calculates the avg. pace in seconds per kilometer or mile from the given speed in km/h
	 *
	 * @param speed
	 *            The speed in km/h
	 * @return The avg. pace in seconds
	 */
	public static float calculatePaceFromSpeed(float speed) {
		if (speed == 0)
			return 0;

		// 12 km/h is 3.333 m/s, which is 300 s for 1000 m.
		speed /= 3.6f; // From km/h to m/s

		float pace = 1000/speed;

		return app.getSettings().speedUnitIsMetric() ? calculatePace(1000, pace) : calculatePace(1000, pace) * 1.609344f;
	}

	/**
	 * Calculates the time required to go a distance with a given speed
	 * @param distance The distance in meters
	 * @param speed The speed in kmh
	 * @return The time in seconds
	 */
	public static float calculateTimeFromDistanceAndSpeed(float distance, float speed) {
		if (distance == 0 || speed == 0) return 0;
		// 10000 m at 12 km/h is 10 / 12 * 3600 = 3000 s.
		return (distance / 1000) / speed * 3600;
	}

	public static String getDistanceInKmFormatted(float distance, boolean withUnit) {
		final DecimalFormatSymbols sym = new DecimalFormatSymbols();
		// Up to two decimals with the default locale's separator, so 1234 m becomes 1.23.
		final DecimalFormat distanceFormatter = new DecimalFormat("#.##", sym);
		return distanceFormatter.format(distance / 1000) + (withUnit ? " " + app.getString(R.string.core_activity_units_km) : "");
	}

	/**
	 * When error correction is level 2 or higher, this sum is overwritten at every 10th data
	 * point.
	 */
	public void increaseDistance(float distance) {
		this.distance += distance;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public int getKcal() {
		long tijd = getRunningTime();
		int afstandInMeters = getDistance();

		int res;
		// Uses the current speed, not the average. The average heart rate may be null.
		if (tijd == 0 || afstandInMeters == 0)
			res = 0;
		else {
			BaseAppSettings settings = app.getSettings();
			res = KcalCalculator.CalculateKcal(settings.getActiviteit(), getSpeed(), (int) getRunningTime(), getAverageHeartRate(), settings.getIsMan(),
					settings.getLeeftijd(), settings.getGewichtInKg(), settings.getLichaamsvetPercentage(), settings.getLengteInCm());
		}
		return res;
	}

	public static String getKcalFormatted(int kcal)
	{
		return kcal + " " + app.getString(R.string.core_activity_units_kcal);
	}

	public float speed(float distance, float timeInSeconds) {
		// Has no zero guard, unlike calculateSpeed(). A time of 0 gives Infinity or NaN.
		return distance / timeInSeconds * 3.6f;
	}

	public String getStatusMessage() {
		return status;
	}

	public void setStatusMessage(String statusMessage) {
		this.status = statusMessage;

		// Notify watchers that the status message has changed
		ActivityNotificationHub.getInstance().notifyStatusChanged();
	}

	/**
	 * Any positive value replaces the clock-based time. 0 switches back to the clock.
	 */
	public void setRunningTime(int seconds) {
		runningSecondsOverwrite = seconds;
	}

	public void setDistance(float afstandInMeters) {
		distance = afstandInMeters;
	}

	/**
	 * Een unieke ID die we per backup tijdelijk kunnen gebruiken
	 */
	public String getBackupId() {
		return backupId;
	}

	/**
	 * Voegt debug-tekst met de looptijd toe aan de opmerkingen, alleen voor specifieke gebruikers
	 */
	public void appendDebugLogToComments(String text) {
		if ("testuser1".equalsIgnoreCase(app.getUserName()) || "testuser2".equalsIgnoreCase(app.getUserName())) {
			// The text is prefixed with the running time, as in "t=125: ", and appended without a
			// separator.
			text = "t=" + getRunningTime() + ": " + text;
			if (userComments == null)
				userComments = text;
			else
				userComments += text;
		}
	}
}
