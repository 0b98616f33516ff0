/*
 * Holds channel activity as a total count and a list of trend items. Each item carries a type
 * (music update or management action), a visibility flag, a remark, a creation time, a channel id
 * and the acting user. Both nested classes are static, so they can be built and serialized without
 * an outer instance. count is a separate field: nothing here ties it to trends.size(), so setCount
 * and setTrends change them independently.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目动态Entity
 * @see com.elvavik.android.entity.ChannelTrendResult
 * 
 */
public class ChannelTrendEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int count = 0;//总数
	
	private ArrayList<ChannelTrends> trends = new ArrayList<ChannelTrendEntity.ChannelTrends>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<ChannelTrends> getTrends() {
		return trends;
	}

	public void setTrends(ArrayList<ChannelTrends> trends) {
		this.trends = trends;
	}
	
	/**
	 * 栏目动态数组对象
	 * 
	 */
	public static class ChannelTrends implements Serializable{

		private static final long serialVersionUID = 1L;
		
		/**
		 * Type_Music and Type_Manager are the two values ctlType is compared against; setCtlType
		 * accepts any int without checking.
		 */
		public final static int Type_Music = 1;//音乐更新
		
		public final static int Type_Manager = 2;//管理操作
		
		private String ctlRemark = "";//动态备注(针对管理操作)
		
		private int ctlType = Type_Music;//动态类型  1：音乐更新  2：管理操作
		
		/**
		 * 1 means shown and 0 means hidden; a new item starts as shown.
		 */
		private int ctlStatus = 1;//动态是否显示  1：显示  0：不显示
		
		private String ctlCreateTime = "";//动态创建时间
		
		private long ctlCiId = 0;//频道编号
		
		/**
		 * The constructor creates an empty user, so getUser is non-null unless setUser(null) is
		 * called.
		 */
		private ChannelTrendUser user = null;//管理操作用户

		public ChannelTrends() {
			user = new ChannelTrendUser();
		}

		public String getCtlRemark() {
			return ctlRemark;
		}

		public void setCtlRemark(String ctlRemark) {
			this.ctlRemark = ctlRemark;
		}

		public int getCtlType() {
			return ctlType;
		}

		public void setCtlType(int ctlType) {
			this.ctlType = ctlType;
		}

		public int getCtlStatus() {
			return ctlStatus;
		}

		public void setCtlStatus(int ctlStatus) {
			this.ctlStatus = ctlStatus;
		}

		public String getCtlCreateTime() {
			return ctlCreateTime;
		}

		public void setCtlCreateTime(String ctlCreateTime) {
			this.ctlCreateTime = ctlCreateTime;
		}

		public long getCtlCiId() {
			return ctlCiId;
		}

		public void setCtlCiId(long ctlCiId) {
			this.ctlCiId = ctlCiId;
		}

		public ChannelTrendUser getUser() {
			return user;
		}

		/**
		 * Stores the given reference as is, including null.
		 */
		public void setUser(ChannelTrendUser user) {
			this.user = user;
		}
		
	}
	
	public static class ChannelTrendUser implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private String userPic = ""; // 用户头像

        private String nickName = ""; // 用户昵称

        /**
         * Starts at 0, so an item whose user was never filled reports user id 0.
         */
        private long uId = 0;

		public String getUserPic() {
			return userPic;
		}

		public void setUserPic(String userPic) {
			this.userPic = userPic;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public long getuId() {
			return uId;
		}

		public void setuId(long uId) {
			this.uId = uId;
		}
		
	}

}
