/*
 * Keeps a user's favourite songs in step between the server and the local favourites database.
 * Each operation builds a background task whose callback passes the result to ElvaVikApp.runTask,
 * which writes the database and then reports through a listener or a broadcast. Collect and
 * uncollect requests are de-duplicated per music ID through two static lists that hold an ID while
 * its request is pending. The ID leaves the list as soon as the callback arrives, before the
 * result is checked. The toggle methods choose between collect and uncollect from the entity's
 * collected flag and adapt their separate listeners into one.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.FavSongAddResult;
import com.elvavik.android.entity.FavSongDelResult;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.FavSongListResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.task.FavSongAddTask;
import com.elvavik.android.task.FavSongDelTask;
import com.elvavik.android.task.FavSongListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class FavSongController {

	private static FavSongAddTask favSongAddTask;
	private static FavSongDelTask favSongDelTask;
	private static FavSongListGetTask favSongListGetTask;


	/**
	 * Fetches the favourite list for ucid and syncs it into the local database. A new fetch starts
	 * only when no list task exists yet or the stored one is not RUNNING, so calls made while a
	 * fetch is in flight are dropped, not queued.
	 */
	public static void updateList(final long ucid,final Context context) {
		if (null == favSongListGetTask
				|| AsyncTask.Status.RUNNING != favSongListGetTask.getStatus()) {

			AsyncTaskManager.cancle(favSongListGetTask);
			favSongListGetTask = new FavSongListGetTask(ucid, new OnAsyncTaskStateListener() {
				
				@Override
				public void onResult(final Object result, boolean isCancelled) {
					// A cancelled task causes no database write and no broadcast; a null result or
					// a non-OK code still broadcasts, with isUpdated false.
					if(!isCancelled){
						ElvaVikApp.runTask(new Runnable() {
							
							@Override
							public void run() {
								boolean isUpdated = false;
								if (null != result ){
									FavSongListResult favSongListResult = (FavSongListResult) result; 
									if(HttpCode.isOk(favSongListResult.getCode())){
										isUpdated = true;
										//代码是标准的，则更新	
										TTFMBaseDB.getFavSongDB(context).syncData(favSongListResult);
									}
								}
								//通知界面已更新
								BroadcastController.notifyFavSongListUpdated(context,isUpdated);
							}
						});
					}
				}
			});
			AsyncTaskManager.run(favSongListGetTask);

		}
		
	}


	/**
	 * 切换收藏状态 (TTFMSongEntity)
	 */
	public static void toggleCollection(Context context, TTFMSongEntity song, CollectToggleListener listener){
		// The converted entity belongs to the logged-in user, and the toggle decides from its
		// collected flag.
		FavSongEntity favSongEntity = TTFMUtils.changeToFavSongEntity(song, TTFMUtils.getLoginUserId());
		toogleCollection(context, favSongEntity, listener);
	}


	/**
	 * 切换收藏状态 (favSongEntity)
	 */
	public static void toogleCollection(Context context, FavSongEntity favSongEntity, CollectToggleListener collectToggleListener) {
		// Exceptions thrown by collect or unCollect are printed and swallowed, and the caller's
		// listener gets no callback in that case.
		try {
			final CollectToggleListener listener = collectToggleListener;
			if(favSongEntity.isCollected()){
				unCollect(context, favSongEntity, new UncollectStateListener() {

					@Override
					public void onSucess(FavSongEntity song) {
						if(listener !=null){
							listener.onUncollectSucess(song);
						}
					}

					@Override
					public void onFail(int errorCode) {
						if(listener !=null){
							listener.onFail(errorCode);
						}
					}
				});
			}else{
				collect(context, favSongEntity, new CollectStateListener() {

					@Override
					public void onSucess(FavSongEntity song) {
						if(listener !=null){
							listener.onCollectedSucess(song);
						}
					}

					@Override
					public void onFail(int errorCode) {
						if(listener !=null){
							listener.onFail(errorCode);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void collect(final Context context, TTFMSongEntity elvaVikSongEntity,final CollectStateListener listener) throws Exception {
		FavSongEntity favSongEntity = TTFMUtils.changeToFavSongEntity(elvaVikSongEntity, TTFMUtils.getLoginUserId());
		collect(context, favSongEntity, listener);
	}

	//静态属性，保存当前正在请求中的任务队列
	static List<Long> favSongAddingTaskList;
	/**
	 * Returns without calling the listener when the same music ID already has an add request
	 * pending. The first call creates the shared list. Only one task reference is kept, so a later
	 * call replaces favSongAddTask while an earlier task may still be running.
	 */
	public static void collect(final Context context, final FavSongEntity favSongEntity,final CollectStateListener listener) throws Exception {
		final long musicID = favSongEntity.getMusicID();
		if(null == favSongAddingTaskList){
			favSongAddingTaskList =new ArrayList<Long>();
		}else{
			if(favSongAddingTaskList.contains(musicID)){
				return;
			}					
		}
		favSongAddingTaskList.add(musicID);
		final long ucid = TTFMUtils.getLoginUserId();
		final int channelID = favSongEntity.getChannelID();
		favSongAddTask = new FavSongAddTask(musicID, channelID, ucid, new OnAsyncTaskStateListener() {

			@Override
			public void onResult(final Object result, boolean isCancelled) {
				
				// musicID is a long, which cannot narrow to int, so it is boxed and remove(Object)
				// drops the ID by value, not by index.
				favSongAddingTaskList.remove(musicID);
				// A null or cancelled result reaches no listener, but the ID has already been
				// freed, so a later attempt can proceed.
				if (null != result && !isCancelled) {
					ElvaVikApp.runTask(new Runnable() {

						@Override
						public void run() {

							FavSongAddResult favSongAddResult = (FavSongAddResult) result;
							int errorCode = favSongAddResult.getCode();
							/*
							 * 以下返回码认为是正确的
							 * 1.  操作成功
							 * 2.  1102
							 * */
							if(HttpCode.isOk(errorCode) || errorCode == 1102 ){
								// The entity is flagged and time-stamped before it is stored, so
								// the database row and the object passed to onSucess share the
								// same state; the server time is parsed with the given pattern in
								// GMT+8.
								favSongEntity.setCollected(true);
								favSongEntity.setCreateTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss",favSongAddResult.getTime(), "GMT+8"));
								TTFMBaseDB.getFavSongDB(context).addFavSong(favSongEntity);
								if(listener !=null){
									listener.onSucess(favSongEntity);
								}
							}else{
								if(listener !=null){
									listener.onFail(favSongAddResult.getCode());
								}
							}
						}
					});
				}
			}
		});
		favSongAddTask.execute();
	}

	public static void unCollect(Context context, TTFMSongEntity elvaVikSongEntity,UncollectStateListener listener) throws Exception {
		FavSongEntity favSongEntity = TTFMUtils.changeToFavSongEntity(elvaVikSongEntity, TTFMUtils.getLoginUserId());
		unCollect(context, favSongEntity, listener);

	}

	//静态属性，保存当前正在请求中的任务队列
	static List<Long> favSongDeletingTaskList;
	/**
	 * Mirrors collect: a duplicate pending ID is ignored, the ID is freed when the callback
	 * arrives, and on an accepted code the entity is cleared, deleted from the database by music
	 * ID and returned to the listener.
	 */
	public static void unCollect(final Context context, final FavSongEntity favSongEntity,final UncollectStateListener listener) throws Exception {
		final long musicID = favSongEntity.getMusicID();
		if(null == favSongDeletingTaskList){
			favSongDeletingTaskList = new ArrayList<Long>();
		}else{
			if(favSongDeletingTaskList.contains(musicID)){
				return;
			}					
		}
		favSongDeletingTaskList.add(musicID);
		long ucid = TTFMUtils.getLoginUserId();
		favSongDelTask = new FavSongDelTask(favSongEntity.getMusicID(), ucid, new OnAsyncTaskStateListener() {

			@Override
			public void onResult(final Object result, boolean isCancelled) {
				// Boxed as in collect, so the ID is removed by value.
				favSongDeletingTaskList.remove(musicID);
				if (null != result && !isCancelled) {
					ElvaVikApp.runTask(new Runnable() {

						@Override
						public void run() {
							FavSongDelResult favSongDelResult = (FavSongDelResult) result;
							int errorCode = favSongDelResult.getCode();
							/*
							 * 以下返回码认为是正确的
							 * 1.  操作成功
							 * 2.  1404
							 * 3.  1101
							 * */
							if(HttpCode.isOk(errorCode)||errorCode==1404||errorCode==1101){
								// 设置为false
								favSongEntity.setCollected(false);
								TTFMBaseDB.getFavSongDB(context).deleteFavSong(favSongEntity.getMusicID());
								if(listener !=null){
									listener.onSucess(favSongEntity);
								}
							}else{
								if(listener !=null){
									listener.onFail(favSongDelResult.getCode());
								}
							}
						}
					});
				}
			}
		});
		favSongDelTask.execute();
	}


	
	/**
	 * Success is reported only after the entity has been written to the database.
	 */
	public interface CollectStateListener {
		public void onSucess(FavSongEntity favSongEntity);
		public void onFail(int errorCode);
	}

	public interface UncollectStateListener {
		public void onSucess(FavSongEntity favSongEntity);
		public void onFail(int errorCode);
	}

	/**
	 * onFail carries the server code unchanged from either branch of the toggle.
	 */
	public interface CollectToggleListener {
		public void onCollectedSucess(FavSongEntity favSongEntity);
		public void onUncollectSucess(FavSongEntity favSongEntity);
		public void onFail(int errorCode);
	}

}
