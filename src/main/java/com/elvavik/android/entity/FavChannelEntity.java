/*
 * Records one favourited channel: collect id, user id, remark, time and the nested ChannelEntity.
 * The accessors use different names from the fields (getUserId maps to uccTuid and getCollectID to
 * uccId). channel has no default, so getChannel returns null until set.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 收藏频道
 * 
 */
public class FavChannelEntity implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Kept as an int while the user id is a long; setCollectID takes an int.
     */
    private int uccId;  //收藏id
    
    private long uccTuid; //用户id
    
    private String uccRemark =""; //收藏者备注
    
    private String uccCreateTime =""; //收藏时间
    
    private ChannelEntity channel; //所收藏频道具体信息
    
    public long getUserId() {
        return uccTuid;
    }

    public void setUserId(long uccTuid) {
        this.uccTuid = uccTuid;
    }
    
    public int getCollectID() {
        return uccId;
    }

    public void setCollectID(int uccId) {
        this.uccId = uccId;
    }
    
    public String getUccRemark() {
        return uccRemark;
    }

    public void setUccRemark(String uccRemark) {
        this.uccRemark = uccRemark;
    }
    
    public String getUccCreateTime() {
        return uccCreateTime;
    }

    public void setUccCreateTime(String uccCreateTime) {
        this.uccCreateTime = uccCreateTime;
    }
    
    public ChannelEntity getChannel(){
        return channel;
    }
    
    public void setChannel(ChannelEntity channel ){
        this.channel = channel;
    }
}
