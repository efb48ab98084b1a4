/*
 * Binds a linked list of interval buckets to rows that show each exercise's name, distance and
 * speed, formatted by the application's run data formatter. The row's status cell is colored from
 * the bucket's speed against the run's average and the interval calculator's extremes. A bucket
 * that is neither completed nor active instead gets a white cell and grey text. The active bucket
 * is drawn in bold and shows a progress bar over its time span. Row views are reused through a
 * ViewHolder stored as the view's tag.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedList;

import nl.jalnedex.core.activity.IntervalBucket;
import nl.jalnedex.core.activity.RunData;
import nl.jalnedex.core.session.SpeedColorizator;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.activity.ActivitySplitFragment;

public class IntervalOefeningAdapter extends BaseAdapter {

    private final MmtApplication mApp;
    private LayoutInflater mInflater;
    private Context mContext;
    private ActivitySplitFragment parent;
    private int _resource;
    private LinkedList<IntervalBucket> dataList;
    /**
     * Holds the holder of the row bound most recently; getView overwrites it on each call, so it
     * carries no state between rows.
     */
    private IntervalOefeningAdapter.ViewHolder holder;

    public IntervalOefeningAdapter(MmtApplication mmtApplication, ActivitySplitFragment intervalTableFragment,
                                   Context context, LinkedList<IntervalBucket> intervalBuckets,
                                   int view_interval_blok) {
        mApp = mmtApplication;
        mInflater = LayoutInflater.from(context);
        parent = intervalTableFragment;
        _resource = view_interval_blok;
        dataList = intervalBuckets;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        if (convertView == null) {
            // Inflating without a parent means the layout params of the resource's root are not
            // applied to the row.
            convertView = mInflater.inflate(_resource, null);
            holder = new IntervalOefeningAdapter.ViewHolder();

            // Cache the image and text view for easy access
            holder.view = convertView;
            holder.lblOefening = (TextView) convertView.findViewById(R.id.oefening);
            holder.lblSnelheid = (TextView) convertView.findViewById(R.id.snelheid);
            holder.lblAfstand = (TextView) convertView.findViewById(R.id.afstand);

            holder.imgBest = (ImageView) convertView.findViewById(R.id.imgBest);
            holder.imgWorst = (ImageView) convertView.findViewById(R.id.imgWorst);

            holder.imgStatus = (TextView) convertView.findViewById(R.id.imgStatus);
            holder.barOefening = (ProgressBar) convertView.findViewById(R.id.progressTarget);


            convertView.setTag(holder);
        } else {
            // Reuse the already inflated view
            holder = (IntervalOefeningAdapter.ViewHolder) convertView.getTag();
        }


        // Positions index the linked list directly, so each get walks the list, and this method
        // calls get several times per row.
        IntervalBucket item = dataList.get(position);

        // Oefening
        holder.lblOefening.setText(item.oefeningName);

        //afstand
        holder.lblAfstand.setText(mApp.getRunData().getFormatter()
                .getFormattedDistance(Math.max(0, item.distanceInBucket), true));

		// Snelheid

        holder.lblSnelheid.setText(mApp.getRunData().getFormatter()
                .getFormattedSpeed(item.speed, true, false));


        // The run data used for coloring comes through the parent fragment's activity, so the
        // fragment must be attached while rows are bound; a null getActivity fails here.
        RunData _data = ((MmtApplication) parent.getActivity()
                .getApplication()).getRunData();
        float avg = _data.getAverageSpeed();

        double speed = dataList.get(position).speed;
        boolean enoughDataPoints = true;


        // Example: a bucket with voltooid and active both false gets a white status cell and light
        // grey text; once it is completed or active, it gets the speed color and black text.
        if (!dataList.get(position).voltooid
                && !dataList.get(position).active) {
            holder.imgStatus.setBackgroundColor(Color.argb(255, 255, 255, 255));
            holder.lblOefening.setTextColor(Color.LTGRAY);
        } else {

                /*
                 * Set the background color to reflect a good or bad speed
                 * relative to the average. This is only displayed
                 * if there are enough datapoints.
                 */
            if (enoughDataPoints) {
                // The color is derived from the bucket's speed, the calculator's max and min speed
                // values, and the run's average speed.
                int color = SpeedColorizator
                        .colorFromSpeed(
                                speed,
                                _data.getIntervalCalculator().maxSpeedValue,
                                _data.getIntervalCalculator().minSpeedValue,
                                avg);
                holder.imgStatus.setBackgroundColor(color);
            }

            holder.lblOefening.setTextColor(Color.BLACK);
        }

        // Highlight the active exercise and show its progress
        IntervalBucket bucket = dataList.get(position);

        // Both branches set the typefaces and the progress bar visibility, because a recycled row
        // may still carry the bold style and visible bar of a previously active bucket.
        if (bucket.active) {
            holder.lblOefening.setTypeface(Typeface.DEFAULT_BOLD);
            holder.lblAfstand.setTypeface(Typeface.DEFAULT_BOLD);
            holder.lblSnelheid.setTypeface(Typeface.DEFAULT_BOLD);
            holder.barOefening.setVisibility(View.VISIBLE);
            // Set the maximum first so the progress is not clamped to the previous maximum
            holder.barOefening.setMax((int) (bucket.endTime - bucket.startTime));
            // The bar spans endTime - startTime. For example, start 1000 and end 61000 give a max
            // of 60000, and a timeInBucket of 30000 fills it halfway. The span is cast to int.
            holder.barOefening.setProgress(bucket.timeInBucket);
        } else {

            holder.lblOefening.setTypeface(Typeface.DEFAULT);
            holder.lblAfstand.setTypeface(Typeface.DEFAULT);
            holder.lblSnelheid.setTypeface(Typeface.DEFAULT);
            holder.barOefening.setVisibility(View.GONE);
        }
        // The best and worst icons are hidden for every row; INVISIBLE keeps the space of the best
        // icon, while GONE removes the worst icon's space.
        holder.imgBest.setVisibility(View.INVISIBLE);
        holder.imgWorst.setVisibility(View.GONE);


        return convertView;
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

    /**
     * The fields are filled once per inflated row and read back on reuse; view is the row's root.
     */
    static class ViewHolder {
        View view;
        TextView lblOefening;
        TextView lblSnelheid;
        TextView lblAfstand;
        TextView imgStatus;
        ImageView imgBest;
        ImageView imgWorst;
        ProgressBar barOefening;
    }

}
