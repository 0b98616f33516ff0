/*
 * Keeps the user's favourite-channel list in step with the server and adds or removes single
 * channels, running each request as a background task held in a static field. updateList fetches
 * the whole list and, on an OK code, syncs it into the local favourite-channel DB. It then calls
 * the registered update listener and broadcasts whether data was synced. toogleCollection picks
 * collect or unCollect from the channel's current flag and relays the outcome to a toggle
 * listener. On success, both requests update the passed channel object in place.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavChannelAddResult;
import com.elvavik.android.entity.FavChannelDelResult;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.task.FavChannelAddTask;
import com.elvavik.android.task.FavChannelDelTask;
import com.elvavik.android.task.FavChannelListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;

public class MyChannelController {
	
	
	private static FavChannelDelTask unCollectTask;
	private static FavChannelAddTask collectTask;
	private static MyChannelUpdateStateListener listener;
	private static FavChannelListGetTask getListTask;
	public static void setListUpdateStateListener(MyChannelUpdateStateListener listener){
		MyChannelController.listener = listener;
	}
	
	
	public static void updateList(final long userId, final Context context){
		// A list fetch still running makes this call return at once rather than queue. The
		// registered listener then hears only from the running fetch.
		if(getListTask!=null&&getListTask.isAlive()){
			return;
		}
		getListTask = new FavChannelListGetTask(userId, new OnAsyncTaskStateListener() {
			@Override
			public void onResult(Object obj,boolean cancelled) {
				// isUpdated stays false for a null result or a non-OK code, so the broadcast still
				// goes out and reports that nothing was synced.
				boolean isUpdated = false;
				if(obj != null){
					FavChannelListResult result = (FavChannelListResult)obj;
					if(HttpCode.isOk(result.getCode())){
						TTFMBaseDB.getFavChannelDB(context).syncData(userId, result);
						isUpdated = true;
					}
				}
				// The listener is read from the static field when the result arrives, so only the
				// most recently registered listener is called.
				if(listener!=null)
					listener.onFinish();
				BroadcastController.notifyFavChannelListUpdated(context, isUpdated);
			}
		});
		getListTask.start();
	}
	
	/**
	 * A collected channel is removed and any other is added. An exception thrown while starting
	 * either request is printed and never reaches the toggle listener.
	 */
	public static void toogleCollection( final Context context,final ChannelEntity channel, final CollectToggleListener listener){
		try {
			if(channel.isCollected()){
				unCollect(channel,new UncollectStateListener() {
					
					@Override
					public void onSucess(ChannelEntity channel) {
						if(listener!=null)
							listener.onUncollectSucess(channel);
					}
					
					@Override
					public void onFail(int code) {
						if(listener!=null)
							listener.onFail(code);
					}
				});
			}else{
				collect( channel,new CollectStateListener() {
					@Override
					public void onSucess(ChannelEntity channel) {
						if(listener!=null)
							listener.onCollectedSucess(channel);
					}
					@Override
					public void onFail(int code) {
						if(listener!=null)
							listener.onFail(code);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void unCollect( final ChannelEntity channel, final UncollectStateListener listener) throws Exception{
		
		// Any earlier removal still pending is cancelled before the field is replaced, so only the
		// newest removal is tracked.
		if(unCollectTask!=null)
			unCollectTask.cancel(true);
		long userId = ElvaVikApp.loadUser().getUserId();
		unCollectTask = new FavChannelDelTask(channel.getChannelId(), userId, new OnAsyncTaskStateListener() {
			
			@Override
			public void onResult(Object obj,boolean cancelled) {
				if(obj != null){
					FavChannelDelResult delResult = (FavChannelDelResult)obj;
					int code = delResult.getCode();
					
					// Codes 1404 and 1101 are handled the same as an OK code, so the channel is
					// marked uncollected locally.
					if(HttpCode.isOk(code) || code == 1404 
							|| code == 1101){
						channel.setCollected(false);
						// The modify time comes from the device clock when the callback runs.
						channel.setLastModifyTime(System.currentTimeMillis());
						if(listener!=null)
							listener.onSucess(channel);
					}else{
						if(listener!=null)
							listener.onFail(delResult.getCode());
					}
				}
			}
		});
		unCollectTask.execute();
	}
	
	public static void collect( final ChannelEntity channel,final CollectStateListener listener) throws Exception{
		
		// As with removal, a pending add is cancelled so that only the newest add is tracked.
		if(collectTask!=null)
			collectTask.cancel(true);
		long userId = ElvaVikApp.loadUser().getUserId();
		collectTask = new FavChannelAddTask(channel.getChannelId(), userId, new OnAsyncTaskStateListener() {
			
			@Override
			public void onResult(Object obj,boolean cancelled) {
				if(obj != null){
					FavChannelAddResult addResult = (FavChannelAddResult)obj;
					int code = addResult.getCode();
					
					// Code 1102 also counts as success, and the collect id is copied from the
					// result's getUccId.
					if(HttpCode.isOk(code) || code == 1102){
						channel.setCollected(true);
						channel.setCollectId(addResult.getUccId());
						channel.setLastModifyTime(System.currentTimeMillis());
						if(listener!=null)
							listener.onSucess(channel);
					}else{
						if(listener!=null)
							listener.onFail(addResult.getCode());
					}
				}
			}
		});
		collectTask.execute();
	}
	
	public static interface CollectStateListener{
		public void onSucess(ChannelEntity channel);
		public void onFail(int code);
	}
	public static interface UncollectStateListener{
		public void onSucess(ChannelEntity channel);
		public void onFail(int code);
	}
	/**
	 * Separate success callbacks tell the caller which state the channel ended in after a toggle.
	 */
	public static interface CollectToggleListener{
		public void onCollectedSucess(ChannelEntity channel);
		public void onUncollectSucess(ChannelEntity channel);
		public void onFail(int code);
	}
	public static interface MyChannelUpdateStateListener{
		public void onFinish();
	}

}
