/*
 * Turns touches on a list of publication covers into three zoom levels: a list of items at a
 * pinched height, one item expanded to the full list height, and a cover image that is panned and
 * pinch-zoomed. Touch-down picks the child under the finger. Moves then resize items, slide an
 * item sideways or transform the cover. Release snaps the list to a level, steps between expanded
 * publications or retracts one. Click and double-tap windows run on Timer threads that share the
 * volatile flags with the UI thread, and a Handler posts UI work back. A screen view is sent to
 * the analytics tracker when a publication is selected or expanded.
 */
package com.obravia.vodafonekiosk.listeners;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.views.CoverControl;
import com.obravia.vodafonekiosk.views.CoverImageView;
import com.obravia.vodafonekiosk.views.PublicationsListView;

import java.util.Timer;
import java.util.TimerTask;

public class DetailListOnTouchListener implements View.OnTouchListener {

	/**
	 * LIST shows every item at mLastHeight. ITEM has one publication fill the list height. COVER
	 * keeps that item fullscreen while its cover image is panned and scaled.
	 */
	private static final int ZOOM_MODE_LIST = 0;
	private static final int ZOOM_MODE_ITEM = 1;
	private static final int ZOOM_MODE_COVER = 2;

	/**
	 * Set on each single-finger move from whichever axis of the offset from mFirstPoint is larger.
	 */
	private static final int DRAG_MODE_NONE = 0;
	private static final int DRAG_MODE_VERTICAL = 1;
	private static final int DRAG_MODE_HORIZONTAL = 2;

	/**
	 * DRAG is set on every list or item touch-down and ZOOM once a second finger lands. NONE
	 * follows an item-mode release, after which moves are consumed until the next down.
	 */
	private static final int GESTURE_MODE_NONE = 0;
	private static final int GESTURE_MODE_DRAG = 1;
	private static final int GESTURE_MODE_ZOOM = 2;

	private int mZoomMode = ZOOM_MODE_LIST;
	private int mDragMode = DRAG_MODE_NONE;
	private int mGestureMode = GESTURE_MODE_NONE;
	// Written by the timer threads and read by the UI thread.
	private volatile boolean mSingleClickMode = false;
	/**
	 * In item mode a first down sets this flag and the next down consumes it. In cover mode it is
	 * set for a 200 ms window by its own timer.
	 */
	private volatile boolean mDoubleTap = false;
	// The running single-click timer: a new touch-down cancels the previous one.
	private Timer mSingleClickTimer;
	/**
	 * Finger spread at the last accepted pinch step, so each zoomFactor is relative to the
	 * previous step, not to the pinch start.
	 */
	private float mOldDist = 1.0f;
	/**
	 * Adapter position of the expanded publication, -1 until one is expanded. Vertical swipes step
	 * it, bounded to 0 through count - 1.
	 */
	private int mZoomedPublication = -1;

	private CoverControl mPrevSelectedPublication = null;
	private CoverControl mSelectedPublication = null;
	private CoverImageView mSelectedCoverImage = null;
	private ListView mListView = null;

	private PointF mFirstPoint;

	private PointF mMiddlePoint;
	/**
	 * Vertical offset in px from touch-down, negative when the finger moved up. It is read on
	 * release to choose the next or previous publication.
	 */
	private int mSwipeDifference;

	/**
	 * Floor for item heights: the constructor and setMinHeight never store less than 160.
	 */
	private int DEFAULT_MIN_ITEM_HEIGHT = 160;
	private int mMinItemHeight = DEFAULT_MIN_ITEM_HEIGHT;
	/**
	 * Current item height in px. A value of at least the list height means an item fills the list.
	 */
	private int mLastHeight = mMinItemHeight;
	/**
	 * These fields and start, mid and oldDist drive the cover-mode pan (DRAG) and pinch (ZOOM),
	 * apart from the list pinch state above.
	 */
	int mode = NONE;

	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;

	private MainActivity mActivity;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/**
	 * A requested minimum of 100 becomes 160, while 240 is kept as 240.
	 */
	public DetailListOnTouchListener(int minItemHeight, MainActivity aActivity) {
		mMinItemHeight = mLastHeight = Math.max(minItemHeight,
				DEFAULT_MIN_ITEM_HEIGHT);
		mActivity = aActivity;
	}

	/**
	 * Closes the selected item's article drawer and puts every mode flag, distance and height back
	 * to its starting value. The selected views and mFirstPoint are kept.
	 */
	public void resetStatus() {
		if (mSelectedPublication != null)
			mSelectedPublication.setIsArticleDrawerOpen(false);
		mZoomMode = ZOOM_MODE_LIST;
		mDragMode = DRAG_MODE_NONE;
		mGestureMode = GESTURE_MODE_NONE;
		mSingleClickMode = false;
		mDoubleTap = false;
		mOldDist = 1.0f;
		mZoomedPublication = -1;
		mLastHeight = mMinItemHeight;
		mode = NONE;

		start = new PointF();
		mid = new PointF();
		oldDist = 1f;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// While an article drawer is open, every touch is consumed here, so the list neither
		// scrolls nor zooms.
		if (mSelectedPublication != null
				&& mSelectedPublication.isArticleDrawerOpen()) {
			return true;
		}
		// The view is also cast to PublicationsListView below. It is kept in mListView for
		// closeCover.
		ListView listView = (ListView) v;
		mListView = listView;
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (mZoomMode == ZOOM_MODE_LIST || mZoomMode == ZOOM_MODE_ITEM) {
				PointF newPoint = new PointF(event.getX(), event.getY());
				// A second down in item mode is a double tap. Only when the expanded item sits at
				// the list top does it enter cover mode. The image is scaled 3x around the
				// previous tap point, bounded to the list size, and its full image is loaded.
				if (mZoomMode == ZOOM_MODE_ITEM && mDoubleTap) {
					mDoubleTap = false;
					if (mSelectedPublication.getTop() == 0) {
						mSelectedCoverImage.resetTransformations();
						mSelectedPublication.setZooming(true);
						mSelectedPublication.setFullscreen(true);
						mSelectedCoverImage.resetTransformations();
						mSelectedCoverImage.applyScale(3f, mFirstPoint);
						mSelectedCoverImage.rebound(listView.getWidth(),
								listView.getHeight());
						mZoomMode = ZOOM_MODE_COVER;
						mSelectedPublication.setTransforming(false);
						mSelectedPublication.loadFullImage();
						this.mode = NONE;
						if (mSelectedPublication.isDrawerOpen()) {
							mSelectedPublication.endTranslation();
						}
						int midChildIndex = getViewAt(event.getY(), listView);
						((PublicationsListView) listView).setScrollAnchor(
								midChildIndex,
								getAnchorFactor(event.getY(),
										mSelectedPublication));
					}
				} else if (mZoomMode == ZOOM_MODE_ITEM) {
					// The flag is cleared again by the next down or by the delayed retract after a
					// tap.
					this.mDoubleTap = true;
				}
				this.mFirstPoint = newPoint;
				// getViewAt returns -1 when no child is under the finger. ViewGroup.getChildAt
				// gives null for that index, which the check below handles.
				mSelectedPublication = (CoverControl) listView
						.getChildAt(getViewAt(mFirstPoint.y, listView));
				// Comparing with the previous selection sends one screen view per change of
				// selected child, not one per tap.
				if (mPrevSelectedPublication != mSelectedPublication) {
					mPrevSelectedPublication = mSelectedPublication;
					if (mActivity != null && mSelectedPublication != null
							&& mSelectedPublication.getPublication() != null
							&& mSelectedPublication.getPublication().getName() != null) { 
						String screenName = String.format(mActivity.getApplicationContext().getResources().getString(R.string.ga_screen_cover), mSelectedPublication.getPublication().getName());
						sendGAnalyticsTrack(screenName);
					}
				}
				
				// Returning false lets the ListView handle a touch that starts outside every
				// child.
				if (mSelectedPublication == null) {
					return false;
				}
				mSelectedCoverImage = (CoverImageView) mSelectedPublication
						.findViewById(R.id.cover_image);

				mSingleClickMode = mZoomMode == ZOOM_MODE_LIST
						|| mZoomMode == ZOOM_MODE_ITEM;
				if (mSingleClickMode) {
					// A tap stays a single click for 500 ms. A second finger or a move over 20 px
					// cancels it sooner. An earlier tap's timer no longer runs.
					if (mSingleClickTimer != null)
						mSingleClickTimer.cancel();
					// Daemon timer, so a pending click timer does not keep the process alive.
					mSingleClickTimer = new Timer(true);
					mSingleClickTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mSingleClickMode = false;
						}
					}, 500);
				}
				mGestureMode = GESTURE_MODE_DRAG;
				mDragMode = DRAG_MODE_NONE;
				// Resyncing from the first visible child makes the next pinch start from the
				// height actually shown.
				if (listView.getChildCount() > 0) {
					mLastHeight = listView.getChildAt(0).getHeight();
				} else {
					mLastHeight = mMinItemHeight;
				}
				// Returning false still lets the ListView see the down, so vertical drags can
				// scroll it.
				return false;
			} else if (mZoomMode == ZOOM_MODE_COVER) {
				PointF newPoint = new PointF(event.getX(), event.getY());
				// The exit needs a second down inside the 200 ms window and under 50 px from the
				// first. For example, (100,100) then (130,140) is exactly 50 px apart and does not
				// exit.
				if (mDoubleTap) {
					// A second tap close to the first one leaves the cover zoom
					if (Math.sqrt(Math.pow(newPoint.x - mFirstPoint.x, 2)
							+ Math.pow(newPoint.y - mFirstPoint.y, 2)) < 50) {
						mSelectedCoverImage.refreshNormalScale();
						mSelectedPublication.setTransforming(false);
						mSelectedPublication.setZooming(false);
						mZoomMode = ZOOM_MODE_ITEM;
						mode = NONE;
						mSelectedPublication.setFullscreen(false);
						mSelectedCoverImage.scaleImage(listView.getHeight(),
								true);
						mLastHeight = listView.getHeight();
						return true;
					}
				} else {
					mDoubleTap = true;
					final Timer doubleTapTimer = new Timer(true);
					doubleTapTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							mDoubleTap = false;
							// Ends the timer's thread once its only task ran.
							doubleTapTimer.cancel();
						}
					}, 200);
				}
				// Each cover-mode down starts a pan: later moves translate by the offset from
				// start.
				mFirstPoint = newPoint;
				mode = DRAG;
				start.set(event.getX(), event.getY());
				mSelectedPublication.setTransforming(true);
				if (mSelectedCoverImage != null) {
					mSelectedCoverImage.commitTransformations();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends any pending single click.
			mSingleClickMode = false;
			if (mZoomMode == ZOOM_MODE_LIST || mZoomMode == ZOOM_MODE_ITEM) {
				// A second finger during a sideways slide is ignored.
				if (mSelectedPublication == null || mDragMode == DRAG_MODE_HORIZONTAL) {
					return false;
				}
				mOldDist = spacing(event);
				mMiddlePoint = midPoint(event);
				int midChildIndex = getViewAt(mMiddlePoint.y, listView);
				View auxView = listView.getChildAt(midChildIndex);
				if (auxView != null) {
					mSelectedPublication = (CoverControl) auxView;
					mSelectedCoverImage = (CoverImageView) mSelectedPublication
							.findViewById(R.id.cover_image);
				}
				((PublicationsListView) listView).setScrollAnchor(midChildIndex,
						getAnchorFactor(mMiddlePoint.y, mSelectedPublication));
				mGestureMode = GESTURE_MODE_ZOOM;
			}
			// In item mode both blocks run, so the cover pinch values are ready if the pinch
			// promotes the item to cover mode.
			if (mZoomMode == ZOOM_MODE_COVER || mZoomMode == ZOOM_MODE_ITEM) {
				oldDist = spacing(event);
				mid = midPoint(event);
				mode = ZOOM;
				mSelectedPublication.setTransforming(true);
				if (mSelectedCoverImage != null) {
					mSelectedCoverImage.commitTransformations();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The flag is still set only if the release comes within 500 ms, after moving no more
			// than 20 px and with no second finger.
			if (mSingleClickMode) {
				// A click in list mode expands the tapped child to fill the list, enters item mode
				// and sends a screen view.
				if (mZoomMode == ZOOM_MODE_LIST) {
					((PublicationsListView) listView)
							.animateAndExpandScrollTo(getViewAt(mFirstPoint.y,
									listView));
					mSelectedPublication.setFullscreen(true);
					mSelectedCoverImage.scaleImage(listView.getHeight(),
							true);
					mLastHeight = listView.getHeight();
					mZoomMode = ZOOM_MODE_ITEM;
					mSingleClickMode = false;
					mZoomedPublication = ((PublicationsListView) listView)
							.getRealPosition(getViewAt(mFirstPoint.y,
									listView));
					String screenName = String.format(mActivity.getApplicationContext().getResources().getString(R.string.ga_screen_cover), mSelectedPublication.getPublication().getName());
					sendGAnalyticsTrack(screenName);
					break;
				} else if (mZoomMode == ZOOM_MODE_ITEM) {
					// The Handler is created on the UI thread that runs onTouch, so the retract
					// posted from the timer thread runs there.
					final Handler handler = new Handler();
					final Timer retractTimer = new Timer(true);
					retractTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							retractTimer.cancel();
							// The retract happens only if mSingleClickMode is still set when the
							// timer fires. A double tap that opens the cover clears it at
							// touch-down, because the mode is then COVER.
							if (mZoomMode != ZOOM_MODE_COVER || !mDoubleTap) {
								mDoubleTap = false;
								if (mSingleClickMode) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											mLastHeight = mMinItemHeight;
											((PublicationsListView) listView)
													.animateAndRetractScrollTo(
															getViewAt(
																	mFirstPoint.y,
																	listView),
															mLastHeight);
											mSelectedPublication
													.setFullscreen(false);
											mSelectedCoverImage.scaleImage(0,
													false);
											if (mSelectedPublication
													.isDrawerOpen()) {
												mSelectedPublication
														.endTranslation();
											}
											mZoomMode = ZOOM_MODE_LIST;
										}
									});
								}
							}
						}
					}, 200);
				}
			} else {
				// In cover mode the flag is left for its own 200 ms timer to clear.
				if (mZoomMode != ZOOM_MODE_COVER) {
					mDoubleTap = false;
				}
			}
		// ACTION_UP has no break before this case, so every full release also runs this block
		// unless a list-mode click broke out above.
		case MotionEvent.ACTION_POINTER_UP:
			if (mSelectedPublication != null) {
				if (mZoomMode == ZOOM_MODE_ITEM
						|| mZoomMode == ZOOM_MODE_LIST) {
					if (mDragMode == DRAG_MODE_HORIZONTAL) {
						if (mSelectedPublication != null
								&& !mSelectedPublication.isLoading()) {
							// A sideways slide ends the translation if the control asks to close
							// or an item is already expanded. Otherwise, in list mode, it expands
							// that publication and ends the slide 200 ms later.
							if (mSelectedPublication.shouldClose()
									|| mZoomMode != ZOOM_MODE_LIST) {
								mSelectedPublication.endTranslation();
							} else {
								((PublicationsListView) listView)
										.animateAndExpandScrollTo(getViewAt(
												mFirstPoint.y, listView));
								mSelectedCoverImage.scaleImage(
										listView.getHeight(), true);
								mLastHeight = listView.getHeight();
								if (mZoomMode == ZOOM_MODE_LIST) {
								}
								mZoomMode = ZOOM_MODE_ITEM;
								mSelectedPublication.setFullscreen(true);
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										mSelectedPublication.endTranslation();
									}
								}, 200);
							}
						}
					} else {
						if (mSelectedPublication != null) {
							if (!mSelectedPublication.isDrawerOpen()) {
								mSelectedPublication
										.setActionBarStatus(false);
							}
						}
					}

					// Releasing a one-finger gesture in item mode: if the item fills the list and
					// a vertical swipe passed 10% of the list height, the expanded position steps.
					// With a 1000 px list, a -150 px swipe goes to the next position, and position
					// 4 of 5 stays at 4.
					if (mZoomMode == ZOOM_MODE_ITEM
							&& mGestureMode != GESTURE_MODE_ZOOM) {
						if (mLastHeight >= listView.getHeight()) {
							if (mDragMode == DRAG_MODE_VERTICAL) {
								if (Math
										.abs(mSwipeDifference) > (listView
										.getHeight() * .1)) {
									if (mSelectedPublication.isFullscreen()) {
										mSelectedPublication
												.setFullscreen(false);
										mSelectedCoverImage.scaleImage(0,
												false);
										if (mSelectedPublication
												.isDrawerOpen()) {
											mSelectedPublication
													.endTranslation();
										}
									}
									if (mSwipeDifference < 0) {
										mZoomedPublication = (mZoomedPublication + 1 >= listView
												.getAdapter().getCount()) ? mZoomedPublication
												: (mZoomedPublication + 1);
									} else {
										mZoomedPublication = (mZoomedPublication - 1 < 0) ? mZoomedPublication
												: (mZoomedPublication - 1);
									}
									mSelectedPublication
											.setFullscreen(false);
								}
								View coverCTL = ((PublicationsListView) listView)
										.getChildAtPosition(mZoomedPublication);
								if (coverCTL != null) {
									CoverImageView coverImage = (CoverImageView) coverCTL
											.findViewById(R.id.cover_image);
									((CoverControl) coverCTL)
											.setFullscreen(true);
									coverImage.scaleImage(listView.getHeight(), true);
								}
								((PublicationsListView) listView)
										.smoothScrollToPositionFromTop(mZoomedPublication);
							}
						} else {
							// An item shorter than the list falls back to list mode.
							mZoomMode = ZOOM_MODE_LIST;
						}
						mGestureMode = GESTURE_MODE_NONE;
					} else if (mZoomMode == ZOOM_MODE_LIST
							|| mGestureMode == GESTURE_MODE_ZOOM) {
						// After a pinch, or in list mode, heights of at least 85% of the list snap
						// to the child at the list's vertical centre. For a 1000 px list, 850
						// expands and 849 stays a list.
						if (mLastHeight >= listView.getHeight() * 0.85) {
							mZoomedPublication = ((PublicationsListView) listView)
									.getRealPosition(getViewAt(
											listView.getHeight() / 2, listView));
							((PublicationsListView) listView)
									.animateAndExpandScrollTo(getViewAt(
											listView.getHeight() / 2, listView));
							mZoomMode = ZOOM_MODE_ITEM;
							mSelectedPublication.setFullscreen(true);
							mSelectedCoverImage.scaleImage(listView.getHeight(),
									false);
						} else {
							mZoomMode = ZOOM_MODE_LIST;
						}
					}
					mDragMode = DRAG_MODE_NONE;
				} else if (mZoomMode == ZOOM_MODE_COVER) {
					// Ending a cover gesture swaps in the full bitmap and bounds the image to the
					// list size.
					mSelectedPublication.setTransforming(false);
					mode = NONE;
					mSelectedCoverImage.applyFullCoverBitmap();
					mSelectedCoverImage.rebound(listView.getWidth(),
							listView.getHeight());
				}
				// Returning false lets the ListView also process the release.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZoomMode == ZOOM_MODE_LIST || mZoomMode == ZOOM_MODE_ITEM) {
				// Once a finger of the pinch is lifted, the other one's moves no longer zoom.
				if (mGestureMode == GESTURE_MODE_ZOOM && event.getPointerCount() > 1) {
					mSingleClickMode = false;
					float newDist = spacing(event);
					float zoomFactor = newDist / mOldDist;
					// Spreading two fingers while an expanded item is at the list top promotes it
					// to cover mode. Any other pinch step leaves fullscreen and resets the cover's
					// scale.
					if ((mLastHeight >= listView.getHeight()
							&& mZoomMode == ZOOM_MODE_ITEM && zoomFactor > 1f) && mode != ZOOM) {
						if (mSelectedPublication.getTop() == 0
								&& !mSelectedPublication.isZooming()) {
							mZoomMode = ZOOM_MODE_COVER;
							mode = ZOOM;
							mSelectedPublication.setZooming(true);
							mSelectedCoverImage.resetTransformations();
							mSelectedPublication.loadFullImage();
							if (mSelectedPublication.isDrawerOpen()) {
								mSelectedPublication.endTranslation();
							}
							return true;
						}
					} else {
						mSelectedCoverImage.refreshNormalScale();
						mSelectedPublication.setTransforming(false);
						mSelectedPublication.setZooming(false);
						mode = NONE;
						if (mSelectedPublication != null) {
							mSelectedPublication.setFullscreen(false);
							mSelectedCoverImage.scaleImage(0, false);
							if (mSelectedPublication.isDrawerOpen()) {
								mSelectedPublication.endTranslation();
							}
						}
					}
					// The item height scales with finger spread. For example, with mLastHeight 400
					// and a spread going from 200 to 300 px, the factor is 1.5 and the height 600.
					// That value is then clamped to the range from mMinItemHeight to the list
					// height.
					int height = Math.round((mLastHeight) * zoomFactor);
					// A step that would go below the minimum is dropped whole, so mLastHeight and
					// mOldDist keep their last accepted values.
					if (height <= mMinItemHeight) {
						return true;
					}
					height = Math.min((Math.max(height, mMinItemHeight)),
							Math.round(listView.getHeight() * 1.0f));
					((PublicationsListView) listView).setItemHeight(height,
							mLastHeight, zoomFactor > 1f);
					mLastHeight = height;
					mOldDist = newDist;
				} else if (mGestureMode == GESTURE_MODE_DRAG) {
					PointF currentPoint = new PointF(event.getX(),
							event.getY());
					float dist = (float) Math.sqrt(Math.pow(
							mFirstPoint.x - currentPoint.x, 2)
							+ Math.pow(mFirstPoint.y - currentPoint.y, 2));
					if (dist > 20) {
						mSingleClickMode = false;
					}
					// The axis is chosen again on every move, so a drag can switch between
					// sideways and vertical.
					if (isHorizontalMotion(mFirstPoint, currentPoint)) {
						mDragMode = DRAG_MODE_HORIZONTAL;
					} else {
						mDragMode = DRAG_MODE_VERTICAL;
					}
					// A control that is loading is not slid; the move then falls through to return
					// false.
					if (mDragMode == DRAG_MODE_HORIZONTAL) {
						if (mSelectedPublication != null
								&& !mSelectedPublication.isLoading()) {
							mSelectedPublication.setActionBarStatus(true);
							mSelectedPublication
									.setTranslation(Math
											.round(currentPoint.x
													- mFirstPoint.x));
							// Consuming the move stops the list from scrolling while an item
							// slides sideways.
							return true;
						}
					} else {
						mSwipeDifference = Math.round(currentPoint.y
								- mFirstPoint.y);
					}
					// Vertical moves return false, so the ListView scrolls on them.
					return false;
				} else if (mGestureMode == GESTURE_MODE_NONE) {
					return true;
				}
			} else if (mZoomMode == ZOOM_MODE_COVER) {
				// Pans are offsets from the down point in start, not from the previous move.
				if (mode == DRAG) {
					mSelectedCoverImage
							.applyTranslate(event.getX() - start.x, event.getY()
									- start.y);
				} else if (mode == ZOOM && event.getPointerCount() > 1) {
					float newDist = spacing(event);
					mSelectedCoverImage.applyScale(newDist / oldDist, mid);
					// Pinching the cover narrower than the list drops back to item mode, and
					// further moves resize items as a list pinch.
					if (mSelectedCoverImage.getScaledWidth() < listView
							.getWidth()) {
						mSelectedCoverImage.resetMatrix();
						mZoomMode = ZOOM_MODE_ITEM;
						mGestureMode = GESTURE_MODE_ZOOM;
						break;
					}
				}
				mSelectedCoverImage.rebound(listView.getWidth(),
						listView.getHeight());
			}
			break;
		}
		return true;
	}

	public boolean isCoverOpen() {
		// Item and cover mode both count as an open cover.
		return (mZoomMode == ZOOM_MODE_ITEM || mZoomMode == ZOOM_MODE_COVER);
	}

	/**
	 * Retracts like a delayed tap, using the list, first point and selection from earlier touches,
	 * so a touch must already have been handled.
	 */
	public void closeCover() {
		mLastHeight = mMinItemHeight;
		((PublicationsListView) mListView)
				.animateAndRetractScrollTo(getViewAt(mFirstPoint.y, mListView),
						mLastHeight);
		mSelectedPublication.setFullscreen(false);
		mSelectedCoverImage.scaleImage(0, false);
		if (mSelectedPublication.isDrawerOpen()) {
			mSelectedPublication.endTranslation();
		}

		mZoomMode = ZOOM_MODE_LIST;

	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEvent event) {
		// With one pointer, the spread is 0.
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private PointF midPoint(MotionEvent event) {
		// Midpoint of pointers 0 and 1; used after a second finger has landed.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * Returns a child index, not an adapter position. Both edges count, so a y on a shared border
	 * goes to the upper child.
	 */
	private int getViewAt(float posY, ListView listView) {
		for (int listPos = 0; listPos < listView.getChildCount(); listPos++) {
			View mView = listView.getChildAt(listPos);
			if (mView != null) {
				if (mView.getTop() <= posY
						&& (mView.getTop() + mView.getHeight()) >= posY) {
					return listPos;
				}
			}
		}
		return -1;
	}

	private boolean isHorizontalMotion(PointF p1, PointF p2) {
		float difh = Math.abs(p1.x - p2.x);
		float difv = Math.abs(p1.y - p2.y);
		// Equal offsets, including no movement, count as vertical.
		return (difh > difv);
	}

	private float getAnchorFactor(float posY, View zoomView) {
		if (zoomView == null) {
			return 0f;
		}
		// The fraction of the view's height between its top and posY. A null view gives 0.
		return Math.abs(zoomView.getTop() - posY) / zoomView.getHeight();
	}

	public void setMinHeight(int minHeight) {
		// mLastHeight is reset too, so the next pinch starts from the new minimum.
		mMinItemHeight = mLastHeight = Math.max(minHeight,
				DEFAULT_MIN_ITEM_HEIGHT);
	}
	
	public void sendGAnalyticsTrack(String screenName) {
		// Get tracker.
		Tracker t = ((VodafoneKiosk)mActivity.getApplication()).getTracker();
		// Set screen name.

		t.setScreenName(screenName);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
