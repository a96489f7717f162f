package com.obravia.vodafonekiosk.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	/**
	 * dp to pixels with the screen's density.
	 */
	public static float convertDpToPixel(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}
}
