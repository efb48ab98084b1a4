/*
 * Converts a distance in metres to the unit the settings ask for, and converts it back, for data
 * binding. Both directions read speedUnitIsMetric() and getActiviteit() on every call, so a
 * settings change takes effect at the next conversion.
 */
package nl.jalnedex.mmt.ui.converters;

import com.bindroid.ValueConverter;

import nl.jalnedex.core.BaseAppSettings;
import nl.jalnedex.mmt.MmtApplication;

public class DistanceConverter extends ValueConverter {
    private final MmtApplication mApp;

    public DistanceConverter(MmtApplication app) {
        mApp = app;
    }

    @Override
    public Object convertToTarget(Object sourceValue, Class<?> targetType) {
        // The source value must be a boxed Float; null or any other type fails this cast. Example:
        // with metric units and ACTIVITEIT_FIETSEN, 5000 becomes 5.0; with any other activity it
        // stays 5000.
        float DistanceInMeters = (float) sourceValue;
        // When getActiviteit() is 2, metric output is in kilometres. Otherwise it is the raw
        // float.
        if (mApp.getSettings().speedUnitIsMetric()) {
            if (mApp.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
                return DistanceInMeters / 1000f;
            } else {
                return DistanceInMeters;
            }
        } else {
            return mApp.getRunData().getFormatter().convertDistanceToImperial(DistanceInMeters);
        }
    }

    @Override
    public Object convertToSource(Object targetValue, Class<?> sourceType) {
        float DistanceInUnknown = (float) targetValue;
        Float convertedDistance;
        // Uses the same branches as convertToTarget, so 5.0 with metric units and
        // ACTIVITEIT_FIETSEN comes back as 5000.
        if (mApp.getSettings().speedUnitIsMetric()) {
            if (mApp.getSettings().getActiviteit() == BaseAppSettings.ACTIVITEIT_FIETSEN) {
                convertedDistance = DistanceInUnknown * 1000; //km to meters
            } else {
                convertedDistance = DistanceInUnknown;
            }
        } else {
            // Uses 1609.344 metres per mile, so 3.1 becomes about 4988.97.
            convertedDistance = DistanceInUnknown * 1609.344f; //miles to meters
        }

        return convertedDistance;
    }
}
