/*
 * Describes one entry in a user's fan list: the fan record id, a mutual-follow flag, the current
 * user's concern status and a nested FansUserInfo. FansUserInfo holds the picture, nickname and
 * user id. It is a static nested class, so it can be created and serialized without an enclosing
 * UserFansEntity.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/*
* 用户粉丝实体
*/
public class UserFansEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long ufId;  	//粉丝表主键
    private boolean ufIsMutual = false; //是否互相关注，TRUE是，FALSE否
    private FansUserInfo user = null;   //用户信息
    /**
     * The field comment gives only 0 and 1 a meaning, and the setter stores any int without
     * checking it.
     */
    private int concernStatus = 0;      //当前用户是否关注此用户0否,1是
    
	public boolean isUfIsMutual() {
		return ufIsMutual;
	}
	public void setUfIsMutual(boolean ufIsMutual) {
		this.ufIsMutual = ufIsMutual;
	}
	public long getUfId() {
		return ufId;
	}
	public void setUfId(long ufId) {
		this.ufId = ufId;
	}
	public FansUserInfo getUser() {
		return user;
	}
	public void setUser(FansUserInfo user) {
		this.user = user;
	}	
	public int getConcernStatus() {
		return concernStatus;
	}
	public void setConcernStatus(int concernStatus) {
		this.concernStatus = concernStatus;
	}
    public static class FansUserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * These strings default to a single space rather than empty, so a check for an empty
		 * string treats an unset picture or nickname as present.
		 */
		private String userPic = " ";   	// 头像
    	private String nickName = " ";  	// 昵称
    	private long uId = 0;           	// 用户id
    	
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
