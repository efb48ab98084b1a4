/*
 * Fills a list with running-game tiles, showing each tile's Naam as its row text and giving its Id
 * as the row id, through the two methods this subclass overrides from GenericArrayAdapter.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

import nl.jalnedex.core.api.models.HardloopspelTegelModel;
import nl.jalnedex.core.ui.adapters.GenericArrayAdapter;

public class TegelArrayAdapter extends GenericArrayAdapter<HardloopspelTegelModel.HardloopspelTegel> {

    public TegelArrayAdapter(Context context, ArrayList<HardloopspelTegelModel.HardloopspelTegel> objects, int resource) {
        super(context, objects, resource);
    }

    @Override
    public void drawText(TextView textView, HardloopspelTegelModel.HardloopspelTegel object) {
        textView.setText(object.Naam);
    }

    @Override
    public long getObjectId(HardloopspelTegelModel.HardloopspelTegel object) {
        return object.Id;
    }
}
