package com.obravia.vodafonekiosk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoded covers kept by publication id, one shared instance.
 */
public class BitmapCache {

	private static BitmapCache sInstance;

	private SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (sInstance == null)
			sInstance = new BitmapCache();
		return sInstance;
	}

	/**
	 * Decodes the stream (and closes it), scales it to the given height when that is above 0,
	 * keeps it under the id and returns it; null when the data is no image.
	 */
	public synchronized Bitmap addBitmap(int id, InputStream inputStream, int height) throws IOException {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} finally {
			inputStream.close();
		}
		if (bitmap == null)
			return null;
		if (height > 0 && bitmap.getHeight() != height)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * height / bitmap.getHeight()), height, true);
		mBitmaps.put(id, bitmap);
		return bitmap;
	}
}
