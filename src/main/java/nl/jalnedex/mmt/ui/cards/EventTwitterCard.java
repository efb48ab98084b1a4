/*
 * Builds a cardslib card for one tweet-like news item, with no expand section and no shadow on
 * tap. When the library hands over the inflated layout, setupInnerViewElements fills in the
 * author's name and nickname, a locale-formatted date, the summary rendered from HTML and the like
 * count. It then loads the profile image and the optional thumbnail with Picasso.
 */
package nl.jalnedex.mmt.ui.cards;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;

import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;

public class EventTwitterCard extends Card {

    private EventNewsModel.EventNewsItem mNewsItem;
    private Context mContext;

    public EventTwitterCard(Context context, EventNewsModel.EventNewsItem newsItem) {
        super(context, R.layout.card_event_twitter);

        this.mContext = context;
        this.mNewsItem = newsItem;

        // Set card to not elevate on tap/click
        this.setShadow(false);
    }


    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Nothing is bound for a null view or item; past this check Date is read without a null
        // check, so every item needs a date.
        if (view != null && this.mNewsItem != null) {

            ImageView thumbnail = (ImageView) view.findViewById(R.id.card_event_image);
            ImageView authorImage = (ImageView) view.findViewById(R.id.card_event_twitter_author_profile_image);

            TextView authorText = (TextView) view.findViewById(R.id.card_event_twitter_author);
            TextView authorNickname = (TextView) view.findViewById(R.id.card_event_twitter_author_nickname);
            TextView tweetText = (TextView) view.findViewById(R.id.card_event_twitter_content);

            TextView tweetTimeDate = (TextView) view.findViewById(R.id.card_event_twitter_time_date);
            TextView tweetInterests = (TextView) view.findViewById(R.id.card_event_twitter_retweets_favorites);

            // Date
            long timeSinceEpoch = this.mNewsItem.Date.getTime();
            Time eventTime = new Time();
            eventTime.set(timeSinceEpoch);
            // Same format as the news card: the locale date followed by the locale time.
            String date = eventTime.format("%x %X");
            tweetTimeDate.setText(date);

            authorText.setText(this.mNewsItem.Author);
            authorNickname.setText(this.mNewsItem.AuthorNickname);

            // It can contain html tags aka links etc
            tweetText.setText(Html.fromHtml(this.mNewsItem.Summary));
            // The like count is written as a plain decimal, e.g. 42 becomes "42".
            tweetInterests.setText(Integer.toString(this.mNewsItem.LikeCount));

            // Set profile image if available
            if (this.mNewsItem.AuthorProfileImageUrl != null && !this.mNewsItem.AuthorProfileImageUrl.isEmpty()) {
                // With no URL the profile image view is left untouched, so it keeps whatever the
                // layout gives it.
                Picasso.with(this.mContext).load(this.mNewsItem.AuthorProfileImageUrl).fit().centerCrop().into(authorImage);
            }

            // Set image if available
            if (this.mNewsItem.ImageUrl != null && !this.mNewsItem.ImageUrl.isEmpty()) {
                // The thumbnail is shown only for a non-empty URL and hidden otherwise.
                thumbnail.setVisibility(View.VISIBLE);
                Picasso.with(this.mContext).load(this.mNewsItem.ImageUrl).fit().centerCrop().into(thumbnail);
            } else
                thumbnail.setVisibility(View.GONE);
        }
    }
}
