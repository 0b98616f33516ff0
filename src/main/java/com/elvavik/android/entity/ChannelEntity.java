/*
 * Channel model: fields filled from the server plus the client-side fields marked below, which the
 * app sets itself. Strings default to empty and labelInfos to an empty list, while creator,
 * manager, contributor, prizeInfos and the two new-count strings stay null unless filled. Equality
 * and hash use channelId alone, so two objects with the same id count as one in lists and sets
 * whatever their other fields hold. The nested ChannelUser, Contributes and LabelInfo are
 * getter-only holders for a channel's people and labels.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 频道实体
 */
public class ChannelEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The identity used by equals and hashCode.
	 */
	private int channelId;
	private String channelName = "";
	private String channelIntro = "";
	private String channelBackgroundImg = "";
	private String channelCreateTime = "";
	private int ciType;// 1：音乐 2：主播 3：有声读物 4：专题
	private int ciPlayScore;
	private String ciAuditionFile = "";// 试听歌曲
	private int collectCount;
	private int topicCount;
	private int songCount;
	/**
	 * Kept as strings with no default, so these two are null until set, unlike the other string
	 * fields.
	 */
	private String newSongCount;
	private String newTopicCount;
	private boolean cisAllowPosted;
	private boolean cisAllowAddSong;
	private ChannelUser creator;
	/**
	 * manager, contributor and prizeInfos have no initializer and may be null; check before
	 * iterating.
	 */
	private ArrayList<ChannelUser> manager;
	private ArrayList<Contributes> contributor;
	/**
	 * Starts as an empty list, so getLabelInfos is non-null unless replaced with null.
	 */
	private ArrayList<LabelInfo> labelInfos = new ArrayList<LabelInfo>();
	private ArrayList<PrizeInfo> prizeInfos;

	// 以下为客户端字段
	private boolean collected;
	/**
	 * 0 until setCollectId is called.
	 */
	private int collectId;
	private long lastModifyTime;
	private boolean playingCache;
	/**
	 * True only for the group title rows that ChannelGetResult builds; such rows carry just a name
	 * and channelId 0.
	 */
	private boolean head;

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelIntro() {
		return channelIntro;
	}

	public String getChannelBackgroundImg() {
		return channelBackgroundImg;
	}

	public void setChannelBackgroundImg(String channelBackgroundImg) {
		this.channelBackgroundImg = channelBackgroundImg;
	}

	public String getChannelCreateTime() {
		return channelCreateTime;
	}

	public int getCiType() {
		return ciType;
	}

	public void setCiType(int ciType) {
		this.ciType = ciType;
	}

	public int getCiPlayScore() {
		return ciPlayScore;
	}

	public String getCiAuditionFile() {
		return ciAuditionFile;
	}

	public void setCiAuditionFile(String ciAuditionFile) {
		this.ciAuditionFile = ciAuditionFile;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public int getSongCount() {
		return songCount;
	}

	public String getNewSongCount() {
		return newSongCount;
	}

	public void setNewSongCount(String newSongCount) {
		this.newSongCount = newSongCount;
	}

	public String getNewTopicCount() {
		return newTopicCount;
	}

	public void setNewTopicCount(String newTopicCount) {
		this.newTopicCount = newTopicCount;
	}

	/**
	 * Both permission flags are false by default and have no setters.
	 */
	public boolean getcisAllowPosted() {
		return cisAllowPosted;
	}

	public boolean getcisAllowAddSong() {
		return cisAllowAddSong;
	}

	public ChannelUser getCreator() {
		return creator;
	}

	public ArrayList<ChannelUser> getManager() {
		return manager;
	}

	public ArrayList<Contributes> getContributor() {
		return contributor;
	}

	public ArrayList<LabelInfo> getLabelInfos() {
		return labelInfos;
	}

	public ArrayList<PrizeInfo> getPrizeInfos() {
		return prizeInfos;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public boolean isPlayingCache() {
		return playingCache;
	}

	public void setPlayingCache(boolean playingCache) {
		this.playingCache = playingCache;
	}

	/**
	 * 搜索结果中的分组标题行
	 */
	public boolean isHead() {
		// Title rows are made with the no-arg constructor, so their channelId is 0.
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	@Override
	public boolean equals(Object o) {
		// Compares channelId only: a title row (id 0) equals any other entity whose id is 0. null
		// and other types give false.
		return o instanceof ChannelEntity && this.channelId == ((ChannelEntity) o).getChannelId();
	}

	@Override
	public int hashCode() {
		// Returns channelId so that equal objects hash alike, as equals requires.
		return channelId;
	}

	/**
	 * 频道创建者、管理员
	 */
	public static class ChannelUser implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Only getters are defined; the fields keep their defaults unless filled from outside.
		 */
		private long uId;
		private String nickName = "";
		private String userPic = "";

		public long getuId() {
			return uId;
		}

		public String getnickName() {
			return nickName;
		}

		public String getuserPic() {
			return userPic;
		}
	}

	/**
	 * 频道贡献者
	 */
	public static class Contributes implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Only userPic has a getter; uId and nickName are never read here.
		 */
		private long uId;
		private String nickName = "";
		private String userPic = "";

		public String getUserPic() {
			return userPic;
		}
	}

	/**
	 * 频道标签
	 */
	public static class LabelInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Defaults to an empty string, never null unless replaced.
		 */
		private String liName = "";

		public String getLiName() {
			return liName;
		}
	}
}
