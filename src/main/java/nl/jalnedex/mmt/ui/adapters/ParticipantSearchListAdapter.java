/*
 * Lists participants by full name for a search, one text view per row. The list passed to the
 * constructor serves both as ArrayAdapter's backing list and as mParticipants, so getCount,
 * getItem, add and setParticipants all act on that one list. add skips a participant already
 * present.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.mmt.R;

public class ParticipantSearchListAdapter extends
        ArrayAdapter<EventParticipantModel.EventParticipantSummary> {

    protected LayoutInflater mLayoutInflater = null;
    protected List<EventParticipantModel.EventParticipantSummary> mParticipants;

    public ParticipantSearchListAdapter(Context context,
                                        int resource,
                                        List<EventParticipantModel.EventParticipantSummary> participants) {
        super(context, resource, participants);

        mParticipants = participants;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView racerName;

        if (convertView == null) {

            convertView = mLayoutInflater.inflate(
                    R.layout.live_tracking_search_row, parent, false);

            // Locate the views in the row layout
            racerName = (TextView) convertView
                    .findViewById(R.id.start_participant_search_name);

            // cache the view as a tag of the row
            convertView.setTag(R.id.start_participant_search_name, racerName);

        } else {
            // view already defined, retrieve the cached view
            racerName = (TextView) convertView
                    .getTag(R.id.start_participant_search_name);
        }

        EventParticipantModel.EventParticipantSummary participant = mParticipants
                .get(position);

        // Assign values to each view
        racerName.setText(participant.FullName);

        return convertView;
    }

    public void setParticipants(
            List<EventParticipantModel.EventParticipantSummary> arrayList) {
        // Clearing and refilling the list, rather than replacing it, keeps mParticipants and
        // ArrayAdapter's backing list the same object.
        mParticipants.clear();
        mParticipants.addAll(arrayList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParticipants.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void add(EventParticipantModel.EventParticipantSummary object) {
        // Only add items that are not already in the array
        if (!mParticipants.contains(object)) {
            // contains matches by equals, so a participant equal to one already listed is not
            // added twice.
            super.add(object);
        }
    }

    @Override
    public EventParticipantModel.EventParticipantSummary getItem(int position) {
        return mParticipants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it names a row slot and not a participant; after
        // setParticipants the same id can point at another participant.
        return position;
    }
}
