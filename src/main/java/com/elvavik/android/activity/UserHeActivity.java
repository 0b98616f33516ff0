/*
 * Shows another user's profile: the user passed in the intent extras fills the header, and three
 * pager fragments each receive that same user in their arguments. Medals and detailed info are
 * fetched on separate worker threads, stored in fields, and drawn on the thread that built the
 * activity through two handler message codes. A right-hand button follows or unfollows the user
 * based on the loaded concern status, with worker threads posting the result back through
 * mHandler. If a follow is tapped while logged out, the id is kept and a later "login" broadcast
 * resumes the follow.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSTTPagerAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.carousel.CarouselPagerAdapter;
import com.elvavik.android.carousel.UserHeCarouselContainer;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.entity.MedalsEntity;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.entity.UserInfoEntity;
import com.elvavik.android.entity.UserInfoResult;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.fragment.UserHeFocusTopicFragment;
import com.elvavik.android.fragment.UserHePostSongFragment;
import com.elvavik.android.fragment.UserHePostTopicFragment;
import com.elvavik.android.http.HttpMedalsGet;
import com.elvavik.android.http.HttpUserFansDelete;
import com.elvavik.android.http.HttpUserFansPost;
import com.elvavik.android.http.HttpUserInfoGet;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;

/********************************************
 *
 * 描 述：用户详细资料(他人)界面
 *
 ********************************************/
public class UserHeActivity extends BaseActivity {
	// 滑动容器
	private ViewPager viewPager = null;
	// 分页适配器
	private ChannelBBSTTPagerAdapter pagerAdapter = null;
	// 滑动容器顶部(个人头像、详细资料、与他的关系)
	private UserHeCarouselContainer carouselContainer = null;
	// 滑动容器导航
	private View topBar = null;
	// 用户信息
	private UserFansEntity.FansUserInfo fansUserInfo = null;

	//头像
	private ImageView portraitView=null;
	//昵称
	private TextView nameView=null;
	//徽章
	private LinearLayout medalLayout=null;
	//关注布局
	private View focusLayout=null;
	//关注个数
	private TextView focusCountView=null;
	//粉丝布局
	private View fansLayout=null;
	//粉丝数
	private TextView fansCountView=null;
	// 积分
	private TextView integralView=null;
	//积分等级
	private TextView integralLevelView=null;

	//获取用户徽章
	private final int msgMedals=1;
	//获取用户信息
	private final int msgUserInfo=2;

	// UI更新Handler
	private Handler handler = new Handler() {
		// The worker threads only store a result and send a code; all view updates for medals and
		// user info happen here, on the looper this handler was created with.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgMedals:
				intUserMedals();
				break;

			case msgUserInfo:
				iniUserInfo();
				break;
			}
		}
	};

	//徽章数据
	private UserMedalsResult medalsResult=null;
	//用户详细信息
	private UserInfoEntity userInfoEntity=new UserInfoEntity();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter and carousel setup, because fansUserInfo goes to the
		// carousel and to every fragment bundle; if it stays null, both fetches and
		// iniTopDetailsView return early.
		iniData();
		setContentView(R.layout.activity_userhe);
		// The follow button starts invisible and is revealed by iniShowRightButton once the user
		// info has loaded.
		showRightButton(R.string.user_he_focus_on, View.INVISIBLE);
		showLeftImageButton(R.drawable.btn_back);
		setTitle("");

		carouselContainer = (UserHeCarouselContainer) findViewById(R.id.userhe_carousel_header_xx);
		topBar = findViewById(R.id.base_top_bar);
		carouselContainer.setTopBarView(topBar);
		carouselContainer.setUserInfo(fansUserInfo,
				(TextView) findViewById(R.id.title_text_center));

		pagerAdapter = new ChannelBBSTTPagerAdapter(UserHeActivity.this,
				getSupportFragmentManager());

		// Each fragment gets its own Bundle, and the order of add calls fixes tab indexes 0, 1 and
		// 2, which the setLabel calls in iniUserInfo rely on.
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_info", fansUserInfo);
		pagerAdapter.add(UserHePostTopicFragment.class, bundle);

		bundle = new Bundle();
		bundle.putSerializable("user_info", fansUserInfo);
		pagerAdapter.add(UserHePostSongFragment.class, bundle);

		bundle = new Bundle();
		bundle.putSerializable("user_info", fansUserInfo);
		pagerAdapter.add(UserHeFocusTopicFragment.class, bundle);

		viewPager = (ViewPager) findViewById(R.id.carousel_pager);
		// With three pages and a limit of one, page 2 is not kept alive while page 0 is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager
				.setOnPageChangeListener(new CarouselPagerAdapter(viewPager,
						pagerAdapter, carouselContainer));
		viewPager.setAdapter(pagerAdapter);

		//徽章
		medalLayout=(LinearLayout)findViewById(R.id.user_medal);
		nameView=(TextView)findViewById(R.id.user_name);
		portraitView=(ImageView)findViewById(R.id.user_portrait);
		integralView=(TextView)findViewById(R.id.user_integral);
		integralLevelView=(TextView)findViewById(R.id.user_integral_lv);

		focusLayout=findViewById(R.id.layout_user_focus);
		focusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FastDoubleClick.isFastDoubleClick())return;
				if(fansUserInfo!=null){
					// This handler and the fans handler below differ only in the number passed to
					// gotoUserFanScreen: 2 here and 1 there.
					TTFMUtils.gotoUserFanScreen(UserHeActivity.this,2,fansUserInfo);
				}
			}
		});
		focusCountView=(TextView)findViewById(R.id.user_focus);

		fansLayout=findViewById(R.id.layout_user_fans);
		fansLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FastDoubleClick.isFastDoubleClick())return;
				if(fansUserInfo!=null){
					TTFMUtils.gotoUserFanScreen(UserHeActivity.this,1,fansUserInfo);
				}
			}
		});
		fansCountView=(TextView)findViewById(R.id.user_fans);

		findViewById(R.id.layout_user_integralinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FastDoubleClick.isFastDoubleClick())return;
				TTFMUtils.openUrlByTTFMBrowser(mContext, GlobalEnv.TTFMIntegralGetWebSize);
			}
		});

		carouselContainer.setCurrentTab(0);
		// The name and portrait come from the passed-in user right away; score, counts and medals
		// wait for the two fetches below, which run concurrently and can finish in either order.
		iniTopDetailsView();

		//获取徽章
		getUserMedals();
		//获取用户信息
		getUserInfo();

		// Paired with the unregisterReceiver call in prepareToExit.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("login");
		//注册广播
		mContext.registerReceiver(loginReceiver, myIntentFilter);

	}

	public void iniData(){
		// A missing extras bundle, which makes bundle null, is caught here and leaves fansUserInfo
		// null.
		try{
			Bundle bundle=this.getIntent().getExtras();
			Object object=bundle.get("user_info");
			if(object instanceof UserFansEntity.FansUserInfo){
				fansUserInfo=(UserFansEntity.FansUserInfo)object;
			}
		}catch (Exception e) {
		}
	}

	//初始化用户的基本信息
	public void iniTopDetailsView(){
		if(fansUserInfo==null)return;


		// The placeholder shows first; the lookup then tries the memory cache, then the disk
		// cache, and only then an async network load.
		portraitView.setImageResource(R.drawable.user_portrant_default);

		Bitmap avatorBitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(fansUserInfo.getUserPic(), null, 0, 0);
		if (avatorBitmap == null) {
			// 从Disk里读取
			avatorBitmap = ElvaVikApp.mImageCache.getBitmapFormDiskCache(fansUserInfo.getUserPic(), null, 0, 0);
		}
		if (avatorBitmap == null) {
			// 在线获取
			ElvaVikApp.mImageCache.loadImageAsync(
					fansUserInfo.getUserPic(), 0, 0, new ImageCache.Callback() {
						public void imageLoaded(String imageUrl, int width, int height,
												Bitmap loadedImage) {
							if (null != portraitView)
								portraitView.setImageBitmap(ImageUtil.toRoundSoftReferenceBitmap(loadedImage));
						}
					});
		} else {
			// 显示缓存
			portraitView.setImageBitmap(ImageUtil.toRoundSoftReferenceBitmap(avatorBitmap));
		}
		if (ElvaVikBaseData.mShowDebugMessage){
			// In debug mode the id is appended, e.g. nickname Ann with id 42 shows "Ann [42] ".
			nameView.setText(fansUserInfo.getNickName()+" ["+fansUserInfo.getuId()+"] ");
		}else{
			nameView.setText(fansUserInfo.getNickName());
		}

	}

	//获取用户徽章
	public void getUserMedals(){

		if(fansUserInfo==null)return;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Passes -1 as the first argument and the viewed user's id as the second.
					byte [] buf= HttpMedalsGet.getInstance().get(-1,fansUserInfo.getuId());
					if(buf!=null){
						String str=new String(buf, "UTF-8");
						System.out.println(str);
						UserMedalsResult medalsResult=JSONUtils.gsonInstance().fromJson(str, UserMedalsResult.class);

						if(medalsResult.isSuccess()){
							// Removing any queued msgMedals before storing the new result means
							// the handler draws the badges once, with the latest stored result.
							handler.removeMessages(msgMedals);
							UserHeActivity.this.medalsResult=medalsResult;
							handler.sendEmptyMessage(msgMedals);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		thread.start();
	}
	/**
	 * Clears old badge views first, so a repeat call never stacks badges; a null result or an
	 * empty list leaves the row empty.
	 */
	public void intUserMedals(){
		if(medalLayout==null)return;
		if(medalLayout.getChildCount()>0){
			medalLayout.removeAllViews();
		}
		if(medalsResult==null)return;
		ArrayList<MedalsEntity.MedalInfo> medals=medalsResult.getMedals();

		if(medals==null || medals.size()<=0){
			return;
		}

		if(medals!=null && medals.size()>0){
			// Only the first medal in the list is shown, resolved by its id through the base data;
			// if that lookup returns null, nothing is added.
			MedalsEntity.MedalInfo medalInfo=ElvaVikBaseData.getMedalInfo(medals.get(0).getUmId());
			if(medalInfo!=null){
				ImageView imageView=TTFMImageUtils.createMedalImageView(mContext,0,0);
				medalLayout.addView(imageView);
				TTFMImageUtils.setMedalImageView(imageView,medalInfo.getMiImgUrl());
			}
		}
	}

	//获取用户信息
	public void getUserInfo(){

		if(fansUserInfo==null)return;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte [] buf= HttpUserInfoGet.getInstance().get(-1,fansUserInfo.getuId());
					if(buf!=null){
						String str=new String(buf, "UTF-8");
						System.out.println(str);
						UserInfoResult result=JSONUtils.gsonInstance().fromJson(str, UserInfoResult.class);
						if(result.isSuccess()){
							handler.removeMessages(msgUserInfo);
							// Replaces the placeholder entity created at field initialisation;
							// until then, clicks and iniShowRightButton read that placeholder's
							// values, and a null getData makes iniUserInfo return early.
							UserHeActivity.this.userInfoEntity=result.getData();
							handler.sendEmptyMessage(msgUserInfo);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		thread.start();
	}
	/**
	 * Example: score 120 and usGiId 3 display as "120积分" and "LV.3"; the three tab labels use
	 * indexes 0 to 2 to match the order of the adapter pages.
	 */
	public void iniUserInfo(){
		if(userInfoEntity==null)return;
		if(integralView!=null){
			integralView.setText(userInfoEntity.getusScore()+"积分");
		}

		if(integralLevelView!=null){
			integralLevelView.setText("LV."+userInfoEntity.getusGiId());
		}

		carouselContainer.setLabel(0,"发帖 "+userInfoEntity.getPostTopicCount());
		carouselContainer.setLabel(1,"发歌 "+userInfoEntity.getPostMusicCount());
		carouselContainer.setLabel(2,"话题 "+userInfoEntity.getConcernThemeCount());

		if(focusCountView!=null){
			focusCountView.setText(""+userInfoEntity.getConcernUserCount());
		}
		if(fansCountView!=null){
			fansCountView.setText(""+userInfoEntity.getFansUserCount());
		}

		// This is the point where the follow button first becomes visible, except when logged-in
		// users view their own profile.
		iniShowRightButton();
	}
	@Override
	public void rightButtonOnClick() {
		if(userInfoEntity==null || fansUserInfo==null)return;
		// Status 0 sends a follow; any other value sends an unfollow.
		if(userInfoEntity.getConcernStatus()==0){
			fansPost();
		}else{
			fansDelete();
		}
	}

	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		finish();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Volatile because the worker thread clears it while the UI thread reads it.
	 */
	private volatile boolean fansPosting=false;
	//关注
	public void fansPost(){
		if(ElvaVikApp.IsUserLogin()){
			if(fansPosting==true)return;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str= HttpUserFansPost.getInstance().post(ElvaVikApp.getLoginUserId(),fansUserInfo.getuId());
						// A null response skips every update, and the flag is still cleared below.
						if(str!=null){
							System.out.println(str);
							BaseResult result=JSONUtils.gsonInstance().fromJson(str, BaseResult.class);
							if(result.isSuccess()){

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										userInfoEntity.setConcernStatus(1);
										iniShowRightButton();
										// On success the status becomes 1 and the shown fan count
										// rises by one.
										upDateFans(1,false);
									}
								});
							}else{
								// When the server reports the follow already exists, only the
								// status and button change; the fan count is left alone, so it is
								// not raised a second time.
								if(result.isExists()==true){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											userInfoEntity.setConcernStatus(1);
											iniShowRightButton();
										}
									});

								}
							}

						}
					} catch (Exception e) {
					}
					// Cleared after every outcome, including parse or network exceptions caught
					// above, so the button works again.
					fansPosting=false;
				}
			});
			// Set just before the worker starts; while true, repeated taps return at the check
			// above instead of sending a second follow request.
			fansPosting=true;
			thread.start();
		}else{
			if(userInfoEntity!=null){
				// Stores the id for loginReceiver, which calls fansPost again after a "login"
				// broadcast if this id still matches the profile.
				pendingUserId=userInfoEntity.getuId();
				Intent intent = new Intent(mContext, UserLoginMain.class);
				startActivity(intent);
			}
		}
	}

	private volatile boolean fansDeleting=false;
	//取消关注
	public void fansDelete(){
		if(ElvaVikApp.IsUserLogin()){
			if(fansDeleting)return;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String str=HttpUserFansDelete.getInstance().delete(ElvaVikApp.getLoginUserId(),fansUserInfo.getuId());
						if(str!=null){
							System.out.println(str);
							BaseResult result=JSONUtils.gsonInstance().fromJson(str, BaseResult.class);
							if(result.isSuccess()){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										userInfoEntity.setConcernStatus(0);
										iniShowRightButton();
										// Passing true subtracts, so a count of 10 becomes 9.
										upDateFans(1,true);

									}
								});
							}

						}
					} catch (Exception e) {
					}
					// Same reset rule as fansPosting: cleared whatever the request's outcome.
					fansDeleting=false;
				}
			});
			// Guards against a second unfollow request the same way fansPosting guards follows.
			fansDeleting=true;
			thread.start();
		}else{
			// Unlike fansPost, no pending id is stored here, so an unfollow is not resumed after
			// login.
			Intent intent = new Intent(mContext, UserLoginMain.class);
			startActivity(intent);
		}
	}

	//初始化右边按钮
	public void iniShowRightButton(){
		// Hidden only when the logged-in id equals the viewed user's id; in every other case,
		// status 0 shows user_he_focus_on and any other status shows user_he_focus_cancle.
		if(ElvaVikApp.IsUserLogin()){
			if(fansUserInfo!=null){
				if(ElvaVikApp.getLoginUserId()==fansUserInfo.getuId()){
					showRightButton(R.string.user_he_focus_on, View.INVISIBLE);
				}else{
					if(userInfoEntity.getConcernStatus()==0){
						showRightButton(R.string.user_he_focus_on, View.VISIBLE);
					}else{
						showRightButton(R.string.user_he_focus_cancle, View.VISIBLE);
					}
				}
			}else{
				if(userInfoEntity.getConcernStatus()==0){
					showRightButton(R.string.user_he_focus_on, View.VISIBLE);
				}else{
					showRightButton(R.string.user_he_focus_cancle, View.VISIBLE);
				}
			}
		}else{
			if(userInfoEntity.getConcernStatus()==0){
				showRightButton(R.string.user_he_focus_on, View.VISIBLE);
			}else{
				showRightButton(R.string.user_he_focus_cancle, View.VISIBLE);
			}
		}
	}
	//isDelete:是否为取消关注
	public void upDateFans(int num,boolean isDelete){

		// Example: count 10 with num 1 gives 11 when isDelete is false and 9 when true; the view
		// is then refreshed from the entity.
		if(userInfoEntity==null)return;


		if(isDelete==true){
			int count=userInfoEntity.getFansUserCount();
			count=count-num;
			userInfoEntity.setFansUserCount(count);
		}else{
			int count=userInfoEntity.getFansUserCount();
			count=count+num;
			userInfoEntity.setFansUserCount(count);
		}

		if(fansCountView!=null){
			fansCountView.setText(""+userInfoEntity.getFansUserCount());
		}
	}
	//登录后待关注的用户ID
	private long pendingUserId=-1;

	@Override
	public void prepareToExit() {
		try {
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// caught, but it also skips the reset on the next line.
			mContext.unregisterReceiver(loginReceiver);
			pendingUserId=-1;
		}catch (Exception e){
		}
	}

	private BroadcastReceiver loginReceiver= new BroadcastReceiver(){
		//重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if("login".equals(action)){
				// Proceeds only when the id stored by fansPost matches this profile, so a login
				// started from another screen does not trigger a follow here.
				if(pendingUserId!=userInfoEntity.getuId())return;
				fansPost();
				// Reset after resuming, so a later login broadcast does not send the follow again.
				pendingUserId=-1;
			}

		}
	};

}
