/*
 * Lazily creates one play-history channel with a fixed id and the TYPE_NJ type; its name is read
 * from a string resource on the first getInstance call, and later calls ignore the context.
 */
package com.elvavik.android.playcenter.channel;

import android.content.Context;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;

public class PlayHistoryChannel  extends CustomChannel{
	private static final long serialVersionUID = 1L;
	public static PlayHistoryChannel instance;
	public static PlayHistoryChannel getInstance(Context context){
		if(instance == null){
			instance = new PlayHistoryChannel(context.getString(R.string.title_history_channel));
		}
		return instance;
	}
	
	private PlayHistoryChannel(String name) {
		setChannelName(name);
		setChannelId(ID_HISTORY_CHANNEL);
		setCiType(ChannelType.TYPE_NJ);
	}

	
}
