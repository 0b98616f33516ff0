/*
 * Wraps channel activity and extends BaseResult with a ChannelTrendEntity created in the
 * constructor. getCount and getChannelTrends read through data and return 0 and null only after
 * setData(null).
 */
package com.elvavik.android.entity;

import java.util.ArrayList;

/**
 * 获取栏目动态
 *@see  ChannelTrendEntity
 */
public class ChannelTrendResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	private ChannelTrendEntity data = null;

	public ChannelTrendResult() {
		data = new ChannelTrendEntity();
	}
	
	public ChannelTrendEntity getData() {
		return data;
	}

	public void setData(ChannelTrendEntity data) {
		this.data = data;
	}
	
	 /**
     * 
     * @return 频道动态count
     */
    public int getCount() {
        return data != null ? data.getCount() : 0;
    }
    
    /**
     * 
     * @return 频道动态列表
     */
    public ArrayList<ChannelTrendEntity.ChannelTrends> getChannelTrends() {
        return data != null ? data.getTrends() : null;
    }
	
}
