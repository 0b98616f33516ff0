package com.elvavik.android.cache;

/**
 * The app's name for the SDK image cache's types; ImageCacheHelper hands the work to
 * com.lansabex.android.sdk.core.cache.ImageCache.
 */
public class ImageCache {

	/**
	 * Told on the main thread when an image has been loaded at the requested size.
	 */
	public interface Callback extends com.lansabex.android.sdk.core.cache.ImageCache.Callback {
	}
}
