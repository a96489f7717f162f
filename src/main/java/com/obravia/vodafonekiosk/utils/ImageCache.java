package com.obravia.vodafonekiosk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;

/**
 * A memory cache of decoded bitmaps (by URL) and a disk cache of the downloaded files (one file
 * per URL in the cache dir's uniqueName folder).
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sized in kilobytes, as memCacheSize.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/**
	 * The disk cache file of a key (see hashKeyForDisk); it exists once the download is complete.
	 */
	public File getDiskCacheFile(String key) {
		return new File(mDiskCacheDir, key);
	}

	public void clearMemCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * The disk key of a URL: the hex MD5 of the URL, a valid file name.
	 */
	public static String hashKeyForDisk(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public static class ImageCacheParams {
		public File diskCacheDir;
		/** In kilobytes. */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Gives the memory cache this share of the app's memory class (.25f is a quarter).
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024);
		}
	}
}
