package nl.jalnedex.core.session;

import android.graphics.Color;

/**
 * Colours a speed against the run: red for the slowest, yellow for the average speed and green for
 * the fastest, with the shades in between.
 */
public class SpeedColorizator {

	/**
	 * @param speed the speed to colour
	 * @param max   the fastest speed of the run
	 * @param min   the slowest speed of the run
	 * @param avg   the average speed of the run
	 * @return an opaque colour
	 */
	public static int colorFromSpeed(double speed, double max, double min, float avg) {
		// 0 is the slowest, 0.5 the average and 1 the fastest. A speed beyond max or min counts as
		// max or min; without a range above or below the average the average colour is used.
		double position = 0.5;
		if (speed > avg && max > avg) {
			position += 0.5 * Math.min(1, (speed - avg) / (max - avg));
		} else if (speed < avg && min < avg) {
			position -= 0.5 * Math.min(1, (avg - speed) / (avg - min));
		}

		int red = (int) Math.round(255 * Math.min(1, 2 - 2 * position));
		int green = (int) Math.round(255 * Math.min(1, 2 * position));
		return Color.rgb(red, green, 0);
	}
}
