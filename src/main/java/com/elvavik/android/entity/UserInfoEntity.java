/*
 * Holds a user's profile: picture, nickname, id, post and follow counters, a concern flag, score
 * info and a medal list. ScoreInfo and MedalsInfo are package-private inner classes. getusGiId and
 * getusScore read the score fields, so callers do not need the ScoreInfo type for those two
 * values.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 用户信息
 */
public class UserInfoEntity implements Serializable {
	private static final long serialVersionUID = 4L;
	private String userPic = ""; 		//头像
	private String nickName = ""; 		//昵称
	/**
	 * -1 marks an id that was never set, as distinct from 0.
	 */
	private long uId = -1;	    		//用户id
	private int postMusicCount = 0; 	//发布的歌曲数
	private int postTopicCount = 0;		//发布的话题数
	private int concernUserCount = 0;	//关注用户数
	private int fansUserCount = 0;		//粉丝数
	/**
	 * The field comment says 0 means no and 1 means yes, and the setter does not validate the
	 * value.
	 */
	private int concernStatus = 0;		//当前用户是否关注此用户0否,1是
	private int concernThemeCount = 0;	//关注主题数
	private ScoreInfo score = null;		//积分等级信息
	private ArrayList<MedalsInfo> medals = new ArrayList<MedalsInfo>();//勋章列表
	
	/**
	 * Creating score here means a new instance has a non-null ScoreInfo with both fields at zero.
	 * setScore can still replace it with null.
	 */
	public UserInfoEntity() {
		score = new ScoreInfo();	
	}
	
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

	public int getPostMusicCount() {
		return postMusicCount;
	}

	public void setPostMusicCount(int postMusicCount) {
		this.postMusicCount = postMusicCount;
	}

	public int getPostTopicCount() {
		return postTopicCount;
	}

	public void setPostTopicCount(int postTopicCount) {
		this.postTopicCount = postTopicCount;
	}

	public ScoreInfo getScore() {
		return score;
	}

	public void setScore(ScoreInfo score) {
		this.score = score;
	}

	public ArrayList<MedalsInfo> getMedals() {
		return medals;
	}

	public void setMedals(ArrayList<MedalsInfo> medals) {
		this.medals = medals;
	}
	
	/**
	 * Returns 0 when score is null, which matches a freshly created ScoreInfo.
	 */
	public int getusGiId() {
		return score != null ? score.usGiId : 0;
	}
	
	public long getusScore() {
		return score != null ? score.usScore : 0;
	}

	
	public int getConcernUserCount() {
		return concernUserCount;
	}


	public void setConcernUserCount(int concernUserCount) {
		this.concernUserCount = concernUserCount;
	}


	public int getFansUserCount() {
		return fansUserCount;
	}


	public void setFansUserCount(int fansUserCount) {
		this.fansUserCount = fansUserCount;
	}


	public int getConcernStatus() {
		return concernStatus;
	}


	public void setConcernStatus(int concernStatus) {
		this.concernStatus = concernStatus;
	}

		
	public int getConcernThemeCount() {
		return concernThemeCount;
	}


	public void setConcernThemeCount(int concernThemeCount) {
		this.concernThemeCount = concernThemeCount;
	}


	/**
	 * Holds only a medal id and has no accessors. Being non-static, each instance is bound to an
	 * enclosing UserInfoEntity.
	 */
	class MedalsInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private long umId = 0;			  //勋章id
		
	}
	
	/**
	 * Has no accessors of its own, so its fields are read through the outer getusGiId and
	 * getusScore.
	 */
	class ScoreInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int usGiId = 0;		//等级ID
		private long usScore = 0;	//用户积分
	}
}
