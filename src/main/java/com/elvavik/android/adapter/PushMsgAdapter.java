/*
 * Shows push messages in a list. setMsgList replaces the messages, addMsgList inserts a batch at
 * the start and clearMsgList empties them, each followed by notifyDataSetChanged so the list view
 * asks getCount and getView again. getView reuses or inflates a row, picks the icon by message
 * type, and fills the title, content and relative time. It then shades unread rows grey and tags
 * the row with its message.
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
import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PushMsgAdapter extends BaseAdapter {

    private Context context = null;

    /**
     * Created in the constructor; every method still checks it for null before use.
     */
    private ArrayList<PushMsgListResult.PushMsg> msgList = null;

    public PushMsgAdapter(Context context) {
        this.context = context;
        msgList = new ArrayList<PushMsgListResult.PushMsg>();
    }

    @Override
    public int getCount() {
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return msgList != null ? msgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after addMsgList prepends a batch the same message gets a new
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_pushmsg_item, null);
        }

        // Grey is set first on every bind and replaced with white only for read messages, so a
        // recycled row never keeps the colour of the message it showed before.
        convertView.setBackgroundColor(0xffe6e6e6);
        PushMsgListResult.PushMsg msgItem = msgList.get(position);

        ImageView imgView = (ImageView) convertView.findViewById(R.id.pushmsg_icon);
        // Type 1 gets the system icon; any other type gets the topic icon.
        if(msgItem.getMt() == 1)    //系统通知
            imgView.setImageResource(R.drawable.icon_pushmsg_system);
        else
            imgView.setImageResource(R.drawable.icon_pushmsg_topic);

        TextView textView = (TextView) convertView.findViewById(R.id.pushmsg_title);
        textView.setText(StringUtil.htmlPushReplaceColor(msgItem.getT()));
        textView = (TextView) convertView.findViewById(R.id.pushmsg_content);
        textView.setText(StringUtil.htmlPushReplaceColor(msgItem.getC()));
        textView = (TextView) convertView.findViewById(R.id.pushmsg_time);
        // The stored time is parsed first and then shown as a difference from now.
        textView.setText(DateUtil.dateDiff(context, DateUtil.parse2Time(msgItem.getTime())));
        
        if(msgItem.is_read()){
            convertView.setBackgroundColor(0xffffffff);
        }

        // Lets click handlers read the message from the row view.
        convertView.setTag(msgItem);

        return convertView;
    }

    /**
     * 往消息列表开头添加内容
     * 
     * @param moreList
     */
    public void addMsgList(List<PushMsgListResult.PushMsg> moreList) {
        // A null or empty batch is ignored; otherwise the batch keeps its own order ahead of the
        // old messages, so [a, b] added to [c] gives [a, b, c].
        if (moreList != null && moreList.size() > 0 && msgList != null) {
            msgList.addAll(0, moreList);
            notifyDataSetChanged();
        }
    }

    public void setMsgList(List<PushMsgListResult.PushMsg> arrayList) {
        if (msgList != null) {
            msgList.clear();
            // A null argument makes addAll throw after the clear has already emptied the list.
            msgList.addAll(arrayList);
            notifyDataSetChanged();
        }
    }

    public void clearMsgList() {
        if (msgList != null) {
            msgList.clear();
            notifyDataSetChanged();
        }
    }
}
