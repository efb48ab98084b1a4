/*
 * Estimates the energy of one activity in kcal. With heart rate, gender and age known, it uses a
 * per-minute formula whose kJ result is divided by 4.184 to give kcal. Otherwise it uses a
 * per-kg-per-km factor for the sport, or, when the sport has no factor, a flat rate per kg per
 * hour. The result is rounded and clamped at 0.
 */
package nl.jalnedex.core.activity;

import nl.jalnedex.core.BaseAppSettings;

/**
 * Energy used in a run from the profile in the settings. With an average heart rate, gender and
 * age it uses the heart rate regression of Keytel et al. (2005); otherwise the cost per kilogram
 * per kilometre of the sport, or per hour for sports without distance.
 */
public class KcalCalculator {

	/**
	 * Used when the weight is null, zero or negative.
	 */
	private static final int DEFAULT_GEWICHT_IN_KG = 70;

	/**
	 * kcal per kg body weight per km
	 */
	private static double kcalPerKgPerKm(int activiteit) {
		// Unknown sports return 0, which sends CalculateKcal to the per-hour branch.
		switch (activiteit) {
			case BaseAppSettings.ACTIVITEIT_HARDLOPEN:
				return 1.0;
			case BaseAppSettings.ACTIVITEIT_WANDELEN:
				return 0.55;
			case BaseAppSettings.ACTIVITEIT_FIETSEN:
				return 0.3;
			case BaseAppSettings.ACTIVITEIT_SKEELEREN:
			case BaseAppSettings.ACTIVITEIT_SCHAATSEN:
				return 0.4;
			case BaseAppSettings.ACTIVITEIT_ROEIEN:
				return 0.6;
			default:
				return 0;
		}
	}

	/**
	 * @param speed km/h
	 * @param seconds running time
	 * @return kcal, never below 0
	 */
	public static int CalculateKcal(int activiteit, double speed, int seconds, Integer gemiddeldeHartslag, Boolean isMan,
			Integer leeftijd, Integer gewichtInKg, Float lichaamsvetPercentage, Integer lengteInCm) {
		double kg = gewichtInKg != null && gewichtInKg > 0 ? gewichtInKg : DEFAULT_GEWICHT_IN_KG;
		double minuten = seconds / 60d;
		double kcal;

		// All three must be present; a missing one falls through to the distance or time estimate
		// even when the heart rate is known. A low heart rate can drive the formula below zero,
		// which the final clamp turns into 0.
		if (gemiddeldeHartslag != null && isMan != null && leeftijd != null) {
			double kcalPerMinuut = isMan
					? (-55.0969 + 0.6309 * gemiddeldeHartslag + 0.1988 * kg + 0.2017 * leeftijd) / 4.184
					: (-20.4022 + 0.4472 * gemiddeldeHartslag - 0.1263 * kg + 0.074 * leeftijd) / 4.184;
			kcal = kcalPerMinuut * minuten;
		} else if (kcalPerKgPerKm(activiteit) > 0) {
			// Speed in km/h times hours. For example, 12 km/h for 1800 s (30 min) gives 6 km, and
			// running at 70 kg then gives 1.0 × 70 × 6 = 420 kcal.
			double km = speed * minuten / 60d;
			kcal = kcalPerKgPerKm(activiteit) * kg * km;
		} else {
			// Sports without a distance (fitness, other): 6 MET, i.e. 6 kcal per kg per hour
			kcal = 6 * kg * minuten / 60d;
		}

		// Rounds half up, so 419.5 becomes 420; a negative estimate becomes 0.
		return (int) Math.round(Math.max(0, kcal));
	}
}
