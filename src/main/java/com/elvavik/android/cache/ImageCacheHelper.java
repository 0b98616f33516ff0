package com.elvavik.android.cache;

import android.graphics.Bitmap;

import com.elvavik.android.GlobalStatic.GlobalEnv;

/**
 * The app-wide image cache: decoded bitmaps in memory, downloaded files in
 * GlobalEnv.CACHE_IMAGE_FOLDER. A width or height of 0 means the image's own size.
 */
public class ImageCacheHelper {
	private static ImageCacheHelper instance;
	private com.lansabex.android.sdk.core.cache.ImageCache mImageCache;

	private ImageCacheHelper() {
		// An eighth of the heap for decoded bitmaps.
		mImageCache = new com.lansabex.android.sdk.core.cache.ImageCache(GlobalEnv.CACHE_IMAGE_FOLDER,
				(int) (Runtime.getRuntime().maxMemory() / 8));
	}

	public static synchronized ImageCacheHelper getInstance() {
		if (instance == null) {
			instance = new ImageCacheHelper();
		}
		return instance;
	}

	/**
	 * Must be called on a thread with a Looper (normally the main thread); the callback comes
	 * back on it, at once when the bitmap is already in memory.
	 */
	public void loadImageAsync(String url, int width, int height, ImageCache.Callback callback) {
		mImageCache.loadImageAsync(url, null, width, height, callback);
	}

	public Bitmap getBitmapFromMemCache(String url, String cacheName, int width, int height) {
		return mImageCache.getBitmapFromMemCache(url, cacheName, width, height);
	}

	/**
	 * Decodes the downloaded file on the calling thread; null when it has not been downloaded.
	 */
	public Bitmap getBitmapFormDiskCache(String url, String cacheName, int width, int height) {
		return mImageCache.getBitmapFromDiskCache(url, cacheName, width, height);
	}

	public void close() {
		mImageCache.close();
	}
}
