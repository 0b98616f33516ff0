/*
 * Shows a community channel's introduction: the creator, the channel's age, its description, tag
 * labels, counts, up to five manager and five contributor portraits, and an audition button. The
 * detail block is first filled from the ChannelEntity in the fragment arguments. On the first
 * start, ChannelInfoGetTask runs and the block is refilled from the fetched entity. The detail,
 * error, empty and spacer layouts are all added as footers of an XListView whose adapter is built
 * here. The audition button plays a sound through TTFMServiceHelper, and a shared player listener
 * drives the button text and a background countdown thread that shows the seconds left.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.activity.ChannelBBSContributorActivity;
import com.elvavik.android.activity.ChannelBBSManagerActivity;
import com.elvavik.android.activity.ChannelBBSPostActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.adapter.ChannelBBSIntroductAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.CarouselContainer;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.task.ChannelInfoGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @info 社区简介
 *
 */
public class ChannelBBSIntroduceFragment extends  ChannelBBSBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	//标签之间的间隔
	private static final int DEFAULT_MARGIN=15;
    /**
     * Assigned both to this field and to the inherited mListAdapter in onCreateView.
     */
    private ChannelBBSIntroductAdapter adapter=null;
    /**
     * Root of the detail block; iniTopDetailsView fills it, and its measured height sizes the
     * spacer footer.
     */
    private View topView = null;
    /**
     * Manager portrait views keyed "0" to "4"; the loops look entries up by index up to the map
     * size, so the keys must stay contiguous from "0" for every view to be reached.
     */
    private HashMap<String, View> managerPortraits = new HashMap<String, View>();
    /**
     * Same keying as managerPortraits, used for the contributor portraits.
     */
    private HashMap<String, View> contributorPortraits = new HashMap<String, View>();
    /**
     * Only one fetch is kept: getChannelInfo cancels the previous task and onDestroy cancels the
     * current one.
     */
    private ChannelInfoGetTask channelInfoTask = null;
    private ChannelInfoGetResult channelInfoResult = null;
    private final int portraitLimit=15;
    //试听布局
    View tryLayout=null;
    //试听按钮
    Button tryButton=null;

	//-----------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The entity is stored under its class's simple name; a missing or differently typed value
		// leaves mChannelEntity as it was.
		Serializable obj = bundle.getSerializable(ChannelEntity.class.getSimpleName());
		if(obj instanceof ChannelEntity)
			mChannelEntity = (ChannelEntity)obj;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The carousel header belongs to the host activity, so it is looked up there; onCreateView
		// hands it to the list's scroll manager.
		mCarousel = (CarouselContainer) activity.findViewById(R.id.carousel_header);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View localView = inflater.inflate(R.layout.layout_channelbbs_introdust_fragment, null);
	    
	    /* 初始化错误提示布局 */
 		View mErrorLayout = View.inflate(getActivity(), R.layout.layout_error, null);
		mError = mErrorLayout.findViewById(R.id.layout_error);
		mError.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FastDoubleClick.isFastDoubleClick();
			}
		}); 
		/* 初始化空提示布局 */
		View mNullLayout = View.inflate(getActivity(), R.layout.layout_topic_null, null);
		mNull = mNullLayout.findViewById(R.id.layout_topic_null);
		mNull.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// A logged-in user opens the text post screen. Anyone else is sent to the login
					// screen with action "bbs_posttext".
					if(ElvaVikApp.mUser != null){
						// Without a channel there is nothing to post to, so a logged-in user's tap
						// does nothing; the post screen's result returns under
						// ChannelBBSPostTextRequestCode.
						if(mChannelEntity != null){
							Bundle channelBundle = new Bundle();
							channelBundle.putSerializable(ChannelEntity.class.getSimpleName(), mChannelEntity);
							channelBundle.putString("mode", "post_mode_text");
							Intent intent = new Intent(getActivity(), ChannelBBSPostActivity.class);
							intent.putExtras(channelBundle);
							startActivityForResult(intent, MyIntent.ChannelBBSPostTextRequestCode);
						}
					}else{
						Intent intent = new Intent(getActivity(), UserLoginMain.class).setAction("bbs_posttext");
						startActivity(intent);
					}
				}
				
			}
			
		});
		
		/* 初始化底部空布局 */
		View mFootLayout = View.inflate(getActivity(), R.layout.layout_channelbbs_list_foot, null);
		mFootView = (LinearLayout) mFootLayout.findViewById(R.id.list_foot);
		// Hidden here; setFootLinearLayout later sets its layout params from the detail block's
		// height.
		mFootView.setVisibility(View.GONE);
		
		//初始化头部布局
		View channelBbsIntroductionTop = View.inflate(getActivity(), R.layout.layout_channel_bbs_introduction_top, null);
		topView = channelBbsIntroductionTop.findViewById(R.id.layout_channel_bbs_introduction_top);
		//初始化管理员的头像图标
		managerPortraits.put("0", topView.findViewById(R.id.channel_bbs_manager_portrait1));
		managerPortraits.put("1", topView.findViewById(R.id.channel_bbs_manager_portrait2));
		managerPortraits.put("2", topView.findViewById(R.id.channel_bbs_manager_portrait3));
		managerPortraits.put("3", topView.findViewById(R.id.channel_bbs_manager_portrait4));
		managerPortraits.put("4", topView.findViewById(R.id.channel_bbs_manager_portrait5));
		// Every portrait starts hidden with the placeholder drawable; iniTopDetailsView reveals
		// only as many as there are users, up to five.
		for(int i=0;i< managerPortraits.size();i++){
			View temp = managerPortraits.get(String.valueOf(i));
			temp.setVisibility(View.GONE);
			ImageView imageview = (ImageView)temp.findViewById(R.id.channel_bbs_cm_portrait);
			imageview.setImageResource(R.drawable.icon_channel_bbs_manager_portrait);
		}
		//初始化圈贡献值头像图标
		contributorPortraits.put("0", topView.findViewById(R.id.channel_bbs_contribution_portrait1));
		contributorPortraits.put("1", topView.findViewById(R.id.channel_bbs_contribution_portrait2));
		contributorPortraits.put("2", topView.findViewById(R.id.channel_bbs_contribution_portrait3));
		contributorPortraits.put("3", topView.findViewById(R.id.channel_bbs_contribution_portrait4));
		contributorPortraits.put("4", topView.findViewById(R.id.channel_bbs_contribution_portrait5));
		for(int i=0;i<contributorPortraits.size();i++){
			View temp = contributorPortraits.get(String.valueOf(i));
			temp.setVisibility(View.GONE);
			ImageView imageview = (ImageView)temp.findViewById(R.id.channel_bbs_cm_portrait);
			imageview.setImageResource(R.drawable.icon_channel_bbs_manager_portrait);
		}
		
		// Both rows route to onClick, which opens the full manager or contributor list.
		topView.findViewById(R.id.layout_channel_bbs_manager).setOnClickListener(this);
		topView.findViewById(R.id.layout_channel_bbs_contribution).setOnClickListener(this);
		
		//****************试听
		tryLayout = topView.findViewById(R.id.layout_channel_bbs_try);
		tryButton = (Button)topView.findViewById(R.id.channel_bbs_try);
		tryButton.setOnClickListener(this);
		//****************试听;	

		iniTopDetailsView(topView);
		mListView = (XListView) localView.findViewById(android.R.id.list);
		// Scrolling the list moves the activity's carousel header.
		mListView.setOnScrollListener(new BackScrollManager(mCarousel,null,1));
		// The detail block is the first footer, followed by the error, empty and spacer layouts,
		// so they appear in that order below the adapter's rows; the false argument makes none of
		// them selectable.
		mListView.addFooterView(channelBbsIntroductionTop, null, false);
     	mListView.addFooterView(mErrorLayout, null, false);
        mListView.addFooterView(mNullLayout, null, false);		
     	mListView.addFooterView(mFootLayout, null, false);
     	mListView.setHeaderDividersEnabled(false);
     	mListView.setFooterDividersEnabled(false);
		// The adapter receives this fragment twice, once for each listener interface the fragment
		// implements.
		adapter = new ChannelBBSIntroductAdapter(getActivity(), mListView,this,this);
		mListAdapter = adapter;
		mListView.setAdapter(adapter);
     	// Pull-to-refresh and load-more are removed, so the only fetch is the one started in
     	// onStart.
     	mListView.removePullRefreshView();
		mListView.removePullLoadView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		mNull.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		// Called again after each fetch, because refilled details can change the detail block's
		// height.
		setFootLinearLayout();
		return localView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// mFirstCreate is inherited; clearing it means that returning to the fragment does not
		// refetch or show the loading dialog again.
		if(mFirstCreate){
			mFirstCreate = false;
			popLoadDialog();
			//获取圈详情
			 getChannelInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		// Keeps the carousel header aligned with the list's current scroll position when the
		// fragment is shown again.
		if(mCarousel != null && mListView != null){
			mCarousel.setListViewPositon(mListView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the stop flag keeps any countdown updates that are already queued from touching
		// the button.
		stopCountdown();
		if(channelInfoTask != null)
			channelInfoTask.cancel(true);
		channelInfoTask = null;
		//******试听
		if(TTFMService.FAKE_PLAY_TYPE.CHANNEL_TRYSOUND==TTFMServiceHelper.getFakePlayType()){
			//结束播放
			TTFMServiceHelper.stopFake(mContext);
		}
		// The listener is cleared only if it is still this fragment's, so a listener installed by
		// another screen stays registered.
		if(TTFMServiceHelper.getFakePlayerStateListener()==fakePlayerListener){
			TTFMServiceHelper.setFakePlayerStateListener(null);
		}
		//******试听
	}

	@Override
	public void iniTopNavigationView(View localView) {
		
	}
	
	@Override
	public void leftOnClick() {
		
	}

	@Override
	public void rightOnClick() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		// One guard covers every case below, so a rapid second tap on any target is ignored.
		if(!FastDoubleClick.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.layout_channel_bbs_manager:{
				Bundle bundle = new Bundle();
				// mChannelEntity is whichever copy is current, the fetched one or the one from the
				// arguments.
				bundle.putSerializable(ChannelEntity.class.getSimpleName(), mChannelEntity);
				Intent intent = new Intent(getActivity(), ChannelBBSManagerActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}break;		
			case R.id.layout_channel_bbs_contribution:{
				Bundle bundle = new Bundle();
				bundle.putSerializable(ChannelEntity.class.getSimpleName(), mChannelEntity);
				Intent intent = new Intent(getActivity(), ChannelBBSContributorActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}break;		
			case R.id.channel_bbs_portrait:{
					if(mChannelEntity != null){
						ChannelEntity.ChannelUser creator = mChannelEntity.getCreator();
						if(creator != null){
							// The creator's name, id and picture are copied into a FansUserInfo,
							// the type that gotoUserHeScreen accepts.
							UserFansEntity.FansUserInfo userFans = new UserFansEntity.FansUserInfo();
							userFans.setNickName(creator.getnickName());
							userFans.setuId(creator.getuId());
							userFans.setUserPic(creator.getuserPic());
							TTFMUtils.gotoUserHeScreen(mContext,userFans);
						}
					}
			}break;		
			case R.id.channel_bbs_try:{	
				tryPlay(mChannelEntity);
			}break;		
			default:break;
			}
		}
		
	}
	
	/**
	 * 填充圈信息
	 * */
	public void iniTopDetailsView(View localView){
		// The creator portrait is wired here rather than in onCreateView; repeat calls set the
		// same listener again.
		ImageView channel_bbs_portrait = (ImageView)localView.findViewById(R.id.channel_bbs_portrait);
		channel_bbs_portrait.setOnClickListener(this);
		TextView channel_bbs_creater_name = (TextView)localView.findViewById(R.id.channel_bbs_creater_name);
		TextView channel_bbs_create_time = (TextView) localView.findViewById(R.id.channel_bbs_create_time);
		TextView tv_explain = (TextView)localView.findViewById(R.id.channel_bbs_explain);
		TextView channel_bbs_introduction_songcount = (TextView)localView.findViewById(R.id.channel_bbs_introduction_songcount);
		TextView channel_bbs_introduction_collectioncount = (TextView)localView.findViewById(R.id.channel_bbs_introduction_collectioncount);
		TextView channel_bbs_introduction_topiccount = (TextView)localView.findViewById(R.id.channel_bbs_introduction_topiccount);
		if(mChannelEntity != null){
			ChannelEntity.ChannelUser creator = mChannelEntity.getCreator();
				if(creator != null){
					// An empty picture URL keeps the portrait's current image.
					if(creator.getuserPic().length() > 0)
						TTFMImageUtils.setImageView(channel_bbs_portrait, creator.getuserPic());
					channel_bbs_creater_name.setText(creator.getnickName());
				}
				//创建时间
				channel_bbs_create_time.setText(getString(R.string.format_subject_create_date,
						DateUtil.dateDiff(getActivity(),DateUtil.parse2Time(mChannelEntity.getChannelCreateTime()))));
				//详细介绍
				tv_explain.setText(mChannelEntity.getChannelIntro());
				//更多标签（无数量限制）
				LinearLayout mLayout_labelinfos = (LinearLayout)localView.findViewById(R.id.layout_labelinfos);
				// addLabels clears the container first, so refilling after the fetch replaces the
				// labels rather than appending to them.
				addLabels(mChannelEntity.getLabelInfos(), mLayout_labelinfos);
				//歌曲数
				channel_bbs_introduction_songcount.setText(String.valueOf(mChannelEntity.getSongCount()));
				//收藏数
				channel_bbs_introduction_collectioncount.setText(String.valueOf(mChannelEntity.getCollectCount()));
				//话题数
				channel_bbs_introduction_topiccount.setText(String.valueOf(mChannelEntity.getTopicCount()));
				//贡献者（最多显示5个头像）
				if(mChannelEntity.getContributor() != null && mChannelEntity.getContributor().size() >0){
					ArrayList<ChannelEntity.Contributes> contributes = mChannelEntity.getContributor();
					if(contributes != null){
						// Only five portrait views exist, so the count is capped: eight
						// contributors show the first five, and three contributors show three.
						int size = contributes.size();
						size = (size >5)?5:size;
						for(int i=0;i<size;i++){
							View temp = contributorPortraits.get(String.valueOf(i));
							temp.setVisibility(View.VISIBLE);
							ImageView imageview = (ImageView)temp.findViewById(R.id.channel_bbs_cm_portrait);
							// A contributor with an empty picture URL keeps the placeholder, or
							// whatever image that slot last held.
							if(contributes.get(i).getUserPic().length()>0)
								TTFMImageUtils.setImageView(imageview, contributes.get(i).getUserPic());
						}
					}
				}
				//版主（最多显示5个头像）
				if(mChannelEntity.getManager() != null && mChannelEntity.getManager().size()>0){
					ArrayList<ChannelEntity.ChannelUser> managers = mChannelEntity.getManager();
					if(managers != null){
						int size = managers.size();
						// Same cap of five as for contributors, applied to the manager portrait
						// views.
						size = (size >5)?5:size;
						for(int i=0;i<size;i++){
							View temp = managerPortraits.get(String.valueOf(i));
							temp.setVisibility(View.VISIBLE);
							ImageView imageview = (ImageView)temp.findViewById(R.id.channel_bbs_cm_portrait);
							if(managers.get(i).getuserPic().length()>0)
								TTFMImageUtils.setImageView(imageview, managers.get(i).getuserPic());
						}
					}
				}
				//有无试听
				String audition = mChannelEntity.getCiAuditionFile();
				// The audition row shows only for a non-empty file path; tryPlay checks the same
				// value again before playing.
				if(audition !=null && audition.length() >0){
					tryLayout.setVisibility(View.VISIBLE);
				}else{
					tryLayout.setVisibility(View.GONE);
				}
					
			}
		}
	/**设置留白*/
	public void setFootLinearLayout(){
		if(topView != null){
			// Posting to topView defers the read until after layout; before the first layout pass,
			// getHeight returns 0.
			topView.post(new Runnable(){
				@Override
				public void run() {
				  setLinearLayoutLayoutParams(mFootView, topView.getHeight());
				}				
			});
		}
	}
	
	/**
	 * 获取圈详情
	 * */
	public void  getChannelInfo(){
		// Without an entity there is no channel id, so no fetch starts.
		if(mChannelEntity != null){
			// Hiding both hints resets the screen state before the new attempt.
			mNull.setVisibility(View.GONE);
			mError.setVisibility(View.GONE);
			if(channelInfoTask != null)
				channelInfoTask.cancel(true);
			channelInfoTask = new ChannelInfoGetTask(mChannelEntity.getChannelId(),new OnAsyncTaskStateListener(){
				@Override
				public void onResult(Object result, boolean cancelled) {
					// A null, cancelled or differently typed result skips the refill but still
					// resizes the spacer and dismisses the dialog below.
					if(result != null && result instanceof ChannelInfoGetResult ){
						try{
							channelInfoResult = (ChannelInfoGetResult)result;
							// The fetched channel replaces the current one only when present;
							// otherwise the refill reuses the existing entity.
							if(channelInfoResult.getChannel() != null){
								mChannelEntity = channelInfoResult.getChannel();
							}
							iniTopDetailsView(topView);
						}catch(Exception e){
							e.printStackTrace();
							mError.setVisibility(View.VISIBLE);
						}
					}
					setFootLinearLayout();
					dismissPopDialog();
				}
			});		
			channelInfoTask.execute();
		}
	}
	
	/**填充标签（无数量限制）*/
    private void addLabels(ArrayList<ChannelEntity.LabelInfo> labelInfos,LinearLayout fatherLayout){
    	fatherLayout.removeAllViews();
    	// One LayoutParams object is shared by every row; createLabelRow sets its bottom margin
    	// each time a row is made.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	int afterAdd = 0; //添加后所占的总长度
    	// The row width budget is the screen width minus 30dp; a screen 720 px wide at density 2
    	// gives 720 - 60 = 660 px.
    	int needMeasure = getResources().getDisplayMetrics().widthPixels
    			- (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    	LinearLayout rowLayout = null;
    		int size = labelInfos.size();
    		for(int i=0;i<size;i++){
    		String name = labelInfos.get(i).getLiName();
    		TextView textView = createLabelView(name,i);
    		// Measuring before adding gives a width to compare against the row budget.
    		TTFMUtils.measureView(textView);
    		int viewWidth = textView.getMeasuredWidth();
    		// Each label counts its measured width plus its right margin.
    		afterAdd += viewWidth + DEFAULT_MARGIN;
    		// Traced with a 660 px budget and 200 px labels: the first label gives 215 and opens a
    		// row, and afterAdd becomes 200; the second (415) and third (630) fit; the fourth
    		// reaches 845, so a new row starts with afterAdd at 200. A label wider than the budget
    		// gets a row of its own.
    		if(rowLayout == null || afterAdd >= needMeasure){
    		  // 放不下时换到新的一行
    		  rowLayout = createLabelRow(lp);
    		  afterAdd = viewWidth;
    		  fatherLayout.addView(rowLayout);
    		}
    		rowLayout.addView(textView);
    	   }
    }
    
    /**创建标签View(带上间隔)*/
    private TextView createLabelView(String name,int viewId){
     	// Each label gets its own params with a right margin of DEFAULT_MARGIN raw pixels, the
     	// same amount addLabels counts.
     	LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
     	lp.rightMargin = DEFAULT_MARGIN;
    	TextView textView = new TextView(mContext);
		textView.setText(name);
		// The id is the label's index in the list, so ids repeat across refills, but each refill
		// starts from an empty container.
		textView.setId(viewId);
		textView.setLayoutParams(lp);
		textView.setBackgroundResource(R.drawable.img_label_bg);
		textView.setTextColor(0xFF79CE9C);
		// The single-argument setTextSize uses scaled pixels, while the padding is in raw pixels.
		textView.setTextSize(14);
		textView.setPadding(10, 0, 10, 0);
		textView.setGravity(Gravity.CENTER);
		// The tag carries the name to the click handler, which passes it with the value 3 to the
		// channel search screen.
		textView.setTag(name);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					String tag = (String)v.getTag();
					TTFMUtils.gotoSearchChannelActivity(getActivity(), tag, 3);
				}
			}
		});
		return textView;
     }
    
   /**创建标签父类布局*/
   private  LinearLayout createLabelRow(LinearLayout.LayoutParams lp){
		   // Changes the shared params passed in, so every row ends up with the same bottom
		   // margin.
		   lp.bottomMargin = DEFAULT_MARGIN;
		   LinearLayout rowLayout = new LinearLayout(mContext);
	       rowLayout.setLayoutParams(lp);
	       rowLayout.setGravity(Gravity.CENTER_VERTICAL);
	       return rowLayout;
   }
	
   //**********************************试听
   private TTFMService.FakePlayerStateListener fakePlayerListener = new TTFMService.FakePlayerStateListener() {

		@Override
		public void onPrepare(TTFMService.FAKE_PLAY_TYPE type, String savedFilePath, int pos) {
			System.out.println("fake:prepare..."+pos);
			// Preparing shows placeholder text and starts the countdown, which replaces it with
			// the seconds left once the duration exceeds one second.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (tryButton != null) {
						tryButton.setText("...");
						//开启倒计时
						startCountdown();
					}				
				}
			});
		}

		@Override
		public void onError(TTFMService.FAKE_PLAY_TYPE type, String savedFilePath,
				int errorType, int errorCode) {
			System.out.println("fake:error..."+errorType+","+errorCode);
			// Error, completion and pause all restore the default label and stop the countdown.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (tryButton != null)
						tryButton.setText(R.string.channel_bbs_try_dedault);
					//关闭倒计时
					stopCountdown();
				}
			});
		}

		@Override
		public void onComplete(TTFMService.FAKE_PLAY_TYPE type, String savedFilePath) {
			System.out.println("fake:complete...");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (tryButton != null)
						tryButton.setText(R.string.channel_bbs_try_dedault);
					//关闭倒计时
					stopCountdown();
				}
			});
		}

		@Override
		public void onPaused(TTFMService.FAKE_PLAY_TYPE type, String savedFilePath) {
			System.out.println("fake:pause...");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (tryButton != null)
						tryButton.setText(R.string.channel_bbs_try_dedault);
					//关闭倒计时
					stopCountdown();
				}
			});
		}

		@Override
		public void onStart(TTFMService.FAKE_PLAY_TYPE type, String savedFilePath) {
			System.out.println("fake:play...");
			// Start only sets the placeholder text; the countdown is started in onPrepare.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (tryButton != null)
						tryButton.setText("...");

				}
			});
		}
   };
   /**
    * 试听
    */
   private void tryPlay(ChannelEntity entity)
   {
	   if (entity != null) {
			// When the network type is reported as unknown, an error toast with code -1 is shown
			// and nothing plays.
			if (SystemUtil.getNetworkType(mContext.getApplicationContext()) == "unknown")
				ErrorUtil.errorMakeText(mToast, -1);
			else {
					String auditionFile = entity.getCiAuditionFile();
					if (auditionFile != null && auditionFile.length() > 0) {
						// The listener is registered before playback so the prepare callback
						// reaches this fragment.
						TTFMServiceHelper.setFakePlayerStateListener(fakePlayerListener);
						TTFMServiceHelper.playChannelTrySound(auditionFile);
					}			 
		    }	
		}		
   }
   
   /**
    * Background ticker started by startCountdown; one reference is held, and stopCountdown clears
    * it.
    */
   private  Thread countdownThread=null;
   /**
    * Stop flag read both by the ticker loop and by each posted update; true means the updates are
    * skipped.
    */
   public  boolean monDestroy=false;
   private  void startCountdown()
   {
	   if(countdownThread!=null){
		   countdownThread.interrupt();
		   countdownThread=null;
	   }
	   // Cleared so the new ticker's loop and updates run; stopCountdown sets it back.
	   monDestroy=false;
	   countdownThread = new Thread(new Runnable() {
		   @Override
           public void run() {
               while (true) {
            	   try{
            		   // Ticks every 500 ms; an interrupt throws out of sleep into the empty
            		   // catch, and the loop reaches the flag check on the next pass.
            		   Thread.sleep(500);
            		   if (monDestroy)
							break;
            		   
            		   mHandler.post(new Runnable()
            		   {
							@Override
							public void run() {
								// Rechecked on the handler's thread, because a stop may have
								// happened after this update was queued.
								if(!monDestroy){
									// The remaining seconds are (duration - position) / 1000 in
									// integer division, followed by two apostrophes: 30000 and
									// 12500 give 17, shown as 17''. A duration of one second or
									// less leaves the text unchanged.
									if(TTFMServiceHelper.getFakeDuration()>1000 && tryButton!=null){
                        			   tryButton.setText(((TTFMServiceHelper.getFakeDuration()-
                        					   TTFMServiceHelper.getFakeCurPosition())/1000)+"''");
                               	   }
								}
                        		  
							}
            		   });
            	   }catch(Exception e){}              
               }
           }
	   });
	   countdownThread.start();
   }
   //关闭倒计时
   private  void stopCountdown(){
	   // The flag ends the loop and blocks queued updates; the interrupt only wakes a sleeping
	   // ticker.
	   monDestroy = true;
	   if(countdownThread!=null){
		   countdownThread.interrupt();
		   countdownThread=null;
	   }		
   }
   
   
	//**********************************试听
}
