/*
 * Lists channel managers as rows with a portrait and a name, backed by an internal list that
 * callers fill through addItemLast or reSetItemList. getView inflates a row only when none is
 * recycled. It resets the portrait to a default image before loading the user's picture, so a
 * reused row never keeps a previous user's picture.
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
import com.elvavik.android.entity.ManagerResult.ManagerUser;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelBBSManagerAdapter extends BaseAdapter {

	private ArrayList<ManagerUser> users = new ArrayList<ManagerUser>();
	private Context context = null;
	private View placeholderView = null;

	public ChannelBBSManagerAdapter(Context context, View placeholderView) {
		super();
		this.context = context;
		this.placeholderView = placeholderView;

	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the ManagerUser at position; getView also stores it as the row's tag.
		return users != null ? users.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The stable id is the user's uId, not the position.
		return users != null ? users.get(position).getuId() : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (position < 0 || position > users.size()) {
			return convertView;
		}
		ManagerUser user = users.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_channel_bbs_manager_item, null);
		}
		ImageView userPic = (ImageView) convertView.findViewById(R.id.channel_bbs_manager_portrait);
		// The default portrait is set first, and a remote picture is loaded over it only when the
		// user has a non-empty picture value.
		userPic.setImageResource(R.drawable.icon_channel_bbs_manager_portrait);
		if (user.getUserPic().length() > 0) {
			
			TTFMImageUtils.setImageView(userPic, user.getUserPic());
		}
		TextView userName = (TextView) convertView.findViewById(R.id.channel_bbs_manager_name);
		if (user.getNickName() != null && user.getNickName().length() > 0) {
			userName.setText(user.getNickName());
		} else {
			// A user without a nickname is shown by numeric uId.
			userName.setText(String.valueOf(user.getuId()));
		}
		convertView.setTag(user);
		return convertView;
	}

	/**
	 * Appends to the existing users, so repeated calls accumulate pages.
	 */
	public void addItemLast(List<ManagerUser> users) {
		this.users.addAll(users);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list in one step before notifying.
	 */
	public void reSetItemList(List<ManagerUser> users) {
		this.users.clear();
		this.users.addAll(users);
		notifyDataSetChanged();
	}

}
