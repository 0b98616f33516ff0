/*
 * Builds a ChannelShareContent from a channel and an optional song and hands it to BaseShare,
 * which shows the platform menu.
 */
package com.elvavik.android.share;

import android.app.Activity;

import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.share.entity.ChannelShareContent;

/**
 * 分享频道或频道中的歌曲
 */
public class ChannelShare extends BaseShare {

	public ChannelShare(Activity activity) {
		super(activity);
	}

	/**
	 * Shares just the channel, through the two-argument form with no song.
	 */
	public void share(ChannelEntity channel) {
		share(channel, null);
	}

	/**
	 * song may be null, which shares the channel itself.
	 */
	public void share(ChannelEntity channel, TTFMSongEntity song) {
		share(new ChannelShareContent(channel, song));
	}
}
