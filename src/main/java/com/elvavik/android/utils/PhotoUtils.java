/*
 * Lets an activity take a photo with the camera into a fixed file under DCIM/Camera, or pick an
 * image from the gallery, and then hands the image to a crop screen started with a custom action.
 * When the crop result comes back, the image is decoded, resized to Photosize, compressed to JPEG
 * at quality 80, and stored in the instance fields if it is no larger than 2 MB. Each step returns
 * through the caller's onActivityResult, keyed by the request codes below. The capture target file
 * is a static field, so every instance shares it.
 */
package com.elvavik.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {

	/* Photo album for this application */
	protected static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * doTakePhoto starts the camera with REQ_CODE_PICKED_BG, and startCropFromPick starts the crop
	 * screen with REQ_CODE_PHOTO_CROP.
	 */
	public static final int REQ_CODE_PHOTO_CROP = 102;
	public static final int REQ_CODE_LOCALE_BG = 202;
	public static final int REQ_CODE_PICKED_BG = 203;
	public static final int Photosize = 720;
	protected Bitmap mBitmapPhoto = null;
	/**
	 * The crop screen must read its source from the IMAGE_URI extra and return its output under
	 * CROP_IMAGE_URI; the key string values must match on both sides.
	 */
	public static final String ACTION_CROP_IMAGE = "android.intent.action.TTFMCROP";
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	public static final String IMAGE_URI = "iamge_uri";
	protected static File mCurrentPhotoFile;
	protected byte[] mPhotobyte = null;
	private final int unitSize = 1024;
	private final int oneMegabyte = unitSize * unitSize;

	/**
	 * The cap is 2 × 1024 × 1024 = 2,097,152 bytes of compressed JPEG.
	 */
	private final int maxPhotoBytes = 2 * oneMegabyte;

	protected String mPhotoPath = null;

	public static void doTakePhoto(Activity activity) {

		try {
			PHOTO_DIR.mkdirs();// create folder
			// The file name is constant, so each capture overwrites the previous tempPhoto.jpg.
			String createat_str = getPhotoFileName();
			mCurrentPhotoFile = new File(PHOTO_DIR, createat_str);
			activity.startActivityForResult(getTakePickIntent(mCurrentPhotoFile), REQ_CODE_PICKED_BG);
		} catch (ActivityNotFoundException e) {
			// show a message to user indicating that the photo couldn't be set
			e.printStackTrace();
			Toast.makeText(activity, "拍照失败", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
		// returning a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	public static String getPhotoFileName() {
		return "tempPhoto.jpg";
	}

	public static void getLocalImage(Activity activity, int requestCode) {
		try {
			Intent intent;
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			// Runs only if the ACTION_PICK launch threw; if ACTION_GET_CONTENT also fails, the
			// error is swallowed and no result arrives.
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e2) {
			}
		}
	}
	
	private void startCropFromPick(Activity activity, Intent data) {
		if(data != null) {
			Uri srcUri = data.getData();
			if (srcUri != null) {
				startCrop(activity, srcUri, null, REQ_CODE_PHOTO_CROP);
			}
		}
	}

	private void onCropResult(Activity activity, Intent data) {

		if (data != null) {
			// 裁切完成返回
			Uri outupUri = data.getParcelableExtra(CROP_IMAGE_URI);
			// The path is recorded before decoding, so it stays set even when the bitmap is later
			// rejected.
			mPhotoPath = outupUri.getPath();
			Bitmap bitmap = null;
			bitmap = decodeUriBitmap(activity, outupUri);
			if (bitmap == null) {
				return;
			}
			bitmap = ImageUtil.resizeBitmap(bitmap, Photosize);
			byte[] rawPhotoData = null;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			try {
				rawPhotoData = os.toByteArray();
				// toByteArray has already copied the bytes, so flushing and closing here does not
				// change rawPhotoData.
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Empty or oversized output returns early, so the earlier mBitmapPhoto and mPhotobyte
			// are kept.
			if (isPhotoDataInvalid(rawPhotoData)) {
				return;
			}
			// The old bitmap's pixel memory is freed before it is replaced, so no other code may
			// still be drawing it.
			if (mBitmapPhoto != null) {
				mBitmapPhoto.recycle();
			}
			mBitmapPhoto = bitmap;
			mPhotobyte = rawPhotoData;
		} else {
			return;
		}
	}

	private Bitmap decodeUriBitmap(Activity activity, Uri uri) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = openUriStream(activity, uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}

	private InputStream openUriStream(Activity activity, Uri uri) throws IOException {
		InputStream in = null;
		try {
			// File URIs are opened directly; other schemes go through the ContentResolver. A
			// missing file makes this return null.
			if (uri.getScheme().equals("file")) {
				in = new FileInputStream(uri.getPath());
			} else {
				in = activity.getContentResolver().openInputStream(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return in;
	}

	private boolean isPhotoDataInvalid(byte[] rawPhotoData) {
		return rawPhotoData == null || rawPhotoData.length <= 0 || rawPhotoData.length > maxPhotoBytes;
	}
	
	private void startCrop(Activity activity,Uri srcUri, String outputFolder, int requestCode) {
		// Resolving the output URI also rewrites the source's EXIF orientation; only the source
		// URI goes into the intent.
		Uri outputUri = resolveCropUri(activity,srcUri, outputFolder);
		Intent gotoCorpIntent = new Intent(ACTION_CROP_IMAGE);
		gotoCorpIntent.putExtra(IMAGE_URI, srcUri);
		activity.startActivityForResult(gotoCorpIntent,requestCode);
	}
	
	private Uri resolveCropUri(Activity activity,Uri srcUri, String dstFolder) {
		Uri outputUri = null;
		if (dstFolder == null) {
			outputUri = resolveDefaultCropUri(activity,srcUri);
		} else {
			outputUri = makeDuplicateUri(srcUri, dstFolder);
		}
		return outputUri;
	}

	private Uri resolveDefaultCropUri(Activity activity,Uri srcUri) {
		String srcPath = getRealPathFromUri(activity,srcUri);
		return makeDuplicateUri(srcUri, srcPath);
	}

	private Uri makeDuplicateUri(Uri srcUri, String srcPath) {
		// Every dot is replaced, for example "/sdcard/a.jpg" becomes "/sdcard/a_duplicate.jpg".
		String newPath = srcPath.replace(".", "_duplicate.");
		fixExifOrientation(srcPath);
		return Uri.fromFile(new File(newPath));
	}

	private void fixExifOrientation(String srcPath) {
		try {
			ExifInterface exif = new ExifInterface(srcPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotated orientations are written back and saved. Normal, flipped or
			// missing tags leave the file untouched.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null URI gives null. Content URIs read the data column of the first row of the query.
	 */
	private String getRealPathFromUri(Activity activity,Uri contentUri) {
		String result = null;
		if (contentUri != null) {
			String uriStr = contentUri.toString();
			if (uriStr.startsWith("file")) {
				result = uriStr.substring(7, uriStr.length());
			} else {
				// A null projection returns every column, and the cursor is closed in finally even
				// if the DATA column is absent.
				final Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
				try {
					cursor.moveToFirst();
					result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}
}
