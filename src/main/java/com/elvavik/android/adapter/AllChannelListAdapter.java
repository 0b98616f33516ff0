/*
 * Binds channel items from FeatureClassifysItem entries into rows showing name, background image,
 * new song and topic counts, a play or pause button and a row of labels. getView reuses rows
 * through a ViewHolder kept in the row's plain tag and stores the bound ChannelEntity under the
 * view_allchannelbind_data key; the play button carries the same entity as its tag plus the
 * constructor's click listener. addItemLast appends, setItemLast replaces and resetList clears,
 * each notifying the list. Labels are measured and added until five are placed or the next would
 * overflow the container.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class AllChannelListAdapter extends BaseAdapter {

	private Context context = null;
	private View rootView = null;
	private ArrayList<FeatureClassifysEntity.FeatureClassifysItem> items = new ArrayList<FeatureClassifysEntity.FeatureClassifysItem>();
	private View.OnClickListener clickListener = null;
	private Bitmap defaultBitmap = null;
	/**
	 * Right margin of each label in pixels, also counted in the fit check in addLabels.
	 */
	private final int labelSpacing = 15;
	
	public AllChannelListAdapter(Context context,View rootView,View.OnClickListener clickListener){
		this.context = context;
		this.rootView = rootView;
		this.clickListener = clickListener;
		// Decoded once; shown for rows with no channel and passed as the fallback image for
		// channel backgrounds.
		defaultBitmap = ImageUtil.decodeRawResource(context.getResources(), R.drawable.img_channel_default_mini);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An item may carry a null channel; such rows are blanked to an empty name, zero counts
		// and no labels so a recycled view keeps nothing from its previous item.
		ChannelEntity showallChannelEntity = items.get(position).getChannel();
		ViewHolder holder;
		View view;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = new SoftReference<View>(inflater.inflate(R.layout.layout_showallchannel_item,null)).get();
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.allchannel_item_img);
			holder.nameView = (TextView) view.findViewById(R.id.allchannel_item_name);
			holder.labelLayout = (LinearLayout) view.findViewById(R.id.allchannel_item_label_layout);
			holder.newSongView = (TextView) view.findViewById(R.id.allchannel_item_newsong);
			holder.newTopicView = (TextView) view.findViewById(R.id.allchannel_item_newpost);
			holder.playButton = (ImageView) view.findViewById(R.id.allchannel_item_play);
			view.setTag(holder); 
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		if(showallChannelEntity == null){
			holder.playButton.setImageResource(R.drawable.btn_searchchannel_play);
			holder.playButton.setOnClickListener(null);
			// Clearing the listener and tag stops a reused row from acting on the channel it
			// showed before.
			holder.playButton.setTag(null);
			holder.nameView.setText("");
			holder.icon.setImageBitmap(defaultBitmap);
			holder.newSongView.setText("0");
			holder.newTopicView.setText("0");
			holder.labelLayout.removeAllViews();
			view.setTag(R.id.view_allchannelbind_data, showallChannelEntity);
			return view;
		}else{
			// The icon is reset to play first and switched to pause only when the main player is
			// playing this channel id, since a recycled row may still show pause.
			holder.playButton.setImageResource(R.drawable.btn_searchchannel_play);
			holder.playButton.setOnClickListener(clickListener);
			holder.playButton.setTag(showallChannelEntity);
			if (TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == showallChannelEntity.getChannelId()){
				holder.playButton.setImageResource(R.drawable.btn_searchchannel_pause);
			}
			if (showallChannelEntity.getChannelName() != null) {
				holder.nameView.setText(showallChannelEntity.getChannelName());
			}else{
				holder.nameView.setText("");
			}
			
			TTFMImageUtils.setImageView(holder.icon,showallChannelEntity.getChannelBackgroundImg(),0.3f,defaultBitmap);
			
			// A null count shows as 0.
			if (showallChannelEntity.getNewSongCount() != null) {
				holder.newSongView.setText(showallChannelEntity.getNewSongCount());
			}else{
				holder.newSongView.setText("0");
			}
			if (showallChannelEntity.getNewTopicCount() != null) {
				holder.newTopicView.setText(showallChannelEntity.getNewTopicCount());
			}else{
				holder.newTopicView.setText("0");
			}
			addLabels(showallChannelEntity.getLabelInfos(),holder.labelLayout);
			view.setTag(R.id.view_allchannelbind_data, showallChannelEntity);
			return view;
		}
	}

	class ViewHolder{
		ImageView icon;
        TextView nameView;
        LinearLayout labelLayout;
        TextView newSongView;
        TextView newTopicView;
        ImageView playButton;
		
    }

	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		if(position>=0&&position<items.size()){
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void addItemLast(List<FeatureClassifysEntity.FeatureClassifysItem> showallChannelEntities){
		if (showallChannelEntities != null) {
			if (items == null) {
				items = new ArrayList<FeatureClassifysEntity.FeatureClassifysItem>();
			}
			items.addAll(showallChannelEntities);
			notifyDataSetChanged();
		}
	}
	
	public void setItemLast(List<FeatureClassifysEntity.FeatureClassifysItem> showallChannelEntities){
		if (showallChannelEntities != null) {
			if (items == null) {
				items = new ArrayList<FeatureClassifysEntity.FeatureClassifysItem>();
			}
			// Replaces the contents, where addItemLast keeps them; both ignore a null list and
			// leave items untouched.
			items.clear();
			items.addAll(showallChannelEntities);
			notifyDataSetChanged();
		}
	}

	public void resetList(){
		items.clear();
		notifyDataSetChanged();
	}
	
	// Adds up to five labels on a single row, as long as they fit the layout's width
	private void addLabels(ArrayList<ChannelEntity.LabelInfo> info,LinearLayout layout) {
		if(layout!=null){
			layout.removeAllViews();
			if(info!=null){
				float realwidth = 0;
				LinearLayout hLayout = null;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TTFMUtils.measureView(layout);
				// The measured container width is the limit; if it measures 0, no label passes the
				// fit check and the layout stays empty.
				int width = layout.getMeasuredWidth();
				for (int i = 0,n = info.size(); i < n; i++) {
					TextView view = createLabelView(info.get(i).getLiName(),i);
					TTFMUtils.measureView(view);
					int labelWidth = view.getMeasuredWidth();
					// Width the row would have with this label, plus spacing and 10 extra. With
					// width 300 and 80-wide labels: 105 fits and realwidth becomes 80, then 185
					// fits, then 290 fits, and the fourth at 395 stops the loop, giving three
					// labels.
					float newwidth=realwidth+labelWidth+labelSpacing+10;
					// At most five labels; the first one that does not fit ends the loop, so
					// shorter labels after it are not tried.
					if(i<5){
						if(newwidth<width){
							if(hLayout==null){
								hLayout = createLabelRow(params);
								layout.addView(hLayout);
								realwidth=labelWidth;
							}else{
								realwidth=newwidth;
							}
							hLayout.addView(view);
						}else{
							break;
						}
					}else{
						break;
					}
				}
			}
		}
	}
	
	private TextView createLabelView(String labelText,int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = labelSpacing;
		TextView view = new TextView(context);
		view.setText(labelText);
		// The label's id is its index in the list and its tag holds its text.
		view.setId(position);
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.img_label_bg);
		view.setTextColor(0xff79ce9c);
		view.setTextSize(12);
		view.setPadding(5, 2, 5, 2);
		view.setGravity(android.view.Gravity.CENTER);
		view.setTag(labelText);
		return view;
	}
	
	/**
	 * Every label goes into this one horizontal row, which spans the container's width.
	 */
	private LinearLayout createLabelRow(LinearLayout.LayoutParams params) {
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(params);
		layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		return layout;
	}
}
