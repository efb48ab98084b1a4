/*
 * Binds gear summaries to spinner rows through GenericArrayAdapter, using the
 * shared_spinner_dropdown layout for both the closed and the dropdown view. getItemId therefore
 * returns the gear's Id, so a selection maps straight back to the gear.
 */
package nl.jalnedex.core.ui.adapters;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import nl.jalnedex.core.R;
import nl.jalnedex.core.api.models.GearModel;

/**
 * Gear list: each item's Name is the text, and its Id is the item id.
 */
public class GearArrayAdapter extends GenericArrayAdapter<GearModel.GearSummary> {

    public GearArrayAdapter(Context context, ArrayList<GearModel.GearSummary> objects) {
        super(context, objects, R.layout.shared_spinner_dropdown);
    }

    @Override
    public void drawText(TextView textView, GearModel.GearSummary object) {
        textView.setText(object.Name);
    }

    @Override
    public long getObjectId(GearModel.GearSummary object) {
        return object.Id;
    }
}
