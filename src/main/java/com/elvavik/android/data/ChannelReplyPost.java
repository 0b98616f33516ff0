/*
 * Mutable holder for one reply's fields. toTuid defaults to -1, the nicknames to empty strings,
 * and content and imgPath to null.
 */
package com.elvavik.android.data;

public class ChannelReplyPost {
	public long ciId;
	public long ctId;
	public long tuid;
	public String content;
	public long toTuid = -1;
	public String usernickname = "";
	public String tousernickname = "";
	public String imgPath;// 本地图片文件的地址
}
