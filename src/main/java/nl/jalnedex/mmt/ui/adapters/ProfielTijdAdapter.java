package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import nl.jalnedex.mmt.R;

/**
 * Rows come from a list of maps keyed by the ITEM_ constants. Each row has a title, a caption, and
 * a details button that is shown only when there is a url.
 */
public class ProfielTijdAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> _data;
	private int _resource;
	private Class _detailsViewClass;
	View.OnClickListener _onDetailsClickListener;

	private String _detailsCaption;
	
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    public static final String ITEM_ID = "id";
    public static final String ITEM_URL = "url";


    public ProfielTijdAdapter(Class detailsViewClass, Context context, List<? extends Map<String, ?>> data, int resource,
			String detailsCaption, View.OnClickListener onDetailsClickListener) {
		mInflater = LayoutInflater.from(context);
		_data = data;
		_resource = resource;
		_detailsViewClass = detailsViewClass;
		_detailsCaption = detailsCaption;
		_onDetailsClickListener = onDetailsClickListener;
	}

	static class ViewHolder {
		TextView title;
		TextView details;
		Button button;
	}

	public int getCount() {
		return _data.size();
	}

	/**
	 * This returns the position, not the row's map. Callers read the data from the list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			// Inflating without a parent means the row root's layout parameters from the XML are
			// not applied.
			convertView = mInflater.inflate(_resource, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.lblTitle);
			holder.details = (TextView) convertView
					.findViewById(R.id.lblDetails);
			holder.button = (Button) convertView.findViewById(R.id.btnDetails);

			// Bind the data efficiently with the holder.

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (ViewHolder) convertView.getTag();
		}

		// String concatenation turns a missing value into the text "null".
		holder.title.setText("" + _data.get(position).get(ITEM_TITLE));
		holder.details.setText("" + _data.get(position).get(ITEM_CAPTION));
		holder.button.setText(_detailsCaption);

		// Hide Details button when there is no url
		Object urlValue = _data.get(position).get(ITEM_URL);
		String url = "" + urlValue;
		// The null check is needed because "" + null is "null", which is not empty.
		if (urlValue == null || url.length() == 0){
			holder.button.setVisibility(View.GONE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
		}

		// The url travels to the shared click listener as the button's tag. When the url is
		// missing, the tag is "null" and the button is hidden.
		holder.button.setTag(url);

		holder.button.setOnClickListener(_onDetailsClickListener);

		return convertView;
	}
}
