/*
 * Holds one reply to a channel topic (its ids, text, image and creation time) plus two nested user
 * records, one for the replier and one for the user replied to. The constructor creates both user
 * records. The flat accessors such as getUserNickName or getToUseruId therefore read through to
 * them, and their fallbacks ("" or -1) only apply if a record ends up null. setCrTuid and
 * setCrToTuid copy the id into the matching user record, but nothing copies a nested uId back into
 * crTuid or crToTuid. Equality and hashing use crId alone.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目话题回复Entity
 * 
 * @see com.elvavik.android.entity.ChannelTopicReplyListGetResult
 */
public class ChannelTopicReplyEntity implements Serializable {

    private static final long serialVersionUID = 3L;

    private long crId;// 回复ID

    private long crTuid;// 回复的用户

    /**
     * Defaults to -1 while toUser.uId starts at 0, so getCrToTuid and getToUseruId disagree (-1 vs
     * 0) until setCrToTuid is called.
     */
    private long crToTuid = -1;// 回复用户

    private long crCtId;// 回复属于的栏目ID

    private String crContent = "";// 栏目话题回复内容

    private String crImg = "";// 栏目话题回复的图片

    private String crCreateTime = "";// 回复创建时间

    private long crCiId;// 回复频道编号

    private ChannelTopicReplyUser user = null;// 回复者

    private ChannelTopicReplyUser toUser = null;// 被回复者

    public long getCrTuid() {
        return crTuid;
    }

    /**
     * Writes the id twice, to crTuid and to user.uId, so getCrTuid and getUseruId return the same
     * value afterwards.
     */
    public void setCrTuid(long crTuid) {
        this.crTuid = crTuid;
        if (user != null) {
            user.uId = crTuid;
        }
    }

    public long getCrToTuid() {
        return crToTuid;
    }

    public void setCrToTuid(long crToTuid) {
        this.crToTuid = crToTuid;
        if (toUser != null) {
            toUser.uId = crToTuid;
        }
    }

    public long getCrCtId() {
        return crCtId;
    }

    public void setCrCtId(long crCtId) {
        this.crCtId = crCtId;
    }

    public String getCrContent() {
        return crContent;
    }

    public void setCrContent(String crContent) {
        this.crContent = crContent;
    }

    public long getCrId() {
        return crId;
    }

    public void setCrId(long crId) {
        this.crId = crId;
    }

    public String getCrCreateTime() {
        return crCreateTime;
    }

    public void setCrCreateTime(String crCreateTime) {
        this.crCreateTime = crCreateTime;
    }

    public long getCrCiId() {
        return crCiId;
    }

    public void setCrCiId(long crCiId) {
        this.crCiId = crCiId;
    }

    public ChannelTopicReplyEntity() {
        user = new ChannelTopicReplyUser();
        toUser = new ChannelTopicReplyUser();
    }

    /**
     * Private and non-static, so only the enclosing entity's flat accessors read or write its
     * fields, which they reach directly without getters.
     */
    private class ChannelTopicReplyUser implements Serializable {

        private static final long serialVersionUID = 2L;

        private long uId;

        private String userPic = "";

        private String nickName = "";

        /**
         * Replaced by an empty list in the constructor, so a new record never holds null medals.
         */
        private ArrayList<MedalsEntity.MedalInfo> medals = null;

        public ChannelTopicReplyUser() {
            medals = new ArrayList<MedalsEntity.MedalInfo>();
        }

    }

    /**
     * Two replies are equal whenever their crId matches, whatever their content, so a set or a
     * contains check treats a re-fetched copy of a reply as the same reply.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof ChannelTopicReplyEntity && this.crId == ((ChannelTopicReplyEntity) o).getCrId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; e.g. crId = (1L <<
        // 32) + 5 gives 1 ^ 5 = 4.
        return (int) (crId ^ (crId >>> 32));
    }

    public String getUserNickName() {
        return user != null ? user.nickName : "";
    }

    public String getUserPic() {
        return user != null ? user.userPic : "";
    }

    /**
     * Returns -1 only when user is null; a freshly built entity returns 0 until setCrTuid runs.
     */
    public long getUseruId() {
        return user != null ? user.uId : -1;
    }

    public String getToUserNickName() {
        return toUser != null ? toUser.nickName : "";
    }

    public String getToUserPic() {
        return toUser != null ? toUser.userPic : "";
    }

    public long getToUseruId() {
        return toUser != null ? toUser.uId : -1;
    }

    public void setUserPic(String userPic) {
        if (user != null) {
            user.userPic = userPic;
        }
    }

    public void setUserNickName(String nickName) {
        if (user != null) {
            user.nickName = nickName;
        }
    }

    public void setToUserNickName(String nickName) {
        if (toUser != null) {
            toUser.nickName = nickName;
        }
    }

    /**
     * Returns the entity's own list, so changes made by the caller show up in the entity.
     */
    public ArrayList<MedalsEntity.MedalInfo> getMedals() {
        return user != null ? user.medals : null;
    }

    /**
     * A null argument is ignored and the current list is kept, so this setter cannot clear medals
     * back to null.
     */
    public void setMedals( ArrayList<MedalsEntity.MedalInfo> medals){
    	if(user != null && medals != null){
    		user.medals = medals;
    	}
    }
    
    public String getCrImg() {
        return crImg;
    }

    public void setCrImg(String crImg) {
        this.crImg = crImg;
    }

}
