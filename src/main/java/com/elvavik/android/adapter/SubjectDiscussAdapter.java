/*
 * Shows the discussion topics of a subject as rows with portrait, name, emoticon content, relative
 * time, reply count and an optional linked song. Topics can be replaced, appended, or have a new
 * post inserted at the top. Portraits come from the shared image cache, either straight from
 * memory or through an async load whose callback checks the view's tag before drawing. Setting the
 * public isInit flag skips portrait loading, so every row keeps the default picture.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.emoticons.EmoticonConversionUtil;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectDiscussAdapter extends BaseAdapter {
    private ArrayList<ChannelTopicEntity> topics = new ArrayList<ChannelTopicEntity>();
    private Context context;
    private View listView;
    private View.OnClickListener clickListener = null;
    /**
     * Loaded once in the constructor and shown until a user picture loads.
     */
    private Drawable defaultPortrait = null;
    private int textMargin = 0; //ellipsized text margin
    
    /**
     * While true, getView makes no cache lookup and no async load for portraits.
     */
    public boolean isInit = false;
    public SubjectDiscussAdapter(Context context,View listView,View.OnClickListener onClickListener) {
        this.context = context;
        this.listView = listView;
        this.clickListener = onClickListener;
        defaultPortrait = context.getResources().getDrawable(R.drawable.icon_channel_bbs_manager_portrait);
        textMargin = context.getResources().getDimensionPixelSize(R.dimen.discuss_elliptextmargin);
    }

    @Override
    public int getCount () {
        int count = 0;
        if (topics != null) {
            count = topics.size();
        }
        return count;
    }

    @Override
    public Object getItem (int position) {
        // Positions outside the list give null instead of an exception.
        if (topics != null && position >= 0 && position < topics.size()) {
            return topics.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId (int position) {        
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        final ChannelTopicEntity entity = topics.get(position);
        View view = null;
        SubjectItemHolder holder;
        // A new row is inflated with its child views cached in a holder stored as the row tag;
        // recycled rows read the holder back.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.subject_detail_list_item, null);
            holder = new SubjectItemHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.subject_dis_portrait);
            holder.nickname = (TextView)convertView.findViewById(R.id.subject_dis_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.subject_dis_time);
            holder.content = (TextView)convertView.findViewById(R.id.subject_dis_context);
            holder.replyCount = (TextView) convertView.findViewById(R.id.subject_dis_reply);
            holder.songText = (TextView) convertView.findViewById(R.id.subject_dis_song);
            holder.picMark = (ImageView)convertView.findViewById(R.id.subject_dis_picmark);
            convertView.setTag(holder);
            view = convertView;
        } else {
            view = convertView;
            holder = (SubjectItemHolder) view.getTag();
        }
        
        // The topic is stored under this key so list click handling can find the row's entity.
        view.setTag(R.id.view_bind_data, entity);
        
        //hide song
        holder.songText.setVisibility(View.GONE);
        
        //pic mark for image in content
        String ctImg = entity.getCtImg();
        if(ctImg!=null && !ctImg.isEmpty()) {
            holder.picMark.setVisibility(View.VISIBLE);
        } else {
            holder.picMark.setVisibility(View.INVISIBLE); //use invisible to keep position for content text 
        }
        
        //userName
        if (entity.getUserNickName() != null && entity.getUserNickName().length() > 0) {
            holder.nickname.setText(entity.getUserNickName());
        } else {
            // Without a nickname the user id is shown as text, e.g. id 1024 gives "1024".
            holder.nickname.setText(""+entity.getctTuid());
        }
        
        //userPic
        if (defaultPortrait == null) {
            holder.portrait.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_channel_bbs_manager_portrait));  
        } else {
            // The default picture is set first so a recycled row never shows the previous topic's
            // portrait while a new one loads.
            holder.portrait.setImageDrawable(defaultPortrait);
        }
        // The async callback checks this tag to see the view still shows this topic; if the row
        // was recycled to another topic, the bitmap is dropped.
        holder.portrait.setTag(entity);
        final ImageView portraitView = holder.portrait;
        // Loading is skipped while isInit is true or the user has no picture URL; the memory cache
        // is tried first, and only a miss starts an async load.
        if (!isInit && entity.getUserPic().length() > 0) {
            final Bitmap bitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(entity.getUserPic(), null, 0, 0);
            if (bitmap != null) {
                holder.portrait.setImageBitmap(bitmap);
            } else {
                ElvaVikApp.mImageCache.loadImageAsync(entity.getUserPic(), 0, 0, new ImageCache.Callback(){
                    @Override
                    public void imageLoaded (String url, int width, int height, Bitmap bm) {
                        // A failed load delivers null, and the default portrait stays.
                        if (bm != null) {
                            if (portraitView.getTag() == entity) {
                                portraitView.setImageBitmap(bm);
                            }
                        }
                        
                    }
                });
            }
        }
        
        //song
        if (entity.getSongId()>0) {
            // The song line was hidden earlier in getView, so a recycled row shows it only when
            // this topic has a song id above zero; the text reads "song - singer".
            holder.songText.setText(new StringBuilder().append(entity.getSongName()).append(" - ").append(entity.getSingerName()));
            holder.songText.setVisibility(View.VISIBLE);
            holder.songText.setTag(entity);
            holder.songText.setOnClickListener(clickListener);
        }
        
       
        
        
        //content
        String content = StringUtil.removeLinecharacter(entity.getCtContent());
        // Emoticons are scaled to the content's font height, computed from its text size, with the
        // line height also passed along.
        int fontHeight = TTFMUtils.getFontHeight(holder.content.getTextSize());
        holder.content.setText(EmoticonConversionUtil.getInstace().getExpressionString (context, content, fontHeight, holder.content.getLineHeight(),0));
        
        // Visibility is judged on the raw content, so an empty value hides the text view even
        // though converted text was already set.
        if(entity.getCtContent()!=null && entity.getCtContent().length()>0) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        
        //time
        holder.time.setText(DateUtil.dateDiff(context, DateUtil.parse2Time(entity.getCtCreateTime())));
        
        //reply count
        holder.replyCount.setText(String.valueOf(entity.getCtReplyCount()));
        
        
        return view;
    }

    /**
     * Replaces all topics and invalidates the list, unlike addItemList, which appends and only
     * notifies a change.
     */
    public void reSetItemList(List<ChannelTopicEntity> itemEntities) {
        topics.clear();
        topics.addAll(itemEntities);
        this.notifyDataSetInvalidated();
    }
    
    public void addItemList(List<ChannelTopicEntity> itemEntities) {
        topics.addAll(itemEntities);
        this.notifyDataSetChanged();
    }
    /**
     * insert topic at first line
     */
    public void addPostItem(ChannelTopicEntity topicEntity) {
        // New posts go to index 0, so they appear above the existing topics.
        topics.add(0, topicEntity);
        this.notifyDataSetChanged();
    }
    
    /**
     * Cached child views of one row, kept as the row tag so recycled rows skip findViewById.
     */
    class SubjectItemHolder {
        ImageView portrait;
        TextView nickname;
        TextView content;
        TextView time;
        TextView replyCount;
        TextView songText;
        ImageView picMark;
    }
    
   
}
