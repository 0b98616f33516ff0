/*
 * Opens the image given by IMAGE_URI, decoded at reduced resolution, and lays a HighlightView crop
 * rectangle over it in a CropImageView. The activity finishes at once when the image cannot be
 * loaded. Save cuts the rectangle out of the decoded bitmap, writes it as a JPEG in the image
 * cache folder, and returns its file URI. If writing fails, it returns RESULT_CANCELED instead.
 */
package com.elvavik.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.activity.BaseActivityEx;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen behind ACTION_CROP_IMAGE. It shows the image of IMAGE_URI with a crop
 * rectangle, at the aspect CROP_IMAGE_Aspect_X:CROP_IMAGE_Aspect_Y when both are given, and
 * returns the cropped JPEG in CROP_IMAGE_URI.
 */
public class CropImageActivity extends Activity {

	private static final String TAG = "CropImageActivity";

	/**
	 * Images are subsampled on load until their longer side is about this size.
	 */
	private static final int IMAGE_MAX_SIZE = 1024;

	private Bitmap mBitmap;

	private HighlightView mHighlightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		// A null bitmap means the URI could not be opened or decoded, so there is nothing to crop.
		mBitmap = loadBitmap((Uri) getIntent().getParcelableExtra(BaseActivityEx.IMAGE_URI));
		if (mBitmap == null) {
			finish();
			return;
		}
		CropImageView imageView = (CropImageView) findViewById(R.id.image);
		imageView.setImageBitmap(mBitmap);
		mHighlightView = new HighlightView(imageView);
		int aspectX = getIntent().getIntExtra(BaseActivityEx.CROP_IMAGE_Aspect_X, 0);
		int aspectY = getIntent().getIntExtra(BaseActivityEx.CROP_IMAGE_Aspect_Y, 0);
		// The starting rectangle is centred and 4/5 of the shorter side: square, or cut to the
		// requested aspect, which then stays fixed while resizing.
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		// For a 1000x800 image with aspect 16:9: cropWidth is 640 and cropHeight is 640 * 9 / 16 =
		// 360, placed at x 180, y 220. With 3:4 it is 480 wide by 640 high.
		int cropWidth = Math.min(width, height) * 4 / 5;
		int cropHeight = cropWidth;
		if (aspectX != 0 && aspectY != 0) {
			if (aspectX > aspectY) {
				cropHeight = cropWidth * aspectY / aspectX;
			} else {
				cropWidth = cropHeight * aspectX / aspectY;
			}
		}
		int x = (width - cropWidth) / 2;
		int y = (height - cropHeight) / 2;
		// The image rectangle bounds the crop in bitmap pixels, and the image matrix maps those
		// pixels to the screen.
		mHighlightView.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height), new RectF(x, y, x
				+ cropWidth, y + cropHeight), false, aspectX != 0 && aspectY != 0);
		mHighlightView.setFocused(true);
		// Linking the view to the highlight lets it draw the rectangle and route touches to it.
		imageView.mHighlightView = mHighlightView;

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight; no pixels are allocated.
			opts.inJustDecodeBounds = true;
			decodeStream(uri, opts);
			opts.inJustDecodeBounds = false;
			// A 3000x2000 image gives 3000 / 1024 = 2. Anything up to 2047 px gives 1, meaning
			// full size.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / IMAGE_MAX_SIZE);
			return decodeStream(uri, opts);
		} catch (IOException e) {
			Log.e(TAG, "loadBitmap: " + e);
			return null;
		}
	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			// Each pass opens its own stream, because a decoded stream cannot be read again.
			in.close();
		}
	}

	private void onSaveClicked() {
		// The rectangle is in the loaded bitmap's pixels, so it is cut from mBitmap directly.
		Rect r = mHighlightView.getCropRect();
		Bitmap cropped = ImageUtil.clipBitmap(mBitmap, r.width(), r.height(), r.left, r.top);
		// The timestamp gives each saved crop its own file name.
		String savedPath = GlobalEnv.CACHE_IMAGE_FOLDER + "crop_" + System.currentTimeMillis() + ".jpg";
		if (ImageUtil.saveBitmap(cropped, savedPath, Bitmap.CompressFormat.JPEG)) {
			setResult(RESULT_OK, new Intent().putExtra(BaseActivityEx.CROP_IMAGE_URI, Uri.fromFile(new File(savedPath))));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
