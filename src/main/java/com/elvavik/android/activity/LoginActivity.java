/*
 * Shows a login form that accepts only an email address and a password, and closes with RESULT_OK
 * once the server reports a successful login. The top-bar right button checks the input, cancels
 * any earlier LoginTask, starts a new one and shows a loading dialog. The task's login method
 * parses the response into loginResult on a background thread, and showLoginResult reads that same
 * field on the UI thread to pick a toast or an error message. Closing the dialog or preparing to
 * exit cancels the running task. The username field is filled from stored settings, and the
 * keyboard is raised shortly after each resume.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.UserNameType;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	private EditText userNameEdit = null;
	private EditText passwordEdit = null;
	String tag = LoginActivity.class.getSimpleName();
	private LoginTask loginTask = null;
	/**
	 * Written by LoginTask.login on the worker thread and read by showLoginResult after the task
	 * returns; it starts non-null, so isSuccess() can be read before any response arrives.
	 */
	private UserResult loginResult = new UserResult();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		mTopView = findViewById(R.id.base_top_bar);
		
		showRightButton(R.string.btn_compele);
		mRight_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops taps that FastDoubleClick reports as a rapid repeat, so one press cannot
				// start two logins.
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				hideInputEdite();
				String userString = userNameEdit.getText().toString().trim();
				// Only an email-form username passes, and the value is trimmed first, so an empty
				// or spaces-only entry is rejected by the length test.
				if(!UserNameType.isEmail(userString) || userString.length() <= 0){//仅支持邮箱登录

					showToast(R.string.toast_register_usernameerror);

					return;
				}
				
				// The password is not trimmed, so spaces count as characters and are sent exactly
				// as typed.
				if(passwordEdit.getText().toString().length() <= 0){
					showToast(R.string.register_userpassword_hit);
					return;
				}
				
				// Cancelling the older task means its onPostExecute is skipped, so only the newest
				// request's result reaches showLoginResult.
				if (loginTask != null) {
					loginTask.cancel(true);
				}
				loginTask = new LoginTask();
				// The task takes no parameters; it reads both edit fields directly when it runs.
				loginTask.execute(null, null, null);
				popLoadDialog(getString(R.string.pop_toast_commiting));
			}
		});
		
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.login_title);

		userNameEdit = (EditText) findViewById(R.id.login_user_name);
		passwordEdit = (EditText) findViewById(R.id.login_user_password);
		String userName = Setting.getTTFMUserName(this);
		if (userName != null && userName.length() > 0) {
			userNameEdit.setText(userName);
			// Puts the cursor after the prefilled name so typing appends to it.
			userNameEdit.setSelection(userName.length());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		userNameEdit.setFocusable(true);
		userNameEdit.setFocusableInTouchMode(true);
		userNameEdit.requestFocus();
		// The one-shot timer raises the keyboard after 300 ms and then cancels itself, which stops
		// the timer's thread.
		final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {
	     public void run() {
	     timer.cancel();
	     InputMethodManager inputManager = 
	      (InputMethodManager)userNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	     inputManager.showSoftInput(userNameEdit, 0);
	     }
	     }, 300);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	}
	
	/**
	 * 结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 键盘事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			int action = event.getAction();
			if(action == KeyEvent.ACTION_DOWN){
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void dismissPopDialogListener() {
		super.dismissPopDialogListener();
		// Closing the loading dialog abandons the login, so a success that arrives later does not
		// finish the activity.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}
	/**
	 * 关闭当前界面之前执行的操作
	 */
	@Override
	public void prepareToExit() {
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		loginTask = null;
	}
	/**
	 * 登录动态任务
	 */
	class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showLoginResult(result);
		}

		/**
		 * Returns the server code as text, or null when the request, the UTF-8 decoding or the
		 * JSON parsing throws. On success, the user data and the credentials are saved in the app
		 * before the code is read.
		 */
		protected String login(String... params) {	
			HttpLogin httpLogin = HttpLogin.getInstance();
			String code = null;		
			try {
				String strLogin = new String(httpLogin.login(userNameEdit.getText().toString().trim(), passwordEdit.getText().toString()),
						"utf-8");
				Log.i("login", strLogin);

				loginResult = JSONUtils.fromJsonString(strLogin, UserResult.class);
                if (loginResult.isSuccess()) {
					ElvaVikApp.setUser(loginResult.getData());
					ElvaVikApp.saveUserLogin(userNameEdit.getText().toString().trim(), passwordEdit.getText().toString());
                }
                code = String.valueOf(loginResult.getCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A non-null result means a response was parsed. Success is then judged by
		 * loginResult.isSuccess(), not by the code string, and a null result is reported as error
		 * -1.
		 */
		protected void showLoginResult(String result) {
			super.onPostExecute(result);
			dismissPopDialog();
			if (result != null) {
				if(loginResult.isSuccess()){
					showToast(R.string.success_user_login);
					setResult(Activity.RESULT_OK); 
					finish();
				} else {
					ErrorUtil.errorMakeText(mToast, loginResult.getCode());
				}
			} else {
				ErrorUtil.errorMakeText(mToast, -1);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
