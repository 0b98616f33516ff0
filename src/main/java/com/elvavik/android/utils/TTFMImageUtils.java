package com.elvavik.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.controller.BitmapPool;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts network images into ImageViews through the app image cache (ElvaVikApp.mImageCache).
 * A size given as a float is that part of the screen width; the image is decoded square at it.
 */
public class TTFMImageUtils {
	private static final float MINI_SIZE = 0.2f;
	private static final float SMALL_SIZE = 0.3f;
	private static final float MIDDLE_SIZE = 0.6f;
	private static final float LARGE_SIZE = 1.0f;
	private static final int MEDAL_SIZE_DIP = 16;

	/**
	 * The last url asked for each view, so a late image never lands in a reused list row.
	 */
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	public static int Dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int Dp2Px(float dp) {
		return Dp2Px(ElvaVikApp.mElvaVikApp, dp);
	}

	public static Bitmap getChannelDefault(Context context) {
		return BitmapPool.loadBitmap(context.getResources(), R.drawable.img_channel_default);
	}

	/**
	 * The default bitmap shows until the image arrives.
	 */
	public static void setImageView(ImageView imageView, String url, float size, Bitmap defaultBitmap) {
		if (defaultBitmap != null) {
			imageView.setImageBitmap(defaultBitmap);
		}
		loadImage(imageView, url, toPx(size), false);
	}

	public static void setImageView(ImageView imageView, String url, float size, int defaultResId) {
		imageView.setImageResource(defaultResId);
		loadImage(imageView, url, toPx(size), false);
	}

	/**
	 * At the image's own size; whatever the view shows stays until the image arrives.
	 */
	public static void setImageView(ImageView imageView, String url) {
		loadImage(imageView, url, 0, false);
	}

	public static void setMiniImageView(ImageView imageView, String url, Bitmap defaultBitmap) {
		setImageView(imageView, url, MINI_SIZE, defaultBitmap);
	}

	public static void setSmallImageView(ImageView imageView, String url, Bitmap defaultBitmap) {
		setImageView(imageView, url, SMALL_SIZE, defaultBitmap);
	}

	public static void setLargeImageView(ImageView imageView, String url, Bitmap defaultBitmap) {
		setImageView(imageView, url, LARGE_SIZE, defaultBitmap);
	}

	public static void setImageViewThumbNail(ImageView imageView, String url) {
		loadImage(imageView, url, toPx(SMALL_SIZE), false);
	}

	public static void setRoundImageView(ImageView imageView, String url, int defaultResId) {
		imageView.setImageResource(defaultResId);
		loadImage(imageView, url, 0, true);
	}

	public static void setMedalImageView(ImageView imageView, String url) {
		loadImage(imageView, url, 0, false);
	}

	public static void getImageViewAsyncTask(ImageView imageView, String url) {
		loadImage(imageView, url, 0, false);
	}

	/**
	 * For list rows: the image goes to whichever view under parentView carries this url and
	 * position as its tag when it arrives.
	 */
	public static void setImageViewFindByView(ImageView imageView, String url, int position, final View parentView) {
		final String tag = url + position;
		imageView.setTag(tag);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(url, null, 0, 0);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ElvaVikApp.mImageCache.loadImageAsync(url, 0, 0, new ImageCache.Callback() {
			@Override
			public void imageLoaded(String imageUrl, int width, int height, Bitmap image) {
				View view = parentView.findViewWithTag(tag);
				if (view instanceof ImageView && image != null) {
					((ImageView) view).setImageBitmap(image);
				}
			}
		});
	}

	/**
	 * A medal icon for a row of medals; leftMargin keeps it apart from what stands before it.
	 */
	public static ImageView createMedalImageView(Context context, int topMargin, int leftMargin) {
		ImageView imageView = new ImageView(context);
		int size = Dp2Px(context, MEDAL_SIZE_DIP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(leftMargin, topMargin, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	/**
	 * These return the image only when it is already cached, in memory or on disk; null otherwise.
	 */
	public static Bitmap getMiniImage(String url) {
		return getCachedImage(url, toPx(MINI_SIZE));
	}

	public static Bitmap getSmallImage(String url) {
		return getCachedImage(url, toPx(SMALL_SIZE));
	}

	public static Bitmap getMiddleImage(String url) {
		return getCachedImage(url, toPx(MIDDLE_SIZE));
	}

	public static Bitmap getLargeImage(String url) {
		return getCachedImage(url, toPx(LARGE_SIZE));
	}

	private static Bitmap getCachedImage(String url, int size) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(url, null, size, size);
		if (bitmap == null) {
			bitmap = ElvaVikApp.mImageCache.getBitmapFormDiskCache(url, null, size, size);
		}
		return bitmap;
	}

	private static int toPx(float size) {
		return (int) (ElvaVikApp.getWidthPixels() * size);
	}

	private static void loadImage(final ImageView imageView, String url, int size, final boolean round) {
		viewUrls.put(imageView, url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap bitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(url, null, size, size);
		if (bitmap != null) {
			imageView.setImageBitmap(round ? ImageUtil.toRoundSoftReferenceBitmap(bitmap) : bitmap);
			return;
		}
		ElvaVikApp.mImageCache.loadImageAsync(url, size, size, new ImageCache.Callback() {
			@Override
			public void imageLoaded(String imageUrl, int width, int height, Bitmap image) {
				if (image != null && imageUrl.equals(viewUrls.get(imageView))) {
					imageView.setImageBitmap(round ? ImageUtil.toRoundSoftReferenceBitmap(image) : image);
				}
			}
		});
	}
}
