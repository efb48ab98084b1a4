/*
 * Fills each row of a split list with the distance and time from the start and the average speed
 * up to that point, and lets the caller replace all splits at once. getView looks up the three
 * text views once per inflated row and keeps them as keyed tags, so a recycled row skips the
 * lookups. The first row always shows its distance and time, even at zero.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.api.models.live.SplitSummary;
import nl.jalnedex.mmt.MmtApplication;
import nl.jalnedex.mmt.R;

public class ParticipantDetailListAdapter extends ArrayAdapter<SplitSummary> {

    private LayoutInflater mInflater = null;
    private RunDataFormatter mFormatter;

    public ParticipantDetailListAdapter(Context context, int resource, List<SplitSummary> objects, MmtApplication app) {
        super(context, resource, objects);
        mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE ) ;

        mFormatter = new RunDataFormatter(app);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView splitDistance;
        TextView splitTime;
        TextView averageSpeed;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.live_tracking_detail_list_item, parent, false);

            splitDistance = (TextView) convertView.findViewById(R.id.live_tracking_detail_split_distance);
            splitTime = (TextView) convertView.findViewById(R.id.live_tracking_detail_split_time);

            averageSpeed = (TextView) convertView.findViewById(R.id.live_tracking_detail_speed);

            // Each view is stored with its own id as the tag key, and the else branch reads it
            // back with the same key, so these ids must stay in step.
            convertView.setTag(R.id.live_tracking_detail_split_distance, splitDistance);
            convertView.setTag(R.id.live_tracking_detail_split_time, splitTime);
            convertView.setTag(R.id.live_tracking_detail_speed, averageSpeed);

        } else {
            splitDistance = (TextView) convertView.getTag(R.id.live_tracking_detail_split_distance);
            splitTime = (TextView) convertView.getTag(R.id.live_tracking_detail_split_time);

            averageSpeed = (TextView) convertView.getTag(R.id.live_tracking_detail_speed);
        }

        SplitSummary splitSummary = getItem(position);

        // A distance of zero or less is blanked on every row but the first, so the first row can
        // still show its zero start value.
        if (splitSummary.DistanceFromStartInM <= 0 && position != 0)  {
            splitDistance.setText("");
        } else {
            splitDistance.setText(mFormatter.getFormattedDistance(splitSummary.DistanceFromStartInM, true));
        }



        if (splitSummary.TimeFromStartInS <= 0 && position != 0) {
            splitTime.setText("");
        } else {
            splitTime.setText(RunDataFormatter.secondesToDisplay(splitSummary.TimeFromStartInS, true));
        }

        if (splitSummary.DistanceFromStartInM > 0 && splitSummary.TimeFromStartInS > 0) {
            // Metres per second times 3.6 gives km/h: 1000 m in 300 s is 3.33 m/s, or 12 km/h.
            // Both values must be positive, which also keeps the division away from zero.
            double kmhAverage = (splitSummary.DistanceFromStartInM / (double)splitSummary.TimeFromStartInS) * 3.6;
            averageSpeed.setText(mFormatter.getFormattedSpeed(kmhAverage, true, false));
        } else {
           averageSpeed.setText("");
        }

        return convertView;
    }

    public void updateSplits(List<SplitSummary> splits) {
        // With automatic notification off, clear and addAll do not each redraw the list; the
        // single notifyDataSetChanged at the end redraws once and, in ArrayAdapter, turns
        // automatic notification back on.
        setNotifyOnChange(false);

        clear();
        addAll(splits);

        notifyDataSetChanged();
    }
}
