/*
 * Runs the sign-up screen: it collects email, nickname, password, sex and an optional cropped
 * avatar, then registers the account in two network steps. The complete button checks the input
 * locally, then runs CheckNameTask, and only a successful nickname check starts RegisterTask
 * through registerUser. Both tasks write their parsed responses into activity fields
 * (mCheckResult, mResult) on a background thread, and the UI thread reads them when the task posts
 * its result. A successful registration stores the user and saved login, may upload the avatar on
 * a separate thread, broadcasts "login" and finishes with RESULT_OK.
 */
package com.elvavik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.AvatarResult;
import com.elvavik.android.data.UserRegister;
import com.elvavik.android.http.HttpAvatar;
import com.elvavik.android.http.HttpCheckName;
import com.elvavik.android.http.HttpRegister;
import com.elvavik.android.utils.AdnNameLengthFilter;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.UserNameType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册Activity
 */
public class RegisterActivity extends BaseActivityEx {

    public static final int NICKNAME_MAX_LENGTH = 20;
    
    /**
     * Both minimums apply to the trimmed text, so a nickname of "abc" (length 3) is rejected.
     */
    public static final int NickNameMinLength = 4;
    public static final int PwdMinLength = 4;

    /**
     * Filled from the text fields on each complete tap and from UpdateSex, then sent by both
     * background tasks.
     */
    private UserRegister mRegisterData = new UserRegister(); ;
    private EditText mEmailEditText;
    private EditText mNicknameEditText;
    private EditText mPasswordEditText;

    /** 注册任务 */
    private RegisterTask mRegisterTask = null;

    /**
     * Replaced by the parsed registration response in the background, then read by
     * handleRegisterResult and the avatar upload thread.
     */
    private UserResult mResult = new UserResult();
    private ImageView mPortraitView = null;
    private ImageView mBoyView = null;
    private ImageView mGirlView = null;

    /**
     * Set by CheckNameTask's background step and read by handleCheckResult once the task posts its
     * result.
     */
    private BaseResult mCheckResult = null;
    /** 检查昵称任务 */
    private CheckNameTask mCheckNameTask = null;
    /** 待上传的头像路径 */
    private String mAvatarPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        showRightButton(R.string.btn_compele);
        // The checks run in a fixed order: completeness, email format, password length, nickname
        // length. The first that fails shows its toast and stops, so only fully valid input
        // reaches the network.
        mRight_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick())
                    return;

                hideInputEdite();

                // Trimming happens before the length checks, so "  ab  " counts as "ab", length 2.
                mRegisterData.mEmail = mEmailEditText.getText().toString().trim();
                mRegisterData.mNickName = mNicknameEditText.getText().toString().trim();
                mRegisterData.mPwd = mPasswordEditText.getText().toString().trim();
               
                //信息是否完整
                boolean enableToRegister = (mRegisterData.mEmail.length() > 0 && mRegisterData.mNickName.length() > 0 && mRegisterData.mPwd.length() > 0);
                if (!enableToRegister) {
                    showToast(R.string.toast_login_incomplete);
                    return;
                }
                
                if(!UserNameType.isEmail(mRegisterData.mEmail)) {                    
                    showToast(R.string.toast_register_usernameerror);
                    return ;
                }
                
                //密码合法性
                if(mRegisterData.mPwd.length() < PwdMinLength) {
                    showToast(R.string.toast_register_passworderror);
                    return ;
                }
                
                //昵称合法性
                if(mRegisterData.mNickName.length() < NickNameMinLength) {
                    showToast(R.string.toast_register_nicknameerror);
                    return ;
                }
                
                // The loading dialog stays up until a task result handler dismisses it, and
                // closing it early cancels both tasks through dismissPopDialogListener.
                popLoadDialog();
                // 检查昵称是否被占用
                if (mCheckNameTask != null)
                    mCheckNameTask.cancel(true);
                // A new instance is made each time because an AsyncTask can only be executed once,
                // and any earlier check is cancelled first so only one runs.
                mCheckNameTask = new CheckNameTask();
                mCheckNameTask.execute(null, null, null);
                
            }
        });

        mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Backing out reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.btn_register);
        
        mEmailEditText = (EditText) findViewById(R.id.register_user_name);
       
        mNicknameEditText = (EditText) findViewById(R.id.register_user_nickname);
        mNicknameEditText.setFilters(new InputFilter[]{new AdnNameLengthFilter()});
        mPasswordEditText = (EditText) findViewById(R.id.register_user_password);

        mPortraitView = (ImageView) findViewById(R.id.register_user_portrait);
        mPortraitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick())
                    return;
                
                doPhotoSelectForPostWithCrop();
            }
        });
        mBoyView = (ImageView) findViewById(R.id.register_user_boy);
        mBoyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick())
                    return;
                // 1 marks the boy option and 0 the girl option; 1 is also the default set at the
                // end of onCreate.
                UpdateSex(1);
            }
        });
        mGirlView = (ImageView) findViewById(R.id.register_user_girl);
        mGirlView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick())
                    return;

                UpdateSex(0);
            }
        });
        UpdateSex(1);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The nickname field gets focus right away. The soft keyboard is requested 300 ms later on
        // the timer's thread, and cancelling the timer inside run ends it after this single run.
        mNicknameEditText.setFocusable(true);
        mNicknameEditText.setFocusableInTouchMode(true);
        mNicknameEditText.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) mNicknameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mNicknameEditText, 0);
            }
        }, 300);
    }

    /**
     * Any value other than 0 shows the boy option as selected, so for example 2 looks the same as
     * 1, while mSex still stores the raw value.
     */
    public void UpdateSex(int nSex) {
        mRegisterData.mSex = nSex;

        if (nSex == 0) {
            mBoyView.setImageResource(R.drawable.sex_boy_default);
            mGirlView.setImageResource(R.drawable.sex_girl_pressed);
        } else {
            mBoyView.setImageResource(R.drawable.sex_boy_pressed);
            mGirlView.setImageResource(R.drawable.sex_girl_default);
        }
    }

    /**
     * Adds nothing beyond the base class's handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismissing the loading dialog also cancels whichever task is running. A cancelled AsyncTask
     * calls onCancelled instead of onPostExecute, so its result handler does not run.
     */
    @Override
    protected void dismissPopDialogListener() {
        super.dismissPopDialogListener();
        if (mRegisterTask != null)
            mRegisterTask.cancel(true);

        if (mCheckNameTask != null)
            mCheckNameTask.cancel(true);
    }

    /**
     * Called from handleCheckResult on the UI thread once the nickname check succeeds. The loading
     * dialog is still showing at that point.
     */
    public void registerUser() {
        if (mRegisterTask != null)
            mRegisterTask.cancel(true);
        mRegisterTask = new RegisterTask();
        mRegisterTask.execute(null, null, null);
    }

    @Override
    public void prepareToExit() {
        if (mRegisterTask != null)
            mRegisterTask.cancel(true);

        if (mCheckNameTask != null)
            mCheckNameTask.cancel(true);
    }

    /**
     * The stored path is what RegisterTask later uploads. A null path clears it but leaves the
     * previously shown picture in place.
     */
    @Override
    public void onImageReadyForPost(String photoPath) {
        mAvatarPath = photoPath;
        if (photoPath != null) {
            Bitmap bitmap = ImageUtil.toRoundSoftReferenceBitmap(ImageUtil.decodeFileNormal(photoPath));
            mPortraitView.setImageBitmap(bitmap);
        }
    }

    /**
     * Checks nickname availability. The background step yields the response code as text, or null
     * on any exception, and the post step decides whether registration continues.
     */
    class CheckNameTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return checkNickNameInBackground();
        }

        @Override
        protected void onPostExecute(String result) {
            handleCheckResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @SuppressWarnings("static-access")
        protected String checkNickNameInBackground(String... params) {

            HttpCheckName httpCheckName = HttpCheckName.getInstance();
            try {
                // The response bytes are decoded as UTF-8 and parsed into mCheckResult. The
                // returned code string mainly serves as a non-null marker that parsing worked; a
                // network error, a parse error or a null parse result all end in the empty catch
                // and return null.
                String result = new String(httpCheckName.checkNickName(mRegisterData.mNickName), "utf-8");
                Log.i("checkname", result);
                mCheckResult = JSONUtils.fromJsonString(result, BaseResult.class);
                return String.valueOf(mCheckResult.getCode());
            } catch (Exception e) {
            }

            return null;

        }

        /**
         * There are three outcomes: success keeps the dialog open and moves on to registerUser; a
         * server failure dismisses the dialog and shows the error for its code; a null result
         * dismisses it and shows the generic error for -1.
         */
        protected void handleCheckResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (mCheckResult.isSuccess()) {
                   //注册下一步。。。
                    registerUser();
                } else {
                    dismissPopDialog();
                    ErrorUtil.errorMakeText(mToast, mCheckResult.getCode());
                }

            } else {
                dismissPopDialog();
                ErrorUtil.errorMakeText(mToast, -1);
            }
        }
    }

    /**
     * Sends the registration. The background step stores the session, and the post step reports
     * the outcome and closes the screen on success.
     */
    class RegisterTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return registerInBackground();
        }

        @Override
        protected void onPostExecute(String result) {
            handleRegisterResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * On success the avatar upload starts on a plain thread that is not awaited, so the user
         * and saved login are stored right away. The upload may update the avatar URL later.
         */
        @SuppressWarnings("static-access")
        protected String registerInBackground(String... params) {
            String string = null;
            HttpRegister httpInstance = HttpRegister.getInstance();
            try {
                String result = new String(httpInstance.register(mRegisterData), "utf-8");
                // 响应中含有访问令牌，不记录内容
                Log.i("register", "register response received");
                mResult = JSONUtils.fromJsonString(result, UserResult.class);
                if (mResult.isSuccess()) {
                	if(mAvatarPath != null && mAvatarPath.length() > 0) {
                		new Thread(new Runnable() {
                			@Override
							public void run() {
                				 AvatarResult avatarResult = null;
                	             HttpAvatar httpAvatar = HttpAvatar.getInstance();
                	             try {
									// The upload uses the access token from the registration
									// response just parsed into mResult.
									avatarResult = JSONUtils.fromJsonString(new String(httpAvatar.avatar(mResult.getData().getAccessToken(), mAvatarPath), "utf-8"), AvatarResult.class);
									// The URL is copied and the user stored again only on a
									// successful upload. The "login" broadcast after this block is
									// still sent when the upload reports failure, as long as no
									// exception occurred.
									if(avatarResult.isSuccess()) {
					                    mResult.getData().setAvatarUrl(avatarResult.getmUrl());
					                    ElvaVikApp.setUser(mResult.getData());
									}
									//注册成功后更新头像
									sendBroadcast(new Intent("login"));
								} catch (Exception e) {
								}
							}

                		}).start();
                	}
                	
                	// The user is stored here without waiting for the avatar thread, so the avatar
                	// URL may be filled in later by that thread.
                	ElvaVikApp.setUser(mResult.getData());
                	ElvaVikApp.saveUserLogin(mRegisterData.mEmail, mRegisterData.mPwd);
                }
                // The code string is non-null whenever the response parsed, so
                // handleRegisterResult tells server failures apart from exceptions, which leave it
                // null.
                string = String.valueOf(mResult.getCode());
            } catch (Exception e) {
            	e.printStackTrace();
            }

            return string;
        }

        /**
         * The dialog is dismissed in every case. Success shows a toast, sets RESULT_OK, broadcasts
         * "login" and finishes; a server failure shows the error for mResult's code; a null result
         * shows the generic error for -1.
         */
        protected void handleRegisterResult(String result) {
            super.onPostExecute(result);
            dismissPopDialog();
            if (result != null) {
                if (mResult.isSuccess()) {
                    showToast(R.string.success_user_register);
                    
                    setResult(RESULT_OK);
                    
                    sendBroadcast(new Intent("login"));
                    
                    finish();
                   
                } else {
                    ErrorUtil.errorMakeText(mToast, mResult.getCode());
                }

            } else {
                ErrorUtil.errorMakeText(mToast, -1);
            }
        }
    }
}
