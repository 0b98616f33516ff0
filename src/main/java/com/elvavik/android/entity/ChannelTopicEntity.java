/*
 * Holds one channel topic post: its ids, times, click and reply counts, text, image, pin flags, an
 * optional linked song and the posting user with medals. Song and user details live in private
 * nested holders. Callers reach them through flat getters and setters, which fall back to "", -1
 * or null when a holder is absent. Equality and the hash code rely on ctId alone.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: ChannelTopicEntity
 */
public class ChannelTopicEntity implements Serializable
{
	private static final long serialVersionUID = 9L;
	private long ctId;
	private long ctTuid;
	private long ctSiId;
	private String ctLastReplyTime = "";
	private String ctCreateTime = "";
	private int ctClickCount;
	private String ctTopic = "";
	private long ctCiId;
	private String ctCiName = "";
	private String ctContent = "";
	private String ctModifyTime = "";
	/**
	 * Stays null until addSongData or setSong fills it, so the song getters return "" or -1 until
	 * then.
	 */
	private SongData song;
	private String ctImg;
	private int ctReplyCount;
	private boolean ctIsTop = false;
	private boolean superTop = false;// 超级置顶
	/**
	 * Created along with the entity, with an empty medal list, so the user getters read real
	 * defaults unless setUser later passes null.
	 */
	private ChannelTopicUser user = new ChannelTopicUser();// 用户信息

	private class SongData implements Serializable
	{
		private static final long serialVersionUID = 2L;
		private long siId;
		private long siTtid;
		private String siName = "";
		private String siSinger = "";
		private long siSingerTtid;
		private String siIntro = "";
	}

	private class ChannelTopicUser implements Serializable
	{
		private static final long serialVersionUID = 2L;
		private long uId;
		private String userPic = "";// 头像
		private String nickName = "";// 昵称
		private ArrayList<MedalsEntity.MedalInfo> medals;// 留言者拥有的勋章

		public ChannelTopicUser()
		{
			medals = new ArrayList<MedalsEntity.MedalInfo>();
		}

	}

	public long getCtId()
	{
		return ctId;
	}

	public void setCtId(long ctId)
	{
		this.ctId = ctId;
	}

	public long getctTuid()
	{
		return ctTuid;
	}

	public void setctTuid(long ctTuid)
	{
		this.ctTuid = ctTuid;
	}

	public String getCtLastReplyTime()
	{
		return ctLastReplyTime;
	}

	public void setCtLastReplyTime(String ctLastReplyTime)
	{
		this.ctLastReplyTime = ctLastReplyTime;
	}

	public long getCtSiId()
	{
		return ctSiId;
	}

	public void setCtSiId(long ctSiId)
	{
		this.ctSiId = ctSiId;
	}

	public String getCtCreateTime()
	{
		return ctCreateTime;
	}

	public void setCtCreateTime(String ctCreateTime)
	{
		this.ctCreateTime = ctCreateTime;
	}

	public int getCtClickCount()
	{
		return ctClickCount;
	}

	public void setCtClickCount(int ctClickCount)
	{
		this.ctClickCount = ctClickCount;
	}

	public String getCtTopic()
	{
		return ctTopic;
	}

	public void setCtTopic(String ctTopic)
	{
		this.ctTopic = ctTopic;
	}

	public long getCtCiId()
	{
		return ctCiId;
	}

	public void setCtCiId(long ctCiId)
	{
		this.ctCiId = ctCiId;
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares ctId only, so two topics with the same id but different content count as equal
		// for contains and remove on collections.
		if (o != null && o instanceof ChannelTopicEntity && this.ctId == ((ChannelTopicEntity) o).getCtId())
		{
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Folds ctId the same way Long.hashCode does, which keeps the hash consistent with equals;
		// a ctId of 5 gives 5.
		return (int) (ctId ^ (ctId >>> 32));
	}

	public String getCtContent()
	{
		return ctContent;
	}

	public void setCtContent(String ctContent)
	{
		this.ctContent = ctContent;
	}

	public String getCtModifyTime()
	{
		return ctModifyTime;
	}

	public void setCtModifyTime(String ctModifyTime)
	{
		this.ctModifyTime = ctModifyTime;
	}

	public String getSongName()
	{
		return song != null ? song.siName : "";
	}

	public String getSingerName()
	{
		return song != null ? song.siSinger : "";
	}

	/**
	 * -1 marks a missing song, because this value otherwise comes from the song holder.
	 */
	public long getSongTTId()
	{
		return song != null ? song.siTtid : -1;
	}

	public long getSongId()
	{
		return song != null ? song.siId : -1;
	}

	/**
	 * Replaces any earlier song with a fresh holder; siId is not set here, so getSongId then
	 * returns 0 rather than -1.
	 */
	public void addSongData(long siTtid, long siSingerTtid, String siName, String siSinger)
	{
		this.song = new SongData();
		song.siTtid = siTtid;
		song.siSingerTtid = siSingerTtid;
		song.siName = siName;
		song.siSinger = siSinger;
	}

	public String getUserNickName()
	{
		return user != null ? user.nickName : "";
	}

	public String getUserPic()
	{
		return user != null ? user.userPic : "";
	}

	public long getUseruId()
	{
		return user != null ? user.uId : -1;
	}

	/**
	 * Does nothing when user is null, so a nickname set after setUser(null) is dropped without
	 * error.
	 */
	public void setUserNickName(String nickName)
	{
		if (user != null)
		{
			user.nickName = nickName;
		}
	}

	public void setUserPic(String userPic)
	{
		if (user != null)
		{
			user.userPic = userPic;
		}
	}

	public int getCtReplyCount()
	{
		return ctReplyCount;
	}

	public void setCtReplyCount(int ctReplyCount)
	{
		this.ctReplyCount = ctReplyCount;
	}

	public boolean isCtIsTop()
	{
		return ctIsTop;
	}

	public void setCtIsTop(boolean ctIsTop)
	{
		this.ctIsTop = ctIsTop;
	}

	public long getCtTuid()
	{
		return ctTuid;
	}

	public void setCtTuid(long ctTuid)
	{
		this.ctTuid = ctTuid;
	}

	public String getCtCiName()
	{
		return ctCiName;
	}

	public void setCtCiName(String ctCiName)
	{
		this.ctCiName = ctCiName;
	}

	public SongData getSong()
	{
		return song;
	}

	public void setSong(SongData song)
	{
		this.song = song;
	}

	public ChannelTopicUser getUser()
	{
		return user;
	}

	public void setUser(ChannelTopicUser user)
	{
		this.user = user;
	}

	/**
	 * Returns the user's own list rather than a copy, so changes made through it change this
	 * entity's medals.
	 */
	public ArrayList<MedalsEntity.MedalInfo> getMedals()
	{
		return user != null ? user.medals : null;
	}

	private int ctSongStatus;

	public int getCtSongStatus()
	{
		return ctSongStatus;
	}

	public void setCtSongStatus(int ctSongStatus)
	{
		this.ctSongStatus = ctSongStatus;
	}

	public String getCtImg()
	{
		return ctImg;
	}

	public void setCtImg(String ctImg)
	{
		this.ctImg = ctImg;
	}

	public boolean isSuperTop()
	{
		return superTop;
	}

	public void setSuperTop(boolean superTop)
	{
		this.superTop = superTop;
	}

	/**
	 * True only for a non-null, non-empty image string; for example, "" gives false.
	 */
	public boolean isHaveCtImg()
	{
		return ctImg != null && ctImg.length() > 0;
	}
}
