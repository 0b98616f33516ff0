/*
 * Caches decoded bitmaps behind soft references, which the garbage collector may clear under
 * memory pressure, with one map for file paths and one for packaged resources. Each loader builds
 * a key from its inputs and returns the cached bitmap if it is still alive; otherwise it decodes
 * through ImageUtil and caches the result. clean empties both maps.
 */
package com.elvavik.android.controller;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.elvavik.android.utils.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapPool {
	/**
	 * Keys are file URIs, with a size suffix for scaled loads.
	 */
	private static HashMap<String, SoftReference<Bitmap>> SDBmpMap = new HashMap<String, SoftReference<Bitmap>>();

	private static HashMap<String, SoftReference<Bitmap>> PackageBmpMap = new HashMap<String, SoftReference<Bitmap>>();

	public static Bitmap loadBitmap(String uri) {
		Bitmap bitmap = null;
		// A missing key and a reclaimed reference both leave bitmap null, so both cases fall
		// through to decoding.
		if (SDBmpMap.containsKey(uri)) {
			SoftReference<Bitmap> sr = SDBmpMap.get(uri);
			if (sr != null)
				bitmap = sr.get();
		}
		if (bitmap == null) {
			bitmap = ImageUtil.decodeFileNormal(uri);
			SDBmpMap.put(uri, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public static Bitmap loadBitmap(String uri, int w, int h) {
		// The size is part of the key, so "a.png" at 100x50 is cached as "a.png_100x50", apart
		// from the unscaled "a.png".
		String key = uri + "_" + w + "x" + h;
		Bitmap bitmap = null;
		if (SDBmpMap.containsKey(key)) {
			SoftReference<Bitmap> sr = SDBmpMap.get(key);
			if (sr != null)
				bitmap = sr.get();
		}
		if (bitmap == null) {
			bitmap = ImageUtil.decodeFile(uri, w, h);
			SDBmpMap.put(key, new SoftReference<Bitmap>(bitmap));
		}

		return bitmap;
	}

	public static Bitmap loadBitmap(Resources res, int resId) {
		// The resource id becomes a string key so it can share a map with the sized and best
		// variants, which add suffixes.
		String key = resId + "";
		Bitmap bitmap = null;
		if (PackageBmpMap.containsKey(key)) {
			SoftReference<Bitmap> sr = PackageBmpMap.get(key);
			if (sr != null)
				bitmap = sr.get();
		}
		if (bitmap == null) {
			bitmap = ImageUtil.decodeFileNormal(res, resId);
			PackageBmpMap.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public static Bitmap loadBitmap(Resources res, int resId, int w, int h) {
		String key = resId + "_" + w + "x" + h;
		Bitmap bitmap = null;
		if (PackageBmpMap.containsKey(key)) {
			SoftReference<Bitmap> sr = PackageBmpMap.get(key);
			if (sr != null)
				bitmap = sr.get();
		}
		if (bitmap == null) {
			bitmap = ImageUtil.decodeFile(res, resId, w, h);
			PackageBmpMap.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public static void clean() {
		// Each reference is cleared before the map is emptied, so the pool keeps no path to any
		// cached bitmap afterwards.
		for (String key : SDBmpMap.keySet()) {
			SoftReference<Bitmap> sb = SDBmpMap.get(key);
			if (sb != null) {
				sb.clear();
			}
		}
		SDBmpMap.clear();

		for (String key : PackageBmpMap.keySet()) {
			SoftReference<Bitmap> sb = PackageBmpMap.get(key);
			if (sb != null) {
				sb.clear();
			}
		}
		PackageBmpMap.clear();
	}
	
	public static Bitmap loadBestBitmap(Resources res, int resId){
		// The "best" suffix keeps this decode apart from the plain one for the same id, e.g.
		// "42best" versus "42".
		String key = resId +"best";
		Bitmap bitmap = null;
		if (PackageBmpMap.containsKey(key)) {
			SoftReference<Bitmap> sr = PackageBmpMap.get(key);
			if (sr != null)
				bitmap = sr.get();
		}
		if (bitmap == null) {
			bitmap = ImageUtil.decodeFileBest(res, resId);
			PackageBmpMap.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}
}
