/*
 * Shows one publication's cover as an item in a horizontally scrolling strip, with slide-up
 * actions, an articles panel and a cover image that can be zoomed. The layout is inflated at
 * construction, and listeners are wired to the cover image and the action buttons. A tap is held
 * back for 300 ms so that a second tap can turn it into a double tap. A single tap scrolls the
 * parent HorizontalScrollView, closes any other open sibling through closeCover, expands this
 * cover and snaps the action panel. A double tap swaps between the little and the full image
 * through two AsyncTasks, each of which ends in setLittleImage or setFullImage. Siblings read each
 * other's public flags, offsets are kept as margins through setTranslationX/Y, and setPublication
 * must run before any button or image load, since those read mPublication.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obravia.vodafonekiosk.InstructionsActivity;
import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.R;
import com.obravia.vodafonekiosk.Subscribers;
import com.obravia.vodafonekiosk.VodafoneKiosk;
import com.obravia.vodafonekiosk.fragments.BrowserLauncherAlertDialog;
import com.obravia.vodafonekiosk.models.Publication;
import com.obravia.vodafonekiosk.utils.DateUtils;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTableBase;
import com.microsoft.windowsazure.mobileservices.table.TableDeleteCallback;
import com.microsoft.windowsazure.mobileservices.table.TableOperationCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Each instance must be a child of a LinearLayout that sits directly in a HorizontalScrollView,
 * and every sibling must also be a CoverHorizontal, because the tap handler casts the parent and
 * all its children to those types.
 */
public class CoverHorizontal extends RelativeLayout {

    /** The m is actions expanded. */
    private boolean mIsActionsExpanded = false;
    
    /** The m is articles expanded. */
    private boolean mIsArticlesExpanded = false;
    
    /** The m is cover expanded. */
    private boolean mIsCoverExpanded = false;
    
    /** The m is fullscreen. */
    private boolean mIsFullscreen = false;
    
    /** The m is in single click mode. */
    private boolean mIsInSingleClickMode = false;
    
    /** The m double clicked. */
    private boolean mDoubleClicked = false;
    
    /** The m full zoom. */
    private boolean mFullZoom= false;
    
    /** The m handling. */
    private boolean mHandling = false;
    
    /** The m loading. */
    private boolean mLoading = false;
    
    /** The handler. */
    private Handler handler = null;
    
    /** The runnable. */
    private Runnable runnable  = null;
    
    /** The m last x. */
    private float mDiffX, mDiffY, mLastX, mFirstX, mLastY, mFirstY;
    
    /** The m max trans y. */
    private float mMaxTransY;

    /** The min scale zoom. */
    private float minScaleZoom = 0;
    
    /** The m context. */
    private Context mContext = null;
    
    /** The m publication. */
    private Publication mPublication;
    
    /** The m linear layout. */
    private LinearLayout mLinearLayout = null;
    
    /** The m loaded. */
    private boolean mLoaded = false;
    
    /** The m little loaded. */
    public boolean mLittleLoaded = true;
	
	/** Gestures. */
	static final int NONE = 0;
	
	/** The Constant DRAG. */
	static final int DRAG = 1;
	
	/** The Constant ZOOM. */
	static final int ZOOM = 2;
	
	/** The mode. */
	int mode = NONE;

	/** The start. */
	PointF start = new PointF();
	
	/** The mid. */
	PointF mid = new PointF();
	
	/** The old dist. */
	float oldDist = 1f;

	/** The matrix. */
	Matrix matrix = new Matrix();
	
	/** The saved matrix. */
	Matrix savedMatrix = new Matrix();

	/**
	 * All three constructors store the context and inflate the layout at once, so findViewById on
	 * the child views works from construction onward.
	 */
	public CoverHorizontal(Context context) {
		super(context);
		mContext = context;
		inflatelayout(context);
	}
	
	public CoverHorizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflatelayout(context);
	}
	
	public CoverHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflatelayout(context);
	}

	/**
	 * Gets the checks if is fullscreen.
	 *
	 * @return the checks if is fullscreen
	 */
	public boolean getIsFullscreen() {
		return mIsFullscreen;
	}

	/**
	 * Sets the checks if is fullscreen.
	 *
	 * @param isFullscreen the new checks if is fullscreen
	 */
	public void setIsFullscreen(boolean isFullscreen) {
		this.mIsFullscreen = isFullscreen;
	}

	/**
	 * Gets the checks if is articles expanded.
	 *
	 * @return the checks if is articles expanded
	 */
	public boolean getIsArticlesExpanded() {
		// Sibling covers read this flag when they look for an open cover to close, and the
		// articles animation flips it only once the animation ends.
		return mIsArticlesExpanded;
	}

	/**
	 * Sets the checks if is articles expanded.
	 *
	 * @param isArticlesExpanded the new checks if is articles expanded
	 */
	public void setIsArticlesExpanded(boolean isArticlesExpanded) {
		this.mIsArticlesExpanded = isArticlesExpanded;
	}

	/**
	 * Gets the checks if is actions expanded.
	 *
	 * @return the checks if is actions expanded
	 */
	public boolean getIsActionsExpanded() {
		return mIsActionsExpanded;
	}

	/**
	 * Sets the checks if is actions expanded.
	 *
	 * @param isActionsExpanded the new checks if is actions expanded
	 */
	public void setIsActionsExpanded(boolean isActionsExpanded) {
		// True while the cover is slid up to its full limit, so that the actions are showing;
		// other covers read it to decide what to close.
		this.mIsActionsExpanded = isActionsExpanded;
	}

	/**
	 * Gets the checks if is cover expanded.
	 *
	 * @return the checks if is cover expanded
	 */
	public boolean getIsCoverExpanded() {
		return mIsCoverExpanded;
	}

	/**
	 * Sets the checks if is cover expanded.
	 *
	 * @param isCoverExpanded the new checks if is cover expanded
	 */
	public void setIsCoverExpanded(boolean isCoverExpanded) {
		// Set by expandCover and the animated variants; in the contracted gallery mode a sibling
		// with this flag set is closed when another cover is tapped.
		this.mIsCoverExpanded = isCoverExpanded;
	}
	
	/**
	 * Gets the relative left.
	 *
	 * @param myView the my view
	 * @return the relative left
	 */
	private int getRelativeLeft(View myView){
		// Adds up getLeft of the view and of each ancestor, stopping at the child of the root
		// view; for example, a left of 20 inside a parent at 300 whose parent is the root's child
		// gives 320. Inside the scroll content these are content coordinates, which is why callers
		// subtract getScrollX.
		if (myView.getParent() == myView.getRootView())
	       return myView.getLeft();
	    else
	       return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
	
	/**
	 * Determine the space between the first two fingers.
	 *
	 * @param event the event
	 * @return the float
	 */
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1, so the event must carry at least two
		// pointers; for fingers at (0,0) and (30,40) it returns 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers.
	 * @param point the point
	 * @param event the event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages the first two pointers into the given point; for (0,0) and (30,40) the point
		// becomes (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Inflatelayout.
	 *
	 * @param context the context
	 */
	private void inflatelayout(Context context) {
		// Inflates with this view as root, so the cover, the actions, the articles and the buttons
		// become descendants that findViewById can reach.
		LayoutInflater layoutInflater =
			(LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cover_horizontal, this);		

		// Keeps a handle on this cover for the anonymous listeners and runnables, where this
		// refers to the inner object.
		final CoverHorizontal horizontal = this;

		findViewById(R.id.cover_view).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View coverView, MotionEvent event) {
				// The action panel is looked up from the cover image's grandparent, so the image
				// and the panel must share that container.
				final View coverActions = ((View) coverView.getParent().getParent()).findViewById(R.id.cover_actions);

				// On the first touch the hidden panel is shown and placed just below the cover,
				// with a top margin equal to the cover height.
				if (coverActions.getVisibility() == View.GONE) {
					coverActions.setVisibility(View.VISIBLE);
					setTranslationY(coverActions, coverView.getHeight());
				}

				// Refreshed on every event: the panel height is how far the cover may slide up,
				// and it is also subtracted from the articles panel height.
				mMaxTransY = coverActions.getHeight();
				
				// Handle touch events here...
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					float[] m = new float[9];
					matrix.getValues(m);
					float x = m[Matrix.MSCALE_X];
					float dx = m[Matrix.MTRANS_X];
					float dy = m[Matrix.MTRANS_Y];

					// Each drag or pinch rebuilds the matrix from this snapshot plus the total
					// change since the gesture began, so errors from step to step do not pile up.
					savedMatrix.set(matrix);
					mode = DRAG;
					
					// A second tap within 300 ms counts as a double click
					if (!mIsInSingleClickMode){
						// The timer thread is a daemon and only clears this flag after 300 ms; a
						// down that comes before then is recorded as a double click instead.
						mIsInSingleClickMode = true;
						Timer timer = new Timer(true);
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								mIsInSingleClickMode = false;
							}
						}, 300);
					}
					else {
						// Consumed and cleared at the next ACTION_UP, which then takes the
						// double-tap path.
						mDoubleClicked = true;
					}
					
					// Travel totals start from zero on each new touch; raw screen coordinates are
					// used so that moving the view under the finger does not shift the readings.
					mDiffX = 0;
					mDiffY = 0;
					mLastX = mFirstX = event.getRawX();
					mLastY = mFirstY = event.getRawY();
					
					// Pins the action panel to the bottom edge of the cover at its current
					// vertical offset.
					setTranslationY(coverActions, getTranslationY(coverView) + coverView.getHeight());
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN: {
					float[] m = new float[9];
					matrix.getValues(m);
				    float x = m[Matrix.MSCALE_X];
				    float dx = m[Matrix.MTRANS_X];
				    float dy = m[Matrix.MTRANS_Y];
					// Pinch zoom starts only when the fingers are more than 10 px apart, which
					// keeps the scale ratio newDist / oldDist away from a tiny denominator; with
					// oldDist 100 and a later spacing of 150 the scale is 1.5.
					oldDist = spacing(event);
				    if (oldDist > 10f) {
				        savedMatrix.set(matrix);
				        midPoint(mid, event);				       
				        mode = ZOOM;
				     }
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any extra finger ends the drag or zoom, so further moves do nothing
					// to the matrix until a new down.
					mode = NONE;
					break;
				case MotionEvent.ACTION_UP:
					if (mDoubleClicked){

						// Cancels the pending single-tap runnable, so a double tap neither scrolls
						// nor expands.
						if (mHandling)
							handler.removeCallbacks(runnable);
						mDoubleClicked = false;
						mIsInSingleClickMode = false;

						// Toggles the image: when the full image is shown and loaded the little
						// one is requested back, and when the little one is shown and the full one
						// is not loaded the full one is requested. mLoading blocks repeat requests
						// until the task's onPostExecute clears it.
						if (!mLittleLoaded){
							if (!mLoading && mLoaded){								
								loadLittleImage();
								mLoading = true;
							}
						} else {
							if (!mLoading && !mLoaded){
								loadFullImage();
								mLoading = true;
							}
						}
						((ImageView)coverView).setImageMatrix(matrix);
						return true;
					}
					else {
					// A single tap acts only after 300 ms, the same window as the double-tap
					// timer; a second tap in that time removes this runnable at its own ACTION_UP.
					handler = new Handler();
					mHandling = true;
					runnable = new Runnable() {				    	
						@Override
						public void run() {
							// Does nothing while the full image is shown or a download is running,
							// so a tap cannot expand or scroll a zoomed cover.
							if ((mLittleLoaded) && (!mLoading)) {

								mHandling = false;
								// Taken before any clamping, this is the starting point of the
								// snap animation below.
								final float initialCoverViewTranslation = getTranslationY(coverView);
								if (!VodafoneKiosk.IS_GALLERY_EXPANDED) {

									CoverHorizontal coverToClose = null;
									int sd = 0;
									// Looks for the first other sibling that is open in any way or
									// is showing its full image; only one such cover is closed per
									// tap.
									mLinearLayout = (LinearLayout) horizontal.getParent();
									// Expand tapped CoverView and close other expanded CoverView
									for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
										CoverHorizontal tempCover = (CoverHorizontal) mLinearLayout.getChildAt(i);
										if ((tempCover.getIsArticlesExpanded() || tempCover.getIsActionsExpanded() || tempCover.getIsCoverExpanded() || (!tempCover.mLittleLoaded)) && (tempCover != horizontal)) {
											coverToClose = tempCover;
											break;
										}
									}
									
									if (coverToClose != null){
										
										// If the cover being closed lies to the left, it will
										// shrink to DEVICE_WIDTH/6, so the scroll is cut by that
										// loss. With DEVICE_WIDTH 1200 and a closing width of 900,
										// sd is 700; with this cover at 2000 and scrollX 500, the
										// scroll is by 800.
										if (horizontal.getRelativeLeft(coverToClose) < horizontal.getRelativeLeft(coverView)){
											sd = coverToClose.getWidth() - VodafoneKiosk.DEVICE_WIDTH / 6;
										}
											
										HorizontalScrollView scrollView = (HorizontalScrollView) mLinearLayout.getParent();
										scrollView.smoothScrollBy(horizontal.getRelativeLeft(coverView) - scrollView.getScrollX() - sd, 0);
										
										// true contracts the other cover fully, undoing its
										// articles, its actions and its expanded width.
										closeCover(coverToClose, true);
									}
									else {
										HorizontalScrollView scrollView = (HorizontalScrollView) mLinearLayout.getParent();
										// With no other cover to close, the tapped cover is
										// scrolled to the left edge of the viewport.
										scrollView.smoothScrollBy(horizontal.getRelativeLeft(coverView) - scrollView.getScrollX(), 0);										
									}
								} else {
									// In expanded gallery mode every cover is already wide, so
									// only open articles, open actions or a full image count as
									// open here.
									CoverHorizontal coverToClose = null;
									mLinearLayout = (LinearLayout) horizontal.getParent();														
									for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
										CoverHorizontal tempCover = (CoverHorizontal) mLinearLayout.getChildAt(i);

										if ((tempCover.getIsArticlesExpanded() || tempCover.getIsActionsExpanded() || (!tempCover.mLittleLoaded)) && (tempCover != horizontal)) {
											coverToClose = tempCover;
											break;
										}
									}

									if (coverToClose != null){												
										// A cover closed to the left loses only the width of its
										// articles panel, which is its total width minus its image
										// width, so the scroll is reduced by that amount.
										int sd = horizontal.getRelativeLeft(coverToClose) < horizontal.getRelativeLeft(coverView) ? coverToClose.getWidth() - coverToClose.findViewById(R.id.cover_view).getWidth() : 0;
										HorizontalScrollView scrollView = (HorizontalScrollView) mLinearLayout.getParent();
										scrollView.smoothScrollBy(horizontal.getRelativeLeft(coverView) - scrollView.getScrollX() - sd, 0);
										// false keeps the other cover expanded and only closes its
										// articles and actions.
										closeCover(coverToClose, false);
									}
									else {
										HorizontalScrollView scrollView = (HorizontalScrollView) mLinearLayout.getParent();
										scrollView.smoothScrollBy(horizontal.getRelativeLeft(coverView) - scrollView.getScrollX(), 0);												
									}
								}
								
								// Only in contracted gallery mode does a tap widen the cover; in
								// expanded mode it is already wide.
								if (!VodafoneKiosk.IS_GALLERY_EXPANDED) {
									if (!mIsCoverExpanded){
										expandCover();
									}										
								}

								// Clamps the cover's offset to the range [-mMaxTransY, 0] and
								// keeps the panel at offset plus cover height, recording whether
								// the actions are fully open.
								if (getTranslationY(coverView) < -mMaxTransY) {
									setTranslationY(coverView, (int) -mMaxTransY);
									setTranslationY(coverActions, (int) (-mMaxTransY + coverView.getHeight()));
									mIsActionsExpanded = true;
								}

								if (getTranslationY(coverView) > 0) {
									setTranslationY(coverView, 0);
									setTranslationY(coverActions, coverView.getHeight());
									mIsActionsExpanded = false;
								}


								Animation snapAnimation;
								// Snaps by the halfway point: with mMaxTransY 200, an offset of
								// -120 passes -100 and snaps open to -200, while -80 snaps closed
								// to 0.
								if (getTranslationY(coverView) < -mMaxTransY / 2) {
									mIsActionsExpanded = true;
									snapAnimation = new Animation() {
										@Override
										protected void applyTransformation(float interpolatedTime,
												Transformation t) {
											super.applyTransformation(interpolatedTime, t);
											// Moves linearly from the captured start to
											// -mMaxTransY, and the panel follows each frame so its
											// top stays at the cover's bottom edge.
											setTranslationY(coverView, (int) (initialCoverViewTranslation + (-mMaxTransY - initialCoverViewTranslation) * interpolatedTime));
											setTranslationY(coverActions, getTranslationY(coverView) + coverView.getHeight());
										}

									};

									snapAnimation.setAnimationListener(new Animation.AnimationListener() {									
										public void onAnimationStart(Animation animation) {
										}

										public void onAnimationRepeat(Animation animation) {
										}

										public void onAnimationEnd(Animation animation) {
											// The frames truncate to int, so the end handler sets
											// the exact final offset.
											setTranslationY(coverView, (int) -mMaxTransY);
											setTranslationY(coverActions, getTranslationY(coverView) + coverView.getHeight());

										}
									});

								} else {
									mIsActionsExpanded = false;
									snapAnimation = new Animation() {							
										@Override
										protected void applyTransformation(float interpolatedTime,
												Transformation t) {
											super.applyTransformation(interpolatedTime, t);
											// Moves linearly from the captured start back to 0,
											// with the panel following as in the other branch.
											setTranslationY(coverView, (int) (initialCoverViewTranslation + (-initialCoverViewTranslation) * interpolatedTime));
											setTranslationY(coverActions, getTranslationY(coverView) + coverView.getHeight());
										}

									};

									snapAnimation.setAnimationListener(new Animation.AnimationListener() {								
										public void onAnimationStart(Animation animation) {
										}

										public void onAnimationRepeat(Animation animation) {
										}

										public void onAnimationEnd(Animation animation) {
											// Pins the closed position exactly once the animation
											// ends.
											setTranslationY(coverView, 0);
											setTranslationY(coverActions, getTranslationY(coverView) + coverView.getHeight());

										}
									});
								}

								// The 100 ms snap runs on the cover view; fill is enabled so the
								// transformation holds at the end.
								snapAnimation.setDuration(100);
								snapAnimation.setFillEnabled(true);
								coverView.startAnimation(snapAnimation);
							}
						}
					};

					// This 300 ms delay must match the double-tap timer, or a second tap could
					// come after the runnable has already run.
					handler.postDelayed(runnable, 300);

				}
					break;
				case MotionEvent.ACTION_MOVE:				
					float curX = event.getRawX();
					float curY = event.getRawY();	
					
					// Adds up absolute travel on each axis, measured from the last point saved in
					// mLastX/mLastY, which only the vertical slide path moves; the larger total
					// decides whether a move counts as a vertical slide.
					mDiffX+=Math.abs(curX - mLastX);
					mDiffY+=Math.abs(curY - mLastY);
					
					// Panning and zooming of the image happen only on an expanded cover.
					if (mIsCoverExpanded){						
						if (mode == DRAG) {
							matrix.set(savedMatrix);
							// Drag: the snapshot is moved by the total raw offset since the first
							// touch.
							matrix.postTranslate(curX - mFirstX,curY - mFirstY);											
						}
						else if (mode == ZOOM) {
							float newDist = spacing(event);
							if (newDist > 10f) {
								matrix.set(savedMatrix);
						        // Zoom: scales the snapshot about the pinch midpoint by the ratio
						        // of the current spacing to the starting spacing.
						        float scale = newDist / oldDist;
						        minScaleZoom = scale;								    
						        matrix.postScale(scale, scale, mid.x, mid.y);	
							}
						}
						
						// Keep the zoom between fit-width and three times that, and the image inside the view
						float[] m = new float[9];
						matrix.getValues(m);
						// The smallest scale fits the drawable's width to the view and the largest
						// is three times that; a 600 px view with a 300 px drawable gives a range
						// from 2 to 6.
						float maxScale = (coverView.getWidth()/(float)((ImageView)coverView).getDrawable().getIntrinsicWidth()) * 3;
					    float minScale = coverView.getWidth()/(float)((ImageView)coverView).getDrawable().getIntrinsicWidth();
						float x = m[Matrix.MSCALE_X];
						float dx = m[Matrix.MTRANS_X];
						float dy = m[Matrix.MTRANS_Y];


						// Clamping writes both scale entries, so the image keeps its aspect ratio
						// when a limit is hit.
						if (x < minScale) {
							x = minScale;
							dx = m[Matrix.MTRANS_X];
							dy = m[Matrix.MTRANS_Y];
							m[Matrix.MSCALE_X] = minScale;
							m[Matrix.MSCALE_Y] = minScale;
						}
						if (x > maxScale) {
							x = maxScale;
							dx = m[Matrix.MTRANS_X];
							dy = m[Matrix.MTRANS_Y];
							m[Matrix.MSCALE_X] = maxScale;
							m[Matrix.MSCALE_Y] = maxScale;
						}
						// Horizontal pan is held to [-(x - minScale) * intrinsicWidth, 0]: with
						// minScale 2, x 4 and a 300 px drawable, dx may reach -600, which is the
						// 1200 px scaled width minus the 600 px view.
						if (dx > 0) {
							dx = 0;
							m[Matrix.MTRANS_X] = 0;
						}
						if (dx <	 -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicWidth()) {
							dx = -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicWidth();
							m[Matrix.MTRANS_X] = -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicWidth();
						}

						// Vertical pan is held in the same way, using the drawable height times
						// the scale beyond fit-width.
						if (dy > 0) {
							dy = 0;
							m[Matrix.MTRANS_Y] = 0;
						}
						if (dy <	 -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicHeight()) {
							dy = -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicHeight();
							m[Matrix.MTRANS_Y] = -(x - minScale) * ((ImageView)coverView).getDrawable().getIntrinsicHeight();
						}
						matrix.setValues(m);

						if ((mode == DRAG) || (mode == ZOOM))
						{
							// Zooming past fit-width on the little image starts the full download,
							// and zooming back to fit-width on the full image starts the little
							// one; mLoading stops either from firing twice.
							if ((!mLoading) &&  (mode == ZOOM) && (!mLoaded) && mLittleLoaded && (x>minScale) && mIsCoverExpanded){
								mLoading = true;
								loadFullImage();
							}
							else
								if ((!mLoading) &&  (mode == ZOOM) && (mLoaded) && (!mLittleLoaded) && (x <= minScale) && mIsCoverExpanded){
									mLoading = true;
									loadLittleImage();
								}

							// The matrix is applied only while the full image is shown or a swap
							// is running; the little image at rest keeps its current scale type.
							if (!mLittleLoaded || mLoading) {

								((ImageView)coverView).setScaleType(ImageView.ScaleType.MATRIX);
								((ImageView)coverView).setImageMatrix(matrix);
							}		
						}
					}

				    // A move of under 0.05 px from the first touch is not consumed, so a plain tap
				    // still reaches the rest of the system.
				    if ((Math.abs(event.getRawX() - mFirstX) < 0.05f) &&  (Math.abs(event.getRawY() - mFirstY) < 0.05f))
				    	return false;

					// Vertical slide: the cover and the panel move by the step since the last
					// move, but only when the articles are closed, the cover is expanded, travel
					// is mostly vertical, no pinch is active and the little image is shown.
					if (!mIsArticlesExpanded) {
						if (mIsCoverExpanded){
							if (mDiffY>mDiffX){
								if (mode != ZOOM) {
									if (mLittleLoaded) {
										setTranslationY(coverView, (int) (curY - mLastY + getTranslationY(coverView)));
										setTranslationY(coverActions, (int) (curY - mLastY + getTranslationY(coverActions)));
										if (getTranslationY(coverView) < -mMaxTransY) {
											setTranslationY(coverView, (int) -mMaxTransY);
											setTranslationY(coverActions, (int) (-mMaxTransY + coverView.getHeight()));
											mIsActionsExpanded = true;
										}
	
										if (getTranslationY(coverView) > 0) {
											setTranslationY(coverView, 0);
											setTranslationY(coverActions, coverView.getHeight());
											mIsActionsExpanded = false;
										}								
										// Only this path moves the last point, so the step between
										// moves stays small while sliding.
										mLastX = curX;
										mLastY = curY;
										return false;
									}
								}
							}
							// Ends here without returning, so the image matrix is reapplied at the
							// bottom and the event is consumed.
							break;
						}
					}
					return true;
				}

				((ImageView)coverView).setImageMatrix(matrix);
				// Reached after down, pointer down, pointer up, a single-tap up or an expanded
				// move; the current matrix is reapplied each time.
				return true;
			}
		});

		findViewById(R.id.articles_action_button).setOnClickListener(new OnClickListener() {

			public void onClick(final View articlesButton) {
				// A publication with articles toggles the side panel, and one without articles
				// opens a dialog for its website.
				if (mPublication.hasArticles()) {				

					// The cover, the articles panel and the scroll view are all found by fixed
					// counts of parents, so the layout's nesting depth must not change.
					final CoverHorizontal cover = (CoverHorizontal) articlesButton.getParent().getParent().getParent().getParent();
					final View coverArticles = ((View) ((View) articlesButton.getParent().getParent()).getParent()).findViewById(R.id.cover_articles);					
					final HorizontalScrollView scrollView = (HorizontalScrollView)coverArticles.getParent().getParent().getParent().getParent().getParent();
					// The image width is read from the second child of the first child of the
					// articles panel's grandparent.
					final int imageWidth = ((ViewGroup)((ViewGroup)((ViewGroup) coverArticles.getParent()).getParent()).getChildAt(0)).getChildAt(1).getWidth();
					final int initialParentWidth = ((View) ((View) coverArticles.getParent()).getParent()).getWidth();
					final int initialParentHeight = ((View) ((View) coverArticles.getParent()).getParent()).getHeight();
					// The articles take the device width left over from the image: with 1200 and
					// an image of 400 that is 800.
					final int articlesWidth = VodafoneKiosk.DEVICE_WIDTH - imageWidth;
					coverArticles.setVisibility(View.VISIBLE);

					// The panel is as tall as the container minus the action panel's height.
					coverArticles.getLayoutParams().height = (int) (initialParentHeight - mMaxTransY);

					Animation articlesAnimation = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime,
								Transformation t) {
							super.applyTransformation(interpolatedTime, t);
							// The flag flips only in onAnimationEnd, so during the animation it
							// still describes the starting state and picks the direction.
							if (!cover.getIsArticlesExpanded()) {
								((ImageButton) articlesButton).setPressed(true);

								// The panel slides from 0 to imageWidth while both containers grow
								// from imageWidth to imageWidth + articlesWidth.
								setTranslationX(coverArticles, (int) (imageWidth * interpolatedTime));

								// With imageWidth 400 and articlesWidth 800, at half time both
								// containers are 800 wide and the panel has slid 200.
								int newWidth = (int) (imageWidth + (articlesWidth) * interpolatedTime);
								((View) coverArticles.getParent().getParent()).getLayoutParams().width = newWidth;
								((View) coverArticles.getParent()).getLayoutParams().width = newWidth;
								coverArticles.getLayoutParams().width = articlesWidth;
							} else {
								setTranslationX(coverArticles, (int) (imageWidth * (1 - interpolatedTime)));

								// Closing shrinks from the measured starting width toward
								// imageWidth: starting from 1200 with an image of 400, a quarter
								// of the way gives 1000.
								int newWidth = (int) (initialParentWidth - (initialParentWidth - imageWidth) * interpolatedTime);
								((View) coverArticles.getParent().getParent()).getLayoutParams().width = newWidth;
								((View) coverArticles.getParent()).getLayoutParams().width = newWidth;
								coverArticles.getLayoutParams().width = articlesWidth;
							}
						}

					};

					articlesAnimation.setAnimationListener(new Animation.AnimationListener() {								
						public void onAnimationStart(Animation animation) {
							// Scrolls the cover's container to the left edge at both start and
							// end, since its width changes during the animation.
							scrollView.smoothScrollBy(((View) ((View) ((View) coverArticles.getParent()).getParent()).getParent()).getLeft() - scrollView.getScrollX(), 0);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							scrollView.smoothScrollBy(((View) ((View) ((View) coverArticles.getParent()).getParent()).getParent()).getLeft() - scrollView.getScrollX(), 0);
							// Once the flag has flipped, the final geometry is set exactly,
							// because the frames truncate; a closed panel is also hidden again.
							cover.setIsArticlesExpanded(!cover.getIsArticlesExpanded());
							if (!cover.getIsArticlesExpanded()) {
								setTranslationX(coverArticles, 0);

								((View) coverArticles.getParent().getParent()).getLayoutParams().width = imageWidth;
								((View) coverArticles.getParent()).getLayoutParams().width = imageWidth;

								coverArticles.setVisibility(View.GONE);
							} else {
								setTranslationX(coverArticles, imageWidth);

								((View) coverArticles.getParent().getParent()).getLayoutParams().width = imageWidth + articlesWidth;
								((View) coverArticles.getParent()).getLayoutParams().width = imageWidth + articlesWidth;
							}
						}
					});

					// The articles animation runs for 500 ms with fill enabled.
					articlesAnimation.setDuration(500);
					articlesAnimation.setFillEnabled(true);
					coverArticles.startAnimation(articlesAnimation);
				}
				else {
					// The dialog gets the publication's website and is shown through the hosting
					// FragmentActivity's support fragment manager, so the context must be such an
					// activity.
					BrowserLauncherAlertDialog alertDialog = new BrowserLauncherAlertDialog(mPublication.getWebsite());
					alertDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "DIALOG_CONFIRMATION");
				}

			}
		});


		findViewById(R.id.favorite_action_button).setOnClickListener(new OnClickListener() {

			public void onClick(View favoriteButton) {
				// Toggles the favorite and saves it by id in the application object; only removal
				// makes MainActivity refresh its favorites list. Each outcome swaps the icon and
				// shows a toast.
				mPublication.setFavorite(!mPublication.isFavorite());				
				if (mPublication.isFavorite()){
					((ImageButton) favoriteButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav_action_active_button));
					((VodafoneKiosk) getContext().getApplicationContext()).addFavorite(mPublication.getId());

					final String toastStr = getContext().getResources().getString(R.string.added_fav_toast);
					Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					((ImageButton) favoriteButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav_action_button));
					((VodafoneKiosk) getContext().getApplicationContext()).removeFavorite(mPublication.getId());
					((MainActivity) getContext()).refreshFavorites();
					final String toastStr = getContext().getResources().getString(R.string.removed_fav_toast);
					Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
					toast.show();
				}
						}
					});

					findViewById(R.id.notification_action_button).setOnClickListener(new OnClickListener() {

						public void onClick(final View notificationButton) {
							// The flag and the icon change at once, before the remote call
							// returns; the callbacks confirm the change or undo it.
							mPublication.setNotificationActive(!mPublication.isNotificationActive());				
							if (mPublication.isNotificationActive()){
								((ImageButton) notificationButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_active_button));

								// A subscription row holds the category id, the publication id and
								// the device registration id, and is inserted into the subscribers
								// table of the mobile service.
								final Subscribers subscriber = new Subscribers();
								subscriber.setCatID(mPublication.getCategoryId());
								subscriber.setPubID(mPublication.getId());
								subscriber.setDeviceToken(InstructionsActivity.mRegistationId);
								InstructionsActivity.mSubscribersTable.insert(subscriber, new TableOperationCallback<Subscribers>() {
									public void onCompleted(Subscribers entity,
											Exception exception,
											ServiceFilterResponse response) {
										if (exception == null) {
											((VodafoneKiosk) getContext().getApplicationContext()).addSubscribed(mPublication.getId(), entity.getId());
											final String toastStr = getContext().getResources().getString(R.string.added_notification_toast);
											Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
											toast.show();
										}
										else {
											// Nothing was stored: the flag and the icon flip back.
											mPublication.setNotificationActive(false);
											((ImageButton) notificationButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_button));
											final String toastStr = getContext().getResources().getString(R.string.notification_toast_error);
											Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
											toast.show();
										}
									}
								});
							}
							else {
								((ImageButton) notificationButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_button));
								// The row id saved when subscribing is looked up by publication id
								// and passed to the delete.
								Integer id = ((VodafoneKiosk) getContext().getApplicationContext()).idForSubscribedPublication(mPublication.getId());
								((MobileServiceTableBase) InstructionsActivity.mSubscribersTable).delete(id, new TableDeleteCallback() {

										public void onCompleted(Exception exception,
												ServiceFilterResponse response) {
											if (exception == null) {
												((VodafoneKiosk) getContext().getApplicationContext()).removeSubscribed(mPublication.getId());
												
												final String toastStr = getContext().getResources().getString(R.string.removed_notification_toast);
												Toast toast = Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT);
												toast.show();
											} else {
												// The subscription stays: the flag and the icon show it again.
												mPublication.setNotificationActive(true);
												((ImageButton) notificationButton).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_active_button));
												Toast.makeText(getContext(), getContext().getResources().getString(R.string.notification_toast_error), Toast.LENGTH_SHORT).show();
											}
										}
									});
							}
									}
								});

						findViewById(R.id.facebook_action_button).setOnClickListener(new OnClickListener() {
				
							public void onClick(View v) {
								// Opens the share URL built by VodafoneKiosk.getShareUrl for this
								// publication with the "fb" tag, in whatever app handles
								// ACTION_VIEW.
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VodafoneKiosk.getShareUrl(mPublication.getId(), "fb")));
								getContext().startActivity(i);
							}
						});
				
						findViewById(R.id.twitter_action_button).setOnClickListener(new OnClickListener() {
				
							public void onClick(View v) {
								// Same as the other share button, but built with the "twitter"
								// tag.
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VodafoneKiosk.getShareUrl(mPublication.getId(), "twitter")));
								getContext().startActivity(i);
								
							}
						});

						findViewById(R.id.relations_action_button).setOnClickListener(new OnClickListener() {
				
							public void onClick(View v) {
								// Logs the id and asks MainActivity to show the publications
								// related to this one; the button is shown only when
								// setPublication found a relation.
								Log.d("CoverHorizontal", "idPublication: "+mPublication.getId());
								((MainActivity)getContext()).showRelatedPublications(mPublication.getId());			
							}
						});

	}

	/**
	 * Load full image.
	 */
	public void loadFullImage(){
		// Shows the spinner and downloads the large cover in the background, where setFullImage
		// takes over; callers set mLoading themselves.
		findViewById(R.id.cover_progress).setVisibility(View.VISIBLE);
		(new FullCoverDownloadTask()).execute(mPublication.getCover().getLargeImageUrl());
	}

	/**
	 * Load little image.
	 */
	public void loadLittleImage(){
		// Shows the spinner and downloads the regular cover in the background, where
		// setLittleImage takes over.
		findViewById(R.id.cover_progress).setVisibility(View.VISIBLE);
		(new LittleCoverDownloadTask()).execute(mPublication.getCover().getImageUrl());
	}

	/**
	 * Sets the full image.
	 *
	 * @param key the new full image
	 */
	private void setFullImage(String key)
	{
		// Runs on the UI thread after the download: the spinner is hidden and the bitmap is read
		// from the disk cache by key; if that read fails the current drawable stays, but the state
		// still moves to full image.
		findViewById(R.id.cover_progress).setVisibility(View.GONE);     
		final ImageView coverView = (ImageView) findViewById(R.id.cover_view);
		
		Bitmap tempBitmap = ((MainActivity)getContext()).getImageFetcher().getBitmapFromDisk(key);
		
		if (tempBitmap != null)
			coverView.setImageBitmap(tempBitmap);
		mLoaded = true;
		// Starts fully zoomed at three times fit-width: a 600 px view with a 1200 px drawable
		// gives 1.5. Both pivot coordinates use the view width.
		final float scaleMultiplier = (coverView.getWidth()/(float)coverView.getDrawable().getIntrinsicWidth()) * 3;
		matrix.setScale(scaleMultiplier, scaleMultiplier,coverView.getWidth()/2,coverView.getWidth()/2);
		coverView.setScaleType(ImageView.ScaleType.MATRIX);
        coverView.setImageMatrix(matrix);
		mLoading = false;
		// The full-image state is mLittleLoaded false with mLoaded true; the little-image state is
		// the reverse.
		mLittleLoaded = false;
	}

	/**
	 * Sets the little image.
	 *
	 * @param key the new little image
	 */
	private void setLittleImage(String key)
	{
		// The spinner is hidden, the cached bitmap is set if found, and the state returns to the
		// little image.
		findViewById(R.id.cover_progress).setVisibility(View.GONE);
		final ImageView coverView = (ImageView) findViewById(R.id.cover_view);
		
		Bitmap tempBitmap = ((MainActivity)getContext()).getImageFetcher().getBitmapFromDisk(key);
		
		if (tempBitmap != null)
			coverView.setImageBitmap(tempBitmap);
		mLoaded = false;
		mLoading = false;
		// Fits the drawable's width to the view, anchored at the top-left corner, so the matrix
		// starts again at minScale.
		final float scaleMultiplier = (coverView.getWidth()/(float)coverView.getDrawable().getIntrinsicWidth());
		matrix.setScale(scaleMultiplier, scaleMultiplier,0,0);
        coverView.setImageMatrix(matrix);
        mLittleLoaded = true;
	}
	
	/**
	 * Sets the publication.
	 *
	 * @param publication the new publication
	 */
	public void setPublication(Publication publication) {

		// Stores the publication and calls its reset before the articles page and the buttons read
		// from it.
		mPublication = publication;
		mPublication.reset();

		((ArticlesPage)findViewById(R.id.cover_articles)).applyPublication(publication);			
		
		// If the relations JSON fails to parse, the array stays null and the relations button
		// keeps its visibility from the layout.
		String arrRelations[] = null;
		
		try {
			arrRelations = ((MainActivity)getContext()).parseRelationsJSON();
		} catch (JSONException e) {
			Log.e("CoverHorizontal", "Parsing relations error");
			e.printStackTrace();
		}
		
		if (arrRelations != null) {
			for (String candidates : arrRelations) {
		        // Each entry must contain text after a '#'; that part is a comma-separated id
		        // list, and wrapping it in commas makes the match whole-id only, so "3,12" becomes
		        // ",3,12," and does not match id 2.
		        String[] arrSplit = candidates.split("#");
		        String relationsTemp = "," + arrSplit[1] + ",";
		        if (relationsTemp.contains(","+Integer.toString(mPublication.getId())+",")){
		        	Log.d("CoverHorizontal", "Cover log: "+mPublication.getId());
		        	// The first matching entry shows the button and stops the loop; each
		        	// non-matching entry hides it, so it ends up visible only if some entry
		        	// matches.
		        	findViewById(R.id.relations_action_button).setVisibility(View.VISIBLE);
		        	break;
		        }
		        else {
		        	findViewById(R.id.relations_action_button).setVisibility(View.GONE);
		        }
			}
		}
		
		if (mPublication.isFavorite())
			((ImageButton) findViewById(R.id.favorite_action_button)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav_action_active_button));
		else 
			((ImageButton) findViewById(R.id.favorite_action_button)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.fav_action_button));

		// The notification button appears only when the publication supports notifications, the
		// subscribers table exists and the registration id is not empty; its state comes from the
		// stored subscriptions.
		if ((mPublication.hasNotifications()) && (InstructionsActivity.mSubscribersTable != null) && (!"".equals(InstructionsActivity.mRegistationId))){
			findViewById(R.id.notification_action_button).setVisibility(View.VISIBLE);
			mPublication.setNotificationActive(((VodafoneKiosk) getContext().getApplicationContext()).isSubscribedActive(mPublication.getId())	);
			
			if (mPublication.isNotificationActive())
				((ImageButton) findViewById(R.id.notification_action_button)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_active_button));
			else 
				((ImageButton) findViewById(R.id.notification_action_button)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.notification_action_button));
		}
		else {
			findViewById(R.id.notification_action_button).setVisibility(View.GONE);
		}
		
		// With no articles the button shows the link icon, matching the click handler's fallback
		// to the website dialog.
		if (mPublication.hasArticles()){
			ImageButton articlesButton = (ImageButton) findViewById(R.id.articles_action_button);
			articlesButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.articles_action_button));
		}
		else {
			ImageButton articlesButton = (ImageButton) findViewById(R.id.articles_action_button);
			articlesButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.articles_link));
		}
		
		DateUtils dateUtils = new DateUtils();
		TextView txtPublishedDay = (TextView) findViewById(R.id.textDayPublished);
		// The publish date is parsed with the pattern yyyy-MM-dd into milliseconds, and the day
		// and the month are shown in separate views.
		txtPublishedDay.setText(dateUtils.getDay(dateUtils.getTimeInMillis(mPublication.getCover().getPublished(),"yyyy-MM-dd")));
		TextView txtPublishedMonth = (TextView) findViewById(R.id.textMonthPublished);
		txtPublishedMonth.setText(dateUtils.getMonth(dateUtils.getTimeInMillis(mPublication.getCover().getPublished(),"yyyy-MM-dd")));

	}


	/**
	 * Close cover.
	 *
	 * @param coverToClose the cover to close
	 * @param toContractedState the to contracted state
	 */
	public static void closeCover(final CoverHorizontal coverToClose, boolean toContractedState){
		// Static, so a tapped cover can close a sibling; a full image is swapped back for the
		// little one first, without setting mLoading.
		if (coverToClose != null) {
			final ImageView coverView = (ImageView) coverToClose.findViewById(R.id.cover_view);
			
			if (!coverToClose.mLittleLoaded)
				coverToClose.loadLittleImage();
			
			// true collapses everything to a width of DEVICE_WIDTH/6 (200 for a 1200 px device):
			// the articles, the actions, and then the cover and its shadow.
			if (toContractedState) {
				if (coverToClose.getIsArticlesExpanded()) {
					final View coverArticles = coverToClose.findViewById(R.id.cover_articles);
					final int imageWidth = VodafoneKiosk.DEVICE_WIDTH / 6;
					setTranslationX(coverArticles, 0);
					((View) ((View) coverArticles.getParent()).getParent()).getLayoutParams().width = imageWidth;
					coverArticles.getLayoutParams().width = imageWidth;
					coverArticles.setVisibility(View.GONE);
					coverToClose.findViewById(R.id.articles_action_button).setPressed(false);

					coverToClose.setIsArticlesExpanded(false);
				}

				if (coverToClose.getIsActionsExpanded()) {
					final View coverActions = coverToClose.findViewById(R.id.cover_actions);
					// Returns the cover to offset 0 and puts the panel back just below it.
					setTranslationY(coverView, 0);
					setTranslationY(coverActions, coverView.getHeight());
					coverToClose.setIsActionsExpanded(false);
				}

				if (coverToClose.getIsCoverExpanded()){

					final int imageWidth = VodafoneKiosk.DEVICE_WIDTH / 6;
					( coverToClose.findViewById(R.id.cover_shadow)).getLayoutParams().width = imageWidth;
					((View) ((View) coverView.getParent()).getParent()).getLayoutParams().width = imageWidth;
					// Asks for a new layout so that the new widths take effect.
					coverView.getParent().getParent().requestLayout();
					coverToClose.setIsCoverExpanded(false);
				}
			} else {
				// false closes the articles using the measured image width, closes the actions,
				// and makes sure the cover stays expanded.
				if (coverToClose.getIsArticlesExpanded()) {
					final View coverArticles = coverToClose.findViewById(R.id.cover_articles);
					
					// Same path as in the articles click handler: the second child of the first
					// child of the panel's grandparent.
					final int imageWidth = ((ViewGroup)((ViewGroup)((ViewGroup) coverArticles.getParent()).getParent()).getChildAt(0)).getChildAt(1).getWidth();
					setTranslationX(coverArticles, 0);
					((View) ((View) coverArticles.getParent()).getParent()).getLayoutParams().width = imageWidth;
					coverArticles.getLayoutParams().width = imageWidth;
					coverArticles.setVisibility(View.GONE);
					coverToClose.findViewById(R.id.articles_action_button).setPressed(false);

					coverToClose.setIsArticlesExpanded(false);
				}

				if (coverToClose.getIsActionsExpanded()) {
					final View coverActions = coverToClose.findViewById(R.id.cover_actions);
					setTranslationY(coverView, 0);
					setTranslationY(coverActions, coverView.getHeight());
					coverToClose.setIsActionsExpanded(false);
				}

				// Expands the cover at once if it was contracted, without animating.
				if (!coverToClose.getIsCoverExpanded())
					coverToClose.expandCover();
			}
		}
	}
	
	/**
	 * Gets the publication.
	 *
	 * @return the publication
	 */
	public Publication getPublication(){
		return mPublication;
	}

	
	/**
	 * Widens the cover view's grandparent from its current width to the cover view's own width,
	 * then scrolls it to the left edge and flips mIsCoverExpanded.
	 */
	public void expandCoverAnimated(){
		final View coverView = findViewById(R.id.cover_view);
		final HorizontalScrollView scrollView = (HorizontalScrollView)coverView.getParent().getParent().getParent().getParent().getParent();
		final int initialParentWidth = ((View) ((View) coverView.getParent()).getParent()).getWidth();
		final int coverViewWidth = coverView.getWidth();
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				if (!mIsCoverExpanded) {
					// The width moves linearly from the starting container width to the cover
					// width.
					int newWidth = (int) (initialParentWidth + ((coverViewWidth) - initialParentWidth) * interpolatedTime);
					((View) ((View) coverView.getParent()).getParent()).getLayoutParams().width = newWidth;
					coverView.getParent().getParent().requestLayout();
				} else {
					mIsCoverExpanded = !mIsCoverExpanded;
				}
			}
		};
		
		
		animation.setAnimationListener(new Animation.AnimationListener() {								
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				((View) ((View) coverView.getParent()).getParent()).getLayoutParams().width = initialParentWidth + (coverViewWidth) - initialParentWidth;
				coverView.getParent().getParent().requestLayout();
				scrollView.smoothScrollBy(((View) ((View) ((View) coverView.getParent()).getParent()).getParent()).getLeft()  - scrollView.getScrollX(), 0);
				mIsCoverExpanded = !mIsCoverExpanded;
			}
		});
		
		
		
		// With zero duration the width jumps to the end value, and the end handler still does the
		// scroll and the flag.
		animation.setDuration(0);
		animation.setFillEnabled(true);
		coverView.startAnimation(animation);
	}
	
	/**
	 * Shrinks the container by the cover width less DEVICE_WIDTH/6 and ends exactly at
	 * DEVICE_WIDTH/6, then scrolls it to the left edge and flips the flag.
	 */
	public void contractCoverAnimated(){
		final View v = findViewById(R.id.cover_view);
		final HorizontalScrollView scrollView = (HorizontalScrollView)v.getParent().getParent().getParent().getParent().getParent();
		final int initialParentWidth = ((View) ((View) v.getParent()).getParent()).getWidth();
		final int coverViewWidth = v.getWidth();
		final int contractedWidth = VodafoneKiosk.DEVICE_WIDTH/6;
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						super.applyTransformation(interpolatedTime, t);
						if (mIsCoverExpanded) {			
							// For example, with a starting width of 800, a cover of 800 and a
							// contracted width of 200, the width at half time is 500.
							int newWidth = (int) (initialParentWidth - ((coverViewWidth) - contractedWidth) * interpolatedTime);
							((View) ((View) v.getParent()).getParent()).getLayoutParams().width = newWidth;
							v.getParent().getParent().requestLayout();
							
						} else {
							mIsCoverExpanded = !mIsCoverExpanded;
						}
					}
				};
				
				animation.setAnimationListener(new Animation.AnimationListener() {								
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						((View) ((View) v.getParent()).getParent()).getLayoutParams().width = contractedWidth;
						v.getParent().getParent().requestLayout();
						scrollView.smoothScrollBy(((View) ((View) ((View) v.getParent()).getParent()).getParent()).getLeft()  - scrollView.getScrollX(), 0);
						mIsCoverExpanded = !mIsCoverExpanded;
					}
				});
				
				// The contraction runs for 100 ms with fill enabled.
				animation.setDuration(100);
				animation.setFillEnabled(true);
				v.startAnimation(animation);
	}
	
	/**
	 * Expand cover.
	 */
	public void expandCover(){
		// The cover is expanded at once: offsets are reset, then the container and the shadow take
		// the cover view's width; nothing happens if it is already expanded.
		final View coverView = findViewById(R.id.cover_view);
		final View rootParent = (View) ((View) coverView.getParent()).getParent();
		final int initialParentWidth = rootParent.getWidth();
		final int coverViewWidth = coverView.getWidth();
				final View coverActions = rootParent.findViewById(R.id.cover_actions);
				if (!mIsCoverExpanded) {			
					setTranslationY(coverView, 0);
					setTranslationY(coverActions, coverView.getHeight());
					// This adds up to coverViewWidth.
					int newWidth = initialParentWidth + (coverViewWidth - initialParentWidth);
					rootParent.getLayoutParams().width = newWidth;
					( rootParent.findViewById(R.id.cover_shadow)).getLayoutParams().width = newWidth;
					rootParent.requestLayout();
					mIsCoverExpanded = !mIsCoverExpanded;
				} 
	}

	/**
	 * Contract cover.
	 */
	public void contractCover(){
		// Contracts at once by taking away the cover width less DEVICE_WIDTH/6; with a container
		// of 800, a cover of 800 and a 1200 px device, the width becomes 200.
		final View coverView = findViewById(R.id.cover_view);
		final int initialParentWidth = ((View) ((View) coverView.getParent()).getParent()).getWidth();
		final int coverViewWidth = coverView.getWidth();			
		final int contractedWidth = VodafoneKiosk.DEVICE_WIDTH/6;
				final View coverActions = ((View) coverView.getParent().getParent()).findViewById(R.id.cover_actions);
				if (mIsCoverExpanded) {			
					setTranslationY(coverView, 0);
					setTranslationY(coverActions, coverView.getHeight());
					final int newWidth = initialParentWidth - (coverViewWidth - contractedWidth);
					((View) ((View) coverView.getParent()).getParent()).getLayoutParams().width = newWidth;
					coverView.getParent().getParent().requestLayout();

					mIsCoverExpanded = !mIsCoverExpanded;

				} 
	}
	
	/**
	 * Sets the translation y.
	 *
	 * @param view the view
	 * @param translation the translation
	 */
	private static void setTranslationY(View view, int translation)
	{
	    // Moves the view vertically with a top margin of t and a bottom margin of -t, so its
	    // height in the layout stays the same; t = -50 shifts it up 50 px. The layout params must
	    // be MarginLayoutParams, and the side margins are reset to 0.
	    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	    params.setMargins(0, translation, 0, -translation);
	    view.setLayoutParams(params);
	}
	
	/**
	 * Gets the translation y.
	 *
	 * @param view the view
	 * @return the translation y
	 */
	private int getTranslationY(View view)
	{
		// Reads back the top margin written by setTranslationY; it is unrelated to
		// View.getTranslationY.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();	    
	    return  params.topMargin;
	}
	
	/**
	 * Sets the translation x.
	 *
	 * @param view the view
	 * @param translation the translation
	 */
	private static void setTranslationX(View view, int translation)
	{
	    // The horizontal counterpart: left margin t and right margin -t, with the top and bottom
	    // margins reset to 0.
	    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	    params.setMargins(translation, 0, -translation, 0);
	    view.setLayoutParams(params);
	}
	

	/**
	 * The Class LittleCoverDownloadTask.
	 */
	private class LittleCoverDownloadTask extends AsyncTask<String, Integer, String> {
	    protected String doInBackground(String... urls) {
	        // Runs off the UI thread and returns the disk-cache key of the fetched bitmap.
	        // onPostExecute runs on the UI thread, and a null key leaves the image as it was and
	        // only ends the loading.
	        return ((MainActivity)getContext()).getImageFetcher().processBitmapToDisk(urls[0]);
	    }
	    
	    /**
	     * A non-null key goes to setLittleImage, which clears mLoading and hides the spinner
	     * itself.
	     */
	    protected void onPostExecute(String key) {
	    	if (key != null)
	    		setLittleImage(key);
	    	else {
	    		mLoading = false;
	    		findViewById(R.id.cover_progress).setVisibility(View.GONE);
	    	}
	    }
	}

	/**
	 * The Class FullCoverDownloadTask.
	 */
	private class FullCoverDownloadTask extends AsyncTask<String, Integer, String> {
	    protected String doInBackground(String... urls) {
	        // Same disk-cache fetch as the little task, but for the large image URL.
	        return ((MainActivity)getContext()).getImageFetcher().processBitmapToDisk(urls[0]);
	    }
	    
	    protected void onPostExecute(String key) {
	    	// A non-null key goes to setFullImage and switches to the full-image state; a null key
	    	// only ends the loading and hides the spinner.
	    	if (key != null)
	    		setFullImage(key);
	    	else {
	    		mLoading = false;
	    		findViewById(R.id.cover_progress).setVisibility(View.GONE);
	    	}
	    }
	}

	
}
