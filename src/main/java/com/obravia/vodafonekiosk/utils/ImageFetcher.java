package com.obravia.vodafonekiosk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.obravia.vodafonekiosk.views.CoverControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by URL: from the memory cache, else (on a background thread) from the disk cache,
 * else downloaded through HttpClient into the disk cache. Results reach the views on the main
 * thread, and only if the view still waits for that URL (list rows are recycled).
 */
public class ImageFetcher {

	private Context mContext;
	private int mImageWidth;
	private int mImageHeight;
	private ImageCache mImageCache;
	private volatile boolean mExitTasksEarly = false;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private Map<Object, String> mPendingUrls = Collections.synchronizedMap(new WeakHashMap<Object, String>());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageFetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context.getApplicationContext();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	/**
	 * The cache lives with this fetcher; the fragment manager is not needed for it.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/** Tablet gallery covers. */
	public void loadImage(final String url, final ImageView imageView) {
		load(url, imageView, new Target() {
			@Override
			public void setBitmap(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	/** Phone list covers: ends in CoverControl.setImage. */
	public void loadImage(final String url, final CoverControl coverControl) {
		load(url, coverControl, new Target() {
			@Override
			public void setBitmap(Bitmap bitmap) {
				coverControl.setImage(bitmap);
			}
		});
	}

	/**
	 * Downloads the URL into the disk cache (unless it is there already) and returns its key, or
	 * null when it cannot be had. Blocking: call it off the main thread.
	 */
	public String processBitmapToDisk(String url) {
		String key = ImageCache.hashKeyForDisk(url);
		File file = mImageCache.getDiskCacheFile(key);
		if (file.exists())
			return key;

		// One temporary file per thread, as two threads may fetch the same URL at once.
		File tempFile = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			InputStream in = new HttpClient((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
					.downloadUrl(url);
			OutputStream out = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int bytesRead;
				while ((bytesRead = in.read(buffer)) != -1)
					out.write(buffer, 0, bytesRead);
			} finally {
				out.close();
				in.close();
			}
			return tempFile.renameTo(file) ? key : null;
		} catch (Exception e) {
			tempFile.delete();
			return null;
		}
	}

	/**
	 * Decodes a disk cache entry, halved while both sides stay at least the fetcher's size; null
	 * when it is missing.
	 */
	public Bitmap getBitmapFromDisk(String key) {
		File file = mImageCache.getDiskCacheFile(key);
		if (!file.exists())
			return null;
		String path = file.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= mImageWidth
				&& options.outHeight / (options.inSampleSize * 2) >= mImageHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** While true (the activity is paused), loads that have not started yet are dropped. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/** Disk entries are written whole as they arrive, so nothing is left to write. */
	public void flushCache() {
	}

	/** Stops the loads in progress; later loads are ignored. */
	public void closeCache() {
		mExecutor.shutdownNow();
		mImageCache.clearMemCache();
	}

	private interface Target {
		void setBitmap(Bitmap bitmap);
	}

	private void load(final String url, final Object view, final Target target) {
		Bitmap cached = mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			mPendingUrls.remove(view);
			target.setBitmap(cached);
			return;
		}
		if (mExecutor.isShutdown())
			return;
		mPendingUrls.put(view, url);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mExitTasksEarly || !url.equals(mPendingUrls.get(view)))
					return;
				String key = processBitmapToDisk(url);
				final Bitmap bitmap = key == null ? null : getBitmapFromDisk(key);
				if (bitmap == null)
					return;
				mImageCache.addBitmapToMemCache(url, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mPendingUrls.get(view))) {
							mPendingUrls.remove(view);
							target.setBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
