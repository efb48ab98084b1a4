package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.select.ActivitySelectBaseFragmentBase;

/**
 * Rows come from a list of maps keyed by the ITEM_ constants. The whole row is clickable.
 */
public class RouteListItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> _data;
	private int _resource;

	View.OnClickListener _onDetailsClickListener;

    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    public static final String ITEM_ID = "id";
    public static final String ITEM_URL = "url";
    public static final String ITEM_TYPE = "type";

	public RouteListItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			 View.OnClickListener onDetailsClickListener) {
		mInflater = LayoutInflater.from(context);
		_data = data;
		_resource = resource;
		_onDetailsClickListener = onDetailsClickListener;
	}

	public int getCount() {
		return _data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder also carries the row's data. Title, id, type and url are stored on it, and it is
		// the tag of the clicked view.
		ActivitySelectBaseFragmentBase.ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(_resource, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ActivitySelectBaseFragmentBase.ViewHolder();
			holder.titleLabel = (TextView) convertView.findViewById(R.id.list_complex_title);
			holder.detailsLabel = (TextView) convertView.findViewById(R.id.list_complex_caption);
			holder.listitem = convertView;

			// Bind the data efficiently with the holder.

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ActivitySelectBaseFragmentBase.ViewHolder) convertView.getTag();
		}

		// A missing title becomes the text "null".
		holder.title =  "" + _data.get(position).get(ITEM_TITLE);
		holder.titleLabel.setText(holder.title);

		holder.detailsLabel.setText("" + _data.get(position).get(ITEM_CAPTION));

		if (_data.get(position).containsKey(ITEM_ID)) {
			holder.id = "" + _data.get(position).get(ITEM_ID);
		} else {
			holder.id = null;
		}
		holder.type = (String) _data.get(position).get(ITEM_TYPE);

		// With no url key this is "null", not an empty string.
		holder.url = "" + _data.get(position).get(ITEM_URL);

		// listitem is convertView, so this sets the same holder tag again for the click listener
		// to read.
		holder.listitem.setTag(holder);

		holder.listitem.setOnClickListener(_onDetailsClickListener);

		return convertView;
	}
}
