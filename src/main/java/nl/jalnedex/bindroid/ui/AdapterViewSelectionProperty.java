/*
 * Bridges an AdapterView's selection to Bindroid. The view's item-selected callback fires the
 * Trackable notifier, and the getter calls track on the same notifier, so bindings that read the
 * getter are re-evaluated after each selection change. The setter works the other way: it searches
 * the adapter for an id and selects the matching row. Both closures reach the view only through a
 * weak reference and fall back to lastValue once it is gone.
 */
package nl.jalnedex.bindroid.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.Property;

import java.lang.ref.WeakReference;

/**
 * Bindroid property that exposes the id of an AdapterView's selected item (Integer) for two-way
 * data binding; setting it selects the item with that id.
 */
public class AdapterViewSelectionProperty extends Property<Integer> {

    /**
     * Creates a new property for observing and updating the selection of AdapterViews (e.g.
     * Spinners) during data binding.
     *
     * @param target View to be observed or updated
     */
    public AdapterViewSelectionProperty(AdapterView<?> target) {
        super();

        // Held weakly so a binding that outlives the screen does not keep the view and its adapter
        // in memory.
        final WeakReference<AdapterView<?>> weakTarget = new WeakReference<AdapterView<?>>(target);

        propertyType = Integer.class;
        // This replaces any item-selected listener the view already had; both callbacks only
        // signal a change, and the getter reads the new value.
        target.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                notifier.updateTrackers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                notifier.updateTrackers();
            }
        });

        getter = new Function<Integer>() {
            @Override
            public Integer evaluate() {
                AdapterView<?> target = weakTarget.get();
                if (target != null) {
                    // Registers the running evaluation as dependent on notifier, so the next
                    // updateTrackers from the listener re-runs it.
                    notifier.track();
                    // The long id from the view is narrowed to int; the cache is refreshed on
                    // every read while the view is alive.
                    lastValue = (int) target.getSelectedItemId();
                }
                return lastValue;
            }
        };

        setter = new Action<Integer>() {
            @Override
            public void invoke(Integer parameter) {
                AdapterView<?> target = weakTarget.get();
                if (target != null && parameter != null && target.getAdapter() != null) {
                    Adapter adapter = target.getAdapter();
                    for (int position = 0; position < adapter.getCount(); position++) {
                        // Linear search by id, so the first row carrying that id wins; an id that
                        // is not in the adapter leaves both the selection and the cache unchanged.
                        if (adapter.getItemId(position) == parameter) {
                            // Only selects when the row differs, so writing back the value just
                            // read does not select the row again.
                            if (target.getSelectedItemPosition() != position) {
                                target.setSelection(position);
                            }
                            lastValue = parameter;
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Declared after the constructor, but field initializers run straight after super(), so
     * notifier already exists when the listener and closures are built.
     */
    private Trackable notifier = new Trackable();

    /**
     * Cache that the getter falls back to once the view has been collected.
     */
    private Integer lastValue = null;
}
