/*
 * Looks up channels by id in the local channel database and falls back to the channel-info HTTP
 * request when a channel is missing, storing what it fetches so later lookups stay local.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.http.HttpChannelInfoGet;

public class ChannelPool {

	public static void add(Context context, ChannelEntity en) {
		TTFMBaseDB.getChannelDB(context).addChannel(en);
	}

	public static ChannelEntity get(Context context, int id) {
		ChannelEntity en = TTFMBaseDB.getChannelDB(context).getChannelById(id);
		// The remote fetch runs only for positive ids, so an id of zero or below yields null when
		// the database has no row.
		if (en == null && id > 0) {
			en = getChannelInfo(id);
			add(context, en);// 加入数据库
		}
		return en;
	}
	
	public static int getChannelType(Context context, int id){
		return TTFMBaseDB.getChannelDB(context).getChannelType(id);
	}

	public static boolean isContains(Context context, int id) {
		return TTFMBaseDB.getChannelDB(context).isContains(id);
	}
	
	private static ChannelEntity getChannelInfo(int channelId){
		try {
			byte[] res = HttpChannelInfoGet.getInstance().get(channelId);
			if(res!=null){
				// The response bytes are decoded as UTF-8 JSON and mapped by Gson onto
				// ChannelInfoGetResult.
				String json = new String(res, "UTF-8");
				System.out.println(json);
				ChannelInfoGetResult channelInfoGetResult = new Gson().fromJson(json, ChannelInfoGetResult.class);
				if(channelInfoGetResult!=null &&channelInfoGetResult instanceof ChannelInfoGetResult){
					if(channelInfoGetResult.getChannel()!=null){
						return channelInfoGetResult.getChannel();
					}
				}
			}
		}catch(Exception e){
			// Any network, encoding or parsing failure is printed and ends in null, as does a
			// response with no channel.
			e.printStackTrace();
		}
		return null;
	}
}
