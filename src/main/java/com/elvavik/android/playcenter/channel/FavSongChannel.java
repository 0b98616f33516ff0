/*
 * Lazily creates one favourites channel with a fixed id and music type; its name is read from a
 * string resource on the first getInstance call, and later calls ignore the context.
 */
package com.elvavik.android.playcenter.channel;

import android.content.Context;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;

/** 这里只是FM的一个收藏频道标识 */
public class FavSongChannel extends CustomChannel {
	private static final long serialVersionUID = 2L;
	
	public static FavSongChannel instance;

	public static FavSongChannel getInstance(Context context){
		if(instance == null){
			instance = new FavSongChannel(context.getString(R.string.title_favsong_channel));
		}
		return instance;
	}
	
	private FavSongChannel(String name) {
		setChannelName(name);
		setChannelId(ID_FAVSONG_CHANNEL);
		setCiType(ChannelType.TYPE_MUSIC);
	}

}
