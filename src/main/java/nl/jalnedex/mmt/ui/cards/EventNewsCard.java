/*
 * Builds a cardslib card for one event news item, whose header holds a title, a date in the device
 * locale and an optional image loaded by Picasso. Items from any source other than FACEBOOK also
 * get an expand section showing the item's summary, opened by a click anywhere on the card. The
 * constructor stores the context, item and source before setupCard reads them. The library later
 * calls setupInnerViewElements with the inflated layout.
 */
package nl.jalnedex.mmt.ui.cards;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.ViewToClickToExpand;

import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;
import nl.jalnedex.mmt.fragments.eventinfo.EventUpdatesFragment;

public class EventNewsCard extends Card {

    private EventNewsModel.EventNewsItem mNewsItem;
    private int mNewsSource = EventUpdatesFragment.NEWS;
    private Context mContext;

    public EventNewsCard(Context context, EventNewsModel.EventNewsItem newsItem, int newsSource) {
        super(context, R.layout.card_event_news);

        // Overrides the NEWS default; setupCard and the header binding both branch on this value,
        // so it must be set before setupCard runs.
        this.mNewsSource = newsSource;

        this.mContext = context;
        this.mNewsItem = newsItem;

        this.setupCard();
    }

    private void setupCard() {
        // Set card to not elevate on tap/click
        this.setShadow(false);

        // Add expand
        if(this.mNewsSource != EventUpdatesFragment.FACEBOOK) {
            // Facebook items already show their summary as the header title, so only other sources
            // add the expanded summary section.
            EventNewsCardExpand expand = new EventNewsCardExpand(this.mContext, this.mNewsItem);
            this.addCardExpand(expand);

            // Set to expand by view click
            ViewToClickToExpand viewToClickToExpand =
                    ViewToClickToExpand.builder()
                            .highlightView(false)
                            .setupCardElement(ViewToClickToExpand.CardElementUI.CARD);
            this.setViewToClickToExpand(viewToClickToExpand);
        }
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // A null view or item leaves the layout unbound; past this check Date is read without a
        // null check, so items need a date.
        if (view != null && this.mNewsItem != null) {

            ImageView thumbnail = (ImageView) view.findViewById(R.id.card_event_image);

            TextView headerTitle = (TextView) view.findViewById(R.id.card_event_news_header_title);
            TextView headerDate = (TextView) view.findViewById(R.id.card_event_news_header_date);

            if (this.mNewsSource == EventUpdatesFragment.FACEBOOK)
                headerTitle.setText(this.mNewsItem.Summary);
            else
                headerTitle.setText(this.mNewsItem.Title);

            long timeSinceEpoch = this.mNewsItem.Date.getTime();
            Time eventTime = new Time();
            eventTime.set(timeSinceEpoch);
            // %x %X formats the date, then the time, in the form the device locale uses.
            String date = eventTime.format("%x %X");
            headerDate.setText(date);

            // Set image if available
            if (this.mNewsItem.ImageUrl != null && !this.mNewsItem.ImageUrl.isEmpty()) {
                // Visibility is set in both branches, so the thumbnail shows only when the URL is
                // non-null and non-empty; fit and centerCrop scale the image to the view and crop
                // the overflow.
                thumbnail.setVisibility(View.VISIBLE);
                Picasso.with(this.mContext).load(this.mNewsItem.ImageUrl).fit().centerCrop().into(thumbnail);
            } else
                thumbnail.setVisibility(View.GONE);
        }
    }
}
