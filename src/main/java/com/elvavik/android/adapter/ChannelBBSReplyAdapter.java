/*
 * Renders topic replies as single-line rich text: either "A回复B: content" when the reply targets
 * another user, or "A: content" otherwise. Each user name becomes a NoLineClickSpan, and
 * LinkMovementMethod is set so those spans get the touch events. The reply entity is stored as the
 * content view's tag, and the whole text view also forwards clicks to the caller's listener. The
 * data list is only ever replaced or cleared as a whole.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.view.NoLineClickSpan;

import java.util.ArrayList;
import java.util.List;

public class ChannelBBSReplyAdapter extends BaseAdapter {

    private ArrayList<ChannelTopicReplyEntity> replies = new ArrayList<ChannelTopicReplyEntity>();
    private Context context = null;
    private View placeholderView = null;
    private View.OnClickListener clickListener = null;

    public ChannelBBSReplyAdapter(Context context, View placeholderView, View.OnClickListener c) {
        super();
        this.context = context;
        this.placeholderView = placeholderView;
        this.clickListener = c;
    }

    @Override
    public int getCount() {
        // Counts replies only, with no extra header or footer rows.
        return replies.size();
    }

    @Override
    public Object getItem(int position) {

        if (position >= 0 && position < replies.size())
            return replies.get(position);
        else
            return null;

    }

    @Override
    public long getItemId(int position) {

        // Uses the reply's CrCtId as the item id.
        return replies.get(position).getCrCtId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelTopicReplyEntity reply = replies.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_channel_bbs_reply_item, null);

            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.channel_bbs_replay_item_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A target user id of zero or more selects the "X回复Y: " form; only a negative id falls
        // through to the plain "X: " form.
        if (reply.getCrToTuid() >= 0) {
            // The sender's nickname is used when non-empty; otherwise the numeric CrTuid is shown.
            String replyContent = reply.getUserNickName().length() > 0 ? reply
                    .getUserNickName()
                    : String.valueOf(reply.getCrTuid());
            replyContent = replyContent + "回复";
            SpannableString spannableString = new SpannableString(replyContent);
            spannableString.setSpan(new NoLineClickSpan(
                    new NoLineClickSpan.OnNoLineClickSpanListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof ChannelTopicReplyEntity) {
                                Log.e("clickSpan", "" + v.getId());
                            }

                        }
                    }), 0, replyContent.length() - 2,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // setText starts the line fresh, and the target part below is appended to it.
            viewHolder.content.setText(spannableString);

            replyContent = reply.getToUserNickName().length() > 0 ? reply
                    .getToUserNickName() : String.valueOf(reply.getCrToTuid());
            // The span below covers the target name plus ": ", but not the content that follows.
            replyContent = replyContent + ": ";

            spannableString = new SpannableString(new StringBuilder(
                    replyContent).append(reply.getCrContent())
                    .toString());

            spannableString.setSpan(new NoLineClickSpan(
                    new NoLineClickSpan.OnNoLineClickSpanListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof ChannelTopicReplyEntity) {
                                Log.e("clickSpan", "" + v.getId());
                            }

                        }
                    }), 0, replyContent.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // Appending keeps the sender span set above, so both names stay clickable.
            viewHolder.content.append(spannableString);

        } else {
            String replyContent = reply.getUserNickName().length() > 0 ? reply
                    .getUserNickName()
                    : String.valueOf(reply.getCrTuid());
            replyContent = replyContent + ": ";

            SpannableString spannableString = new SpannableString(
                    new StringBuilder(replyContent).append(
                            reply.getCrContent()).toString());
            spannableString.setSpan(new NoLineClickSpan(
                    new NoLineClickSpan.OnNoLineClickSpanListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof ChannelTopicReplyEntity) {
                                Log.e("clickSpan", "" + v.getId());
                            }
                        }
                    }), 0, replyContent.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            viewHolder.content.setText(spannableString);
        }

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        // The tag carries the reply to clickListener, and the span listeners also check the tag's
        // type.
        viewHolder.content.setTag(reply);
        viewHolder.content.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * Despite its name, this clears the list before adding, so the adapter then shows only the
     * given replies.
     */
    public void addItemLast(List<ChannelTopicReplyEntity> list) {
        this.replies.clear();
        this.replies.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Empties the adapter; getCount drops to 0 on the next layout.
     */
    public void reSetItemList() {
        this.replies.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder {

        public TextView content;

        public ViewHolder() {

        }
    }
}
