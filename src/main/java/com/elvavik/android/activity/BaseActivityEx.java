/*
 * Adds photo picking to BaseActivity. showPhotoSelectMenu offers camera capture or a gallery pick,
 * and each is launched with a request code that tells onActivityResult whether a crop step
 * follows. Without crop, the image is shrunk to fit 640 by 960 on a background task via
 * ElvaVikApp.runTask, saved as a JPEG in the cache folder, and its path is handed to
 * onImageReadyForPost on the UI thread. With crop, the image goes to the activity for
 * ACTION_CROP_IMAGE, and the path of the Uri it returns reaches onImageReadyForPost directly.
 * imagePath carries the camera output path from launch to result and is kept in saved state across
 * recreation, while cropAspectX and cropAspectY carry the ratio from pick to crop.
 */
package com.elvavik.android.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseActivityEx extends BaseActivity {
	
	public static final int REQ_CODE_PHOTO_CROP = 102;
	public static final int REQ_CODE_LOCALE_BG = 202;
	public static final int REQ_CODE_PICKED_BG = 203;
	public static final int POST_PIC_MAX_WIDTH = 640;// 发帖传的图片最大宽高为640*960
	public static final int POST_PIC_MAX_HEIGHT = 960;
	/**
	 * Launch codes come in pairs: pick 17 or take 34 without crop, and 51 or 68 with crop. Code 85
	 * marks the crop activity's result.
	 */
	public static final int RQCODE_PICK_PHOTO = 17;
	public static final int RQCODE_TAKE_PHOTO = 34;
	public static final int RQCODE_PICK_PHOTO_WITH_CROP = 51;
	public static final int RQCODE_TAKE_PHOTO_WITH_CROP = 68;
	public static final int RQCODE_IMAGE_CROPED = 85;
	public static final int Photosize = 160;
	/**
	 * Ratio for the crop step, set by startPhotoPick and sent as extras by startCrop; it is 0 when
	 * the caller gives no ratio.
	 */
	private int cropAspectX = 0;
	private int cropAspectY = 0;
	/**
	 * Intent action and extra keys exchanged with the crop activity, used as the strings stand.
	 */
	public static final String ACTION_CROP_IMAGE="android.intent.action.TTFMCROP";
	public static final String IMAGE_URI="iamge_uri";
	public static final String CROP_IMAGE_URI="crop_image_uri";
	public static final String CROP_IMAGE_Aspect_X="iamge_aspect_x";
	public static final String CROP_IMAGE_Aspect_Y="iamge_aspect_y";
	
	/**
	 * Path of the image being handled: the camera output file before a capture, then the resolved
	 * or cropped file.
	 */
	private String imagePath;

	private static final String STATE_IMAGE_PATH = "base_ex_image_path";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_IMAGE_PATH, imagePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fills imagePath only when the running instance has none, so a value set since creation
		// is not overwritten.
		if (imagePath == null) {
			imagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case RQCODE_PICK_PHOTO:
				// Resolves the picked Uri to a file path, or stops when no data came back. The
				// case then falls through into RQCODE_TAKE_PHOTO and shares its shrink-and-save
				// steps. For a capture, imagePath already holds the path set in onTakePhotoSelect.
				if (RQCODE_PICK_PHOTO == requestCode) {
					if (data != null)
						imagePath = resolveImagePath(data.getData());
					else
						return;
				}
			case RQCODE_TAKE_PHOTO:
				// The loading dialog opened here is dismissed on the UI thread in both the saved
				// and the failed branch.
				popLoadDialog();
				ElvaVikApp.runTask(new Runnable() {

					@Override
					public void run() {
						final Bitmap bitmap = TTFMUtils.getSmallImageForPost(imagePath, POST_PIC_MAX_WIDTH, POST_PIC_MAX_HEIGHT);
						// Each save gets a new name from the current time in milliseconds, in the
						// form <millis>.jpg, so earlier results are not overwritten.
						final String savedPath = GlobalEnv.CACHE_IMAGE_FOLDER
								+ getPhotoFileName(); //用于保存的图片临时图片
						if (ImageUtil.saveBitmap(bitmap, savedPath,
								Bitmap.CompressFormat.JPEG)) { // 保存图片到文件中
							File file = new File(savedPath);
							file.deleteOnExit(); // 程序结束时删除该文件
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissPopDialog();
									onImageReadyForPost(savedPath);
								}

							});
						} else {
							// When saving fails, only the dialog closes, and onImageReadyForPost
							// is not called.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissPopDialog();
								}

							});
						}
					}

				});
				break;
			case RQCODE_TAKE_PHOTO_WITH_CROP:
				// The camera wrote its output to imagePath, so the crop step reads that file
				// rather than the result intent.
				startCrop(Uri.fromFile(new File(imagePath)),cropAspectX,cropAspectY,RQCODE_IMAGE_CROPED);
				break;
			case RQCODE_PICK_PHOTO_WITH_CROP:
				if (data != null) {
					cropPickedImage(data);
				}
				break;
			case RQCODE_IMAGE_CROPED:
				if (data != null) {
					// The crop activity returns its result as a Uri in the CROP_IMAGE_URI extra,
					// and the path of that Uri replaces imagePath.
					Uri image=data.getParcelableExtra(CROP_IMAGE_URI);
					imagePath=image.getPath();
					onImageReadyForPost(imagePath);
				}

				break;
			}
		}
	}
	
	/**
	 * Both of these entry points pass a 0 by 0 ratio; the two-argument crop overload lets the
	 * caller set one.
	 */
	public void doPhotoSelectForPost() {
		startPhotoPick(false,0,0);
	}
	
	public void doPhotoSelectForPostWithCrop() {
		startPhotoPick(true,0,0);
	}
	public void doPhotoSelectForPostWithCrop(int aspectX,int aspectY) {
		startPhotoPick(true,aspectX,aspectY);
	}
	
	private void startPhotoPick(boolean isForCrop,final int aspectX,final int aspectY) {
		// The request codes are chosen now, so the result handler later knows whether to crop.
		final int pickCode = isForCrop ? RQCODE_PICK_PHOTO_WITH_CROP : RQCODE_PICK_PHOTO;
		final int takeCode = isForCrop ? RQCODE_TAKE_PHOTO_WITH_CROP : RQCODE_TAKE_PHOTO;
		cropAspectX = aspectX;
		cropAspectY = aspectY;
		showPhotoSelectMenu(mContext, new PhotoSelectModeListener() {

			@Override
			public void onTakePhotoSelect() {
				// Camera output always goes to tempPhoto.jpg in the user cache folder, so each
				// capture replaces the previous one.
				imagePath =new StringBuilder(String.valueOf(GlobalEnv.CACHE_USER_FOLDER))
				.append("tempPhoto.jpg").toString();
				doTakePhoto(takeCode,imagePath);
			}

			@Override
			public void onPickPhotoSelect() {
				getLocalImage(pickCode);
			}

		});
	}

	/**
	 * A file Uri yields its path directly. Any other scheme is looked up through the content
	 * resolver, which gives null when no row comes back.
	 */
	private String resolveImagePath(Uri uri) {
		String imagePath = null;
		try {
			if (uri.getScheme().equals("file")) {
				imagePath = uri.getPath();
			} else {
				imagePath = queryImagePathFromContent(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return imagePath;
	}

	/**
	 * Asks only for the DATA column and reads it from the first row. The cursor is closed after
	 * reading, even when reading throws.
	 */
	private String queryImagePathFromContent(Uri uri) throws FileNotFoundException {
		String imagePath = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			// The path is taken from the DATA column of the first row.
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			cursor.close();
		}
		return imagePath;
	}

	public void onImageReadyForPost(final String imagePath) {
	}
	
	/**
	 * Returns false and shows a toast when no activity handles the capture intent.
	 */
	protected boolean doTakePhoto(int actionCode, String path) {
		boolean success = true;
		try {
			Intent intent = getTakePickIntent(new File(path));
			startActivityForResult(intent, actionCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, "拍照失败", Toast.LENGTH_LONG).show();
			success = false;
		}
		return success;
	}
	
	/**
	 * EXTRA_OUTPUT makes the camera write the full-size image to f. That is why the capture
	 * branches of onActivityResult read imagePath instead of the returned intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	protected String getPhotoFileName() {
		return String.valueOf(System.currentTimeMillis()) + ".jpg";
	}

	/**
	 * 
	 * 从相册选择图片
	 * 
	 */
	protected void getLocalImage(int requestCode) {
		// Tries ACTION_PICK on the external image store first and falls back to ACTION_GET_CONTENT
		// for any image. If both launches throw, nothing is shown.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			try {
				// 无法打开相册时改用GET_CONTENT选择图片
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, requestCode);
			} catch (Exception ex) {
			}
		}
	}
	

	private void cropPickedImage(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				// The gallery's returned Uri goes straight to the crop activity; a result without
				// a Uri ends the flow.
				startCrop(uri,cropAspectX,cropAspectY,RQCODE_IMAGE_CROPED);
			}
		}
	}
	
	private void startCrop(Uri uri,int aspectX,int aspectY,int requestCode){
		// The aspect extras are taken from the cropAspectX and cropAspectY fields set by
		// startPhotoPick.
		Intent intent = new Intent(ACTION_CROP_IMAGE);
		intent.putExtra(IMAGE_URI, uri);
		intent.putExtra(CROP_IMAGE_Aspect_X, cropAspectX);
		intent.putExtra(CROP_IMAGE_Aspect_Y, cropAspectY);
		startActivityForResult(intent,requestCode);
		
	}

	private Uri prepareImageUri(Uri uri, String imagePath) {
		// When imagePath is null, the path is first derived from the Uri itself through
		// uriToFilePath.
		return imagePath == null ? duplicateImageUri(uri)
				: duplicateImageFile(uri, imagePath);
	}

	private Uri duplicateImageUri(Uri uri) {
		return duplicateImageFile(uri, uriToFilePath(uri));
	}

	private Uri duplicateImageFile(Uri uri, final String imagePath) {
		Uri duplicateUri;
		// Every dot in the path gets the suffix; for example, /cache/a.jpg becomes
		// /cache/a_duplicate.jpg. The returned Uri only names that path, and the EXIF step works
		// on the source file.
		String duplicatePath = imagePath.replace(".", "_duplicate.");
		fixExifOrientation(imagePath);
		duplicateUri = Uri.fromFile(new File(duplicatePath));
		return duplicateUri;
	}

	/**
	 * Reads the orientation tag with 1 as the default. For the 90, 180 and 270 rotation values it
	 * writes the tag as read and saves the file; other values leave the file untouched. An
	 * IOException is printed and otherwise ignored.
	 */
	private void fixExifOrientation(final String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
			case ExifInterface.ORIENTATION_ROTATE_180:
			case ExifInterface.ORIENTATION_ROTATE_270:
				exif.setAttribute(ExifInterface.TAG_ORIENTATION,
						String.valueOf(orientation));
				exif.saveAttributes();
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String uriToFilePath(Uri uri) {
		String path = null;
		if (uri != null) {
			String scheme = uri.toString();
			if (scheme.startsWith("file")) {
				path = scheme.substring(7, scheme.length());
			} else {
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);
				try {
					// Takes the DATA column from the first row of a query that asks for every
					// column.
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}
	
	private void showPhotoSelectMenu(final Context context,
			final PhotoSelectModeListener listener) {
		hideInputEdite();
		TTFMUtils.showPopupSelectWindow(mContext, new String[] {
				"拍照", "从相册选择"
		},new int[] {
				R.id.btn_take_Photo, R.id.btn_pick_photo
		}, getResources().getColor(R.color.bbs_edit_bg), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.btn_pick_photo:
					if (listener != null)
						listener.onPickPhotoSelect();
					break;
				case R.id.btn_take_Photo:
					// Capture needs mounted external storage; otherwise only a toast appears, and
					// the listener is not called.
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						if (listener != null)
							listener.onTakePhotoSelect();
					} else {
						Toast.makeText(context, "没有SD卡", Toast.LENGTH_LONG)
								.show();
					}

					break;
				}
			}

		});
	}

	/**
	 * Callback for the two menu entries; startPhotoPick supplies one that launches the camera or
	 * the gallery.
	 */
	public interface PhotoSelectModeListener {
		public void onTakePhotoSelect();
		public void onPickPhotoSelect();
	}
}
