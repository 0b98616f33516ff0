/*
 * Shows a splash image for three seconds, then opens FragmentChangeActivity and finishes; the back
 * key is swallowed in the meantime.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elvavik.android.R;
import com.elvavik.android.utils.ImageUtil;

public class SplashActivity extends Activity {
	private final int delayMillis = 3000; // 3sec
	private Bitmap splashBitmap;
	private ImageView splashImage;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initViews();

	}

	private void initViews() {
		splashImage = (ImageView) findViewById(R.id.splashImgView);
		handler.postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(getApplicationContext(),
						FragmentChangeActivity.class));
				finish();
			}
		}, delayMillis);

		// Decoded from a resource and kept so onDestroy can recycle it.
		splashBitmap = ImageUtil.decodeFileBest(getResources(),
				R.drawable.img_splash_default);
		splashImage.setImageBitmap(splashBitmap);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending launch so leaving early does not start the next screen, and detaches
		// the bitmap before recycling it.
		handler.removeCallbacksAndMessages(null);
		splashImage.setImageBitmap(null);
		if (splashBitmap != null) {
			splashBitmap.recycle();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Back is consumed so the splash cannot be dismissed; other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
