/*
 * A network tile that shows a progress bar and a title, then fills them with the event's news
 * updates. setup() inflates tile_latest_updates and caches the progress bar, thumbnail and title.
 * loadData asks the ApiClient for the updates of the configured event id and passes one callback
 * for a result and one for an error. Both callbacks hide the progress bar; only the result
 * callback changes the title and thumbnail.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.api.ApiClient;
import nl.jalnedex.core.api.TypedRunnable;
import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.core.ui.controls.FontFitTextView;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.interfaces.NetworkTile;

public class OverviewLatestUpdatesTile extends FrameLayout implements NetworkTile {


    /**
     * These views are assigned in setup(), which every constructor calls, so they are set before
     * loadData can use them.
     */
    private ProgressBar mProgressBar;
    private ImageView thumbnail;
    private FontFitTextView txtTitle;

    public OverviewLatestUpdatesTile(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public OverviewLatestUpdatesTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public OverviewLatestUpdatesTile(Context context) {
        super(context);

        setup();
    }

    private void setup() {
        View v = inflate(getContext(), R.layout.tile_latest_updates, this);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressLatestUpdatesCard);

        thumbnail = (ImageView) v.findViewById(R.id.card_latest_updates_event_image);
        txtTitle = (FontFitTextView) v.findViewById(R.id.card_latest_updates_news_header_title);

        txtTitle.setText(getContext().getString(R.string.event_overview_card_latest_updates_title));
    }

    @Override
    public void loadData(ApiClient api) {

        // ID of the event we are working on
        final int eventId = getResources().getInteger(R.integer.config_event_id);

        api.GetEventNewsUpdates(eventId, new TypedRunnable<EventNewsModel>() {
            @Override
            protected void runWithResult(EventNewsModel result) {
                // Guards the callback in case it arrives after the view no longer has a context.
                if (getContext() == null) {
                    return;
                }

                // A null result or a null list returns before the progress bar is hidden, so the
                // spinner stays visible.
                if (result == null || result.Items == null) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);

                // The count follows the title with no space: 12 items give the title followed
                // directly by "(12)". An empty list shows "(0)" and leaves the thumbnail
                // unchanged.
                txtTitle.setText(getContext().getString(R.string.event_overview_card_latest_updates_title) + "(" + result.Items.size() + ")");



                // Null items and items with a null or empty ImageUrl are skipped. The break means
                // only the first usable image is requested.
                for (EventNewsModel.EventNewsItem newsItem : result.Items) {
                    if (newsItem != null && newsItem.ImageUrl != null && !newsItem.ImageUrl.isEmpty())
                    {
                        Picasso.with(getContext())
                                .load(Uri.parse(newsItem.ImageUrl))
                                .fit()
                                .centerCrop()
                                .into(thumbnail);
                        break; //jump out of loop
                    }
                }
            }
        }, new TypedRunnable<Exception>() {
            @Override
            protected void runWithResult(Exception result) {
                if (getContext() == null) {
                    return;
                }

                // On error only the spinner is hidden; the title keeps its plain text.
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }
}
