package com.elvavik.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserAvatarDownTask;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SlidingMenuFragment extends BaseFragment{
	
	//侧边栏头像
	private ImageView portraitView = null;
	//昵称
	private TextView nicknameView = null;
	private HashMap<Integer, View> menuItemViews = new HashMap<Integer, View>();
	private BroadcastReceiver loginStateReceiver  = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if("login".equals(intent.getAction())) {
				//登录
				iniUser();
				ElvaVikBaseData.pushLoginState(TTFMUtils.getLoginUserId(), ElvaVikBaseData.mRegistrationId);
			} else if ("loginout".equals(intent.getAction())) {
				//登出
				iniUser();
			} else if ("com.ttfm.android.push_unreadcount".equals(intent.getAction())) {
				//show push
				if(pushCountView != null) {
					pushCountView.setText(ElvaVikApp.mPushMsgControl.getUnReadCount());
					pushCountView.setVisibility(View.VISIBLE);
				}
			} else if ("com.ttfm.android.push_showallcount".equals(intent.getAction())) {
				//隐藏push msg预览
				if(pushCountView != null) {
					pushCountView.setText(ElvaVikApp.mPushMsgControl.getUnReadCount());
					pushCountView.setVisibility(View.GONE);
				}
				
			}
		}
	};
	
	private TextView pushCountView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		filter.addAction("loginout");
		filter.addAction("com.ttfm.android.push_unreadcount");
		filter.addAction("com.ttfm.android.push_showallcount");
		mContext.registerReceiver(loginStateReceiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflater.inflate(R.layout.slidingmenu_layout, null);
		root.setBackgroundResource(R.drawable.img_menu_bg);
		
		root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		menuItemViews.clear();
		//发现
		View discover_view = root.findViewById(R.id.menu_discover);
		discover_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					switchFragmentById(1);
					selectView(FragmentChangeActivity.mCurrent_ID);
				}
			}
		});
		iniMenuItem(discover_view, R.drawable.icon_menu_discover, R.string.top_title_discover);
		menuItemViews.put(1, discover_view);
		
		//订阅
		View sub_view = root.findViewById(R.id.menu_sub);
		sub_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					switchFragmentById(2);
					selectView(FragmentChangeActivity.mCurrent_ID);
				}
			}
		});
		iniMenuItem(sub_view, R.drawable.icon_menu_sub, R.string.top_title_sub);
		menuItemViews.put(2, sub_view);
		
		//收藏
		View collection_view = root.findViewById(R.id.menu_collection);
		collection_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					switchFragmentById(4);
					selectView(FragmentChangeActivity.mCurrent_ID);
				}
			}
		});
		iniMenuItem(collection_view, R.drawable.icon_menu_collection, R.string.top_title_collection);
		menuItemViews.put(4, collection_view);
		
		//设置
		View setting_view = root.findViewById(R.id.menu_setting);
		setting_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					switchFragmentById(3);
					selectView(FragmentChangeActivity.mCurrent_ID);
				}
			}
		});
		iniMenuItem(setting_view, R.drawable.icon_menu_setting, R.string.top_title_setting);
		menuItemViews.put(3, setting_view);
		
		//退出
		View exit_view = root.findViewById(R.id.menu_exit);
		exit_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					ElvaVikApp.cleanBeforeExit();
					getActivity().finish();
				}
			}
		});
		
		portraitView = (ImageView)root.findViewById(R.id.slidingmenu_portrait);
		portraitView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchFragmentById(0);
				selectView(FragmentChangeActivity.mCurrent_ID);
			}
		});
		
		nicknameView = (TextView)root.findViewById(R.id.slidingmenu_nickname);
		nicknameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchFragmentById(0);
				selectView(FragmentChangeActivity.mCurrent_ID);
			}
		});
		
		pushCountView = (TextView) root.findViewById(R.id.slidingmenu_push);
		
		iniUser();
		
		iniPushMsg();
		
		selectView(FragmentChangeActivity.mCurrent_ID);
		
		return root;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mContext.unregisterReceiver(loginStateReceiver);
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void switchFragment(BaseFragment cf) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(cf);
		}
	}
	
	private void switchFragmentById(int tag) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.switchContent(tag);
		}
	}
	
	@Override
	public void iniTopNavigationView(View root) {

	}

	@Override
	public void leftOnClick() {

	}

	@Override
	public void rightOnClick() {

	}
	
	//初始化用户信息
	public void iniUser(){
		if(ElvaVikApp.mUser != null) {
			//昵称显示
			nicknameView.setText(ElvaVikApp.mUser.getNickName());
			
			new UserAvatarDownTask(ElvaVikApp.mUser.getAvatarUrl(), 
					ElvaVikApp.mUser.getUserId(), new OnAsyncTaskStateListener() {
				
				@Override
				public void onResult(Object object, boolean cancelled) {
					if(object != null) {
						portraitView.setImageBitmap(ImageUtil.toRoundSoftReferenceBitmap((Bitmap)object));
					} else {
						portraitView.setImageResource(R.drawable.icon_user_portrant);
					}
				}
			}).execute();
		} else {
			nicknameView.setText("         ");
			portraitView.setImageResource(R.drawable.icon_user_portrant);
			pushCountView.setVisibility(View.GONE);
		}
	}
	
	public void iniMenuItem(View view, int img_id, int text_id){
		ImageView imageView = (ImageView)view.findViewById(R.id.menu_list_icon);
		imageView.setImageResource(img_id);
		
		TextView textView = (TextView)view.findViewById(R.id.menu_list_tv);
		textView.setText(text_id);
	}
	
	public void selectView(int id){
		Iterator<Entry<Integer, View>> iter = menuItemViews.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<Integer, View> entry = iter.next();
			if(entry.getKey().equals(id)) {
				View view = entry.getValue().findViewById(R.id.menu_list_select);
				view.setVisibility(View.VISIBLE);
			} else {
				View view = entry.getValue().findViewById(R.id.menu_list_select);
				view.setVisibility(View.INVISIBLE);
			} 
		}
	}
	
	public void visibleView(int id, boolean vis){
		Iterator<Entry<Integer, View>> iter = menuItemViews.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<Integer, View> entry = iter.next();
			
			if(entry.getKey().equals(id)) {
				if(vis) {
					entry.getValue().setVisibility(View.VISIBLE);
				} else {
					entry.getValue().setVisibility(View.GONE);
				}
				break;
			} 
		}
	}
	
	public void iniPushMsg(){
		if(ElvaVikApp.mPushMsgControl != null) {
			if(ElvaVikApp.mPushMsgControl.getPushMsgState() == 1) {
				if(pushCountView != null) {
					pushCountView.setText(ElvaVikApp.mPushMsgControl.getUnReadCount());
					pushCountView.setVisibility(View.VISIBLE);
				}
			} else {
				if(pushCountView != null) {
					pushCountView.setText(ElvaVikApp.mPushMsgControl.getUnReadCount());
					pushCountView.setVisibility(View.GONE);
				}
			}
		}
	}
}
