/*
 * Wraps one page of topic replies: a status code, a message, the server time and a nested data
 * block with a count and the reply list. isSuccess hands the code to HttpCode.isOk. checkReplys
 * empties the list when count is not positive. addTopicReplyEntity appends a reply and bumps
 * count, so the two stay in step.
 */
package com.elvavik.android.entity;

import com.elvavik.android.http.HttpCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取栏目话题回复列表Result<br/>
 * @see com.elvavik.android.entity.ChannelTopicReplyEntity
 */
public class ChannelTopicReplyListGetResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

    private long time;

    private ChannelTopicReplyData data = new ChannelTopicReplyData();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the live list held in data, not a copy.
     */
    public List<ChannelTopicReplyEntity> getTopicReplys() {
        return data != null ? data.replys : null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCount() {
        return data != null ? data.count : 0;
    }

    public boolean isSuccess() {
        return HttpCode.isOk(code);
    }

    private class ChannelTopicReplyData implements Serializable {

        private static final long serialVersionUID = 1L;

        private int count;

        private List<ChannelTopicReplyEntity> replys = new ArrayList<ChannelTopicReplyEntity>();

        public ChannelTopicReplyData() {
        }

        /**
         * Treats count as authoritative: with count 0 and three leftover replies, the list is
         * cleared to empty.
         */
        public void checkReplys() {
            if (count <= 0) {
                replys.clear();
            }
        }

    }

    public void checkReplys() {
        data.checkReplys();
    }

    /**
     * Does not check for duplicates; adding the same reply twice raises count by 2 and lists it
     * twice.
     */
    public void addTopicReplyEntity(ChannelTopicReplyEntity channelTopicReplyEntity) {
        if (data.replys != null) {
            data.count++;
            data.replys.add(channelTopicReplyEntity);
        }
    }

}
