/*
 * Lists the logged-in user's medals, loaded once on a background thread when the screen opens.
 * getUserMedals fetches and parses the result, stores it in medalsResult and posts loadSuccessMsg
 * or loadFailMsg to handler. The handler runs on the main thread, points medals at the loaded list
 * and shows exactly one of the list, the empty view or the error view. MedalAdapter builds each
 * row from medals, looking up the display name by medal id in ElvaVikBaseData. If no user is
 * logged in, the activity finishes without loading.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.MedalsEntity;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.http.HttpMedalsGet;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;

public class MedalManagerActivity extends BaseActivity {
	private XListView listView;
	private View errorView = null;
	private View emptyView = null;
	/**
	 * Set by the loader thread just before the success message is posted, and read only in the
	 * handler's success branch.
	 */
	private UserMedalsResult medalsResult = null;
	/**
	 * 加载成功消息
	 */
	private final int loadSuccessMsg = 1;
	/**
	 * 加载失败消息
	 */
	private final int loadFailMsg = 2;
	/**
	 * 消息源
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case loadSuccessMsg:
				{
					// All three views are hidden first, so each message leaves exactly one of them
					// visible.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					
					// Replaces the adapter's backing list with the loaded one. A null or empty
					// list shows the empty view and leaves the list hidden.
					medals = medalsResult.getMedals();
					if (medals == null || medals.size() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
					}else {
						listView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case loadFailMsg:
				{
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private MedalAdapter adapter = null;
	
	private ArrayList<MedalsEntity.MedalInfo> medals = new ArrayList<MedalsEntity.MedalInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_appbg);
		showLeftImageButton(R.drawable.btn_back);
		showRightButton(R.string.app_name, 4);
		setTitle("勋章馆");
		iniView();
		getUserMedals();
		popLoadDialog();
	}
	
	public void iniView(){
		listView = (XListView)findViewById(android.R.id.list);
		
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FastDoubleClick.isFastDoubleClick();
			}
		});
		errorView.setVisibility(View.GONE);
		
		// The empty view's image and texts are set here in code, and its secondary line is made
		// visible.
		emptyView = findViewById(R.id.layout_user_empty);
		((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.img_user_empty);
		((TextView)emptyView.findViewById(R.id.empty_tv)).setText("你还没获得任何勋章噢");
		((TextView)emptyView.findViewById(R.id.empty_tv_content)).setText("赶紧去参与社区话题抢限量勋章吧");
		((TextView)emptyView.findViewById(R.id.empty_tv_content)).setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		
		adapter = new MedalAdapter();
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The pull-to-refresh header is removed and load-more is disabled, so the list shows only
		// the single load from getUserMedals.
		listView.removePullRefreshView();
		listView.setPullLoadEnable(false);
	}
	
	@Override
	public void prepareToExit() {
		super.prepareToExit();

	}
	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		finish();
	}
	public void getUserMedals(){
		if(ElvaVikApp.IsUserLogin()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The request is keyed by the logged-in user's id. A null response body
						// goes straight to the failure message.
						byte[] result = HttpMedalsGet.getInstance().get(-1L, TTFMUtils.getLoginUserId());
						if(result != null){
							String r = new String(result,"UTF-8");
							System.out.println(r);
							UserMedalsResult dr = JSONUtils.gsonInstance().fromJson(r, UserMedalsResult.class);
							if(dr.isSuccess()){
								// Removing any queued message of the same kind first leaves at
								// most one pending message of each kind.
								handler.removeMessages(loadSuccessMsg);
								// Stored before the message is sent, so the handler sees this
								// result when it runs.
								medalsResult = dr;
								handler.sendEmptyMessage(loadSuccessMsg);
							}else{
								handler.removeMessages(loadFailMsg);
								handler.sendEmptyMessage(loadFailMsg);
							}
						}else{
							handler.removeMessages(loadFailMsg);
							handler.sendEmptyMessage(loadFailMsg);
						}
					} catch (Exception e) {
						handler.removeMessages(loadFailMsg);
						handler.sendEmptyMessage(loadFailMsg);
					}
					// Reached after both success and failure, so the dialog opened in onCreate is
					// closed either way.
					dismissPopDialog();
				}
			}).start();
		}else{
			finish();
		}
		
	}
	
	class MedalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return medals!=null?medals.size():0;
		}

		@Override
		public Object getItem(int position) {
			return medals!=null?medals.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MedalsEntity.MedalInfo info = medals.get(position);
			// The medal's name comes from the shared base data, not from the user's entry. When no
			// entry matches the id, the row is left blank instead of failing.
			MedalsEntity.MedalInfo medal = ElvaVikBaseData.getMedalInfo(info.getUmId());
			View view = convertView;
			if(convertView == null){
				view = LayoutInflater.from(mContext).inflate(R.layout.layout_timeout_item,null);
			}
			TextView medalName = (TextView)view.findViewById(R.id.timeout_item_name);
			ImageView medalLogo = (ImageView)view.findViewById(R.id.timeout_item_select);
			// The reused item layout has a selection icon, which is hidden for medal rows.
			medalLogo.setVisibility(View.INVISIBLE);
			if(medal!=null){
				medalName.setText(medal.getMiName());
			}else{
				medalName.setText("");
			}
			return view;
		}
		
	}
}
