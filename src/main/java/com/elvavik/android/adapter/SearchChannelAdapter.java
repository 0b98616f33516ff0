/*
 * Binds channel search results to list rows, where each entry is either a section heading or a
 * channel row whose layout depends on whether its type is a subject. addItemLast replaces the
 * whole list and also stores the search keyword. While binding an ordinary channel, addLabels uses
 * that keyword to move a matching label to the front, then fills a single row of label chips sized
 * by measuring. Each channel row's play button carries its entity as a tag and shares one click
 * listener. It shows a pause icon for the channel the service is currently playing.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @brief 搜索频道列表适配器
 */
public class SearchChannelAdapter extends BaseAdapter {
    private Context                 context  = null;
    private View                    parentView = null;
    private ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
    private View.OnClickListener clickListener = null;
    /**
     * Bitmap decoded once in the constructor and passed to every row image load instead of being
     * decoded per row.
     */
    private Bitmap                defaultBitmap = null;
    /**
     * Pixel gap used both as the right margin of each label chip and in the width estimate that
     * limits how many chips fit.
     */
    private final int spacing = 15;
    /**
     * Last search keyword given to addItemLast; a label equal to it is moved first. It stays empty
     * until the first call, and an empty keyword leaves label order untouched.
     */
    private String keyword="";

    public SearchChannelAdapter(Context context, View layout, View.OnClickListener listener) {
        this.context = context;
        this.parentView = layout;
        this.clickListener = listener;
        defaultBitmap = ImageUtil.decodeRawResource(context.getResources(), R.drawable.img_channel_default_mini);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        final ChannelEntity channelItem = channels.get(position);
        ChannelItemHolder holder;
        View itemView = null;
        // A new row is inflated and its child views are looked up once into a holder kept as the
        // row's tag; a recycled row reuses that holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = new SoftReference<View>(inflater.inflate(R.layout.layout_searchchannel_item, null)).get();
            
            holder = new ChannelItemHolder ();
            holder.title = (TextView) itemView.findViewById(R.id.search_item_title_name);
            holder.container = itemView.findViewById(R.id.search_item_layout);
            holder.channelImage = (ImageView) itemView.findViewById(R.id.search_channel_item_img);
            holder.themeImage = (ImageView) itemView.findViewById(R.id.search_theme_item_img);
            holder.nameText = (TextView) itemView.findViewById(R.id.search_item_name);
            holder.labelLayout = (LinearLayout) itemView.findViewById(R.id.search_item_label_layout);//个性化标签
            holder.themeLabelLayout = (LinearLayout) itemView.findViewById(R.id.search_item_theme_label_layout);//专题标签区域
            holder.participantText = (TextView) itemView.findViewById(R.id.search_item_text1);
            holder.newSongText = (TextView) itemView.findViewById(R.id.search_item_newsong);
            holder.collectText = (TextView) itemView.findViewById(R.id.search_item_text2);
            holder.newPostText = (TextView) itemView.findViewById(R.id.search_item_newpost);
            holder.playButton = (ImageView) itemView.findViewById(R.id.search_item_play);
            holder.arrowView = itemView.findViewById(R.id.search_item_arrow);
            itemView.setTag(holder);
        }else {
            itemView = convertView;
            holder = (ChannelItemHolder) itemView.getTag();
        }
        
       

        // Heading entries show only the title text and hide the whole channel container, so the
        // channel fields keep whatever the recycled row had.
        if (channelItem.isHead()) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(channelItem.getChannelName());
            holder.container.setVisibility(View.GONE);
            
        }else {
            holder.title.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
            
            
            // Rows are recycled between subject and channel entries, so each branch sets the
            // visibility of every view the other branch changes.
            if (channelItem.getCiType() == ChannelType.TYPE_SUBJECT) {
                holder.playButton.setVisibility(View.GONE);
                holder.channelImage.setVisibility(View.GONE);
                holder.themeImage.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                
                // Subject rows reuse the two count fields for participant and collect counts, e.g.
                // a topic count of 12 gives "12人参与"; channel rows put fixed captions there
                // instead.
                holder.participantText.setText(new StringBuilder().append(channelItem.getTopicCount()).append("人参与"));
                holder.collectText.setText(new StringBuilder().append(channelItem.getCollectCount()).append("人收藏"));
                holder.newSongText.setVisibility(View.GONE);
                holder.newPostText.setVisibility(View.GONE);
                holder.labelLayout.setVisibility(View.GONE);
                holder.themeLabelLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(channelItem.getChannelName());
                TTFMImageUtils.setImageView(holder.themeImage, channelItem.getChannelBackgroundImg(), 0.2f, defaultBitmap);
            }else {
                holder.channelImage.setVisibility(View.VISIBLE);
                holder.themeImage.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                
                holder.participantText.setText(R.string.title_subscribe_newsong_count);
                holder.collectText.setText(R.string.title_subscribe_newtopic_count);
                holder.newSongText.setVisibility(View.VISIBLE);
                holder.newPostText.setVisibility(View.VISIBLE);
                holder.labelLayout.setVisibility(View.VISIBLE);
                holder.themeLabelLayout.setVisibility(View.GONE);
                // The play icon is reset before the check below so a recycled row never keeps a
                // pause icon from another channel.
                holder.playButton.setImageResource(R.drawable.btn_searchchannel_play);
                holder.playButton.setOnClickListener(clickListener);
                // The shared click listener reads the channel from this tag to know which channel
                // was tapped.
                holder.playButton.setTag(channelItem);
                
                holder.playButton.setVisibility(View.VISIBLE);
                // Pause is shown only when the main player is playing and its current channel has
                // the same id as this row.
                if (TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId()== channelItem.getChannelId()) {
                    holder.playButton.setImageResource(R.drawable.btn_searchchannel_pause);
                }
                holder.nameText.setText(channelItem.getChannelName());
                TTFMImageUtils.setImageView(holder.channelImage, channelItem.getChannelBackgroundImg(), 0.2f, defaultBitmap);
                
                holder.newSongText.setText(String.valueOf(channelItem.getNewSongCount()));
                holder.newPostText.setText(String.valueOf(channelItem.getNewTopicCount()));
                // The label row is rebuilt on every bind, since addLabels removes the old chips
                // first.
                addLabels(channelItem.getLabelInfos(),holder.labelLayout);
                
                
            }
        }
        // Heading and channel rows both carry their entity under this key so list-level handlers
        // can read it.
        itemView.setTag(R.id.view_bind_data, channelItem);
        return itemView;
    }
    
    @Override
    public int getCount () {

        return channels.size ();
    }

    @Override
    public Object getItem (int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < channels.size () ? channels
                .get (position) : null;
    }

    @Override
    public long getItemId (int position) {

        // Returns the channel id rather than the position, so ids stay tied to the channel
        // entities.
        return channels.get (position).getChannelId ();
    }
    

    /**
     * 设置频道列表及搜索关键字
     */
    public void addItemLast (List<ChannelEntity> list,String keyword) {
        // Replaces rather than appends: the old entries are cleared and the new keyword overwrites
        // the old one before the list is invalidated.
        this.keyword = keyword;
        channels.clear();
        channels.addAll(list);
        notifyDataSetInvalidated();
    }

    /**
     * 重新设置list
     * 
     */
    public void resetList () {
        channels.clear();
        notifyDataSetInvalidated();
    }
    /**
     * Fills layout with at most one horizontal row of label chips, measuring each chip and
     * stopping once the running width reaches the layout's measured width or five chips are
     * placed. Each chip adds its width plus spacing plus 10, and the total resets to the first
     * chip's bare width when the row is created. For a 300-pixel layout and 60-pixel chips: 85,
     * reset to 60, then 145, 230, and 315 stops, so three chips show.
     */
    private void addLabels (ArrayList<ChannelEntity.LabelInfo> labelInfos,LinearLayout layout) {
        orderLabelInfoList(labelInfos,keyword);
        layout.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A measured width of zero, or a first chip whose padded width reaches the layout width,
        // leaves the label area empty, because the break comes before the row is created.
        TTFMUtils.measureView(layout);
        int layoutWidth = layout.getMeasuredWidth();
        
        LinearLayout childLayout = null;
        TextView labelTextView;

        float totalWidth = 0;
        int len = labelInfos.size ();
        for (int i = 0; i < len; i++) {
            String des = labelInfos.get (i).getLiName();
            labelTextView = createLabelView(des, i);
            TTFMUtils.measureView(labelTextView);
            int labelWidth = labelTextView.getMeasuredWidth();
            totalWidth += (labelWidth + spacing + 10);
            if (i>= 5 || totalWidth >= layoutWidth) {//限制单行标签数目
                break;
            }
            // The row layout is created lazily on the first chip that fits, so no empty row is
            // added when nothing fits.
            if (childLayout == null) {
                childLayout = createLabelLayout(layoutParams);
                layout.addView(childLayout);
                totalWidth = labelWidth;
            }
            childLayout.addView (labelTextView);
        }
    }
    private TextView createLabelView(String des,int i) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = spacing;
        TextView labelView = new TextView (context);
        labelView.setText(des);
        // Each chip's view id is its index in the label list, and its tag holds the label text.
        labelView.setId(i);
        labelView.setLayoutParams(layoutParams);
        labelView.setBackgroundResource(R.drawable.img_label_bg);
        labelView.setTextColor(0xff79ce9c);
        labelView.setTextSize(12f);
        labelView.setPadding(5, 2, 5, 2);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTag(des);
        return labelView;
    }
    
    private LinearLayout createLabelLayout (LinearLayout.LayoutParams layoutParams) {
        LinearLayout labelLayout = new LinearLayout (context);
        labelLayout.setLayoutParams(layoutParams);
        labelLayout.setGravity(Gravity.CENTER_VERTICAL);
        return labelLayout;
        
    }

    /**
     * Moves the first label whose name equals the keyword exactly to the front, keeping the others
     * in order; the list is changed in place, so the entity keeps the new order. A null list, a
     * null or empty keyword, or no match leaves it unchanged. For [pop, rock, jazz] with keyword
     * rock the result is [rock, pop, jazz].
     */
    public void orderLabelInfoList (ArrayList<ChannelEntity.LabelInfo> labelInfos,String keyword) {
        if (labelInfos == null || (keyword==null || keyword.length()<1)) {
            return;
        }
        ChannelEntity.LabelInfo labelInfo;
        int len = labelInfos.size ();
        for (int i = 0; i < len; i++) {
            labelInfo = labelInfos.get(i);
            if (labelInfo.getLiName().equals(keyword)) {
                if (i != 0) {
                    // Returning right after the move keeps the loop from reading the shifted list.
                    labelInfos.remove(i);
                    labelInfos.add(0,labelInfo);
                }
                return;
            }
        }
    }
   
    /**
     * 
     * 频道列表项ItemHolder类
     *
     */
    class ChannelItemHolder {
        /**
         * Wraps the whole channel layout; it is hidden for heading rows, where only title shows.
         */
        View container;
        TextView title ;
        ImageView channelImage ;
        ImageView playButton ;
        ImageView themeImage;
        TextView nameText ;
        LinearLayout labelLayout;
        LinearLayout themeLabelLayout;
        TextView participantText;
        TextView newSongText;
        TextView collectText;
        TextView newPostText;
        View arrowView;
        
    }
}
