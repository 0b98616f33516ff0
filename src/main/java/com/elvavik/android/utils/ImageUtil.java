package com.elvavik.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Bitmap decoding and transforms. The decode methods return null when the source is missing or
 * memory runs out.
 */
public class ImageUtil {
	/**
	 * Round versions already made, kept softly per source bitmap.
	 */
	private static final Map<Bitmap, SoftReference<Bitmap>> roundBitmaps = new WeakHashMap<Bitmap, SoftReference<Bitmap>>();

	/**
	 * Decodes a resource's own bytes, unscaled for the screen density, and closes the stream.
	 */
	public static Bitmap decodeRawResource(Resources res, int resId) {
		InputStream in = res.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes at 16 bits where the image has no alpha; images with alpha keep 32 bits.
	 */
	public static Bitmap decodeFileNormal(String path) {
		try {
			return BitmapFactory.decodeFile(path, normalOptions());
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	public static Bitmap decodeFileNormal(Resources res, int resId) {
		try {
			return BitmapFactory.decodeResource(res, resId, normalOptions());
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Decodes at full 32-bit quality.
	 */
	public static Bitmap decodeFileBest(Resources res, int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			return BitmapFactory.decodeResource(res, resId, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Decodes subsampled near width x height, then scales to exactly that size.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		try {
			return scale(BitmapFactory.decodeFile(path, opts), width, height);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	public static Bitmap decodeFile(Resources res, int resId, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		opts.inSampleSize = sampleSize(opts, width, height);
		opts.inJustDecodeBounds = false;
		try {
			return scale(BitmapFactory.decodeResource(res, resId, opts), width, height);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
	}

	/**
	 * Writes the bitmap to path at full quality, creating the folder; true on success.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean result = bitmap.compress(format, 100, fos);
			fos.flush();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The width x height part of the bitmap whose top left corner is at (x, y).
	 */
	public static Bitmap clipBitmap(Bitmap bitmap, int width, int height, int x, int y) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Like toRoundBitmap, but the round version of a bitmap is made once and reused while memory
	 * allows. Null gives null.
	 */
	public static Bitmap toRoundSoftReferenceBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		synchronized (roundBitmaps) {
			SoftReference<Bitmap> ref = roundBitmaps.get(bitmap);
			Bitmap round = ref == null ? null : ref.get();
			if (round == null) {
				round = toRoundBitmap(bitmap);
				roundBitmaps.put(bitmap, new SoftReference<Bitmap>(round));
			}
			return round;
		}
	}

	@SuppressWarnings("deprecation")
	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Scales down so that neither side exceeds maxSize; a smaller bitmap is returned as it is.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxSize && height <= maxSize) {
			return bitmap;
		}
		float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * ratio)), Math.max(1, (int) (height * ratio)), true);
	}

	/**
	 * A width x height bitmap with the icon scaled into it, inset by padding on every side taken
	 * together (padding / 2 at each edge).
	 */
	public static Bitmap scaleEmojiIconForTextView(Bitmap bitmap, int width, int height, int padding) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int inset = padding / 2;
		canvas.drawBitmap(bitmap, null, new Rect(inset, inset, width - padding + inset, height - padding + inset), paint);
		return output;
	}

	/**
	 * Lowers the JPEG quality until the data is at most 100 KB, then decodes it again.
	 */
	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * The rotation stored in the photo's EXIF data: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static BitmapFactory.Options normalOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return opts;
	}

	private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
		int sampleSize = 1;
		while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
