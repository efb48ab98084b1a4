/*
 * Flattens an ordered list of sections into one adapter. Every lookup walks mHeaders and mSections
 * in step: local position 0 is the section's header, 1 to getCount() are that section's rows, and
 * otherwise getCount()+1 is subtracted before moving to the next section. View types are offset
 * per section so recycled views never cross sections, and header rows report themselves disabled
 * through the same type lookup. addSection keeps the two lists aligned by index and notifies
 * observers.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of sections, each a header row followed by the rows of its own adapter. Positions count
 * the header rows: getItem gives the header text for a header row, otherwise the item of the
 * section's adapter. Header rows cannot be clicked. The header layout's root is a TextView.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Header rows always use type 0, which is why section types start at 1 in getViewTypeCount and
     * getItemViewType.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    private final LayoutInflater mInflater;
    private final int mHeaderResource;
    private final List<String> mHeaders = new ArrayList<String>();
    private final List<Adapter> mSections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context, int headerResource) {
        mInflater = LayoutInflater.from(context);
        mHeaderResource = headerResource;
    }

    public void addSection(String header, Adapter adapter) {
        mHeaders.add(header);
        mSections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Adapter section : mSections) {
            // The +1 counts the section's header row, so an empty section still contributes one
            // row, its header.
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                return mHeaders.get(i);
            }
            // Example: with sections of 2 and 3 rows, position 4 becomes 1 after subtracting 3,
            // the first row of the second section, so its adapter gets index 0.
            if (position <= section.getCount()) {
                return section.getItem(position - 1);
            }
            position -= section.getCount() + 1;
        }
        // Positions at or past getCount() fall through every section and give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the flattened positions, so a row's id changes whenever an earlier section's
        // count changes.
        return position;
    }

    /**
     * One type for the headers, then the types of each section in turn.
     */
    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (Adapter section : mSections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter section : mSections) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position <= section.getCount()) {
                // Inner type t of a section becomes type + t, where type is 1 plus the type counts
                // of all earlier sections, so two sections' types never collide.
                return type + section.getItemViewType(position - 1);
            }
            position -= section.getCount() + 1;
            // The offset advances only after a section is passed, keeping it in step with the
            // position skipped.
            type += section.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section types are shifted to at least 1, so only header rows match type 0 and every
        // section row stays enabled.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < mSections.size(); i++) {
            Adapter section = mSections.get(i);
            if (position == 0) {
                // A recycled view here comes from a header row, since ListView passes back only
                // views of the same type; the cast needs the header layout's root to be a
                // TextView.
                TextView header = (TextView) (convertView != null ? convertView : mInflater.inflate(mHeaderResource, parent, false));
                header.setText(mHeaders.get(i));
                return header;
            }
            if (position <= section.getCount()) {
                // The recycled view goes to the section adapter unchanged; the type offsets make
                // sure it was made by that same section.
                return section.getView(position - 1, convertView, parent);
            }
            position -= section.getCount() + 1;
        }
        return null;
    }
}
