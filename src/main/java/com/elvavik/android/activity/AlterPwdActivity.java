/*
 * Screen for changing the signed-in user's password. The top-bar button checks both fields, shows
 * a loading dialog and starts a background task that sends the access token with the new and old
 * passwords and parses the JSON reply. On success the new password is saved in settings and the
 * screen closes with RESULT_OK. The back button closes with RESULT_CANCELED.
 */
package com.elvavik.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.http.HttpAlterpwd;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;

/**
 * 修改密码
 * */
public class AlterPwdActivity extends BaseActivity {

	private EditText oldPwdEdit = null;
	private EditText newPwdEdit = null;

	/**
	 * Written by requestAlter on the background thread and read by handleResult on the main
	 * thread; it only holds the current reply when the task result is non-null.
	 */
	private BaseResult baseResult = null;

	private AlterPwdTask alterTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alter_pwd);
		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.btn_compele);
		mRight_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick())
					return;
				hideInputEdite();
				String oldPwd = oldPwdEdit.getText().toString().trim();
				String newPwd = newPwdEdit.getText().toString().trim();
				if(oldPwd.length() <= 0){
					showToast(R.string.alter_old_pwd_toast);
					return;
				}
				// The new password must be at least 4 characters after trimming, so "abc" is
				// rejected here before any request is made.
				if(newPwd.length() < 4){
					showToast(R.string.alter_new_pwd_toast);
					return;
				}
				popLoadDialog();
				// A task still running from an earlier tap is cancelled, so only the latest
				// request reaches handleResult.
				if (alterTask != null) {
					alterTask.cancel(true);
				}
				alterTask = new AlterPwdTask();
				// requestAlter ignores these parameters and reads the text fields itself.
				alterTask.execute(new String[]{null, null, null});
			}
		});
		showLeftImageButton(R.drawable.back_btn);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		setTitle(R.string.title_alter_pwd);
		oldPwdEdit = (EditText) findViewById(R.id.alter_old_pwd);
		newPwdEdit = (EditText) findViewById(R.id.alter_new_pwd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void prepareToExit() {
		// Cancelling the pending task stops its result from being handled after the screen exits.
		if(alterTask != null){
			alterTask.cancel(true);
		}
	}

	class AlterPwdTask extends AsyncTask<String, Boolean, String> {

		protected String requestAlter(String... params) {
			HttpAlterpwd alterpwd = HttpAlterpwd.getInstance();

			String status = null;
			try {
				// The new password is passed before the old one, and the reply bytes are decoded
				// as UTF-8.
				String jsonString = new String(alterpwd.alterpwd(
						ElvaVikApp.mUser.getAccessToken(), newPwdEdit.getText()
								.toString().trim(), oldPwdEdit.getText()
								.toString().trim()), "utf-8");
				Log.i("alterpwd", jsonString);
				baseResult = JSONUtils
						.fromJsonString(jsonString, BaseResult.class);
				// Any exception, including a failed request or a bad reply, leaves status null.
				status = String.valueOf(baseResult.getCode());
			} catch (Exception e) {
				e.printStackTrace();
				status = null;
			}

			return status;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return requestAlter(params);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			dismissPopDialog();
			// A null result is reported with error code -1; otherwise success is decided by
			// isSuccess, not by the code string.
			if (result != null) {
				if (baseResult.isSuccess()) {
					Setting.setTTFMUSERPwd(ElvaVikApp.mElvaVikApp, newPwdEdit
							.getText().toString().trim());
					showToast(R.string.success_user_pwdalter);
					setResult(RESULT_OK);
					finish();
				} else {
					ErrorUtil.errorMakeText(mToast, baseResult.getCode());
				}
			} else {
				ErrorUtil.errorMakeText(mToast, -1);
			}
		}

		@Override
		protected void onPostExecute(String result) {

			handleResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
