package nl.jalnedex.mmt.ui.propertyBinders;

import android.widget.RatingBar;

import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.ObjectUtilities;
import com.bindroid.utils.Property;

import java.lang.ref.WeakReference;

import nl.jalnedex.core.ui.controls.NumberPicker;

/**
 * Bindroid property that exposes a NumberPicker's Float value for two-way data binding.
 */
public class NumberPickerValueProperty extends Property<Float> {

    /**
     * Creates a new property for observing and updating NumberPickers during data binding.
     *
     * @param target View to be observed or updated
     */
    public NumberPickerValueProperty(NumberPicker target) {
        super();

        // A weak reference keeps the binding from holding the view alive. Once the view is
        // collected, the getter and setter no longer touch it.
        final WeakReference<NumberPicker> weakTarget = new WeakReference<>(target);

        propertyType = Float.class;
        // The picker reports changes through a RatingBar listener. Each change tells the trackers
        // to read the getter again.
        target.setOnValueChangedListener(new RatingBar.OnRatingBarChangeListener() {
            /**
             * Called upon a change to the rating bar.
             *
             * @param ratingBar The rating bar whose value changed
             * @param rating    The current rating (may have changed due to interaction with the
             *                  rating bar)
             * @param fromTouch True if the rating change was initiated by a user's touch gesture
             *                  or arrow key/horizontal trackball movement
             */
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
                notifier.updateTrackers();
            }
        });

        getter = new Function<Float>() {
            @Override
            public Float evaluate() {
                NumberPicker target = weakTarget.get();
                if (target != null) {
                    // Registers the current reader as depending on this value, so updateTrackers()
                    // reaches it. This happens only while the view still exists.
                    notifier.track();
                    lastValue =  target.getValue();

                }

                // After the view is gone, this is the last value read or written, or null if there
                // was none.
                return lastValue;
            }
        };

        setter = new Action<Float>() {
            @Override
            public void invoke(Float parameter) {
                NumberPicker target = weakTarget.get();
                if (target != null) {
                    // An equal value is not written back. This avoids a redundant set and change
                    // notification when the binding pushes the value it just read.
                    if (!ObjectUtilities.equals(parameter, target.getValue())) {
                        target.setValue(parameter);
                        lastValue = parameter;
                    }
                }
            }
        };

    }

    /**
     * If the target property can change without using the setter and getter new trackable items
     * will not be found unless the property notifies the {@link com.bindroid.trackable.TrackableReference} that it has been changed.
     * For example, when I change the TextView property of a CheckBox it's text will change to
     * reflect if it is checked, but this can only be notified from the property itself.
     */
    private Trackable notifier = new Trackable();

    /**
     * Cache that the getter falls back to once the picker has been collected.
     */
    private Float lastValue = null;
}
