/*
 * Stand-in for cardslib's it.gmariotti.cardslib.library.internal.ViewToClickToExpand (not served
 * here): which part of a card toggles its expand; only the whole card is used here. This stand-in
 * draws no highlight on the clicked view.
 */
package it.gmariotti.cardslib.library.internal;

public class ViewToClickToExpand {
    public enum CardElementUI {
        CARD
    }

    CardElementUI cardElement;

    public static ViewToClickToExpand builder() {
        return new ViewToClickToExpand();
    }

    public ViewToClickToExpand highlightView(boolean highlight) {
        return this;
    }

    public ViewToClickToExpand setupCardElement(CardElementUI cardElement) {
        this.cardElement = cardElement;
        return this;
    }
}
