/*
 * Serializable holder for a topic post's fields. The numeric ids default to -1 and the text fields
 * to empty strings, while imgPath starts as null.
 */
package com.elvavik.android.data;

import java.io.Serializable;

public class ChannelTopicPost implements Serializable {

	private static final long serialVersionUID = 2L;
	public long ciId = -1;
	public long tuid = -1;
	public String topic = "";
	public String content = "";
	public String singer = "";
	public String song = "";

	public long ttSingerID = -1;
	public long ttSongID = -1;
	public long ctid = -1;
	public String usernickname = "";
	public String userpic = "";
	public String imgPath;// 本地图片文件的地址
}
