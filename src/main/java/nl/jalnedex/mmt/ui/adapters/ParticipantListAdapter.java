/*
 * Shows the participants followed in live tracking, one row each with name, initials, distance
 * covered, estimated finish time, start time and progress toward the finish. Participants are
 * keyed by chip code in a map whose value stays null until updatePositions delivers a position for
 * that code. Rows with a null value show loading text and an indeterminate progress bar.
 * addParticipant and removeParticipant keep that map and the list passed to the constructor in
 * step, and each change redraws the list.
 */
package nl.jalnedex.mmt.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.activity.RunDataFormatter;
import nl.jalnedex.core.api.models.Event.EventParticipantModel;
import nl.jalnedex.core.api.models.Event.EventParticipantModel.EventParticipantSummary;
import nl.jalnedex.core.api.models.live.ParticipantPositionModel;
import nl.jalnedex.core.api.models.live.ParticipantSummary;
import nl.jalnedex.mmt.R;

public class ParticipantListAdapter extends ArrayAdapter<EventParticipantSummary> {

	private final static String TAG = "ParticipantListAdapter";

	private static final String TEXT_NA = "N/A";
	private static final String TEXT_LOADING = "...";
	private static final String PLUS_MIN = "±";

	/**
	 * Holds one entry per followed chip code; a null value means no position has arrived yet, and
	 * updatePositions only updates codes already present here.
	 */
	private HashMap<String, ParticipantPositionModel> mParticipantPositionMap = new HashMap<String, ParticipantPositionModel>();
	private ArrayList<EventParticipantSummary> mParticipants;
	private BaseApplication mApp;

	private LayoutInflater mInflater;

	private DateFormat mTimeFormat;
	private RunDataFormatter mRunDataFormatter;

	public ParticipantListAdapter(ArrayList<EventParticipantSummary> objects, BaseApplication app) {
		super(app.getApplicationContext(), 0, objects);
		// The same list object is ArrayAdapter's backing list, so adding to or removing from it
		// changes what getItem and getCount see.
		mParticipants = objects;

		mApp = app;
		mRunDataFormatter = new RunDataFormatter(mApp);

		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// add participants to hashmap on intialisation
		for (EventParticipantSummary part : mParticipants) {
			// Every known chip code is entered with a null value, which marks it as followed and
			// makes getView show the loading state for it.
			mParticipantPositionMap.put(part.ChipCode, null);
		}

		mTimeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
	}

	/**
	 * Updates the positions and live-tracking data of the known participants
	 */
	public void updatePositions(List<ParticipantPositionModel> positions) {

		Log.d(TAG, "Updating positions, live tracking : " + positions.size()
				+ " participants");

		// Positions for chip codes not in the map are skipped, so a position arriving for a
		// removed participant does not bring it back.
		for (ParticipantPositionModel p : positions) {
			if (mParticipantPositionMap.containsKey(p.ChipCode)) {
				Log.d(TAG, "Updating participant with chipcode: " + p.ChipCode);
				mParticipantPositionMap.put(p.ChipCode, p);
			}
		}

		notifyDataSetChanged();
	}

	public ArrayList<String> getChipCodes() {
		// Returns a new list of the keys, so the caller can change it without touching the map.
		return new ArrayList<String>(mParticipantPositionMap.keySet());
	}

	public HashMap<String, ParticipantPositionModel> getPositionsMap() {
		// Returns the adapter's own map, not a copy; changes the caller makes to it show up in the
		// rows on the next redraw.
		return mParticipantPositionMap;
	}

	public void addParticipant(EventParticipantSummary part) {
		mParticipantPositionMap.put(part.ChipCode, null);
		// The participant goes into both the map and the backing list, then the list is re-sorted
		// by name. The constructor does not sort, so the given order holds until the first
		// addition.
		mParticipants.add(part);

		// resort
		sort(comparator);

		notifyDataSetChanged();
	}

	public void removeParticipant(EventParticipantSummary part) {
		Log.d(TAG, "Removing participant: " + part.FullName);
		mParticipantPositionMap.remove(part.ChipCode);

		// The list entry is removed by equals, while the map entry is dropped by chip code.
		mParticipants.remove(part);
		notifyDataSetChanged();
	}

	public ParticipantPositionModel getPositionModel(String chipCode) {
		return mParticipantPositionMap.get(chipCode);
	}

	@Override
	public View getView(int position, android.view.View convertView, ViewGroup parent) {
		TextView participantName;
		TextView participantInitials;
		TextView participantDistance;
		TextView finishDistance;
		TextView participantEta;
		TextView participantStartTime;
		ProgressBar progressBar;
		TextView labelFinishTime;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.live_tracking_overview_item_group, parent,
					false);

			participantName = (TextView) convertView
					.findViewById(R.id.live_tracking_participant_name);
			participantInitials = (TextView) convertView
					.findViewById(R.id.live_tracking_participant_initials);
			participantDistance = (TextView) convertView
					.findViewById(R.id.live_tracking_progress_current_distance);
			finishDistance = (TextView) convertView
					.findViewById(R.id.live_tracking_progress_finish_distance);
			participantEta = (TextView) convertView
					.findViewById(R.id.live_tracking_eta);
			participantStartTime = (TextView) convertView
					.findViewById(R.id.live_tracking_started_time);
			progressBar = (ProgressBar) convertView
					.findViewById(R.id.live_tracking_participant_progress_bar);
			labelFinishTime = (TextView) convertView
					.findViewById(R.id.live_tracking_overview_label_finish_time);
            TextView labelStartTime = (TextView) convertView
                    .findViewById(R.id.live_tracking_overview_label_start_time);
            LinearLayout timeLayout = (LinearLayout) convertView
                    .findViewById(R.id.live_tracking_overview_time_layout);

			convertView.setTag(R.id.live_tracking_participant_name,
					participantName);
			convertView.setTag(R.id.live_tracking_participant_initials,
					participantInitials);
			convertView.setTag(R.id.live_tracking_progress_current_distance,
					participantDistance);
			convertView.setTag(R.id.live_tracking_progress_finish_distance,
					finishDistance);
			convertView.setTag(R.id.live_tracking_eta, participantEta);
			convertView.setTag(R.id.live_tracking_started_time,
					participantStartTime);
			convertView.setTag(R.id.live_tracking_participant_progress_bar,
					progressBar);
			convertView
					.setTag(R.id.live_tracking_overview_label_finish_time,
							labelFinishTime);
            convertView
                    .setTag(R.id.live_tracking_overview_label_start_time,
                            labelStartTime);
            convertView
                    .setTag(R.id.live_tracking_overview_time_layout,
                            timeLayout);
		} else {
			participantName = (TextView) convertView
					.getTag(R.id.live_tracking_participant_name);
			participantInitials = (TextView) convertView
					.getTag(R.id.live_tracking_participant_initials);
			participantDistance = (TextView) convertView
					.getTag(R.id.live_tracking_progress_current_distance);
			finishDistance = (TextView) convertView
					.getTag(R.id.live_tracking_progress_finish_distance);
			participantEta = (TextView) convertView
					.getTag(R.id.live_tracking_eta);
			participantStartTime = (TextView) convertView
					.getTag(R.id.live_tracking_started_time);
			progressBar = (ProgressBar) convertView
					.getTag(R.id.live_tracking_participant_progress_bar);
			labelFinishTime = (TextView) convertView
					.getTag(R.id.live_tracking_overview_label_finish_time);
            TextView labelStartTime = (TextView) convertView
                    .getTag(R.id.live_tracking_overview_label_start_time);
            LinearLayout timeLayout = (LinearLayout) convertView
                    .getTag(R.id.live_tracking_overview_time_layout);
		}

		EventParticipantSummary participant = getItem(position);

		// The initials are the first character of the given name followed by the first character
		// of the family name.
		String firstNameLetter = participant.GivenName.substring(0, 1);
		String lastNameLetter = participant.FamilyName.substring(0, 1);

		participantName.setText(participant.FullName);
		participantInitials.setText(firstNameLetter + lastNameLetter);

		ParticipantPositionModel participantPositionModel = mParticipantPositionMap
				.get(participant.ChipCode);
		
		// set style color
        Drawable d = participantInitials.getBackground().mutate();
        // mutate gives this row's background its own drawable state, so tinting it with the colour
        // for the participant's style number does not recolour other views that share the same
        // background.
        d.setColorFilter(EventParticipantModel.colorHashMap.get(participant.getStyleNumber()), PorterDuff.Mode.SRC_IN); 

		// A non-null entry means a position has arrived: the bar turns determinate and every field
		// is filled from the estimated position.
		if (participantPositionModel != null) {
            progressBar.setIndeterminate(false);

			ParticipantSummary part = participantPositionModel.EstimatedPosition;

			// A negative distance shows N/A; zero and above show as a formatted distance.
			if (part.DistanceFromStartInM >= 0) {
				participantDistance
						.setText(mRunDataFormatter.getFormattedDistance(part.DistanceFromStartInM, true));
				participantDistance
						.setText(mRunDataFormatter.getFormattedDistance(part.DistanceFromStartInM, true));
			}
			else {
				participantDistance.setText(TEXT_NA);
			}

			// ETA
			if (part.EstimatedFinishTimeUtc != null) {
				Integer accuracyInS = part.AccuracyInS;
				String accuracy = "";

				// only show accuracy when runner has not finished or DNF
				if (part.CurrentState == ParticipantSummary.STATE_STARTED) {
					if (accuracyInS == null) {
						// A started participant with no accuracy value gets a fixed 3642 seconds,
						// so the estimate still carries a ± margin.
						accuracyInS = 3642;
					}

					accuracy = " " + PLUS_MIN + " "
							+ mRunDataFormatter.secondsToTimeLeft(accuracyInS, true);
				}

				// A participant who did not finish gets the state text instead of a time; in any
				// other state but started, the time is shown without a margin.
				if (part.CurrentState != ParticipantSummary.STATE_DID_NOT_FINISH) {
					participantEta.setText(mTimeFormat
							.format(part.EstimatedFinishTimeUtc) + accuracy);
				} else {
					participantEta.setText(getContext().getString(
							R.string.live_tracking_state_did_not_finish));
				}
			} else {
				participantEta.setText(TEXT_NA);
			}

			// While waiting for the start signal, the start-time field shows the state text
			// instead of a time, even when a start time is set.
			if (part.CurrentState == ParticipantSummary.STATE_WAITING_GUNSHOT) {
				participantStartTime.setText(getContext().getString(
						R.string.live_tracking_state_waiting_gunshot));
			} else {
				if (part.StartTimeUtc != null) {
					participantStartTime.setText(mTimeFormat
							.format(part.StartTimeUtc));
				} else {
					participantStartTime.setText(TEXT_NA);
				}
			}

            // Get finish distance from last split of participant
            int lastIndex = participantPositionModel.Splits.size() - 1;
            if (lastIndex >= 0) {
                // The last split's distance from the start is taken as the finish distance.
                int finishDistanceInMeter = participantPositionModel.Splits.get(
						participantPositionModel.Splits.size() - 1).DistanceFromStartInM;

                finishDistance.setText(mRunDataFormatter.getFormattedDistance(finishDistanceInMeter, true));

                // Update progress bar
                float relativeProgress = (float) part.DistanceFromStartInM / finishDistanceInMeter;

                if (relativeProgress > 1.0f) {
					relativeProgress = 1.0f;
				}

                progressBar.setProgress((int) (progressBar.getMax() * relativeProgress));
            } else {
                finishDistance.setText(TEXT_NA);
                // A recycled row shows no progress of the participant it showed before.
                progressBar.setProgress(0);
            }

			// Waiting and started participants both get the finish-time label; finished and
			// did-not-finish participants get their state text in its place.
			switch (part.CurrentState) {
			case ParticipantSummary.STATE_WAITING_GUNSHOT:
				labelFinishTime.setText(getContext().getString(
						R.string.live_tracking_participant_eta_full));
				break;
			case ParticipantSummary.STATE_STARTED:
				labelFinishTime.setText(getContext().getString(
						R.string.live_tracking_participant_eta_full));
				break;
			case ParticipantSummary.STATE_FINISHED:
                labelFinishTime.setText(getContext().getString(R.string.live_tracking_state_finished));
				break;
			case ParticipantSummary.STATE_DID_NOT_FINISH:
				labelFinishTime.setText(getContext().getString(
						R.string.live_tracking_state_did_not_finish));
				break;
			}
		}

		else {
            // Without a position yet, every field shows the loading text, the label shows the
            // finish-time caption and the bar runs indeterminate.
            progressBar.setIndeterminate(true);

			participantDistance.setText(TEXT_LOADING);
			participantEta.setText(TEXT_LOADING);
			participantStartTime.setText(TEXT_LOADING);
			finishDistance.setText(TEXT_LOADING);

			labelFinishTime.setText(getContext().getString(
					R.string.live_tracking_participant_eta_full));

			progressBar.setProgress(0);
		}

		return convertView;
	}

	// Comparator for sorting the list by name
	private Comparator<EventParticipantSummary> comparator = new Comparator<EventParticipantSummary>() {

		@Override
		public int compare(EventParticipantSummary lhs, EventParticipantSummary rhs) {
			// Orders by full name, ignoring case; addParticipant uses it to re-sort after each
			// addition.
			return lhs.FullName.compareToIgnoreCase(rhs.FullName);
		};

	};

	@Override
	public boolean isEnabled(int position) {
		// Returns false only for a position equal to the participant count, one past the last
		// participant row; every participant row stays enabled.
		return position != mParticipants.size();
	}

}
