package com.obravia.vodafonenews.listeners;

/**
 * Interface created to be able to access the internal news list swipe events from outside
 */
public interface OnNewsListSwipeListener {
    /**
     * Called when the finger is dragged right past the swipe threshold.
     */
    void onSwipeToPreviousCategory();

    /**
     * Called when the finger is dragged left past the swipe threshold.
     */
    void onSwipeToNextCategory();
}
