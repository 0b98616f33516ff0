/*
 * Base class for the app's screens. onCreate registers each instance with the application's
 * activity manager, and onDestroy removes it. onResume and onPause report to MobclickAgent, and
 * onStart calls NoWifiPlayProcessor.turnInForeground. Subclasses inflate a layout that holds the
 * shared top bar, then call setTitle and the show*Button methods, which route taps through
 * FastDoubleClick to overridable hook methods. popLoadDialog and dismissPopDialog share
 * mLoadingFragment, so only the newest loading dialog is tracked, and onDestroy dismisses it.
 * prepareImageForAvatar scales a bitmap and rejects it when its JPEG encoding is empty or larger
 * than 2 MB.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.view.FMToast;
import com.elvavik.android.view.LoadingFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BaseActivity extends FragmentActivity implements
		ExitCallback {
	/**
	 * Top bar view, looked up again on each setTitle call; it stays null until setTitle runs.
	 */
	protected View mTopView = null;

	protected ImageButton mLeft_btn = null;
	protected ImageButton mRight_btn = null;

	protected TextView mTopTitle_tx = null;
	protected Toast mToast = null;

	protected String mMsg = "";
	protected Button mLeft_tx = null;
	protected Button mRight_tx = null;
	
	protected PopupWindow mPopupDialog;
	
	protected FMToast mFMToast = null;

	/**
	 * Set to this activity in onCreate; popLoadDialog casts it back to Activity to check
	 * isFinishing.
	 */
	protected Context mContext = null;
	
	protected Handler mHandler = null;

	/**
	 * Loading dialog last added by popLoadDialog; each new call replaces it, and dismissPopDialog
	 * and onDestroy close it.
	 */
	protected LoadingFragment mLoadingFragment;
	protected int mTitleRes;

	public BaseActivity() {
		super();

	}

	private final int smallBufferSize = 1024;
	private final int mediumBufferSize = smallBufferSize * 1024; // 1 MB
	/**
	 * Avatar limit on encoded JPEG size: 1024 * 1024 * 2 = 2,097,152 bytes, checked by
	 * isAvatarDataInvalid.
	 */
	private final int maxAvatarBytes = mediumBufferSize * 2; // 2MB
	protected boolean isInited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both toasts are built once with empty text, and showToast later only swaps the text of
		// mToast and shows it again.
		mToast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_LONG);
		mFMToast = FMToast.makeText(BaseActivity.this, "", Toast.LENGTH_LONG);
		mContext = BaseActivity.this;
		
		// Created on the thread running onCreate, so work posted to it runs on the main looper.
		mHandler = new Handler();
		((ElvaVikApp) getApplication()).getActivityManager().pushActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts a fixed key/value pair into outState before the superclass writes its own state, so
		// the saved bundle always holds at least this entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// Runs on every onStart, including returns from another activity, not only at first
		// launch.
		NoWifiPlayProcessor.turnInForeground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 点击返回按钮
	 * 
	 */
	public void leftButtonOnClick() {

	}

	/**
	 * 点击Right按钮
	 */
	public void rightButtonOnClick() {

	}

	/**
	 * 背景图片按钮
	 */
	public void leftImageButtonOnClick() {

	}

	/**
	 * 背景图片按钮
	 */
	public void rightImageButtonOnClick() {

	}

	@Override
	public void setTitle(CharSequence title) {
		// 先去寻找标题框
		mTopView = findViewById(R.id.base_top_bar);
		// Views are looked up on each call, so setTitle has effect only after setContentView has
		// inflated a layout with title_text_center; without that view the title is silently
		// dropped.
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		if (mTopTitle_tx != null)
			mTopTitle_tx.setText(title);
	}

	@Override
	public void setTitle(int titleRes) {
		// 先去寻找标题框
		mTopView = findViewById(R.id.base_top_bar);
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		if (mTopTitle_tx != null)
			mTopTitle_tx.setText(titleRes);
	}

	@Override
	public void setTitleColor(int color) {
	}

	public void showLeftButton(int textRes) {
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		// The text button and the image button share one side of the bar: showing one hides the
		// other. Both ids must exist in the current layout.
		mLeft_btn.setVisibility(View.GONE);
		mLeft_tx = (Button) findViewById(R.id.title_tx_left);
		mLeft_tx.setText(textRes);
		mLeft_tx.setVisibility(View.VISIBLE);
		mLeft_tx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps that FastDoubleClick reports as too soon after the previous one are dropped
				// before reaching the hook.
				if(!FastDoubleClick.isFastDoubleClick()){
					leftButtonOnClick();
				}				
			}
		});
	}

	public void showRightButton(int textRes) {
		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.GONE);
		mRight_tx = (Button) findViewById(R.id.title_tx_right);
		mRight_tx.setText(textRes);
		mRight_tx.setVisibility(View.VISIBLE);
		mRight_tx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					rightButtonOnClick();
				}				
			}
		});
	}

	/**
	 * Same as the one-argument form, except the caller picks the text button's visibility, such as
	 * View.INVISIBLE to keep its space in the bar.
	 */
	public void showRightButton(int textRes, int visibility) {
		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.GONE);
		mRight_tx = (Button) findViewById(R.id.title_tx_right);
		mRight_tx.setText(textRes);
		mRight_tx.setVisibility(visibility);
		mRight_tx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					rightButtonOnClick();
				}				
			}
		});
	}

	public void showLeftImageButton(int imageRes) {
		mLeft_tx = (Button) findViewById(R.id.title_tx_left);
		mLeft_tx.setVisibility(View.GONE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setImageResource(imageRes);
		mLeft_btn.setVisibility(View.VISIBLE);

		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if(!FastDoubleClick.isFastDoubleClick()){
					leftImageButtonOnClick();
				}				
			}
		});
	}

	/**
	 * Each call replaces the button's earlier click listener, so repeated calls do not stack
	 * handlers.
	 */
	public void showRightImageButton(int imageRes, int visibility) {
		mRight_tx = (Button) findViewById(R.id.title_tx_right);
		mRight_tx.setVisibility(View.GONE);

		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setImageResource(imageRes);
		mRight_btn.setVisibility(visibility);
		mRight_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				if(!FastDoubleClick.isFastDoubleClick()){
					rightImageButtonOnClick();
				}				
			}
		});
	}

	public void showRightImageButton(int imageRes) {
		mRight_tx = (Button) findViewById(R.id.title_tx_right);
		mRight_tx.setVisibility(View.GONE);
		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setImageResource(imageRes);
		mRight_btn.setVisibility(View.VISIBLE);
		mRight_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				if(!FastDoubleClick.isFastDoubleClick()){
					rightImageButtonOnClick();
				}				
			}
		});
	}

	/**
	 * Reuses the Toast made in onCreate, so it needs onCreate to have run.
	 */
	protected void showToast(int resId) {
		mToast.setText(resId);
		mToast.show();
	}

	protected void showToast(CharSequence text) {
		mToast.setText(text);
		mToast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Any loading dialog is dismissed before the activity leaves the manager's stack.
		dismissPopDialog();
		
		((ElvaVikApp) getApplication())
				.getActivityManager().popActivity(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/**
	 * Example: an encoding of 2,097,153 bytes is over maxAvatarBytes and is invalid, while exactly
	 * 2,097,152 bytes passes.
	 */
	private boolean isAvatarDataInvalid(byte[] imageBye) {
		return imageBye == null || imageBye.length <= 0
				|| imageBye.length > maxAvatarBytes;
	}

	public void hideInputEdite() {
		SystemUtil.hideSoftKeyboard(BaseActivity.this);
	}

	public void popLoadDialog() {
		// Shows the loading dialog with an empty message.
		popLoadDialog("");// 加载中
	}

	protected void popLoadDialog(String message) {
		// Hiding the keyboard and dismissing the current dialog first means mLoadingFragment ends
		// up tracking only the newest dialog.
		hideInputEdite();
		dismissPopDialog();
		Activity msgContext = (Activity) this.mContext;
		// A finishing activity gets no dialog, and mLoadingFragment keeps its previous value.
		if (null != msgContext && !msgContext.isFinishing()) {
			mLoadingFragment = LoadingFragment.newInstance(message);
			if (mLoadingFragment != null) {
				// Runs whenever the dialog closes, whether through dismissPopDialog or by the
				// user, and forwards to the dismissPopDialogListener hook.
				mLoadingFragment
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dismissPopDialogListener();
							}
						});
				// commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState,
				// where a plain commit throws IllegalStateException.
				getSupportFragmentManager().beginTransaction()
				.add(mLoadingFragment, "loadingFragment").commitAllowingStateLoss();
			}
		}

	}

	public void dismissPopDialog() {
		// getFragmentManager is non-null only while the fragment is added, so a dialog that was
		// never shown or is already removed is skipped. Any exception from the dismissal is
		// ignored.
		if (mLoadingFragment != null && mLoadingFragment.getFragmentManager() != null) {
			try {
				mLoadingFragment.dismissAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hook run each time the loading dialog is dismissed; subclasses override it to react.
	 */
	protected void dismissPopDialogListener() {

	}

	@Override
	public void prepareToExit() {
		
	}

	/**
	 * 对图片进行缩放, 压缩后数据无效时返回null
	 */
	public Bitmap prepareImageForAvatar(Bitmap bitmap, int maxBitmapSize) {
		Bitmap avatarBitmap = null;
		if (bitmap != null) {
			byte[] imageBuffer = null;
			// The returned bitmap is the resized one. The JPEG bytes, encoded at quality 80, serve
			// only to measure the encoded size against maxAvatarBytes.
			avatarBitmap = ImageUtil.resizeBitmap(bitmap, maxBitmapSize);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			try {
				imageBuffer = baos.toByteArray();
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (isAvatarDataInvalid(imageBuffer)) {
				avatarBitmap = null;
			}
		}
		return avatarBitmap;
	}
}
