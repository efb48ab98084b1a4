/*
 * Bridges a RatingBar's rating to Bindroid in both directions. The view's change callback fires
 * the Trackable notifier, and the getter tracks that notifier, so bindings that depend on the
 * rating re-read it after every change. The setter writes to the bar only when the value differs.
 * The view is held weakly, and lastValue answers reads once it has been collected.
 */
package nl.jalnedex.bindroid.ui;

import android.widget.RatingBar;

import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.ObjectUtilities;
import com.bindroid.utils.Property;

import java.lang.ref.WeakReference;

/**
 * Bindroid property that exposes a RatingBar's rating (Float) for two-way data binding.
 */
public class RatingBarProperty extends Property<Float> {

    /**
     * Creates a new property for observing and updating RatingBars during data binding.
     *
     * @param target View to be observed or updated
     */
    public RatingBarProperty(RatingBar target) {
        super();

        final WeakReference<RatingBar> weakTarget = new WeakReference<>(target);

        propertyType = Float.class;
        // This replaces any existing rating listener; fromUser is ignored, so changes made in code
        // also notify the trackers.
        target.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                notifier.updateTrackers();
            }
        });

        getter = new Function<Float>() {
            @Override
            public Float evaluate() {
                RatingBar target = weakTarget.get();
                if (target != null) {
                    notifier.track();
                    // The cache is refreshed on every read while the bar is alive.
                    lastValue = target.getRating();
                }
                return lastValue;
            }
        };

        setter = new Action<Float>() {
            @Override
            public void invoke(Float parameter) {
                RatingBar target = weakTarget.get();
                if (target != null && parameter != null) {
                    // Skips setRating when the bar already shows the value, e.g. 3.5 against 3.5,
                    // so a binding writing back what it just read does not set the rating again; a
                    // null parameter or a collected bar changes nothing.
                    if (!ObjectUtilities.equals(parameter, target.getRating())) {
                        target.setRating(parameter);
                        lastValue = parameter;
                    }
                }
            }
        };
    }

    /**
     * Initialised right after super(), before the constructor body, so it exists when the listener
     * and closures are created.
     */
    private Trackable notifier = new Trackable();

    /**
     * Cache that the getter falls back to once the rating bar has been collected.
     */
    private Float lastValue = null;
}
