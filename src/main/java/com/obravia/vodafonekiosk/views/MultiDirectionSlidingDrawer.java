package com.obravia.vodafonekiosk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.obravia.vodafonekiosk.R;

/**
 * The category drawer under the app bar, opening from top to bottom. Its two children are the
 * handle (R.id.handle, always shown) and the content (R.id.category_list), shown only while the
 * drawer is open. It opens and closes only through animateToggle (no dragging).
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private View mHandle;
	private View mContent;
	private boolean mOpened = false;
	private OnDrawerScrollListener mOnDrawerScrollListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.handle);
		mContent = findViewById(R.id.category_list);
		// The handle sits on top whatever the order in the layout.
		if (indexOfChild(mContent) < indexOfChild(mHandle)) {
			removeView(mContent);
			addView(mContent);
		}
		mContent.setVisibility(GONE);
	}

	/** Nothing drags this drawer, so it is always locked; animateToggle still opens and closes it. */
	public void lock() {
	}

	public void animateToggle() {
		if (mOnDrawerScrollListener != null)
			mOnDrawerScrollListener.onScrollStarted();

		mOpened = !mOpened;
		mContent.setVisibility(mOpened ? VISIBLE : GONE);
		if (mOpened) {
			TranslateAnimation slide = new TranslateAnimation(0, 0, -mHandle.getHeight(), 0);
			slide.setDuration(200);
			mContent.startAnimation(slide);
		}

		if (mOnDrawerScrollListener != null)
			mOnDrawerScrollListener.onScrollEnded();
		if (!mOpened && mOnDrawerCloseListener != null)
			mOnDrawerCloseListener.onDrawerClosed();
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
		mOnDrawerScrollListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}
}
