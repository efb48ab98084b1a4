/*
 * Binds interval buckets to table rows that show a primary value and a secondary value, time and
 * distance in an order set by toggle, plus the formatted speed. Each row's status cell is colored
 * from its speed relative to the run's average and the interval calculator's extremes. Rows at the
 * calculator's fastest and slowest indexes get a best or worst icon. Rows are reused through a
 * ViewHolder kept as the view's tag, so every field is set again on each bind.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.session.SpeedColorizator;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.ActivitySplitFragment;

public class IntervalTableAdapter extends BaseAdapter {

    private final MmtApplication mApp;

    private LayoutInflater mInflater;
	private final Context mContext;

	private ActivitySplitFragment parent;


	private int _resource;
	private LinkedList<IntervalBucket> dataList;
	private ViewHolder holder;
    /**
     * True shows time as the primary value and distance second; false swaps the two.
     */
    private boolean showTijdFirst = true;


    public IntervalTableAdapter(MmtApplication mmtApplication, ActivitySplitFragment intervalTableFragment,
                                Context context, LinkedList<IntervalBucket> intervalBuckets,
                                int view_interval_blok) {
		mApp = mmtApplication;
        mInflater = LayoutInflater.from(context);
		mContext = context;
		parent =  intervalTableFragment;

		_resource = view_interval_blok;

		dataList = intervalBuckets;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {

		if (convertView == null) {
			convertView = mInflater.inflate(_resource, null);
			holder = new ViewHolder();

			// Cache the image and text view for easy access
			holder.view = convertView;
			holder.lblPrimary = (TextView) convertView.findViewById(R.id.primary);
			holder.lblSecondary = (TextView) convertView.findViewById(R.id.secondary);
			holder.lblSpeed = (TextView) convertView.findViewById(R.id.speed);

			holder.imgBest = (ImageView) convertView.findViewById(R.id.imgBest);
			holder.imgWorst = (ImageView) convertView.findViewById(R.id.imgWorst);

			holder.imgStatus = (TextView) convertView.findViewById(R.id.imgStatus);

			convertView.setTag(holder);
		} else {
			// Reuse the already inflated view
			holder = (ViewHolder) convertView.getTag();
		}

        IntervalBucket item = dataList.get(position);

        // Tijd/Afstand
        if (showTijdFirst)
        {
            // In time-first mode, intervalDisplayValue is cast to int and shown as seconds; in the
            // other mode the same value is shown as a distance, clamped at 0 so a negative value
            // reads as zero.
            holder.lblPrimary.setText(RunDataFormatter.secondesToDisplay((int) item.intervalDisplayValue, true));
        }
        else
        {
            holder.lblPrimary.setText(mApp.getRunData().getFormatter()
                    .getFormattedDistance(Math.max(0, item.intervalDisplayValue), true));
        }

        // Afstand/Tijd
        holder.lblSecondary.setText(showTijdFirst ?
                mApp.getRunData().getFormatter()
                .getFormattedDistance(Math.max(0, item.distanceInBucket), true) :
                RunDataFormatter.secondesToDisplay( item.timeInBucket, true));

        // Snelheid
        holder.lblSpeed.setText( mApp.getRunData().getFormatter()
                .getFormattedSpeed((float) (item.speed), true, false));


		// The run data for coloring and for best and worst comes from the parent fragment's
		// activity, so the fragment must be attached while rows are bound.
		RunData _data =((MmtApplication)parent.getActivity().getApplication()).getRunData();
		float avg = _data.getAverageSpeed();
		IntervalBucket bucket = dataList.get(position);

		double speed = bucket.speed;
		boolean enoughDataPoints = true;



		/*
		 * Set the background color to reflect a good or bad speed
		 * relative to the average. This is only displayed
		 * if there are enough datapoints.
		 */
		if (enoughDataPoints)
		{
			int color = SpeedColorizator.colorFromSpeed(speed,
					_data.getIntervalCalculator().maxSpeedValue, _data.getIntervalCalculator().minSpeedValue, avg);

			holder.imgStatus.setBackgroundColor(color);
		}
		else {
			holder.imgStatus.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}

		//Set icon for best or worst interval
		boolean isBest = false, isWorst = false;

		// If one position matches both the fastest and the slowest index, the best icon wins,
		// because isBest is checked first.
		if (position == _data.getIntervalCalculator().maxSpeedIndex && enoughDataPoints)
			isBest = true;

		if (position == _data.getIntervalCalculator().minSpeedIndex && enoughDataPoints)
			isWorst = true;

		if (isBest) {
			holder.imgBest.setVisibility(View.VISIBLE);
			holder.imgWorst.setVisibility(View.GONE);

		} else if (isWorst) {
			holder.imgBest.setVisibility(View.GONE);
			holder.imgWorst.setVisibility(View.VISIBLE);
		}

		else {
			// Rows that are neither best nor worst get an invisible best icon, which keeps its
			// space, and a gone worst icon, so a recycled row loses any icon it showed before.
			holder.imgBest.setVisibility(View.INVISIBLE);
			holder.imgWorst.setVisibility(View.GONE);
		}

		if (bucket.voltooid) {
			holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.app_white));
		}
		else {
			holder.view.setBackgroundColor(mContext.getResources().getColor(R.color.app_white));
		}

		return convertView;
	}

    /**
     * An intervalType of 0 selects time first and any other value selects distance first; only
     * rows bound after the call show the new order.
     */
    public void toggle(int intervalType){

        if (intervalType==0)showTijdFirst = true;
        else showTijdFirst = false;

        Log.i("TijdMetenIntervalFragmentBase", "adapter mode: Tijd first = " + showTijdFirst);
    }

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the bucket.
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		View view;
		TextView lblPrimary;
        TextView lblSecondary;
		TextView lblSpeed;
		TextView imgStatus;
		ImageView imgBest;
		ImageView imgWorst;	}

}
