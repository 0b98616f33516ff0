/*
 * Base for the app's fragments: onCreate sets up the shared context, toasts and handler that
 * subclasses use, and helpers fill a top navigation bar found in a given root view. Subclasses
 * must supply iniTopNavigationView and the left and right click handlers; the refresh, key, touch
 * and sliding-menu hooks are empty and can be overridden. A single loading dialog is managed
 * through popLoadDialog and dismissPopDialog. mContext is set from getActivity in onCreate, so it
 * is null before that call.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.view.FMToast;
import com.elvavik.android.view.LoadingFragment;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

	/** 弹出窗口 */
	protected PopupWindow mPopupDialog = null;

	/** 头部菜单按钮——左边按钮 */
	protected ImageButton mLeft_btn = null;

	/** 头部菜单按钮——右边按钮 */
	protected ImageButton mRight_btn = null;

	/** 头部标题 */
	protected TextView mTopTitle_tx = null;

	/** 得到当前的上下文 */
	protected Context mContext;

	/** Toast提示框对象 */
	protected Toast mToast = null;

	/** 错误状态描述信息 */
	protected String mError = "";

	/** 头部菜单按钮——左边触发文本区 */
	protected Button mLeft_tx = null;

	/** 头部菜单按钮——右边触发文本区 */
	protected Button mRight_tx = null;

	/** 自定义Toast提示框对象(图标 + 提示信息) */
	protected FMToast mFMToast = null;

	/** 是否已经初始化 */
	protected boolean isInited = false;

	/** UI线程中的异步任务执行 */
	protected Handler mHandler = null;

	/**
	 * Holds the last dialog created by popLoadDialog; the previous one is dismissed before a new
	 * one is made.
	 */
	private LoadingFragment loadingDialog;

	public abstract void iniTopNavigationView(View rooView);

	/** 触发的左边点击事件 */
	public abstract void leftOnClick();

	/** 触发的右边点击事件 */
	public abstract void rightOnClick();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// The host activity is captured once here and is not refreshed on a later attach.
		mContext = getActivity();
		// 创建Toast提示框对象
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		// 创建自定义Toast提示框对象(图标 + 提示信息)
		mFMToast = FMToast.makeText(getActivity(), "", Toast.LENGTH_LONG);
		mHandler = new Handler();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds a fixed key and value before the superclass writes its state, so the saved bundle
		// always holds at least this entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/** 恢复刷新 */
	public void onResumeRefresh() {

	}

	/** 开始进入时刷新数据 */
	public void onStartRefresh() {

	}

	/**
	 * Does not call super and does nothing, so results are dropped unless a subclass overrides
	 * this.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/** 设置头部标题显示 */
	public void setTitle(View rootView, CharSequence title) {
		// Hides the center button group and shows the title text; layout_center must exist in
		// rootView, while a missing title view is skipped.
		mTopCenterbtn = rootView.findViewById(R.id.layout_center);
		mTopCenterbtn.setVisibility(View.GONE);
		mTopTitle_tx = (TextView) rootView.findViewById(R.id.title_text_center);
		if (mTopTitle_tx != null) {
			mTopTitle_tx.setText(title);
			mTopTitle_tx.setVisibility(View.VISIBLE);
		}
	}

	/** 设置头部标题显示 */
	public void setTitle(View rootView, int resid) {
		mTopCenterbtn = rootView.findViewById(R.id.layout_center);
		mTopCenterbtn.setVisibility(View.GONE);
		mTopTitle_tx = (TextView) rootView.findViewById(R.id.title_text_center);
		if (mTopTitle_tx != null) {
			mTopTitle_tx.setText(resid);
			mTopTitle_tx.setVisibility(View.VISIBLE);
		}
	}

	/** 设置头部中心按钮显示 */
	public void setCenterButton(View rootView) {
		// Opposite of setTitle: shows the center group and hides the title; both use layout_center
		// and title_text_center.
		mTopCenterbtn = rootView.findViewById(R.id.layout_center);
		mTopCenterbtn.setVisibility(View.VISIBLE);
		mTopCenterLeft = (TextView) rootView.findViewById(R.id.btn_top_left);
		mTopCenterRight = (TextView) rootView.findViewById(R.id.btn_top_right);
		mTopTitle_tx = (TextView) rootView.findViewById(R.id.title_text_center);
		mTopTitle_tx.setVisibility(View.GONE);
	}

	/** 显示左边触发文本按钮 */
	public void showLeftButton(View rootView, int rid) {
		// The text and image variants of each side share one slot: showing one hides the other.
		mLeft_btn = (ImageButton) rootView.findViewById(R.id.title_btn_left);
		mLeft_btn.setVisibility(View.GONE);
		mLeft_tx = (Button) rootView.findViewById(R.id.title_tx_left);
		mLeft_tx.setText(rid);
		mLeft_tx.setVisibility(View.VISIBLE);
	}

	/** 显示右边触发文本按钮 */
	public void showRightButton(View rootView, int rid, int visibility) {
		mRight_btn = (ImageButton) rootView.findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.GONE);
		mRight_tx = (Button) rootView.findViewById(R.id.title_tx_right);
		mRight_tx.setText(rid);
		// The given visibility is applied as is; View.INVISIBLE keeps the button's space without
		// showing it.
		mRight_tx.setVisibility(visibility);
	}

	/** 显示右边触发文本按钮 */
	public void showRightButton(View rootView, int rid) {
		mRight_btn = (ImageButton) rootView.findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.GONE);
		mRight_tx = (Button) rootView.findViewById(R.id.title_tx_right);
		mRight_tx.setText(rid);
		mRight_tx.setVisibility(View.VISIBLE);
	}

	/** 显示左边触发按钮 */
	public void showLeftImageButton(View rootView, int rid) {
		mLeft_tx = (Button) rootView.findViewById(R.id.title_tx_left);
		mLeft_tx.setVisibility(View.GONE);
		mLeft_btn = (ImageButton) rootView.findViewById(R.id.title_btn_left);
		mLeft_btn.setImageResource(rid);
		mLeft_btn.setVisibility(View.VISIBLE);
	}

	/** 显示右边触发按钮 */
	public void showRightImageButton(View rootView, int rid, int visibility) {
		mRight_tx = (Button) rootView.findViewById(R.id.title_tx_right);
		mRight_tx.setVisibility(View.GONE);
		mRight_btn = (ImageButton) rootView.findViewById(R.id.title_btn_right);
		mRight_btn.setImageResource(rid);
		mRight_btn.setVisibility(visibility);
	}

	/** 显示右边触发按钮 */
	public void showRightImageButton(View rootView, int rid) {
		mRight_tx = (Button) rootView.findViewById(R.id.title_tx_right);
		mRight_tx.setVisibility(View.GONE);
		mRight_btn = (ImageButton) rootView.findViewById(R.id.title_btn_right);
		mRight_btn.setImageResource(rid);
		mRight_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示默认的Toast提示框对象
	 * @param resId
	 */
	protected void showToast(int resId) {
		mToast.setText(resId);
		mToast.show();
	}

	/**
	 * 显示默认Toast提示框对象
	 * @param text
	 */
	protected void showToast(CharSequence text) {
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * 销毁Fragment时回调此方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public void popLoadDialog() {
		popLoadDialog("");
	}

	/**
	 * Hides the keyboard and dismisses any current dialog before the activity check, so both
	 * happen even when no new dialog is shown. Nothing is shown for a missing or finishing
	 * activity, exceptions from show are ignored, and dismissing the new dialog calls
	 * dismissPopDialogListener.
	 */
	public void popLoadDialog(String msg) {
		SystemUtil.hideSoftKeyboard(getActivity());
		dismissPopDialog();
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
			return;
		loadingDialog = LoadingFragment.newInstance(msg);
		if (loadingDialog != null) {

			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					dismissPopDialogListener();
				}
			});
			try {
				loadingDialog.show(getFragmentManager(), "loading");
			} catch (Exception e) {
			}
		}
	}

	public void dismissPopDialog() {
		// Only a dialog still attached to a fragment manager is dismissed; the state-loss variant
		// lets this run after state has been saved.
		if (loadingDialog != null && loadingDialog.getFragmentManager() != null) {
			try {
				loadingDialog.dismissAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hook run whenever the loading dialog is dismissed; empty by default.
	 */
	protected void dismissPopDialogListener() {
	}

	public void hideInputEdite() {
		SystemUtil.hideSoftKeyboard(getActivity());
	}

	public void dispatchTouchEvent(MotionEvent event) {
	}

	/**
	 * Set by setTitle and setCenterButton from the root view passed to them.
	 */
	protected View mTopCenterbtn = null;

	protected TextView mTopCenterLeft = null;

	protected TextView mTopCenterRight = null;

	/**
	 * Returns false by default; subclasses override it to report a key as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child fragment manager field by reflection, so
			// it is not carried into a later attach; a missing or inaccessible field becomes a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void onSlidingMenuOpened() {

	}

	public void onSlidingMenuClosed() {

	}
}
