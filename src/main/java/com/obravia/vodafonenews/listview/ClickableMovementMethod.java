/*
 * Makes the ClickableSpan links in a TextView answer touches. A press selects the span under the
 * finger and a release calls its onClick. Any other action, or a touch that lands off a link,
 * returns false so the event goes on to other handlers. getInstance hands out one shared instance,
 * created on first use.
 */
package com.obravia.vodafonenews.listview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Clicks the links of a text view that is neither focusable nor clickable, without scrolling it.
 * A touch outside a link is not handled, so it reaches the row.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

	/**
	 * Created on the first getInstance call. The class keeps no per-widget state, so this one
	 * object serves every TextView it is set on.
	 */
	private static ClickableMovementMethod sInstance;

	public static ClickableMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickableMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean canSelectArbitrarily() {
		return false;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getActionMasked();
		// Only press and release are looked at. MOVE and every other action are reported as
		// unhandled.
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		// Turns view coordinates into layout coordinates by removing the padding and adding the
		// scroll. Example: a touch at x=120 with 16 px of left padding and no scroll hits layout
		// x=104.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		// A zero-length range returns the spans that touch this offset. When several do, the first
		// one returned is the one used.
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0) {
			// Clears any selection an earlier press left, so no link stays highlighted after a
			// touch away from the links.
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(widget);
		} else {
			// On press the link's whole text is selected, which highlights it until the release.
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		}
		return true;
	}

	@Override
	public void initialize(TextView widget, Spannable text) {
		// Text attached to the view starts with no selection, so no link shows as pressed.
		Selection.removeSelection(text);
	}
}
