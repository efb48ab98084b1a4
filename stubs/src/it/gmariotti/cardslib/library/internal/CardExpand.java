/*
 * Stand-in for cardslib's it.gmariotti.cardslib.library.internal.CardExpand (not served here): the
 * expand area of a Card, built from an inner layout that the subclass fills.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardExpand {
    final int innerLayout;

    /**
     * This stub ignores the context, unlike cardslib, which keeps it.
     */
    public CardExpand(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    /** Fills the inflated inner layout (view) in parent. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
