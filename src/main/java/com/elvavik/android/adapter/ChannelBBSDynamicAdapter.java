/*
 * Binds channel trend entries to rows with an icon chosen by type, a remark line and a relative
 * time. The remark always starts with a five-space prefix. When the trend has a user whose
 * nickname is non-empty after line breaks are removed, the name follows the prefix under a
 * NoLineClickSpan with an empty click handler. The remark text is then appended after it. Lists
 * are replaced or extended by resetItemList and addItemList, both of which ignore null, and
 * addPostItem puts one entry first.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelTrendEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.view.NoLineClickSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ChannelBBSDynamicAdapter
 * @Description: BBS动态适配器
 * 
 */
public class ChannelBBSDynamicAdapter extends BaseAdapter {

	/** 数据整理 **/
	private ArrayList<ChannelTrendEntity.ChannelTrends> trends = new ArrayList<ChannelTrendEntity.ChannelTrends>();
	/** 点击事件监听器 **/
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private Context mContext;
	/** 主视图 **/
	private View mListView;

	public ChannelBBSDynamicAdapter(Context pContext, View pListView,
			View.OnClickListener listener,
			AdapterView.OnItemClickListener itemClickListener) {
		mContext = pContext;
		mListView = pListView;
		clickListener = listener;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		int nResult = 0;
		if (trends != null) {
			nResult += trends.size();
		}
		return nResult;
	}

	@Override
	public Object getItem(int pPosition) {
		if (pPosition == 0)
			return null;
		if (trends != null && (pPosition - 1) >= 0
				&& (pPosition - 1) < trends.size()) {
			return trends.get(pPosition - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int pPosition) {
		// A negative position returns -1 instead of looking up a trend.
		if (pPosition < 0)
			return -1;
		// Each position uses the ctlCiId of trend n.
		return trends != null ? trends.get(pPosition).getCtlCiId()
				: pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ChannelBBSDynamicHolder holder = null;
		final ChannelTrendEntity.ChannelTrends topic = trends.get(pPosition);
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(pParent.getContext()).inflate(
					R.layout.layout_channel_bbs_dynamic_item, null);
			holder = new ChannelBBSDynamicHolder();
			holder.logo = (ImageView) pConvertView.findViewById(R.id.dynamic_logo);
			holder.remark = (TextView) pConvertView.findViewById(R.id.dynamic_ctlRemark);
			holder.time = (TextView) pConvertView.findViewById(R.id.dynamic_time);
			pConvertView.setTag(holder);
		} else {
			holder = (ChannelBBSDynamicHolder) pConvertView.getTag();
		}
		//Logo
		if (topic.getCtlType()==1)
		{
			// Type 1 gets the song icon; every other type shows the default portrait image.
			holder.logo.setImageResource(R.drawable.icon_channel_bbs_post_song);
		}
		else
		{
			holder.logo.setImageResource(R.drawable.img_channel_bbs_portrait);
		}
		// 文本
		ChannelTrendEntity.ChannelTrendUser mChannelTrendUser=topic.getUser();
		if (mChannelTrendUser!=null)
		{
			// Line breaks are stripped from the nickname before the empty check.
			String sName = StringUtil.removeLinecharacter(mChannelTrendUser.getNickName());
			if (sName!=null && sName.length()>0)
			{
				// For nickname Ann and remark "joined", "     Ann" is spanned and "joined" is
				// appended with no separator, giving "     Annjoined".
				StringBuffer sBuffer = new StringBuffer("     ").append(sName);
				String text = sBuffer.toString();
				SpannableString spanT = new SpannableString(text);
				spanT.setSpan(
						new NoLineClickSpan(new NoLineClickSpan.OnNoLineClickSpanListener() {

							@Override
							public void onClick(View pWidget) {
							}
						}), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.remark.setText(spanT);
				holder.remark.append(topic.getCtlRemark());
			}
			else
			{
				// With no usable name, the remark still gets the same five-space prefix as the
				// named case.
				holder.remark.setText(new StringBuffer().append("     ").append(topic.getCtlRemark()).toString());
			}
		}
		else
		{
			// A trend with no user object is shown the same way as one with an empty nickname.
			holder.remark.setText(new StringBuffer().append("     ").append(topic.getCtlRemark()).toString());
		}
		// 时间
		holder.time.setText(DateUtil.dateDiff(mContext,
				DateUtil.parse2Time(topic.getCtlCreateTime())));
		return pConvertView;
	}

	class ChannelBBSDynamicHolder {
		ImageView logo;
		TextView remark;
		TextView time;
	}

	// ----------------------------------------------------------------------------------------------
	/** 重置列表数据 **/
	public void resetItemList(List<ChannelTrendEntity.ChannelTrends> pItems) {
		// A null list leaves the current trends and the view untouched.
		if (pItems!=null)
		{
			trends.clear();
			trends.addAll(pItems);
			notifyDataSetInvalidated();
		}
	}

	/** 新增列表数据 **/
	public void addItemList(List<ChannelTrendEntity.ChannelTrends> pItems) {
		if (pItems!=null)
		{
			trends.addAll(pItems);
			notifyDataSetChanged();
		}
	}

	/** 将新的话题接入 **/
	public void addPostItem(ChannelTrendEntity.ChannelTrends pItem) {
		// The entry is inserted at index 0, so it shows as the first row.
		trends.add(0, pItem);
		notifyDataSetChanged();
	}

}
