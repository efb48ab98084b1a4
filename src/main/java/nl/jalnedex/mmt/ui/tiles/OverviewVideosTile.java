/*
 * Card tile that fetches the configured event's videos and shows how many there are, plus the
 * preview image of the first video that has one. Every constructor calls setup, which inflates
 * tile_media into this frame and keeps the view references that the callbacks later write to.
 * loadData passes the event id from resources to ApiClient.GetEventVideos with two callbacks. The
 * success callback hides the progress bar, adds the item count to the title and loads a thumbnail
 * with Picasso. The failure callback only hides the progress bar.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventMediaModel;
import nl.jalnedex.core.ui.controls.FontFitTextView;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.interfaces.NetworkTile;

public class OverviewVideosTile extends FrameLayout implements NetworkTile {

    /**
     * Set once in setup; both loadData callbacks rely on these references being non-null.
     */
    private TextView txtTitle;
    private ImageView thumbnail;
    private ProgressBar progressIndicator;
    private View viewAccent;

    public OverviewVideosTile(Context context) {
        super(context);
        setup();
    }

    public OverviewVideosTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewVideosTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        Context context = getContext();
        View view = View.inflate(context, R.layout.tile_media, this);
        View background = view.findViewById(R.id.card_event_media_accent);
        background.setBackgroundColor(context.getResources().getColor(R.color.brand_accent_3));

        TextView txt = (TextView)view.findViewById(R.id.card_media_title);
        txt.setText(context.getString(R.string.event_overview_card_videos_title));
        txtTitle = (FontFitTextView) view.findViewById(R.id.card_media_title);
        txtTitle.setText(context.getString(R.string.event_overview_card_videos_title));
        thumbnail = (ImageView) view.findViewById(R.id.card_latest_updates_event_image);
        progressIndicator = (ProgressBar) view.findViewById(R.id.media_card_progress);

        viewAccent = view.findViewById(R.id.card_event_media_accent);
        viewAccent.setBackgroundColor(context.getResources().getColor(R.color.brand_accent_4));
    }


    @Override
    public void loadData(ApiClient apiClient) {
        int eventId = getResources().getInteger(R.integer.config_event_id);
        apiClient.GetEventVideos(eventId, new TypedRunnable<EventMediaModel>() {
            @Override
            protected void runWithResult(EventMediaModel result) {
                // The title string lookup and Picasso both need a context, so the callback does
                // nothing without one.
                if(getContext() == null)
                    return;

                // Returning here skips hiding the progress bar, so a null result or item list
                // leaves the indicator visible and the title without a count.
                if(result == null || result.Items == null) {
                    return;
                }

                progressIndicator.setVisibility(View.GONE);
                // The count goes in parentheses after the title, so a list of 3 items shows the
                // title followed by " (3)". Items with no preview are counted too.
                txtTitle.setText(getContext().getString(R.string.event_overview_card_videos_title) + " (" + result.Items.size() + ")");

                // show the preview of the first item that has one
                for (EventMediaModel.EventMediaItem item : result.Items) {
                    // Only an item with a non-empty PreviewUrl qualifies, as the image is loaded
                    // from it.
                    if(item == null || item.PreviewUrl == null || item.PreviewUrl.isEmpty())
                        continue;

                    // centerCrop with fit scales the image to fill the thumbnail's measured size,
                    // cropping any overflow.
                    Picasso.with(getContext()).load(Uri.parse(item.PreviewUrl)).centerCrop().fit().into(thumbnail);
                    // Only the first qualifying item is loaded; if none qualifies, the thumbnail
                    // keeps whatever the layout gave it.
                    break;
                }
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception result) {
                if(getContext() == null)
                    return;

                // On failure the title keeps its plain text with no count.
                progressIndicator.setVisibility(View.GONE);
            }
        });
    }
}
