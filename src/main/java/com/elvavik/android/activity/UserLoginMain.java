/*
 * Runs the login screen: account login, registration, Sina Weibo and QQ sign-in, over a background
 * that scrolls sideways on a SurfaceView. While the surface exists, a timer task redraws it every
 * 50 ms through CreatBackGround, which moves scrollOffset and joins the image's end to its start.
 * Each third-party path first gets a token from its SDK, then a worker thread sends it to
 * HttpThirdLogin, stores the parsed reply in the shared userResult field, and posts 0, 1 or 2 to
 * handler. On the main thread, handler closes the dialog and, on success, broadcasts
 * mUserLogAction, sets RESULT_OK and finishes. prepareToExit sets monDestroy, stops the timer and
 * recycles the bitmap.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.http.HttpThirdLogin;
import com.elvavik.android.opensdk.AppConstants;
import com.elvavik.android.share.UMSocialShare;
import com.elvavik.android.share.entity.OauthUserInfo;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UserLoginMain extends BaseActivity {

	/**
	 * 当前是什么操作登陆
	 */
	public String mUserLogAction = "";
	
	/**
	 * 当前Activity是否已经销毁
	 */
	public boolean monDestroy = false;

	/**
	 * 背景动图
	 */
	private ImageView bgMarkView = null;
	/**
	 * Only a weak reference to the decoded background, but bgBitmap below keeps a strong one, so
	 * the image stays reachable until prepareToExit clears both.
	 */
	private WeakReference<Bitmap> bgBitmapRef;
	private Bitmap bgBitmap;
	// 动图信息
	int screenWidth = 0; // 屏幕长度
	int screenHeight = 0; // 屏幕高度
	/**
	 * X position in the background image where the visible window starts; it grows 5 px per frame
	 * and returns to 0 when it passes the image's width.
	 */
	int scrollOffset = 0; // 滚动位移
	/**
	 * Daemon timer thread, so it does not keep the process alive; it is cancelled for good in
	 * prepareToExit.
	 */
	Timer timer = new Timer(true);
	SurfaceHolder surfaceHolder;
	/**
	 * The redraw task now scheduled; startTimeRun replaces it and surfaceDestroyed cancels it.
	 */
	TimerTask timerTask = null;

	/**
	 * 分享对象
	 */
	private UMSocialShare socialShare;
	
	/**
	 * sina微博登陆
	 */
	private ImageView sinaLoginView = null;
	
	/**
	 * Written by the login worker threads and read by handler case 1 for the server's error code.
	 */
	private UserResult userResult = new UserResult();
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there; 0 means login succeeded, 1 means the server refused it, 2 means the request or
	 * parsing threw.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			dismissPopDialog();
			switch (msg.what) {
			case 0:
				showToast(R.string.success_user_login);
				// Tells whoever opened this screen that login succeeded; when the starting intent
				// had no action, this broadcasts an empty action string.
				sendBroadcast(new Intent(mUserLogAction));
				setResult(RESULT_OK);
				finish();
				break;
			case 1:
				// Shows the error for the code the server sent back.
				ErrorUtil.errorMakeText(mToast, userResult.getCode());
				break;
			case 2:
				// -1 is the generic error code used when no server reply could be read.
				ErrorUtil.errorMakeText(mToast, -1);
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * qq
	 */
	private ImageView qqLoginView = null;
	private String appId;
	private Tencent tencent = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userloginmain);
		
		bgMarkView = (ImageView) findViewById(R.id.user_login_main_bg_mark);
		// The overlay image is optional; an OutOfMemoryError is caught so the screen still opens
		// without it.
		try {
			bgMarkView.setImageBitmap(BitmapPool.loadBitmap(getResources(),
					R.drawable.user_login_main_bg_mark));
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {

		}


		monDestroy = false;

		findViewById(R.id.userloginmain_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.userloginmain_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (FastDoubleClick.isFastDoubleClick()) {
							return;
						}
						
						startActivityForResult(
								new Intent(UserLoginMain.this,
										LoginActivity.class),
								MyIntent.LoginRequestCode);
					}
				});

		findViewById(R.id.userloginmain_register).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (FastDoubleClick.isFastDoubleClick()) {
							return;
						}

						
						startActivityForResult(
								new Intent(UserLoginMain.this,
										RegisterActivity.class),
								MyIntent.RegisterRequestCode);
					}
				});

		// Screen width is the width of the window cut from the background each frame.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth(); // 获取手机屏幕宽度
		screenHeight = display.getHeight(); // 获取屏幕高度

		// Decoding is tried twice: after an OutOfMemoryError, the code runs gc and tries once
		// more; if that also fails, bgBitmapRef stays null and CreatBackGround draws nothing.
		try {
			bgBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.userlogin_main_bg);
			bgBitmapRef = new WeakReference<Bitmap>(bgBitmap);
		} catch (OutOfMemoryError e) {
			bgBitmapRef = null;
			System.gc();
			try {
				bgBitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.userlogin_main_bg);
				bgBitmapRef = new WeakReference<Bitmap>(bgBitmap);
			} catch (OutOfMemoryError e1) {
				bgBitmapRef = null;
				System.gc();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		} catch (Exception e) {

		}

		SurfaceView sv = (SurfaceView) this.findViewById(R.id.gamesurface);
		this.surfaceHolder = sv.getHolder();
		// Ties the animation to the surface's lifetime: each surfaceCreated schedules a fresh
		// task, and surfaceDestroyed cancels it so nothing draws on a gone surface.
		this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (timerTask != null) {
					timerTask.cancel();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				startTimeRun();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		
		
		// instanceof is false for null, so mUserLogAction keeps "" when the intent carries no
		// action.
		if(getIntent().getAction() instanceof String){
			mUserLogAction = getIntent().getAction();
		}
		
		sinaLoginView = (ImageView) findViewById(R.id.userloginmain_sinawblogin);
		sinaLoginView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}

				
				inisinawb();
			}
		});
		
		qqLoginView = (ImageView) findViewById(R.id.userloginmain_qqlogin);
		qqLoginView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				
				iniqq();
			}
		});
		
		// Must exist before inisinawb runs and before onActivityResult forwards SSO results to it.
		socialShare = new UMSocialShare(UserLoginMain.this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to the share SDK first, so a Sina SSO round trip can finish; after
		// that, only login and register results are handled.
		socialShare.handleSsoCallback(requestCode, resultCode, data);
				
		// Success in either child screen ends this screen the same way a third-party login does.
		if (resultCode == RESULT_OK) {
			if (MyIntent.LoginRequestCode == requestCode) {
				sendBroadcast(new Intent(mUserLogAction));
				setResult(RESULT_OK);
				finish();
			} else if (MyIntent.RegisterRequestCode == requestCode) {
				sendBroadcast(new Intent(mUserLogAction));
				setResult(RESULT_OK);
				finish();	
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cancels any earlier task, then schedules a new one with no delay and a 50 ms period, about
	 * 20 frames a second.
	 */
	public void startTimeRun() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				if (!monDestroy) {
					try {
						// lockCanvas can return null while the surface is not ready, and then the
						// frame is skipped; exceptions are swallowed so one bad frame does not end
						// the timer thread.
						Canvas c = surfaceHolder.lockCanvas();
						if (c != null) {
							CreatBackGround(c);
							surfaceHolder.unlockCanvasAndPost(c);
							c = null;
						}
					} catch (Exception e) {

					}
				}
			}
		};
		timer.schedule(timerTask, 0, 50); // 每次延时50毫秒
	}

	/**
	 * Cuts a screen-wide strip from scrollOffset; near the end it joins the image's tail to its
	 * head. Example with a 1000 px image and a 480 px screen: at offset 600, w=400 and s=80, so
	 * pixels 600–999 are drawn at x=0 and pixels 0–79 at x=400; at offset 1000, w=0 and the offset
	 * resets to 0.
	 */
	public void CreatBackGround(Canvas canvas) {
		if(monDestroy){
			return;
		}
		if(bgBitmapRef == null || bgBitmapRef.get() == null){
			return;
		}
		try {
			// A recycled bitmap cannot be drawn, so the frame ends here.
			if(bgBitmapRef.get().isRecycled()){
				bgBitmapRef.get().recycle();
				return;
			} else if (canvas == null){
				return;
			}
			
			// 绘制背景图
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

			scrollOffset += 5;
			scrollOffset += 0;
			if ((screenWidth + scrollOffset) >= bgBitmapRef.get().getWidth()) {

				int w = bgBitmapRef.get().getWidth() - scrollOffset;
				// w below 1 means the window's start has passed the image's end.
				if (w < 1) {

					scrollOffset = 0;
					Bitmap left = Bitmap.createBitmap(bgBitmapRef.get(),
							scrollOffset, 0, screenWidth, bgBitmapRef.get().getHeight());
					canvas.drawBitmap(left, 0, 0, null);
					// Each crop is a temporary bitmap made every frame, so it is recycled right
					// after drawing.
					left.recycle();
				} else {
					Bitmap left = Bitmap.createBitmap(bgBitmapRef.get(),
							scrollOffset, 0, w, bgBitmapRef.get().getHeight());

					// 拼接另一张
					int s = screenWidth - w;
					// Bitmap.createBitmap rejects a width of 0, so s is raised to 1; this happens
					// when w is already the full screen width, and the 1 px strip then lands off
					// screen.
					if (s < 1) {
						s = 1;
					}

					Bitmap right = Bitmap.createBitmap(bgBitmapRef.get(),
							0, 0, s + 0, bgBitmapRef.get().getHeight());

					// 绘制背景
					int offset = s + 0;
					canvas.drawBitmap(left, 0, 0, null);
					canvas.drawBitmap(right, w - 0, 0, null);
					offset = offset - s - 0;
					left.recycle();
					right.recycle();
				}
			} else {
				Bitmap left = Bitmap.createBitmap(bgBitmapRef.get(),
						scrollOffset, 0, screenWidth, bgBitmapRef.get().getHeight());
				canvas.drawBitmap(left, 0, 0, null);
				left.recycle();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {

		}

	}
	
	
	
	/**
	 * Runs Sina OAuth through UMSocialShare. On success it shows the loading dialog and, when user
	 * info came back, starts loginSiNaTTFM with its uid and access token.
	 */
	public void inisinawb(){
		socialShare.doOauthVerify(SHARE_MEDIA.SINA, new UMSocialShare.DoOauthVerifyListener() {
			
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showToast("Auth exception : " + e.getMessage());
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, OauthUserInfo info) {
				popLoadDialog();
				socialShare.getPlatformInfo(platform, new UMSocialShare.GetPlatformInfoListener() {
					
					@Override
					public void onStart(SHARE_MEDIA platform) {
						
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, OauthUserInfo info) {
					}
				});
				
				if(info != null) {
					loginSiNaTTFM(info.uid, info.access_token);
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToast("取消授权");
			}
		});
	}
	
	/**
	 * 新浪微博登陆Ttpodfm
	 * @param uid
	 * @param access_token
	 */
	public void loginSiNaTTFM(final String uid,final String access_token){
		System.out.println("uid:" +uid);
		// The network call runs off the main thread; its outcome reaches the UI only through
		// handler messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String jsonReslut = new String(HttpThirdLogin.getInstance()
							.login(access_token, uid, "0",
									"sina",
									"third_sso_login"), "utf-8");
					Log.i("thirdlogin", jsonReslut);
					
					userResult = JSONUtils.fromJsonString(jsonReslut,
							UserResult.class);
					if (userResult.isSuccess()) {
						
						
						String str = userResult.getData().getAvatarUrl();
						
						//替换用户头像
						if(str.contains("sinaimg") && str.contains("/50/")){
							str = str.replace("/50/", "/180/");
							userResult.getData().setAvatarUrl(str);
						}
						
						// Stores the user app-wide before handler finishes this screen.
						ElvaVikApp.setUser(userResult.getData());
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any exception ends here, including a parse failure or a null avatar URL in
					// the reply.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
		
	}
	
	
	/**
	 * qq
	 */
	public void iniqq(){
		

		// The Tencent instance is made once and reused; an existing valid session is logged out
		// first, so each tap asks for a new login with scope "all".
		appId = AppConstants.APP_ID;
		if(tencent == null){
			tencent = Tencent.createInstance(appId, this);
		}
		if (tencent != null && tencent.isSessionValid()) {
			tencent.logout(this);
	    }
		tencent.login(this, "all", new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				showToast("Auth exception : " + e.errorDetail);
			}
			
			@Override
			public void onComplete(Object response) {
				if (tencent == null) {
		            return;
		        }
				// A completion that has no valid session is ignored, with no message shown.
				if (!tencent.isSessionValid()) {
		            return;
		        }
		        Log.i("qq Tencent","getExpiresIn="+tencent.getExpiresIn()+"/getOpenId="+tencent.getOpenId());
		        
				popLoadDialog();
				
				loginQQTTFM();
			}
			
			@Override
			public void onCancel() {
				showToast("取消授权");
			}
		});
		
	}
	
	
	/**
	 * qq登陆ttpodfm
	 */
	public void loginQQTTFM(){
		// Same flow as the Sina path but without the avatar rewrite; the token and open id are
		// read from tencent on the worker thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String jsonReslut = new String(HttpThirdLogin.getInstance()
							.login(tencent.getAccessToken(),
									tencent.getOpenId(), "0", "qq",
									"third_sso_login"), "utf-8");
					Log.i("thirdlogin", jsonReslut);
					
					userResult = JSONUtils.fromJsonString(jsonReslut,
							UserResult.class);
					if (userResult.isSuccess()) {
						ElvaVikApp.setUser(userResult.getData());
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}

	@Override
	public void prepareToExit() {
		// Set first, so frames that begin after this point return before they touch the bitmap
		// being recycled below.
		monDestroy = true;

		if (timerTask != null) {
			timerTask.cancel();
		}
		timer.cancel();
		
		if(bgBitmapRef != null && bgBitmapRef.get() != null){
			bgBitmapRef.get().recycle();
			bgBitmapRef.clear();
		}
		bgBitmapRef = null;
		bgBitmap = null;
		
		if (bgMarkView != null) {
			// A resource id of 0 clears the overlay drawable so it can be freed.
			bgMarkView.setImageResource(0);
		}
		bgMarkView = null;
		
		tencent = null;

		System.gc();
		
	}
}
