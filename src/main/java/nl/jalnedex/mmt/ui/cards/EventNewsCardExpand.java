/*
 * Expand section for a news card: when the library inflates the expanded layout, it fills the text
 * view with the item's Summary.
 */
package nl.jalnedex.mmt.ui.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.CardExpand;

import nl.jalnedex.core.api.models.Event.EventNewsModel;
import nl.jalnedex.mmt.R;

public class EventNewsCardExpand extends CardExpand {

    private final EventNewsModel.EventNewsItem mNewsItem;

    public EventNewsCardExpand(Context context, EventNewsModel.EventNewsItem newsItem) {
        super(context, R.layout.card_event_news_expanded);

        this.mNewsItem = newsItem;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        if (view != null) {
            TextView expandedText = (TextView) view.findViewById(R.id.card_expanded_text);
            // Binding is skipped when the layout lacks the text view; the item itself is used
            // without a null check.
            if (expandedText != null) {
                expandedText.setText(this.mNewsItem.Summary);
            }
        }
    }
}
