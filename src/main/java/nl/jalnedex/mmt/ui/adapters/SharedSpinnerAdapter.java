/*
 * Binds a list of strings to a spinner with two layouts: the closed view inflates itemLayout,
 * whose root must be a TextView, while each dropdown row inflates dropDownLayout and sets the
 * string on its shared_spinner_dropdown_text child. Both reuse convertView when one is given.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.jalnedex.mmt.R;

/**
 * Adapter for the action bar's list navigation: the closed item shows the choice in the bar's style,
 * the dropdown rows in shared_spinner_dropdown_text.
 */
public class SharedSpinnerAdapter extends ArrayAdapter<String> {
    private final LayoutInflater mInflater;
    private final int mItemLayout;
    private final int mDropDownLayout;

    public SharedSpinnerAdapter(Context context, ArrayList<String> items, int itemLayout, int dropDownLayout) {
        // getView and getDropDownView are both overridden, so the views come from the inflating
        // below rather than from the layout passed to ArrayAdapter.
        super(context, itemLayout, items);
        mInflater = LayoutInflater.from(context);
        mItemLayout = itemLayout;
        mDropDownLayout = dropDownLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast on the next line needs itemLayout's root to be a TextView.
        View view = convertView != null ? convertView : mInflater.inflate(mItemLayout, parent, false);
        ((TextView) view).setText(getItem(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Unlike the closed view, the row layout may wrap the text in other views; only the child
        // with shared_spinner_dropdown_text is set.
        View view = convertView != null ? convertView : mInflater.inflate(mDropDownLayout, parent, false);
        ((TextView) view.findViewById(R.id.shared_spinner_dropdown_text)).setText(getItem(position));
        return view;
    }
}
