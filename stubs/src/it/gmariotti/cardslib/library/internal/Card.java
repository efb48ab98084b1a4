/*
 * Stand-in for cardslib's it.gmariotti.cardslib.library.internal.Card (not served here): a list card
 * built from an inner layout that the subclass fills in setupInnerViewElements, with an optional
 * expand area opened and closed by a click on the card.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {
    final int innerLayout;
    boolean shadow = true;
    CardExpand cardExpand;
    ViewToClickToExpand viewToClickToExpand;
    boolean expanded;

    /**
     * This stub keeps no Context, unlike cardslib's Card, which stores it for getContext().
     */
    public Card(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void addCardExpand(CardExpand cardExpand) {
        this.cardExpand = cardExpand;
    }

    public void setViewToClickToExpand(ViewToClickToExpand viewToClickToExpand) {
        this.viewToClickToExpand = viewToClickToExpand;
    }

    /** Fills the inflated inner layout (view) in parent. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
