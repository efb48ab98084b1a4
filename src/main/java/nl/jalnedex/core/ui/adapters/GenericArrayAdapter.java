/*
 * Both getView and getDropDownView go through createView, which reuses or inflates a TextView and
 * hands it to drawText, while getItemId goes through getObjectId. A subclass thus supplies only
 * those two methods.
 */
package nl.jalnedex.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter over objects of one type. The subclass says what text a row shows and which id
 * belongs to an object; the resource is a layout whose root is a TextView, used for the closed
 * spinner and the dropdown rows alike.
 */
public abstract class GenericArrayAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater mInflater;
    private final int mResource;

    public GenericArrayAdapter(Context context, ArrayList<T> objects, int resource) {
        // The objects list is passed to ArrayAdapter, which then serves getItem and the item count
        // from it.
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
    }

    public abstract void drawText(TextView textView, T object);

    public abstract long getObjectId(T object);

    @Override
    public long getItemId(int position) {
        // Ids come from the objects rather than from positions, so the selected id is the object's
        // own id even if the list order changes.
        return getObjectId(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only its text is rewritten; the cast fails unless
        // the layout's root is a TextView.
        TextView textView = (TextView) (convertView != null ? convertView : mInflater.inflate(mResource, parent, false));
        drawText(textView, getItem(position));
        return textView;
    }
}
