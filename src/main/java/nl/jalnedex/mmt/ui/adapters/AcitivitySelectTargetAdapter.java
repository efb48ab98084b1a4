/*
 * Binds a list of target entries to list rows, each showing the entry's name and an image loaded
 * by Picasso from the entry's image resource id. Rows are recycled through convertView, so a
 * reused row only gets its text and image replaced.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.ActivityTargetSelectFragment;

public class AcitivitySelectTargetAdapter extends BaseAdapter {
    private final List<ActivityTargetSelectFragment.targetViewProperties> mTargetlist;
    private Context mContext;

    /**
     * Keeps a reference to the given list rather than a copy, so later changes to it show up in
     * getCount and getView; the list must not be null.
     */
    public AcitivitySelectTargetAdapter(Context context, List<ActivityTargetSelectFragment.targetViewProperties> list) {
        super();
        mContext = context;
        mTargetlist = list;
    }

    @Override
    public int getCount() {
        return mTargetlist.size();
    }

    @Override
    public ActivityTargetSelectFragment.targetViewProperties getItem(int position) {
        return mTargetlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.activity_select_target_list_item, null);
        }
        TextView main_text = (TextView) convertView
                .findViewById(R.id.target_list_textview);
        ImageView imgView = (ImageView) convertView.findViewById(R.id.target_icon);
        // Both views are null-checked, so a layout that lacks one of the two ids still gets the
        // other one filled.
        if (main_text != null) {
            main_text.setText(mTargetlist.get(position).getName());
        }
        if (imgView != null) {
            Picasso.with(mContext).load(mTargetlist.get(position).getImageResourceId())
                    .fit()
                    .centerCrop()
                    .into(imgView);
        }
        return convertView;
    }
}
