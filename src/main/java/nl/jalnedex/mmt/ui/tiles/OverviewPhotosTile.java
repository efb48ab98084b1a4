/*
 * A network tile for event photos. setup() inflates tile_media, sets the title text and colours an
 * accent view with brand_accent_3. loadData fetches the photos for the configured event id through
 * the ApiClient. A result adds the photo count to the title and shows the first usable preview as
 * the thumbnail, while an error only hides the progress indicator.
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

public class OverviewPhotosTile extends FrameLayout implements NetworkTile {

    private ProgressBar progressIndicator;
    private ImageView thumbnail;
    /**
     * Declared as TextView, but setup() casts the view to FontFitTextView, so the layout's
     * card_media_title must be that type.
     */
    private TextView txtTitle;
    private View viewAccent;

    public OverviewPhotosTile(Context context) {
        super(context);
        setup();
    }

    public OverviewPhotosTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public OverviewPhotosTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        Context context = getContext();
        View v = inflate(context, R.layout.tile_media, this);

        txtTitle = (FontFitTextView) v.findViewById(R.id.card_media_title);
        txtTitle.setText(context.getString(R.string.event_overview_card_photos_title));

        thumbnail = (ImageView) v.findViewById(R.id.card_latest_updates_event_image);
        progressIndicator = (ProgressBar) v.findViewById(R.id.media_card_progress);
        viewAccent = v.findViewById(R.id.card_event_media_accent);

        // The accent strip's colour comes from resources here rather than from the layout.
        viewAccent.setBackgroundColor(context.getResources().getColor(R.color.brand_accent_3));
    }

    @Override
    public void loadData(ApiClient api) {
        int eventId = getResources().getInteger(R.integer.config_event_id);

        api.GetEventPhotos(eventId, new TypedRunnable<EventMediaModel>() {
            @Override
            protected void runWithResult(EventMediaModel result) {
                if (getContext() == null) {
                    return;
                }

                // A null result or a null list returns before the progress indicator is hidden, so
                // it stays visible.
                if (result == null || result.Items == null) {
                    return;
                }



                progressIndicator.setVisibility(View.GONE);

                // Unlike the updates tile, a space precedes the count: 7 items give the title
                // followed by " (7)". An empty list gives " (0)" and no thumbnail.
                txtTitle.setText(getContext().getString(R.string.event_overview_card_photos_title) + " (" + result.Items.size() + ")");

                for (EventMediaModel.EventMediaItem item : result.Items) {
                    // Takes the first item with a non-empty PreviewUrl; null items are skipped.
                    // The break stops the loop after one Picasso request.
                    if (item != null && item.PreviewUrl != null && !item.PreviewUrl.isEmpty()) {
                        Picasso.with(getContext())
                                .load(Uri.parse(item.PreviewUrl))
                                .centerCrop()
                                .fit()
                                .into(thumbnail);
                        break;
                    }
                }
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception result) {
                if (getContext() == null) {
                    return;
                }

                // On error the title keeps its plain text and only the indicator is hidden.
                progressIndicator.setVisibility(View.GONE);
            }
        });
    }
}
