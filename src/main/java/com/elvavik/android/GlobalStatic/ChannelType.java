/*
 * Integer codes for channel types: music 1, NJ 2, audiobook 3, subject 4.
 */
package com.elvavik.android.GlobalStatic;

public class ChannelType {
	public static final int TYPE_NJ = 2;
	public static final int TYPE_MUSIC = 1;
	public static final int TYPE_AUDIOBOOK = 3;// 有声小说
	public static final int TYPE_SUBJECT = 4;// 精选主题
}
