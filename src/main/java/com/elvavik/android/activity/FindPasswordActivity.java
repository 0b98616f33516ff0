/*
 * Asks for an account email and requests a password reset for it in the background. The title
 * bar's right button checks that the trimmed text is an email, stores it in the static mUserName,
 * and starts FindPasswordTask, cancelling any earlier task. The task calls HttpFindPassword,
 * decodes the reply as UTF-8 JSON into the result field, and then on the UI thread shows the
 * server message and closes on success, or shows an error.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.http.HttpFindPassword;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.UserNameType;

public class FindPasswordActivity extends BaseActivity {
	/**
	 * Static, so the task reads the name saved here rather than its execute arguments.
	 */
	public static String mUserName = null;
	public static final int ActivityForgotPasswordRequestCode = 1;

	private EditText userNameEdit = null;
	private FindPasswordTask findPasswordTask = null;
	/**
	 * Holds this default until a reply is parsed; handleFindPasswordResult reads this field, not
	 * the returned key.
	 */
	private BaseResult result = new BaseResult(1, "");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword);

		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.login_forgotpassword);
		mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
		mRight_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputEdite();

				// An empty field fails the length check before the email check runs, and a toast
				// is shown instead.
				if (userNameEdit.length() > 0
						&& UserNameType.isEmail(userNameEdit.getText()
								.toString().trim())) {
					if (findPasswordTask != null)
						findPasswordTask.cancel(true);
					mUserName = userNameEdit.getText().toString().trim();
					
					findPasswordTask = new FindPasswordTask();
					// These params are unused; requestFindPassword reads the saved
					// mUserName.
					findPasswordTask.execute(new String[] { null, null, null });
				} else
					showToast(R.string.toast_register_usernameerror);
			}
		});
		mRight_btn.setVisibility(View.VISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		userNameEdit = (EditText) findViewById(R.id.user_name_edi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class FindPasswordTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			String key = requestFindPassword((String[]) params);
			return key;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleFindPasswordResult((String) result);
		}

		protected String requestFindPassword(String... params) {
			HttpFindPassword httpFindPassword = HttpFindPassword.getInstance();
			String key = null;
			try {
				// Any exception during the request, decoding or parsing leaves key null. Otherwise
				// key is the reply's code as text; for example, code 0 becomes "0".
				String jsonW = new String(httpFindPassword
						.findpassword(mUserName),
						"utf-8");
				Log.i("find_pwd", jsonW);
				result = JSONUtils.fromJsonString(jsonW, BaseResult.class);
				result.getCode();
				key = String.valueOf(result.getCode());
			} catch (Exception e) {
				e.printStackTrace();
				key = null;
			}
			return key;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void handleFindPasswordResult(String key) {
			super.onPostExecute(key);
			// A null key shows the error for code -1; otherwise the parsed result decides between
			// the success message and the coded error.
			if (key != null) {
				if (result.isSuccess()) {
					showToast(result.getMessage());
					finish();
				} else
					ErrorUtil.errorMakeText(mToast, result.getCode());
			} else
				ErrorUtil.errorMakeText(mToast, -1);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void prepareToExit() {
		// Cancels a lookup that is still running when the screen exits.
		if (findPasswordTask != null)
			findPasswordTask.cancel(true);
	}
}
