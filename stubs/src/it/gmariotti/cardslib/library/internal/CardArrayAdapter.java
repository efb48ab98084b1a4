/*
 * Stand-in for cardslib's it.gmariotti.cardslib.library.internal.CardArrayAdapter (not served here):
 * shows each Card as its inner layout and, below it, its expand area while the card is expanded.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {
    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    /**
     * This stub never reuses convertView: every call inflates a new card view, whereas cardslib's
     * CardArrayAdapter recycles convertView when one is passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Card card = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout cardView = new LinearLayout(getContext());
        cardView.setOrientation(LinearLayout.VERTICAL);
        cardView.setElevation(card.shadow ? 2 * getContext().getResources().getDisplayMetrics().density : 0);

        View inner = inflater.inflate(card.innerLayout, cardView, false);
        cardView.addView(inner);
        card.setupInnerViewElements(cardView, inner);

        if (card.cardExpand != null) {
            final View expand = inflater.inflate(card.cardExpand.innerLayout, cardView, false);
            cardView.addView(expand);
            card.cardExpand.setupInnerViewElements(cardView, expand);
            expand.setVisibility(card.expanded ? View.VISIBLE : View.GONE);
            if (card.viewToClickToExpand != null && card.viewToClickToExpand.cardElement == ViewToClickToExpand.CardElementUI.CARD) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        card.expanded = !card.expanded;
                        expand.setVisibility(card.expanded ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
        return cardView;
    }
}
