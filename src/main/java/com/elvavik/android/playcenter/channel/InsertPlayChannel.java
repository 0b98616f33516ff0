/*
 * Lazily creates one single-song play channel with a fixed id and music type; its name is read
 * from a string resource on the first getInstance call, and later calls ignore the context.
 */
package com.elvavik.android.playcenter.channel;

import android.content.Context;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;

public class InsertPlayChannel extends CustomChannel {
	private static final long serialVersionUID = 1L;
	
	public static InsertPlayChannel instance;

	public static InsertPlayChannel getInstance(Context context){
		if(instance == null){
			instance = new InsertPlayChannel(context.getString(R.string.title_insertplay_channel));
		}
		return instance;
	}
	
	private InsertPlayChannel(String name) {
		setChannelName(name);
		setChannelId(ID_INSERTPLAY_CHANNEL);
		setCiType(ChannelType.TYPE_MUSIC);
	}

}
