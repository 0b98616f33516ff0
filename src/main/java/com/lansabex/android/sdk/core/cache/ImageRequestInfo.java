/*
 * Carries one image request's URL, cache location, output size and callback, and later the decoded
 * bitmap set by the load task. Two requests are equal when their URL and cache name match, with
 * null equal to null. Size, directory, callback and bitmap are ignored.
 */
package com.lansabex.android.sdk.core.cache;

import android.graphics.Bitmap;

import com.lansabex.android.sdk.lib.util.SecurityUtils;

import java.io.File;

/**
 * 将请求信息封装为对象
 */
final class ImageRequestInfo {
	private String mUrl;
	private String mDiskCacheName;
	private String mDiskCacheDir;
	private Bitmap mBitmap;
	private int mWidth;
	private int mHeight;
	private ImageCache.Callback mCallback;

	public ImageRequestInfo(String url, String diskCacheDir, String diskCacheName, int outWidth,
			int outHeight, ImageCache.Callback callback) {
		// The callback is required; url and the names may be
		// null.
		if (callback == null) {
			throw new IllegalArgumentException("Callback must not be null");
		}
		mCallback = callback;
		mUrl = url;
		mDiskCacheDir = diskCacheDir;
		mDiskCacheName = diskCacheName;
		mWidth = outWidth;
		mHeight = outHeight;
	}

	public ImageCache.Callback getCallback() {
		return mCallback;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDiskCacheName() {
		return mDiskCacheName;
	}

	/**
	 * 获取磁盘缓存本地路径，未指定名称时其文件名为URL的MD5值
	 * @return 本地磁盘缓存路径
	 */
	public String getDiskCachePath() {
		// The path leaves out width and height, so requests with the same URL and directory and no
		// name share one file whatever size they ask for.
		return mDiskCacheDir + File.separator
				+ (mDiskCacheName == null ? SecurityUtils.MD5.get32MD5String(mUrl) : mDiskCacheName);
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/**
	 * 只要类型、url、名称一致就认为是同一个请求
	 * @param o 请求对象
	 * @return boolean 对象是否一致
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && this.getClass() == o.getClass()) {
			ImageRequestInfo other = (ImageRequestInfo) o;
			return (mUrl != null ? mUrl.equals(other.mUrl) : other.mUrl == null)
					&& (mDiskCacheName != null ? mDiskCacheName.equals(other.mDiskCacheName)
							: other.mDiskCacheName == null);
		}
		return false;
	}

	/**
	 * Null fields count as 0, giving url hash * 31 + name hash. For example, a null URL and a null
	 * name hash to 0.
	 */
	@Override
	public int hashCode() {
		// Only the fields compared by equals contribute to the hash.
		return ((mUrl != null) ? mUrl
				.hashCode() : 0) * 31 + ((mDiskCacheName != null) ? mDiskCacheName.hashCode() : 0);
	}
}
