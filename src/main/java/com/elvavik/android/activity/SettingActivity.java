/*
 * Builds the settings screen, where each row opens another activity, opens a web page in the
 * browser, starts app sharing or toggles a stored preference. The push and shake switches flip
 * their stored value, broadcast the new state and redraw their icon from it. The cache size is
 * shown from the last known total on each resume, then refreshed when an asynchronous count
 * reports back through cacheSizeHandler. A broadcast receiver registered in onCreate relabels the
 * sound-quality row when quality changes and is unregistered in prepareToExit. A right fling
 * anywhere on the screen closes it.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.data.AppCacheData;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.share.AppShare;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.FlingGestureDetector;
import com.umeng.analytics.AnalyticsConfig;

public class SettingActivity extends BaseActivity implements OnClickListener{
    private ImageView pushMsgSwitch = null;													//屏蔽推送信息开关按钮
    private View audioEffectView = null;															//音效按钮
    private View soundQualityView = null;															//音质按钮
    private View cacheView = null;																		//缓存管理界面
    private View socializeAccountView = null;                           //第三方账号绑定界面
    private View openChannelView = null;																//打开频道界面
    private View requestManagerView = null;															//申请为电台主播
    private View recommendView = null;																//推荐应用界面按钮
    private View feedbackView = null;                                                                 //我要反馈按钮
    private View welcomeView = null;																	//欢迎向导按钮
    private View aboutView = null;																		//关于应用按钮
	private ImageView shakeSwitch = null;																//播放界面摇一摇开关
	/**
	 * Placeholder shown by inionCreateView until onResume runs getCachSize. After that it holds
	 * the last formatted size, written by the count listener and read by cacheSizeHandler.
	 */
	private String cacheSize = "*M";
	private FlingGestureDetector flingDetector; //手势监听器
	/**
	 * Created at the end of onCreate, after the rows are wired, so the recommend row checks it for
	 * null before sharing. onActivityResult uses the same instance.
	 */
	private AppShare appShare;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingfragment_layout);                    //页面中间加载XML

		showLeftImageButton(R.drawable.btn_back);							//左图标按钮
		showRightImageButton(R.drawable.btn_nav_search,View.INVISIBLE);		//右图标按钮
		// The search button is hidden with INVISIBLE, so it keeps its place in the top bar.
		mRight_btn.setVisibility(View.INVISIBLE);							//搜索暂关
		setTitle(R.string.top_title_setting);								//顶端文字标题
		inionCreateView();													//初始化控件
		
		// The receiver registered here is unregistered in prepareToExit.
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		filter.addAction("loginout");
		filter.addAction("com.ttfm.android.sq_change");
		mContext.registerReceiver(receiver, filter);
		
		appShare = new AppShare(SettingActivity.this);

    }
    
    /** 加载设计按钮 */
    public void inionCreateView(){
        audioEffectView = findViewById(R.id.setting_audioeffect);       //音效设置
        TextView audioEffecttView = (TextView)audioEffectView.findViewById(R.id.setting_item_tv);
        audioEffecttView.setText(R.string.setting_audioeffect);
        audioEffectView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					Intent intent =new Intent(mContext,AudioEffectFragmentActivity.class);
					startActivity(intent);
				}
			}
        });
        
        soundQualityView = findViewById(R.id.layout_setting_sq_online);//在线音质
        soundQualityView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// The online quality screen is opened with mode 0 and the row's own title.
					gotoSoundQualityScreen(mContext,getString(R.string.setting_sq_online),0);
				}				
			}
        });
        // Sets the row's label from the stored quality before any change broadcast arrives.
        upSQ();
        //消息通知
        View pushMsgLayout = findViewById(R.id.layout_setting_push_msg);
        // Tapping either the row or the switch icon below calls setPush_msg, so both act on the
        // same flag.
        pushMsgLayout.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		if(!FastDoubleClick.isFastDoubleClick()){
        			setPush_msg();
        		}
        	}
        });
        pushMsgSwitch = (ImageView) findViewById(R.id.setting_push_msg_switch);
        pushMsgSwitch.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		if(!FastDoubleClick.isFastDoubleClick()){
        			setPush_msg();
        		}
        	}
        });
        // Draws the switch from the current flag before any tap.
        iniPush_msg();
        //摇一摇
        View shakeLayout = findViewById(R.id.layout_setting_shake);
        shakeLayout.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		if(!FastDoubleClick.isFastDoubleClick()){
        			setShake();
        		}
        	}
        });
        shakeSwitch = (ImageView) findViewById(R.id.setting_shake_switch);
        shakeSwitch.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		if(!FastDoubleClick.isFastDoubleClick()){
        			setShake();
        		}
        	}
        });
        iniShake();
        
        cacheView = findViewById(R.id.setting_cache);				//缓存界面视图
        cacheView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					Intent intent =new Intent(mContext,SettingCacheManageActivity.class);
					startActivity(intent);
				}
			}
        });
        TextView cacheSizeTextView = (TextView)cacheView.findViewById(R.id.setting_cache_size);
        // Shows the placeholder until onResume fills in the real size.
        cacheSizeTextView.setText(cacheSize);
        
        socializeAccountView = findViewById(R.id.setting_socializeaccount);       //第三方账号管理
        TextView socializeAccountTextView = (TextView)socializeAccountView.findViewById(R.id.setting_item_tv);
        socializeAccountTextView.setText(R.string.title_socialize_account_manage);
        socializeAccountView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					Intent intent =new Intent(mContext,SocializeAccountBindActivity.class);
					startActivity(intent);
				}
			}
        });        
        
        
        openChannelView = findViewById(R.id.setting_openchannel);               //开通频道
        TextView openChannelTextView = (TextView)openChannelView.findViewById(R.id.setting_item_tv);
        openChannelTextView.setText(R.string.setting_openchannel);
        openChannelView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// Opens an external web page in the browser rather than an in-app screen.
					TTFMUtils.openUrlByBrowser(mContext, "http://gl.radio.example");//浏览器打开
				}		
			}
        });
        
        requestManagerView = findViewById(R.id.setting_requestmanager);       //申请为频道主播
        TextView requestManagerTextView = (TextView)requestManagerView.findViewById(R.id.setting_item_tv);
        requestManagerTextView.setText(R.string.setting_requestmanager);
        requestManagerView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					TTFMUtils.openUrlByBrowser(mContext, "http://gl.radio.example/apply.html");
				}				
			}
        });
        
        recommendView = findViewById(R.id.setting_recommend);                   //推荐应用
        TextView recommendTextView = (TextView)recommendView.findViewById(R.id.setting_item_tv);
        recommendTextView.setText(R.string.setting_recommend);
		recommendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// The null check skips sharing if no AppShare has been created yet.
					if(appShare != null){
						appShare.share();
					}
				}
			}
		});
        
        feedbackView = findViewById(R.id.setting_feedback);    				//我要反馈
        TextView feedbackTextView = (TextView)feedbackView.findViewById(R.id.setting_item_tv);
        feedbackTextView.setText(R.string.setting_feedback);
        feedbackView.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		if(!FastDoubleClick.isFastDoubleClick()){
	        		Intent intent =new Intent(mContext,FeedBackActivity.class);
					startActivity(intent);
        		}
        	}
        });
        
        welcomeView = findViewById(R.id.setting_welcome);                    //欢迎向导
        TextView welcomeTextView = (TextView)welcomeView.findViewById(R.id.setting_item_tv);
        welcomeTextView.setText(R.string.setting_welcome);
        welcomeView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					Intent intent =new Intent(mContext,GuideActivity.class);
					// The guide is launched with its own action string set on the intent.
					intent.setAction("com.ttfm.android.Guide_Setting");
					startActivity(intent);
				}
			}
        });
        
        aboutView = findViewById(R.id.setting_about);							// 关于界面
        TextView aboutTextView = (TextView)aboutView.findViewById(R.id.setting_item_tv);
        // In debug mode the channel name from AnalyticsConfig is appended after the label, inside
        // [Channel:...].
        if (ElvaVikBaseData.mShowDebugMessage)
        {
        	String channelInfo = "[Channel:" + AnalyticsConfig.getChannel(this.mContext) + "]";
            aboutTextView.setText(R.string.setting_about);
        	aboutTextView.append(channelInfo);
        	
        }else
        {
        	aboutTextView.setText(R.string.setting_about);
        }    		
		aboutView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					Intent intent =new Intent(mContext,SettingAboutAndUpdateActivity.class);
					startActivity(intent);
				}	
			}
        });
		// Right flings close the screen and the other directions are ignored; events reach the
		// detector through dispatchTouchEvent.
		flingDetector = new FlingGestureDetector(mContext); //手势范围
		flingDetector.setFlingListener(new FlingGestureDetector.OnGestureFlingListener() {
			@Override
			public void onFlingUp(float velocityX, float velocityY) {}
			@Override
			public void onFlingRight(float velocityX, float velocityY) {
				finish();
			}
			@Override
			public void onFlingLeft(float velocityX, float velocityY) {}
			@Override
			public void onFlingDown(float velocityX, float velocityY) {}
		});	
    }
    
	public void onDestroy(){
		super.onDestroy();
	}
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result to AppShare so its sign-in callback can complete.
		if(appShare != null)
			appShare.handleSsoCallback(requestCode, resultCode, data);
	}
	@Override
	public void onResume() {
		super.onResume();
	
		// The size is recounted on every resume, so returning from the cache manager shows the new
		// size.
		getCachSize();
	}
	/*
     * 接收登录、退出及音质变更广播
     */
    private BroadcastReceiver receiver=new BroadcastReceiver(){

    	@Override
    	public void onReceive(Context context, Intent intent){
    		String action = intent.getAction();
    		
    		// Login, logout and the cache-size action do nothing here; only a sound-quality change
    		// updates the screen.
    		if("login".equals(action)){	
    			
    		}
    		else if("loginout".equals(action)){
    		
    		}
    		else if ("com.ttfm.android.settingcachesize".equals(action)) {

    		}
    		else if ("com.ttfm.android.sq_change".equals(action))
    		{
    			upSQ();
    		}
    	}
    };
    
    /*************************************************begin:设置开关相关*************************/    
    /** 屏蔽推送消息初始化显示 */
    public void iniPush_msg(){
    	if(ElvaVikBaseData.mPush_on){
    		pushMsgSwitch.setImageResource(R.drawable.btn_setting_on);
    	}else{
    		pushMsgSwitch.setImageResource(R.drawable.btn_setting_off);
    	}
    }
    
    /** 设置屏蔽推动消息和显示 */
    public void setPush_msg(){
    	// The static flag is flipped first, then saved and broadcast, so the icon drawn by
    	// iniPush_msg matches the stored value.
    	ElvaVikBaseData.mPush_on=!ElvaVikBaseData.mPush_on;
    	Setting.setPushSetting(this, ElvaVikBaseData.mPush_on);
    	if (ElvaVikBaseData.mPush_on){
    	    sendBroadcast(new Intent("com.ttfm.android.push_on"));
    	} else {
    	    sendBroadcast(new Intent("com.ttfm.android.push_off"));
    	}
    	iniPush_msg();
    }
    
    /** 摇一摇初始化显示 */
    public void iniShake(){
		if (Setting.getShake(mContext)) {
			shakeSwitch.setImageResource(R.drawable.btn_setting_on);
		} else {
			shakeSwitch.setImageResource(R.drawable.btn_setting_off);
		}
    }
    /*** 设置摇一摇设置和显示 */
    public void setShake(){
		// Unlike push, the shake state has no in-memory copy here. It is read from Setting,
		// flipped and written back, and iniShake reads it again to redraw.
		boolean shake = Setting.getShake(mContext);
		shake = !shake;
		Setting.setShake(mContext, shake);
		Intent intent = null;
		if(shake){
			intent = new Intent("com.ttfm.android.shake_on");
			mContext.sendBroadcast(intent);
		}else{
			intent = new Intent("com.ttfm.android.shake_off");
			mContext.sendBroadcast(intent);
		}
		iniShake();
    }
    /***************************************************************************************/
  
    /** 获取缓存大小并显示 */
    public void getCachSize() {
		// The listener is set before the count starts, so its completion is not missed. Meanwhile
		// the stored total is shown at once, so the row is not blank while counting runs.
		AppCacheData.getInstance().setCacheDataCountCompleteListener(new AppCacheData.CacheDataCountCompleteListener() {
			@Override
			public void onCountCompleted(long totalFileSize, long totalFileCount) {
				cacheSize = TTFMUtils.formatCacheSize(totalFileSize);
				// Goes through the handler so the TextView is only changed on the main thread,
				// whichever thread calls onCountCompleted.
				cacheSizeHandler.sendEmptyMessage(0);
			}
		});
		cacheSize = TTFMUtils.formatCacheSize(AppCacheData.getInstance().getTotalCacheSize());
		cacheSizeHandler.sendEmptyMessage(0);
		AppCacheData.getInstance().countAsync(mContext.getApplicationContext());
    }
    /**
     * Built on the main thread when the activity is constructed; each message, whatever its code,
     * just copies cacheSize into the cache row.
     */
    private Handler cacheSizeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			TextView cacheSizeTextView = (TextView)cacheView.findViewById(R.id.setting_cache_size);
	        cacheSizeTextView.setText(cacheSize);
			return true;
		}
	});

	/**
	 * Held so the cancel button can dismiss it; it is reset to null afterward, so a later call
	 * builds a new popup.
	 */
	private PopupWindow timeOutPopup = null;
    /** 定时关闭音乐选择屏幕弹出层 */	
	public void timeOutPopWindow()
	{
		LayoutInflater inflate = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(R.layout.layout_pop_time_out,null);       //窗口弹出样式
		// The popup fills the screen, and its five duration buttons all go to this activity's
		// onClick.
		timeOutPopup = new PopupWindow(layout,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		layout.findViewById(R.id.timeout_10).setOnClickListener(this);			//10分钟
		layout.findViewById(R.id.timeout_20).setOnClickListener(this);			//20分钟
		layout.findViewById(R.id.timeout_30).setOnClickListener(this);			//30分钟
		layout.findViewById(R.id.timeout_60).setOnClickListener(this);			//60分钟
		layout.findViewById(R.id.timeout_90).setOnClickListener(this);			//90分钟
		layout.findViewById(R.id.timeout_cancle).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				if (!FastDoubleClick.isFastDoubleClick()){
					timeOutPopup.dismiss();
					timeOutPopup = null;
				}
			}
		});
		timeOutPopup.setFocusable(true);	
		timeOutPopup.setOutsideTouchable(true);	
		// A zero colour gives a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0);
		timeOutPopup.setBackgroundDrawable(dw);   								//使其聚集
		timeOutPopup.showAtLocation(layout,Gravity.BOTTOM, 0, 0);				//设置layout在PopupWindow中显示的位置	
	}
	@Override
	public void onClick(View v) {
		if(FastDoubleClick.isFastDoubleClick()){
			return;
		}

	}
	
	
	/*************************actively call procedure*********************************************/
    public void upAbout()
    {
    	// The null check covers a call made before the views are bound. setText resets the label
    	// before the append, so repeated calls never stack channel suffixes.
    	if (aboutView != null){
   	        TextView aboutTextView = (TextView)aboutView.findViewById(R.id.setting_item_tv);
   	        if (ElvaVikBaseData.mShowDebugMessage) {
   	        	String channelInfo = "[Channel:" + AnalyticsConfig.getChannel(this.mContext) + "]";
   	            aboutTextView.setText(R.string.setting_about);

   	        	aboutTextView.append(channelInfo);
   	        }else {
   	        	aboutTextView.setText(R.string.setting_about);
   	        }
    	}
    }
    
    public void upSQ()
    {
    	// Same guard; reads the stored online quality and shows its label.
    	if (soundQualityView != null){
    		TextView sqTx = (TextView)soundQualityView.findViewById(R.id.setting_sq_online_tv);                 //音质选择
            sqTx.setText(getSQString(Setting.getNetWordSoundquality(mContext)));
    	}
    }
    
    public String getSQString(int quality){
    	// Values 0 to 3 each map to a label; any other value, such as 5 or -1, falls back to the
    	// same label as 0.
    	switch(quality){
    		case 0: 
    			return "自动选择";
    		case 1: 
    			return "低音质";
    		case 2: 
    			return "标准音质";
    		case 3: 
    			return "高音质";
    		default:
    			return "自动选择";
    	}    	
    }
    
    //跳转到音质设置界面
	public void gotoSoundQualityScreen(Context context,String title,int mode){
		// Mode and title travel as Bundle extras under these two keys.
		Intent intent = new Intent(context,SettingSoundQualityActivity.class);
		Bundle params = new Bundle();
		params.putInt("settingsoundquality_mode", mode);
		params.putString("settingsoundquality_title", title);
		intent.putExtras(params);
		context.startActivity(intent);
	}
	
	@Override
	public void leftButtonOnClick(){
		super.leftButtonOnClick();
	}
	
	@Override
	public void rightButtonOnClick(){
		super.rightButtonOnClick();
	}
	
	@Override
	public void leftImageButtonOnClick(){
		super.leftImageButtonOnClick();
		// The back image button closes the screen after the base handling.
		finish();
	}
	
	@Override
	public void rightImageButtonOnClick(){
		super.rightImageButtonOnClick();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the fling detector before normal dispatch, so swipes are seen even
		// over rows that consume the touch. Returning super's result keeps clicks working.
		if(flingDetector != null)
			flingDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	/*
	 * 退出前注销广播接收器
	 * */
	@Override
	public void prepareToExit(){
		// Unregisters the receiver from onCreate. The exception is swallowed because unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		try{
			mContext.unregisterReceiver(receiver);
		}catch(Exception e){}
	}
}
