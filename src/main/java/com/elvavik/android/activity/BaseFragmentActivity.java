/*
 * Leaner base for fragment screens. Like BaseActivity, it registers with the application's
 * activity manager in onCreate, removes itself in onDestroy, and reports pause and resume to
 * MobclickAgent. Its top bar helpers route taps through FastDoubleClick to click hooks that every
 * subclass must implement. Unlike BaseActivity, setTitle never looks up the title view, no loading
 * dialog is managed, and the toast uses the short duration.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		ExitCallback {
	protected ImageButton mLeft_btn = null;
	protected ImageButton mRight_btn = null;

	/**
	 * Never assigned in this class, so setTitle has effect only once a subclass sets it; until
	 * then the title is dropped.
	 */
	protected TextView mTopTitle_tx = null;
	protected Toast mToast = null;

	protected String mMsg = "";
	protected Button mLeft_tx = null;
	protected Button mRight_tx = null;

	protected Handler mHandler = null;

	protected int mTitleRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One short toast, reused by both showToast overloads, so showToast needs onCreate to have
		// run.
		mToast = Toast.makeText(BaseFragmentActivity.this, "", Toast.LENGTH_SHORT);

		// Bound to the looper of the thread running onCreate, which is the main thread.
		mHandler = new Handler();
		((ElvaVikApp) getApplication()).getActivityManager().pushActivity(this);
	}

	/**
	 * 点击返回按钮
	 */
	public abstract void leftButtonOnClick();

	/**
	 * 点击Right按钮
	 */
	public abstract void rightButtonOnClick();

	public abstract void leftImageButtonOnClick();

	public abstract void rightImageButtonOnClick();

	@Override
	public void setTitle(CharSequence title) {
		if (mTopTitle_tx != null)
			mTopTitle_tx.setText(title);
	}

	@Override
	public void setTitle(int titleRes) {
		if (mTopTitle_tx != null)
			mTopTitle_tx.setText(titleRes);
	}

	@Override
	public void setTitleColor(int color) {
	}

	public void showLeftButton(int textRes) {
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		// Text and image buttons share each side of the bar: showing one hides the other, and both
		// ids must exist in the layout.
		mLeft_btn.setVisibility(View.GONE);
		mLeft_tx = (Button) findViewById(R.id.title_tx_left);
		mLeft_tx.setText(textRes);
		mLeft_tx.setVisibility(View.VISIBLE);

		mLeft_tx.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps that FastDoubleClick reports as too soon after the previous one are dropped
				// before reaching the abstract hook.
				if (!FastDoubleClick.isFastDoubleClick()) {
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
				if (!FastDoubleClick.isFastDoubleClick()) {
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
		// Each call replaces the button's earlier click listener rather than adding another.
		mLeft_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					leftImageButtonOnClick();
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
				if (!FastDoubleClick.isFastDoubleClick()) {
					rightImageButtonOnClick();
				}
			}
		});
	}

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
		// The activity leaves the manager's stack only after the superclass has finished
		// destroying it.
		super.onDestroy();
		((ElvaVikApp) getApplication()).getActivityManager().popActivity(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Calling super keeps FragmentActivity forwarding results to this activity's fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void hideInputEdite() {
		SystemUtil.hideSoftKeyboard(BaseFragmentActivity.this);
	}

	/**
	 * Required by ExitCallback; it does nothing here, and subclasses may override it.
	 */
	@Override
	public void prepareToExit() {
		
	}
}
