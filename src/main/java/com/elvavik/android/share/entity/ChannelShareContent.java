/*
 * Builds share payloads for a channel, or for a song playing in it. preparePostContent must run
 * first: it picks the image (the channel background, else a bundled drawable), builds the link
 * with buildShareUrl, and formats the text from string resources using song, topic-channel or
 * plain-channel wording. getShareObj then maps those inherited fields onto the SDK object for
 * Sina, WeChat, WeChat Moments or QZone, and returns null for any other platform.
 */
package com.elvavik.android.share.entity;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.channel.CustomChannel;
import com.elvavik.android.utils.FMDataManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;

public class ChannelShareContent extends ShareContentEntity {
	public static final String serverUrl = GlobalEnv.FMWebStationUrl;	
	private TTFMSongEntity songEntity;
	private ChannelEntity channelEntity;
	
	/**
	 * A null song means the channel itself is shared. The channel is dereferenced without a check
	 * in preparePostContent, so it must not be null.
	 */
	public ChannelShareContent(ChannelEntity entity,TTFMSongEntity songEntity){
		this.channelEntity = entity;
		this.songEntity = songEntity;
	}
	@Override
	public UMediaObject getShareObj(Context context,SHARE_MEDIA platform) {
		BaseShareContent muc = null;
		if (platform == SHARE_MEDIA.SINA) {
			muc = new SinaShareContent(this.contentTxt);
			((SinaShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((SinaShareContent)muc).setTargetUrl(this.targetUrl);
		} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			// Moments and WeChat put the text in the title and a single space in the body, with
			// the link set on its own.
			muc = new CircleShareContent();
			((CircleShareContent)muc).setShareContent(" ");
			((CircleShareContent)muc).setTitle(this.contentTxt);
			((CircleShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((CircleShareContent)muc).setTargetUrl(this.targetUrl);;
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			muc = new WeiXinShareContent();
			((WeiXinShareContent)muc).setShareContent(" ");
			((WeiXinShareContent)muc).setTitle(this.contentTxt);
			((WeiXinShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((WeiXinShareContent)muc).setTargetUrl(this.targetUrl);
		} else if (platform == SHARE_MEDIA.QZONE) {
			muc = new QZoneShareContent();
			((QZoneShareContent)muc).setTitle("来自悦听电台");
			((QZoneShareContent)muc).setShareContent(contentTxt);
			((QZoneShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((QZoneShareContent)muc).setTargetUrl(this.targetUrl);
		}
		return muc;
	}

	@Override
	public void preparePostContent(Context context,SHARE_MEDIA platform) {
		// The background may be null. For the four handled platforms a bundled drawable replaces
		// it below; for other platforms imgObj stays null.
		imgObj = FMDataManager.loadChannelBackgroundSmart(channelEntity);
		imgUrl = channelEntity.getChannelBackgroundImg();
		// Zero marks "no song" and makes buildShareUrl leave out the song parameter.
		long musicID = songEntity == null ? 0 : songEntity.getMusicID();
		try {
			int channelID = this.channelEntity.getChannelId();
			//自建频道使用歌曲所属的频道ID(没有歌曲时为0)
			if(this.channelEntity instanceof CustomChannel) {
				channelID =  songEntity == null ? 0 : songEntity.getChannelID();
			}
			// A topic channel (TYPE_SUBJECT) gets the topic page; every other channel gets the
			// station's share page.
			targetUrl = buildShareUrl(channelID,musicID,ChannelType.TYPE_SUBJECT==channelEntity.getCiType());
			System.out.println(targetUrl);
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (platform == SHARE_MEDIA.SINA) {
			if (songEntity != null) {
				String musicStr = songEntity.getSong()+ " - " + songEntity.getSinger();
				// The Sina text embeds the link itself, whereas the WeChat and QZone text below
				// carries no link and relies on setTargetUrl.
				contentTxt = context.getString(R.string.format_music_share_weibo, musicStr, targetUrl,"radioapp");
			} else {
				// Without a song, topic channels use their own wording. Note that the format
				// argument order differs from the plain-channel string.
				if(ChannelType.TYPE_SUBJECT==channelEntity.getCiType()){
					contentTxt = context.getString(R.string.format_subject_share_weibo, "radioapp",channelEntity.getChannelName(),targetUrl);
				}else{
					contentTxt = context.getString(R.string.format_channel_share_weibo, channelEntity.getChannelName(), targetUrl,"radioapp");
				}
			}
			if (imgObj == null) {
				imgObj = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app_share_big);
			}
		} else if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QZONE) {
			if (songEntity != null) {
				String musicStr = songEntity.getSong()+ " - " + songEntity.getSinger();
				contentTxt = context.getString(R.string.format_music_share_wechat, musicStr);
			} else {
				if(ChannelType.TYPE_SUBJECT==channelEntity.getCiType()){
					contentTxt = context.getString(R.string.format_subject_share_wechat, channelEntity.getChannelName());
				}else{
					contentTxt = context.getString(R.string.format_channel_share_wechat, channelEntity.getChannelName());
				}
			}
			if (imgObj == null) {
				imgObj = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app_share_small);
			}
		}
	}
	
	/**
	 * Builds the query from the ids and appends it to a topic or share page. Example: channelID
	 * 12, musicID 345, not a topic, gives serverUrl + "share.html?cid=12&mid=345". With musicID 0
	 * the query is just "cid=12". A channelID of 0 is still written as cid=0.
	 */
	private String buildShareUrl(int channelID,long musicID,boolean isSubject) throws UnsupportedEncodingException {
		String url;
		String param = "cid="+channelID;
		if (musicID != 0) {
			param += "&mid="+musicID;
		}
		if(isSubject){
			url = "http://radio.example/topic/mindex.html?" + param;
		}else{
			url = serverUrl + "share.html?" + param;
		}
		return url;
	}
}
