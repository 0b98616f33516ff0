/*
 * Shows a ranked contributor list in which each row has a portrait, a 1-based rank and a nickname
 * or user id. Portraits are set through TTFMImageUtils with the row position and the parent view.
 * Data is appended with addItemLast or replaced with reSetItemList, and each call is followed by
 * notifyDataSetChanged.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ContributeResult;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ChannelBBSContributionAdapter
 * @Description: 频道操作评级贡献榜适配器
 * 
 */
public class ChannelBBSContributionAdapter extends BaseAdapter {

	private ArrayList<ContributeResult.ContributeSongs> songs = new ArrayList<ContributeResult.ContributeSongs>();
	private Context mContext;
	private View mParentView;

	/**
	 * The parent view is handed to TTFMImageUtils along with each row's position.
	 */
	public ChannelBBSContributionAdapter(Context pContext, View pParentView) {
		mContext = pContext;
		mParentView = pParentView;
	}

	@Override
	public int getCount() {
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return songs == null ? null : songs.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		// The position doubles as the id, so ids do not stay with an entry across resets.
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pPosition < 0 || pPosition > songs.size())
			return pConvertView;
		ContributeResult.ContributeSongs mContribute = songs.get(pPosition);
		ChannelBBSContributionHolder holder = null;
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_channel_bbs_manager_item, null);
			holder = new ChannelBBSContributionHolder();
			holder.portrait = (ImageView) pConvertView
					.findViewById(R.id.channel_bbs_manager_portrait);
			holder.index = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_manager_index);
			holder.name = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_manager_name);
			pConvertView.setTag(holder);
		} else {
			holder = (ChannelBBSContributionHolder) pConvertView.getTag();
		}
		// 头像
		holder.portrait
				.setImageResource(R.drawable.icon_channel_bbs_manager_portrait);
		// The default icon is set first, so a recycled row never keeps a previous user's picture
		// while a new one loads or when the URL is empty.
		if (mContribute.getUserPic().length() > 0) {
			TTFMImageUtils.setImageViewFindByView(holder.portrait,
					mContribute.getUserPic(), pPosition, mParentView);
		}
		// 方位
		holder.index.setVisibility(View.VISIBLE);
		// Ranks are 1-based, so position 0 reads "1". The first three rows use size 18 in one
		// color and the rest use size 14 in another.
		if (pPosition < 3) {
			holder.index.setTextSize(18);
			holder.index.setTextColor(-234930);
			holder.index.setText(String.valueOf(pPosition + 1));
		} else {
			holder.index.setTextSize(14);
			holder.index.setTextColor(-4539718);
			holder.index.setText(String.valueOf(pPosition + 1));
		}
		// 标题
		if (mContribute.getUserNickName() != null
				&& mContribute.getUserNickName().length() > 0) {
			holder.name.setText(mContribute.getUserNickName());
		} else {
			// Without a nickname, the numeric user id is shown.
			holder.name.setText(String.valueOf(mContribute.getUserUID()));
		}
		return pConvertView;
	}

	/** 新增列表数据 **/
	public void addItemLast(List<ContributeResult.ContributeSongs> items) {
		// New entries go after existing ones, so their ranks continue from the current count.
		songs.addAll(items);
		notifyDataSetChanged();
	}

	/** 重置列表数据 **/
	public void reSetItemList(List<ContributeResult.ContributeSongs> items) {
		songs.clear();
		songs.addAll(items);
		notifyDataSetChanged();
	}

	class ChannelBBSContributionHolder {
		ImageView portrait;
		TextView index;
		TextView name;
	}

}
