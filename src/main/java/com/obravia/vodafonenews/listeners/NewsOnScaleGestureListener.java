/*
 * Interprets touches on one list item. A touch that stays within SCROLL_THRESHOLD is a tap that
 * calls openHalf on the Aelv list. A one-finger horizontal drag past SWIPE_THRESHOLD reports a
 * category swipe to the listener. A pinch, tracked by the ScaleGestureDetector, calls openHalf
 * with whether the fingers closed. ACTION_DOWN resets the start point and the tap and swipe flags
 * that the later MOVE and UP events read.
 */
package com.obravia.vodafonenews.listeners;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.obravia.vodafonenews.listview.Aelv;

public class NewsOnScaleGestureListener implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    private float mDownX;
    private float mDownY;
    /**
     * Movement beyond this, in x or y, means the touch is no longer a tap.
     */
    private final float SCROLL_THRESHOLD = 20;
    /**
     * Larger than SCROLL_THRESHOLD, so any swipe has already cancelled the tap.
     */
    private final float SWIPE_THRESHOLD = 210;
    private boolean isOnClick;
    /**
     * Only ever set to true, so onTouch returns true except on ACTION_UP.
     */
    private boolean gestureOn = true;
    /** True once this gesture changed category: one swipe changes it once. */
    private boolean swiped;
    private Aelv expandableListView;
    private ScaleGestureDetector gestureScale;
    private int viewPosition;
    /**
     * Running product of every scale event and never reset, so it carries over from one pinch to
     * the next.
     */
    private float scaleFactor = 1f;
    /**
     * Zero means no pinch is in progress.
     */
    float scaleFactorStart = 0;
    private View view;
    private final OnNewsListSwipeListener mSwipeListener;



    public NewsOnScaleGestureListener(Context c, int viewPosition, Aelv expListView, OnNewsListSwipeListener swipeListener) {

        gestureScale = new ScaleGestureDetector(c, this);
        this.viewPosition = viewPosition;
        this.expandableListView = expListView;
        this.mSwipeListener = swipeListener;


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored so that onScaleEnd, which gets no view, can open the same one.
        this.view = v;

        // The detector sees every event before the switch, including events the switch later
        // returns on.
        gestureScale.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("NewsOnScaleGestureListener", "ACTION_DOWN");
                mDownX = event.getX();
                mDownY = event.getY();
                isOnClick = true;
                gestureOn = true;
                swiped = false;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("NewsOnScaleGestureListener", "ACTION_UP");
                if (isOnClick) {
                    Log.d("NewsOnScaleGestureListener", "!OnClick Toggle!");
                    // Reached only if no MOVE event went past SCROLL_THRESHOLD since the down.
                    expandableListView.openHalf(v, viewPosition);
                }
                return false;

            case MotionEvent.ACTION_MOVE:

                Log.d("NewsOnScaleGestureListener", "getPointerCount: " + event.getPointerCount());

                if (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD) {
                    Log.d("NewsOnScaleGestureListener", "movement detected");
                    isOnClick = false;

                    // Requiring one pointer keeps two-finger pinches from counting as swipes.
                    if (event.getPointerCount() == 1) {
                        if (!swiped && Math.abs(mDownX - event.getX()) > SWIPE_THRESHOLD) {
                            swiped = true;
                            Log.d("NewsOnScaleGestureListener", "Enable Category Change: " + (mDownX - event.getX()));
                            // Negative means the finger moved right; for example, down at 100 and
                            // now at 350 gives -250, so it goes to the previous category. This
                            // fires on the first MOVE past the threshold only.
                            if (mDownX - event.getX() < 0) {
                                if (mSwipeListener != null) {
                                    mSwipeListener.onSwipeToPreviousCategory();
                                }
                            } else {
                                if (mSwipeListener != null) {
                                    mSwipeListener.onSwipeToNextCategory();
                                }
                            }

                            // Leaves the switch and falls to the shared return.
                            break;
                        }
                    }
                }
        }
        return gestureOn;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor *= detector.getScaleFactor();

        // The first scale event of a pinch fixes the reference value; later events only update
        // scaleFactor.
        if (scaleFactorStart == 0) {
            scaleFactorStart = scaleFactor;
        }
        return true;
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        boolean pinchedIn = false;
        // For example, starting at 1 with events of 0.9 and then 0.8 gives a start of 0.9 and an
        // end of 0.72, so pinchedIn is true.
        if (scaleFactor < scaleFactorStart) {
            pinchedIn = true;
        }

        // Cleared so the next pinch records its own reference value.
        scaleFactorStart = 0;
        expandableListView.openHalf(view, viewPosition, pinchedIn);
    }



}
