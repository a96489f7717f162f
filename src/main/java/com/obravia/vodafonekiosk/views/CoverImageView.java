/*
 * An ImageView that draws a cover through its own matrix and lets the caller drive pinch-zoom and
 * pan gestures on it. scaleImage switches between two layouts. One fits the image's width to
 * VodafoneKiosk.DEVICE_WIDTH from the top, and the other fits the whole image inside a given
 * height; mFit records which one is in place. A gesture is a series of applyScale or
 * applyTranslate calls, each rebuilt from mSavedMatrix, and commitTransformations then folds it
 * into the saved state. applyFullCoverBitmap swaps in a bitmap loaded by key and re-applies the
 * fit, saved zoom and pan to it.
 */
package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.VodafoneKiosk;

public class CoverImageView extends ImageView {
	
	/**
	 * Matrix of the gesture in progress. Every applyScale or applyTranslate call restarts it from
	 * mSavedMatrix, so their arguments are totals for the gesture, not deltas.
	 */
	private Matrix mMatrix;
	private Matrix mSavedMatrix;
	
	/**
	 * Focus of the last pinch. setFullCoverBitmap zooms the new bitmap around it and skips the
	 * zoom while it is null.
	 */
	private PointF mAnchorPoint;
	
	private PointF mTranslation;
	private PointF mSavedTranslation;
	
	/**
	 * Zoom factor as of the last commit, starting at 1. mZoomSavedScale is the factor the current
	 * gesture reaches, capped at 3.
	 */
	private float mZoomScale;
	private float mZoomSavedScale;
	
	/**
	 * Factor that makes the drawable's intrinsic width equal DEVICE_WIDTH; resetMatrix draws with
	 * it.
	 */
	private float mNormalScale;	
	
	private boolean mFit 		= false;
	/**
	 * Last height given to fitScreen, reused by setFullCoverBitmap to fit the new bitmap the same
	 * way.
	 */
	private int mFitHeight		= 0;
	
	/**
	 * Disk key to load on the next applyFullCoverBitmap; null when none is pending.
	 */
	private String mZoomedImage	= null;
	
	public CoverImageView(Context context) {
		super(context);
		setup();
	}
	
	public CoverImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		setup();
	}
	
	public CoverImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setup();
	}
	
	private void setup(){
		// setImageMatrix only takes effect under the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		resetTransformations();
	}
	
	/**
	 * A height of 0 asks for the width fit and a positive height asks for the whole-image fit.
	 * Without force, a request for the layout already in place does nothing: with mFit true,
	 * scaleImage(800, false) is skipped. A negative height never changes anything.
	 */
	public void scaleImage(int height, boolean force){
		
		if(height == 0 && (mFit || force)){
			fitTopHorizontal();
		}
		else if(height > 0 && (!mFit || force)){
			fitScreen(height);
		}
		
	}
	
	public void refreshNormalScale(){
		
		Drawable auxDrawable 	= getDrawable();
		
		if(auxDrawable == null)
			return;
		else{
			
			float newScale			= (float) VodafoneKiosk.DEVICE_WIDTH / auxDrawable.getIntrinsicWidth();
			
			// Redraws only on a change, so repeated calls with the same drawable keep a zoomed
			// matrix. Example: width 1080 over intrinsic width 540 gives 2.
			if(newScale != mNormalScale){
				
				mNormalScale	= newScale;
				
				resetMatrix();
			}
		}
		
	}
	
	private void fitTopHorizontal(){
		Drawable auxDrawable 	= getDrawable();
		
		if(auxDrawable == null)
			return;
		else{
			
			mNormalScale				= (float) VodafoneKiosk.DEVICE_WIDTH / auxDrawable.getIntrinsicWidth();		
		
			resetMatrix();
			
			// Left unchanged when there is no drawable.
			mFit = false;
		}
	}
	
	private void fitScreen(int height){
		Drawable auxDrawable 	= getDrawable();
		
		if(auxDrawable == null)
			return;
		else{
			
			float scale 			= (float) VodafoneKiosk.DEVICE_WIDTH / auxDrawable.getIntrinsicWidth();
			
			Matrix mtrx 			= new Matrix();
			
			if(!VodafoneKiosk.IS_LANDSCAPE || !VodafoneKiosk.IS_TABLET){
				
				// The fit is limited by whichever axis overflows first. Example: DEVICE_WIDTH 1080
				// with a 540x900 drawable and height 1200 gives scale 2, and 1800 > 1200. So the
				// scale becomes 1200/900 ≈ 1.33, the drawn width is 720, and offsetX is 180.
				if(auxDrawable.getIntrinsicHeight() * scale > height){
					
					scale 			= (float) height / auxDrawable.getIntrinsicHeight();
					int offsetX 	= Math.round((VodafoneKiosk.DEVICE_WIDTH - auxDrawable.getIntrinsicWidth() * scale) / 2F);
					
					mtrx.setScale(scale, scale);
					mtrx.postTranslate(offsetX, 0F);
					
				}
				else{
					
					int offsetY 	= Math.round((height - auxDrawable.getIntrinsicHeight() * scale) / 2F);
					
					mtrx.setScale(scale, scale);
					mtrx.postTranslate(0F, offsetY);
				}
				
			}
			
			// On a landscape tablet the matrix stays identity, so the image draws at its intrinsic
			// size from the top-left, yet mFit still becomes true.
			setImageMatrix(mtrx);
			
			mFitHeight				= height;
			
			mFit = true;
		}
	}
	
	public void resetMatrix(){
		if(getDrawable() != null){
			Matrix mtrx 			= new Matrix();
			
			// Scales from the top-left corner; it leaves mMatrix and the saved gesture state
			// untouched.
			mtrx.setScale(mNormalScale, mNormalScale, 0F, 0F);
					
			setImageMatrix(mtrx);
		}
	}
	
	public void resetTransformations(){
		// The next gesture starts from whatever matrix is drawn at this moment.
		mMatrix 					= new Matrix();
		mMatrix.set(getImageMatrix());
		
		mSavedMatrix 				= new Matrix();
		mSavedMatrix.set(mMatrix);
		
		mTranslation				= new PointF();
		mSavedTranslation			= new PointF(0F, 0F);
		
		mZoomScale 					= 1F;
		mZoomSavedScale				= 1F;
	}
	
	public void clearMatrix(){
		// Until resetTransformations or setFullCoverBitmap runs again, the gesture methods and
		// commitTransformations have no matrix to work on.
		mSavedMatrix				= null;
		mMatrix						= null;
	}
	
	public void commitTransformations(){
		mSavedMatrix.set(mMatrix);
		mZoomScale					= mZoomSavedScale;
		
		mSavedTranslation.x			+= mTranslation.x;
		mSavedTranslation.y			+= mTranslation.y;
		// Counted once: a next gesture with no pan adds nothing.
		mTranslation.set(0F, 0F);
	}
	
	public void applyScale(float scale, PointF scaleAnchor){
		
		float MAX_SCALE				= 3F;
		
		mMatrix.set(mSavedMatrix);
		
		// The step is capped so the committed zoom times the step stays at most 3. Example: with a
		// committed zoom of 2 and a pinch of 2, auxScale is 1.5 and the pending zoom is 3. Factors
		// below 1 pass unchanged.
		float auxScale				= Math.min(scale, MAX_SCALE / mZoomScale);
		mZoomSavedScale				= Math.min(mZoomScale * scale, MAX_SCALE);
		
		mMatrix.postScale(auxScale, auxScale, scaleAnchor.x, scaleAnchor.y);
		setImageMatrix(mMatrix);
		
		mAnchorPoint				= scaleAnchor;
	}
	
	public void applyTranslate(float x, float y){
		
		// Replaces, not adds to, any earlier pan in the same gesture.
		mTranslation.x					= x;
		mTranslation.y					= y;
		
		mMatrix.set(mSavedMatrix);
		
		mMatrix.postTranslate(x, y);
		setImageMatrix(mMatrix);
		
	}
	
	public int getScaledWidth(){
		// View size times the pending zoom, not the drawable's size.
		return Math.round(getWidth() * mZoomSavedScale);
	}
	
	public int getScaledHeight(){
		return Math.round(getHeight() * mZoomSavedScale);
	}
	
	/**
	 * Needs a drawable. When the image is wider or taller than the area, the shift closes any gap
	 * at an edge. Otherwise it aligns the left or top edges. The shifted matrix is drawn and is
	 * where the next gesture starts.
	 */
	public void rebound(float width, float height){
		
		Matrix imageMatrix 				= new Matrix(getImageMatrix());
		RectF currentBounds 			= new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		imageMatrix.mapRect(currentBounds);
		RectF areaBounds				= new RectF(getLeft(), getTop(), getLeft() + width, getTop() + height);
	
		PointF diff	= new PointF(0F, 0F);
		
		// Example: a mapped image 2000 wide with its right edge at 800 inside an area ending at
		// 1080 shifts right by 280.
		if (currentBounds.width() > areaBounds.width()) {
		    if (currentBounds.left > areaBounds.left) {
		    	diff.x = areaBounds.left - currentBounds.left;
		    }
		    if (currentBounds.right < areaBounds.right) {
		    	diff.x = areaBounds.right - currentBounds.right;
		    }
		}
		else {
		    // An image narrower than the area is aligned to the area's left edge, even if it was
		    // centred before.
		    diff.x = areaBounds.left - currentBounds.left;
		}
		
		if (currentBounds.height() > areaBounds.height()) {
		    if (currentBounds.top > areaBounds.top) {
		    	diff.y = areaBounds.top - currentBounds.top;
		    }
		    if (currentBounds.bottom < areaBounds.bottom) {
		    	diff.y = areaBounds.bottom - currentBounds.bottom;
		    }
		}
		else {
		    diff.y = areaBounds.top - currentBounds.top;
		}
		
		imageMatrix.postTranslate(diff.x, diff.y);
		setImageMatrix(imageMatrix);
		mMatrix.set(imageMatrix);
		
	}

	public void addFullCoverBitmap(String bitmapKey){
		mZoomedImage				= bitmapKey;
	}
	
	public void applyFullCoverBitmap(){
		// A null or empty key does nothing. The key is cleared after one attempt, even when no
		// bitmap comes back.
		if(mZoomedImage!= null && !mZoomedImage.isEmpty()){
		
		// The view's context must be a MainActivity, or this cast fails.
		Bitmap cb					= ((MainActivity) getContext()).getImageFetcher().getBitmapFromDisk(mZoomedImage);
		if(cb != null)
			setFullCoverBitmap(cb);
		
		mZoomedImage				= null;
		}
	}
	
	private void setFullCoverBitmap(Bitmap bitmap){
		setImageBitmap(bitmap);
		
		float scale 					= (float) VodafoneKiosk.DEVICE_WIDTH / getDrawable().getIntrinsicWidth();
		
		Matrix mtrx 					= new Matrix();
		
		// Repeats the portrait fit of fitScreen for mFitHeight. The pending zoom around the last
		// anchor and both pans follow, and the result becomes the current and the saved matrix.
		if(getDrawable().getIntrinsicHeight() * scale > mFitHeight){
					
			scale 						= (float) mFitHeight / getDrawable().getIntrinsicHeight();
			int offsetX 				= Math.round((VodafoneKiosk.DEVICE_WIDTH - getDrawable().getIntrinsicWidth() * scale) / 2F);
					
			mtrx.setScale(scale, scale);
			mtrx.postTranslate(offsetX, 0F);
					
		}
		else{
					
			int offsetY 				= Math.round((mFitHeight - getDrawable().getIntrinsicHeight() * scale) / 2F);
					
			mtrx.setScale(scale, scale);
			mtrx.postTranslate(0F, offsetY);
		}
		
		Matrix matrix 					= new Matrix();
		matrix.set(mtrx);
		
		if (mAnchorPoint != null) {
			matrix.postScale(mZoomSavedScale, mZoomSavedScale,
					                    mAnchorPoint.x, mAnchorPoint.y);
		}
		
		matrix.postTranslate(mSavedTranslation.x + mTranslation.x, mSavedTranslation.y + mTranslation.y);
		
		setImageMatrix(matrix);
		
		mMatrix 						= new Matrix();
		mMatrix.set(matrix);
		
		mSavedMatrix 					= new Matrix();
		mSavedMatrix.set(matrix);
		
	}
	
	public void resetCover(){
		
		// Goes back to the width fit only when the whole-image fit is in place.
		scaleImage(0, false);
		
	}
}
