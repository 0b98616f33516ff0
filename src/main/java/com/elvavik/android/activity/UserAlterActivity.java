/*
 * Lets the signed-in user edit nickname, sex, birthday and avatar. Views show values from
 * ElvaVikApp.mUser, edits go into alterData and photoPath, and the save button compares them with
 * the user. When profile fields changed, unchanged ones are reset to marker values and
 * AlterUserTask sends alterData, copies accepted fields into the shared user, saves it with
 * ElvaVikApp.setUser and reports through a toast and a broadcast. A new avatar is uploaded on a
 * plain thread, either alone when nothing else changed or after a successful profile update.
 */
package com.elvavik.android.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansabex.android.sdk.core.usersystem.User;
import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.AvatarResult;
import com.elvavik.android.data.UserAlter;
import com.elvavik.android.http.HttpAlter;
import com.elvavik.android.http.HttpAvatar;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserAvatarDownTask;
import com.elvavik.android.utils.AdnNameLengthFilter;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.SHA1;

import java.util.Calendar;

/** 
 * 用户资料修改页面
 * */
public class UserAlterActivity extends BaseActivityEx {

    /**
     * Pending edits; before sending, the save handler sets an unchanged nickname to "", birthday
     * to 0 and sex to -1, and alterUser skips fields holding these values.
     */
    private UserAlter alterData = new UserAlter();

    private ImageView portraitView = null;       	//头像
    private EditText nicknameEdit = null;			//昵称
    private TextView sexText = null;				//性别
    private TextView birthdayText = null;			//生日
    
    private User currentUser = null;				//当前用户
    private Calendar birthdayCalendar = null;		//当前生日
    /**
     * Set by onImageReadyForPost; a non-empty path means a new avatar waits to be uploaded on
     * save.
     */
    private String photoPath;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_useralter_activity);
        mTopView = findViewById(R.id.base_top_bar);
        
        showRightButton(R.string.btn_save);
		mRight_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) return;
				
				//隐藏输入框
				hideInputEdite();
				
		        // Nothing can be saved without a user; the toast-free return leaves the screen as
		        // is.
		        if(currentUser == null) return;
		        
		        //昵称
		        String nickname = nicknameEdit.getText().toString().trim();
		        // Takes the profile path when nickname, birthday or sex differ from the user.
		        // Example: nickname unchanged and sex changed from 0 to 1 enters here, nick_name
		        // becomes "", birthday becomes 0, sex stays 1, and only sex is applied.
		        if(!currentUser.getNickName().equals(nickname) || 
		        		(currentUser.getBirthdayInSecond() != alterData.birthday) ||
		        		(currentUser.getSex() != alterData.sex)) {
		        	if(nickname != null && nickname.length() > 0) {
		        		// Nicknames under four characters, and empty ones below, get the error
		        		// toast and nothing is sent.
		        		if(nickname.length() < 4) {
		        			showToast(R.string.toast_register_nicknameerror);
		        		} else {
		        			if(currentUser.getNickName().equals(nickname)) {
			        			//没改变
			        			alterData.nick_name = "";
			        		} else {
			        			alterData.nick_name = nickname;
			        		}
			        		
			        		if(currentUser.getBirthdayInSecond() == alterData.birthday) {
			        			//没改变
			        			alterData.birthday = 0;
			        		}
			        		
			        		if(currentUser.getSex() == alterData.sex) {
			        			//没改变
			        			alterData.sex = -1;
			        		}
			        		
			        		userAlter();
			        		// The load dialog is dismissed in onAlterResult, and dismissing it
			        		// cancels the task through dismissPopDialogListener.
			        		popLoadDialog(getString(R.string.pop_toast_commiting));
			        		
		        		}
		        		
		        	} else {
		        		showToast(R.string.toast_register_nicknameerror);
		        	}
		        } else {
		        	//只是头像变了
		        	if(photoPath != null && photoPath.length() > 0) {
		        		// Upload runs off the main thread, and all UI work is posted through
		        		// mTopView back to the main thread.
		        		new Thread(new Runnable() {
							@Override
							public void run() {
								HttpAvatar request = HttpAvatar.getInstance();
								try {
									String result = new String(request.avatar(currentUser.getAccessToken(), photoPath),"utf-8");
									final AvatarResult avatar = JSONUtils.fromJsonString(result, AvatarResult.class);
									if(avatar.isSuccess()) {
										currentUser.setAvatarUrl(avatar.getmUrl());
										ElvaVikApp.setUser(currentUser);
										mTopView.post(new Runnable() {
											public void run() {
												showToast(avatar.getMessage());
												dismissPopDialog();
											}
										});
									} else {
										mTopView.post(new Runnable() {
											public void run() {
												dismissPopDialog();
												ErrorUtil.errorMakeText(mToast, avatar.getCode());
											}
										});
									}
								} catch(Exception e) {
									e.printStackTrace();
									mTopView.post(new Runnable() {
										public void run() {
											dismissPopDialog();
											ErrorUtil.errorMakeText(mToast, -1);
										}
									});
								}
							}
						}).start();
		        		// Shown after the thread starts, but the posted dismiss only runs once
		        		// this click handler returns, so the dismiss always comes after the show.
		        		popLoadDialog(getString(R.string.pop_toast_commiting));
		        	}
		        }
			}
		});
		
		showLeftImageButton(R.drawable.btn_back);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserAlterActivity.this.setResult(RESULT_CANCELED);
				UserAlterActivity.this.finish();
			}
		});
        
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.user_alter_title);
        
        // Same object as ElvaVikApp.mUser, so the background task's setters change the app's user
        // directly.
        currentUser = ElvaVikApp.mUser;
        // iniView must run first, because iniUser writes into the views it looks up and the
        // password row reads currentUser there.
        iniView();
        iniUser();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /** 
     * 初始化页面
     * */
    public void iniView() {
    	findViewById(R.id.layout_user_alter_portrait).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) return;
				doPhotoSelectForPostWithCrop();
			}
		});
    	portraitView = (ImageView) findViewById(R.id.user_alter_portrait);
    	
    	nicknameEdit = (EditText) findViewById(R.id.user_alter_nickname);
    	InputFilter[] filters = { new AdnNameLengthFilter() };
    	nicknameEdit.setFilters(filters);
    	
    	findViewById(R.id.layout_user_alter_sex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) return;
				
				//调用pop用于选择性别
				showUserSexPopupWindow();
			}
		});
    	sexText = (TextView) findViewById(R.id.user_alter_sex);
    	
    	findViewById(R.id.layout_user_alter_birthday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) return;
				//隐藏输入框
				hideInputEdite();
				
				// The picker opens on the pending birthday if one was picked (above 0), otherwise
				// on the stored one; both are seconds, multiplied by 1000 for millis.
				birthdayCalendar = Calendar.getInstance();
				if(currentUser != null && birthdayCalendar != null && alterData != null) {
					if(alterData.birthday > 0) {
						//修改了
						birthdayCalendar.setTimeInMillis(alterData.birthday * 1000L);
					} else {
						birthdayCalendar.setTimeInMillis(currentUser.getBirthdayInSecond() * 1000L);
					}
					
					BirthdayPickerDialog datePicker = new BirthdayPickerDialog(
						UserAlterActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								Calendar calendar = Calendar.getInstance();
								// set() keeps the current time of day, so the stored seconds
								// include the time the date was picked; monthOfYear is 0-based
								// (May is 4).
								calendar.set(year, monthOfYear, dayOfMonth);
								long millis = calendar.getTimeInMillis();
								alterData.birthday = millis / 1000L;
								
								birthdayText.setText(DateUtil.getDate("yyyy-MM-dd", millis));
							}
						}, 
						birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));
					datePicker.show();
				}
				
			}
		});
    	birthdayText = (TextView) findViewById(R.id.user_alter_birthday);
    	
    	View user_alter_pwd_top_line = findViewById(R.id.layout_user_alter_pwd);
    	// Password change is offered only to users whose via is "local"; for others the row and
    	// its separator line are hidden.
    	if(currentUser != null && currentUser.getVia().equals("local")) {
    		user_alter_pwd_top_line.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (FastDoubleClick.isFastDoubleClick()) return;
    				
    				hideInputEdite();
    				Intent alter_pwd_intent = new Intent(UserAlterActivity.this, AlterPwdActivity.class);
    				startActivity(alter_pwd_intent);
    			}
    		});
    	} else {
    		findViewById(R.id.layout_user_alter_pwd_top_line).setVisibility(View.GONE);
    		user_alter_pwd_top_line.setVisibility(View.GONE);
    	}
    }
    /** 
     * 读取本地的user，并显示
     * */
    public void iniUser() {
    	if(currentUser != null) {
    		// The token goes out with every profile request built from alterData.
    		alterData.access_token = currentUser.getAccessToken();
    		
    		//头像显示
    		Bitmap head = FMDataManager.findAvatarImg(SHA1.toSHA1(ElvaVikApp.mUser.getAvatarUrl()+ElvaVikApp.mUser.getUserId()));
    		if(head == null) {
    			//下载
    			UserAvatarDownTask task = new UserAvatarDownTask(ElvaVikApp.mUser.getAvatarUrl(), ElvaVikApp.mUser.getUserId(),new OnAsyncTaskStateListener() {
    				@Override
    				public void onResult(Object result, boolean cancelled) {
    					if (result != null) {
    						Bitmap _bt = (Bitmap) result;
    						portraitView.setImageBitmap(ImageUtil.toRoundBitmap(_bt));
    					}
    				}
    			});
    			task.execute();
    		} else {
    			portraitView.setImageBitmap(ImageUtil.toRoundBitmap(head));
    		}
    		
    		//昵称显示
    		nicknameEdit.setText(currentUser.getNickName());
    		nicknameEdit.setSelection(nicknameEdit.length());
    		
    		// Sex 0 shows the girl label; every other value shows the boy label.
    		if(currentUser.getSex() == 0) {
    			sexText.setText(R.string.user_sex_girl);
    		} else {
    			sexText.setText(R.string.user_sex_boy);
    		}
    		
    		birthdayText.setText(DateUtil.getDate("yyyy-MM-dd", currentUser.getBirthdayInSecond() * 1000L));
    	}
    }
    /**
     * At most one profile task runs; alterResult is written in the background and read in
     * onAlterResult.
     */
    private AlterUserTask alterTask = null;
    private BaseResult alterResult = null;
    public void userAlter() {
    	if(alterTask != null) {
    		alterTask.cancel(true);
    	}
    	alterTask = new AlterUserTask();
    	// The String array becomes the varargs array itself, so its runtime type stays String[]
    	// and the cast in doInBackground succeeds.
    	alterTask.execute(new String[0]);
    }
    
    
    /** 
     * 修改用户资料的异步调用类
     * */
    class AlterUserTask extends AsyncTask<Object, Boolean, Object> {
		@Override
		protected Object doInBackground(Object... arg0) {
			return alterUser((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Receives the response code as text, or null when the request or parsing threw.
			onAlterResult((String) result);
		}

		protected String alterUser(String... params) {
			String result = null;
			HttpAlter request = HttpAlter.getInstance();
			try {
				// Response bytes are decoded as UTF-8 and parsed into BaseResult.
				result = new String(request.alter(alterData), "utf-8");
				Log.i("alteruser", result);
				
				alterResult = JSONUtils.fromJsonString(result, BaseResult.class);
				if(alterResult.isSuccess()) {
					if(alterData.birthday > 0) {
						currentUser.setBirthday(alterData.birthday);
					}
					
					// nick_name is always set by the save handler before this task starts, so
					// length() does not see null.
					if(alterData.nick_name.length() > 0) {
						currentUser.setNickName(alterData.nick_name);
					}
					
					if(alterData.sex >= 0) {
						currentUser.setSex(alterData.sex);
					}
					
					// The avatar follows only a successful profile update and runs detached, with
					// no toast or dialog; its own setUser saves the new URL if accepted.
					if(photoPath != null && photoPath.length() > 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								HttpAvatar request = HttpAvatar.getInstance();
								try {
									String result = new String(request.avatar(currentUser.getAccessToken(), photoPath),"utf-8");
									Log.i("UserAlterTask", result);
									final AvatarResult avatar = JSONUtils.fromJsonString(result, AvatarResult.class);
									if(avatar.isSuccess()) {
										currentUser.setAvatarUrl(avatar.getmUrl());
										ElvaVikApp.setUser(currentUser);
									}
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
					// Saves the updated fields right away, without waiting for the avatar thread.
					ElvaVikApp.setUser(currentUser);
				}
				return String.valueOf(alterResult.getCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onAlterResult(String result) {
			// Called from onPostExecute, so this runs on the main thread and may touch views and
			// toasts.
			super.onPostExecute(result);
			dismissPopDialog();
			// Null means an exception in alterUser, reported as the generic code -1.
			if (result != null) {
				if(alterResult.isSuccess()) {
					//发个修改用户资料的消息
					Intent broadintent = new Intent("login");
					sendBroadcast(broadintent);
					showToast(R.string.success_user_useralter);
				} else {
					//失败
					ErrorUtil.errorMakeText(mToast, alterResult.getCode());
				}
			} else {
				//网络故障
				ErrorUtil.errorMakeText(mToast, -1);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
    
    /**
     * 取消上传的提示回调
     */
    @Override
    protected void dismissPopDialogListener() {
    	super.dismissPopDialogListener();
    	// Closing the load dialog cancels the profile task; avatar threads already started keep
    	// running.
    	if(alterTask != null) {
    		alterTask.cancel(true);
    	}
    }
    
    protected PopupWindow mUserSexPopupWindow;
	protected View mUserSexView;
    /**
     * 显示选择性别
     */
 	protected void showUserSexPopupWindow() {
 		//隐藏输入框
 		hideInputEdite();
 		
 		LayoutInflater mInflater = (LayoutInflater) UserAlterActivity.this
 				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		// Inflated anew on each call, so each popup has fresh listeners bound to the current
 		// alterData.
 		mUserSexView = mInflater.inflate(R.layout.layout_pop_useralter_sex, null);
 		//加上点击事件
 		mUserSexView.findViewById(R.id.useralter_boy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserSexPopupWindow.dismiss();
				// Index 1 of sex_option labels sex 1 and index 0 labels sex 0, matching the values
				// written to alterData.
				String[] items = getResources().getStringArray(R.array.sex_option);
				sexText.setText(items[1]);
				alterData.sex = 1;
			}
		});
 		mUserSexView.findViewById(R.id.useralter_girl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserSexPopupWindow.dismiss();
				String[] items = getResources().getStringArray(R.array.sex_option);
				sexText.setText(items[0]);
				alterData.sex = 0;
			}
		});
 		mUserSexView.findViewById(R.id.useralter_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserSexPopupWindow.dismiss();
			}
		});
 		
 		mUserSexPopupWindow = new PopupWindow(mUserSexView, LayoutParams.FILL_PARENT, 
 				LayoutParams.FILL_PARENT);
 		mUserSexPopupWindow.setFocusable(true);
 		mUserSexPopupWindow.setOutsideTouchable(true);
 		
 		// Background set to transparent colour 0, which PopupWindow needs for outside touches to
 		// dismiss it.
 		ColorDrawable dw = new ColorDrawable(0);
 		mUserSexPopupWindow.setBackgroundDrawable(dw);
 		
 		mUserSexPopupWindow.showAtLocation(mUserSexView, Gravity.BOTTOM, 0, 0);
 	}
    
 	class BirthdayPickerDialog extends DatePickerDialog {

		public BirthdayPickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		
		/**
		 * Leaving out super.onStop means DatePickerDialog's own stop handling does not run when
		 * this dialog stops.
		 */
		@Override
		protected void onStop() {
			// 不调用父类的onStop
		}
	}
	
	@Override
	public void prepareToExit() {
		// Leaving the screen cancels any running profile task.
		if(alterTask != null) {
			alterTask.cancel(true);
		}
	}
	
	@Override
	public void onImageReadyForPost(String path) {
		// Stored even when null, which clears a pending avatar.
		photoPath = path;
		if(photoPath != null) {
			try {
				// A decode or rounding failure leaves the old picture on screen, yet photoPath is
				// kept and still uploaded on save.
				Bitmap bitmap = ImageUtil.decodeFileNormal(photoPath);
				bitmap = ImageUtil.toRoundSoftReferenceBitmap(bitmap);
				portraitView.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
	}
}
