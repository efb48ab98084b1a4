/*
 * Turns run figures (distance, speed or pace, durations, time left) into display strings, choosing
 * units from the app settings on every call, so a settings change shows up on the next format.
 * Pace comes from RunData.calculatePaceFromSpeed, and running time from the application's RunData.
 * The static secondesToDisplay renders both pace and running time.
 */
package nl.jalnedex.core.activity;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.R;
import nl.jalnedex.core.app.StringFormatter;
import nl.jalnedex.core.math.MathUtils;

public class RunDataFormatter {

    private BaseApplication mApp;

    public RunDataFormatter(BaseApplication context) {
        mApp = context;
    }

    /**
     * In metric units, cycling shows kilometers with up to two decimals (12340 m gives 12.34), and
     * other activities show whole meters with grouping. Imperial shows miles with up to two
     * decimals. The separators follow the default locale's DecimalFormatSymbols.
     */
    public String getFormattedDistance(float distanceInMeter, boolean withUnit) {
        String res;
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        DecimalFormat formatter = new DecimalFormat("#.##", sym);

        if (mApp.getSettings().speedUnitIsMetric()) {
            if (mApp.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
                res = formatter.format(distanceInMeter / 1000)
                        + (withUnit ? " " + mApp.getString(R.string.core_activity_units_km) : "");
            } else {
                // This pattern has no fraction digits, so meters are rounded to a whole number.
                formatter = new DecimalFormat("###,###", sym);
                res = formatter.format(distanceInMeter) + (withUnit ? " " + mApp.getString(R.string.core_activity_units_m) : "");
            }
        } else {
            res = formatter.format(convertDistanceToImperial(distanceInMeter)) + (withUnit ? " " + mApp.getString(R.string.core_activity_units_mi) : "");
        }
        return res;
    }

    /**
     * The speed is taken in km/h. highAccuracyMode only matters for speed display (two decimals
     * instead of one), never for pace.
     */
    public String getFormattedSpeed(double speed, boolean withUnit, boolean highAccuracyMode) {
        String res;

        if (mApp.getSettings().showSnelheidInPace()) {
            int pace = MathUtils.round(RunData.calculatePaceFromSpeed((float) speed));
            // A pace of 700 s or more (11:40) is shown as "-". A speed of 0 gives pace 0, shown as
            // 00:00. The pace is per km, or per mile in imperial units.
            res = (pace < 700) ? secondesToDisplay(pace, false) + (withUnit ? " " + mApp.getString(mApp.getSettings().speedUnitIsMetric()
                    ? R.string.core_activity_units_min_km : R.string.core_activity_units_min_mi) : "") : "-";
        } else {
            DecimalFormatSymbols sym = new DecimalFormatSymbols();
            DecimalFormat speedFormatter = new DecimalFormat(highAccuracyMode ? "#.##" : "#.#", sym);
            // In imperial units the km/h value goes through the double overload of
            // convertSpeedToImperial and is shown in mph.
            res = mApp.getSettings().speedUnitIsMetric() ?
                    (withUnit ? speedFormatter.format(speed)
                            + " " + mApp.getString(R.string.core_activity_units_km_h) : speedFormatter.format(speed)) :
                    (withUnit ? speedFormatter.format(convertSpeedToImperial(speed)) + " "
                            + mApp.getString(R.string.core_activity_units_mph) : speedFormatter
                            .format(convertSpeedToImperial(speed)));
        }
        return res;
    }

    /**
     * Omschrijft secondes omzetten naar mm:ss of hh:mm:ss
     */
    public static String secondesToDisplay(long seconds, boolean forceToShowHours) {
        // Splits the total into parts. For example, 3725 s gives 62 minutes, then 1 hour, 2
        // minutes and 5 seconds, shown as 01:02:05.
        long totalSeconds = seconds;
        long minutes = totalSeconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        seconds = totalSeconds % 60;

        Calendar c = Calendar.getInstance();
        // The parts are set on a fixed day only so SimpleDateFormat can print them. Because HH
        // wraps at 24 on the lenient Calendar, 90000 s (25 h) prints as 01:00:00.
        c.set(2000, Calendar.JANUARY, 1, (int) hours, (int) minutes, (int) seconds);
        Date d = c.getTime();

        SimpleDateFormat timeformat;
        if (forceToShowHours || hours > 0)
            timeformat = new SimpleDateFormat("HH:mm:ss");
        else
            timeformat = new SimpleDateFormat("mm:ss");
        return timeformat.format(d);
    }

    /**
     * Formats the running time to HH:MM:SS format. Always shows hours.
     * @return Formatted running time
     */
    public String getRunningTimeFormatted() {
        return secondesToDisplay(mApp.getRunData().getRunningTime(), true);
    }

    /**
     * Fills the hours, minutes and seconds placeholders of the template, and any part that is zero
     * becomes an empty string. Minutes are always filled when hours are present. For example, 3690
     * s with rounding gives 1 hour and 2 minutes with no seconds.
     */
    public String secondsToTimeLeft(int seconds, boolean roundToNearestMinute) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secondsPart = seconds % 60;

        // The minutes are rounded up when seconds reach 30, so 3:10 becomes 3 minutes and 3:30
        // becomes 4. Anything under a minute keeps its seconds.
        if (roundToNearestMinute && ((hours != 0 && secondsPart >= 30) || (hours == 0 && minutes != 0 && secondsPart >= 30))) {
            minutes++;
            secondsPart = 0;
        }
        Context appContext = mApp.getApplicationContext();
        StringFormatter formatter = StringFormatter.fromResource(appContext, R.string.core_time_accuracy_template);

        if (hours > 0) {
            formatter.with("hours", hours + appContext.getString(R.string.core_time_hour_short));
        } else {
            formatter.with("hours", "");
        }

        if (minutes > 0 || hours > 0) {
            formatter.with("minutes", minutes + appContext.getString(R.string.core_time_minute_short));
        } else {
            formatter.with("minutes", "");
        }

        if (secondsPart > 0) {
            formatter.with("seconds", secondsPart + appContext.getString(R.string.core_time_second_short));
        } else {
            formatter.with("seconds", "");
        }
        return formatter.toString();
    }

    /**
     * Divides by 1609.344 meters per mile.
     */
    public float convertDistanceToImperial(float meters) {
        return meters / 1609.344f;
    }

    /**
     * Multiplies km/h by miles per kilometer to give mph. The float overload below is chosen when
     * the argument is a float.
     */
    public double convertSpeedToImperial(double speed) {
        return speed * 0.6213712096214293926755721640134;
    }

    public float convertSpeedToImperial(float speed) {
        return speed * 0.6213712f;
    }
}
