package com.placeholderview.listeners;

// Replacement for the vendored PlaceHolderView ItemRemovedListener.

public interface ItemRemovedListener {

    /** Called after a card has left the stack, with the number of cards still in it. */
    void onItemRemoved(int count);
}
