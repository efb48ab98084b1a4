/*
 * Shows one news item as a card by inflating card_event_twitter and filling its author, nickname,
 * summary, timestamp, like count and images from an EventNewsModel.EventNewsItem. Only the
 * constructor that takes an item fills the card; the two XML constructors set the item to null, so
 * setup() inflates the layout and leaves its default content. Images load through Picasso, and
 * each image is fetched only when its URL is non-empty.
 */
package nl.jalnedex.mmt.ui.tiles;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;

public class EventTwitterTile extends FrameLayout {
    private final Context mContext;
    /**
     * Null when the tile is built from XML, and setup() uses that to skip binding.
     */
    private final EventNewsModel.EventNewsItem mNewsItem;

    public EventTwitterTile(Context context, EventNewsModel.EventNewsItem newsItem) {
        super(context);
        mNewsItem = newsItem;
        mContext = context;
        setup();
    }

    public EventTwitterTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mNewsItem = null;
        setup();
    }

    public EventTwitterTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mNewsItem = null;
        setup();
    }

    private void setup() {
        View view = inflate(getContext(), R.layout.card_event_twitter, this);

        // null check to allow the layout to show in the visual designer
        if (view != null && mNewsItem != null) {
            ImageView img = (ImageView) view.findViewById(R.id.card_event_image);
            ImageView authorProfileImage = (ImageView) view.findViewById(R.id.card_event_twitter_author_profile_image);
            TextView author = (TextView) view.findViewById(R.id.card_event_twitter_author);
            TextView authorNickname = (TextView) view.findViewById(R.id.card_event_twitter_author_nickname);
            TextView content = (TextView) view.findViewById(R.id.card_event_twitter_content);
            TextView dateTime = (TextView) view.findViewById(R.id.card_event_twitter_time_date);
            TextView counts = (TextView) view.findViewById(R.id.card_event_twitter_retweets_favorites);

            // The item's Date must be non-null here, because its millisecond timestamp drives the
            // shown date and time.
            long ts = mNewsItem.Date.getTime();

            // Time.set takes milliseconds since the epoch, and "%x %X" formats it as the locale's
            // date followed by its time.
            Time time = new Time();
            time.set(ts);
            String tweetDate = time.format("%x %X");

            dateTime.setText(tweetDate);
            author.setText(mNewsItem.Author);
            authorNickname.setText(mNewsItem.AuthorNickname);
            // The summary is parsed as HTML, so its markup is rendered rather than shown as
            // literal tags.
            content.setText(Html.fromHtml(mNewsItem.Summary));
            // Only LikeCount is shown in this field; for 42 it displays "42".
            counts.setText(Integer.toString(mNewsItem.LikeCount));

            // With no profile URL, the view keeps whatever image the layout gives it.
            if (mNewsItem.AuthorProfileImageUrl != null && !mNewsItem.AuthorProfileImageUrl.isEmpty()) {
                Picasso.with(mContext)
                        .load(mNewsItem.AuthorProfileImageUrl)
                        .fit()
                        .centerCrop()
                        .into(authorProfileImage);
            }


            if (mNewsItem.ImageUrl == null || mNewsItem.ImageUrl.isEmpty()) {
                // GONE rather than INVISIBLE, so a card without an image takes no space for it.
                img.setVisibility(View.GONE);
            } else {
                // Set explicitly so the image shows whenever a URL is present.
                img.setVisibility(View.VISIBLE);

                Picasso.with(mContext)
                        .load(mNewsItem.ImageUrl)
                        .fit()
                        .centerCrop()
                        .into(img);

            }
        }
    }
}
