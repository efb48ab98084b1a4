/*
 * Spinner adapter that shows each string value in a closed view built from the given layout, with
 * the indicator text beside it, and in a separate shared dropdown layout when the spinner is open.
 * Both paths inflate a new view on every call, ignore convertView, and index the values array by
 * position.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import nl.jalnedex.mmt.R;

public class ActivitySpinnerAdapter extends ArrayAdapter<String> {
    Context mContext;
    private final int txtViewResourceId;
    private CharSequence[] mSpinnerValues;
    private String mIndicatorText;


    /**
     * The layout id passed here must contain the text_main_seen and txtIndicator views, because
     * getCustomView looks them up in it without null checks.
     */
    public ActivitySpinnerAdapter(Context ctx, int txtViewResourceId, String indicatorText,
                                  String[] spinnerValues) {
        super(ctx, txtViewResourceId, spinnerValues);
        this.txtViewResourceId = txtViewResourceId;
        mContext = ctx;
        mSpinnerValues = spinnerValues;
        mIndicatorText = indicatorText;

    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        setDropDownViewResource(R.layout.shared_spinner_dropdown_item);
        return getCustomView(pos, cnvtView, prnt);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomDropDownView(position, cnvtView, prnt);
    }

    public View getCustomView(final int position, View convertView,
                              ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the parent and attachToRoot false gives the view the parent's layout
        // params without adding it to the spinner.
        View mySpinner = inflater.inflate(txtViewResourceId, parent, false);
        TextView main_text = (TextView) mySpinner
                .findViewById(R.id.text_main_seen);
        TextView sub_text = (TextView) mySpinner.findViewById(R.id.txtIndicator);
        main_text.setText(mSpinnerValues[position]);
        sub_text.setText(mIndicatorText);
        return mySpinner;
    }

    private View getCustomDropDownView(final int position, View cnvtView,
                                       final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dropdown row always uses the shared dropdown layout, whatever layout id was given to
        // the constructor.
        View mySpinner = inflater.inflate(R.layout.shared_spinner_dropdown_item, parent, false);
        TextView text = (TextView) mySpinner.findViewById(R.id.shared_spinner_dropdown_text);
        text.setText(mSpinnerValues[position]);
        return mySpinner;
    }
}
