/*
 * Persists the play-center cache queue across restarts and rebuilds it. save writes one database
 * row per cache list (channel id, cache duration, pause flag, queue position). It also serializes
 * each list's songs, and for channel lists their played history, into per-channel files in two
 * private directories. get reads the rows in queue order and deserializes each channel's file into
 * a new CacheListQueue, then replays the played history and restores duration and pause state. A
 * row and its file are joined only by channel id, so save and get must agree on the object type
 * stored for each channel.
 */
package com.elvavik.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.elvavik.android.controller.ChannelPool;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.data.FavSongData;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.playcenter.CacheListQueue;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.FavSongCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.utils.DatabaseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/*
 *
 * 缓存列表
 */
public class TableCacheList {
	/**
	 * Database helper holding the cache-list table; save and get each open it and close it in
	 * their finally blocks.
	 */
	private CacheDownloadDB baseDb;

	/*缓存ChannelCacheList对象标识*/
	public final static String CACHELIST_PREFIX = "cacheList_";
	/**
	 * File names are the prefix plus the channel id, so channel 7 is stored as cacheList_7 and
	 * playedList_7.
	 */
	public final static String PLAYEDLIST_PREFIX = "playedList_";

	public TableCacheList(CacheDownloadDB baseDb) {
		this.baseDb = baseDb;
	}

	/**
	 * Replaces all stored cache state with the given queue; the list at index i is saved with sort
	 * value i, which get uses to restore the same order.
	 */
	public  void save(Context context,CacheListQueue cacheListQueue) {
		// Both directories are emptied before anything is written, so channels no longer in the
		// queue leave no files behind, and a null queue clears every file and returns. No table
		// rows are deleted; get skips a row whose file is gone because that channel's object reads
		// as null.
		cleanCacheListDir(context);
		cleanPlayedListDir(context);
		if (cacheListQueue == null) {
			return;
		}
		// If size() throws NullPointerException the error is printed and size stays 0, so nothing
		// is saved after the directories were already cleared.
		int size = 0;
		try {
			size = cacheListQueue.size();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			SQLiteDatabase db = baseDb.getWritableDatabase();

			for (int i = 0; i < size; i++) {
				final ICacheList cacheList = cacheListQueue.getCacheListAt(i);
				if (cacheList == null) {
					continue;
				}
				int channelId = cacheList.getChannelId();
				long cacheDuration = cacheList.getCacheDuration();
				boolean isPause = cacheList.isPause();
				ContentValues values = new ContentValues();
				values.put(CacheListEntry.COLUMN_NAME_CHANNEL_ID, channelId);
				values.put(CacheListEntry.COLUMN_NAME_CACHE_DURATION,
						cacheDuration);
				values.put(CacheListEntry.COLUMN_NAME_IS_PAUSE,
						(isPause ? 1 : 0));
				values.put(CacheListEntry.COLUMN_NAME_SORT, i);
				// Matching on channel id lets insertOrReplace update this channel's existing row
				// instead of adding a second one.
				String whereClause = CacheListEntry.COLUMN_NAME_CHANNEL_ID + " = ?";
				String[] whereArgs = {String.valueOf(channelId)};
				DatabaseUtils.insertOrReplace(db, values, CacheListEntry.TABLE_NAME, new String[] {CacheListEntry._ID}, whereClause, whereArgs);
				Object cacheData = null;
				// Both channel list types are wrapped in a NextSongGetResult because get casts
				// every non-favourite channel file to that type; the favourite list stores its
				// bare CacheItem list, which get reads back as List<CacheItem>.
				if (cacheList instanceof NJChannelCacheList) {
					final NJChannelCacheList channelCacheList = (NJChannelCacheList) cacheList;
					NextSongGetResult result = new NextSongGetResult();
					result.setCode(200);
					result.setCacheDuration((int)channelCacheList.getTotalCacheTime());
					result.setNext2(channelCacheList.getNext2());
					result.setCacheList(channelCacheList.getCacheList());
					cacheData = result;

					// The played history goes to its own file and is written only when non-empty;
					// otherwise get finds no file, reads null and replays nothing.
					final List<LastPlayInfo> playedList = channelCacheList.getPlayedList();
					if (playedList != null && playedList.size() > 0) {
						savePlayedList(context, channelId, playedList);
					}
				}else if(cacheList instanceof ChannelCacheList){
					ChannelCacheList channelCacheList = (ChannelCacheList) cacheList;
					NextSongGetResult result = new NextSongGetResult();
					result.setCode(200);
					result.setCacheDuration((int)channelCacheList.getTotalCacheTime());
					result.setNext2(channelCacheList.getNext2());
					result.setCacheList(channelCacheList.getCacheList());
					cacheData = result;
					
					List<LastPlayInfo> playedList = channelCacheList.getPlayedList();
					if (playedList != null && playedList.size() > 0) {
						savePlayedList(context, channelId, playedList);
					}
				}else if (cacheList instanceof FavSongCacheList) {
					final FavSongCacheList channelCacheList = (FavSongCacheList) cacheList;
					cacheData = channelCacheList.getCacheList();
				}
				// A list of any other type leaves cacheData null, so it gets a table row but no
				// file.
				if(cacheData != null){
					saveCacheList(context, channelId, cacheData);
				}
			}

		} finally {
			baseDb.close();
		}
	}

	/**
	 * Rebuilds a queue from the stored rows in ascending sort order. A row is skipped when its
	 * file cannot be read, and for non-favourite channels also when the channel's cache switch is
	 * off.
	 */
	public CacheListQueue get(Context context){
		CacheListQueue cacheListQueue = new CacheListQueue();
		String orderBy = CacheListEntry.COLUMN_NAME_SORT + " ASC";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = baseDb.getReadableDatabase();
			cursor = DatabaseUtils.query(db, CacheListEntry.TABLE_NAME, null, null, null, null, null, orderBy);
			if(cursor != null && cursor.moveToFirst()){
				do {
					CacheListStruct struct = createEntity(cursor);
					if (struct != null) {
						int channelId = struct.channelId;

						final Object ob = getCacheList(context, channelId);
						ICacheList cacheList = null;
						if (ob != null) {
							// The channel id alone decides the stored type: the favourite
							// channel's file holds List<CacheItem> and every other file holds a
							// NextSongGetResult, matching the branches in save.
							if (channelId == FavSongChannel.getInstance(context).getChannelId()) {
								final List<CacheItem> list = (List<CacheItem>) ob;
								final List<FavSongEntity> entity = new ArrayList<FavSongEntity>();
								// Each cached item becomes a FavSongEntity carrying its channel
								// id, its music id (as the song data's id) and its url, the form
								// the queue's favourite-channel add takes.
								for (CacheItem item : list) {
									FavSongEntity fse = new FavSongEntity();
									fse.setChannelID(item.ChannelID);
									FavSongData data = new FavSongData();
									data.setSiId(item.MusicID);
									fse.setFavSongData(data);
									fse.setUrl(item.url);
									entity.add(fse);
								}
								FavSongChannel channel = FavSongChannel.getInstance(context);
								cacheList = cacheListQueue.add(context, channel, entity.toArray(new FavSongEntity[]{}));
							} else {
								final ChannelEntity entity = ChannelPool.get(context, channelId);
								final NextSongGetResult list = (NextSongGetResult) ob;						
								// With the switch off, cacheList stays null: the channel is not
								// added and its played history is not replayed.
								if(CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelId)){							
									cacheList = cacheListQueue.add(context, entity, list);
								}
								/* 添加已播放的音乐列表 */
								List<LastPlayInfo> mplayedList = getPlayedList(context, channelId);
								// Each stored played entry is marked used by its music id and
								// appended back to the list's played history. The list type is
								// tested so that addToPlayedList is called on the concrete class.
								if(mplayedList != null && cacheList != null){
									for(LastPlayInfo ss : mplayedList){
										if(ss != null){
											cacheList.markUsed(ss.musicId);
											if(cacheList instanceof ChannelCacheList){
												((ChannelCacheList) cacheList).addToPlayedList(ss);
											} else if (cacheList instanceof NJChannelCacheList) {
												((NJChannelCacheList) cacheList).addToPlayedList(ss);
											}
										}
									}
								}
							}
						}
						
						if (cacheList != null) {
							if (cacheList instanceof ChannelCacheList) {
								final ChannelCacheList cacheList2 = (ChannelCacheList) cacheList;
								if (cacheList2.getNext2() != null) {
									cacheList2.getNext2Cache(context);
								}
							}else if (cacheList instanceof NJChannelCacheList) {
								final NJChannelCacheList cacheList2 = (NJChannelCacheList) cacheList;
			
								if (cacheList2.getNext2() != null) {
									cacheList2.getNext2Cache(context);
								}
							}
							final List<CacheItem> list = cacheList.getCacheList();
							if (list != null && list.size() > 0) {
								// Every item is stamped with the list's channel id, and
								// getNext2Cache is called once for each item that has a
								// download-history record matching its music id and url.
								for (CacheItem item : cacheList.getCacheList()) {
									item.ChannelID = cacheList.getChannelId();
									//查询有没有下载记录
									if(TTFMBaseDB.getDownloadHistoryDB(context)
									.findDownloadHistorySmart(item.MusicID, item.url) != null) {
										cacheList.getNext2Cache(context);
									}
								}
							}
							
							// Duration and pause state from the row are applied only after the
							// items and history are in place, and updateValues runs last.
							cacheList.setCacheDuration(struct.cacheDuration);
							cacheList.setPause(struct.isPause);
							cacheList.updateValues();
						}					
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor and the database are closed even when a read or a cast throws.
			if (cursor != null) {
				cursor.close();
			}
			baseDb.close();
		}
		return cacheListQueue;
	}

	/**
	 * Serializes cacheData into the channel's cache file, overwriting it. An IOException is
	 * printed and swallowed, so save goes on with the next channel.
	 */
	private void saveCacheList(Context context, int channelId,
			Object cacheData) {
		File saveFile = getCacheListSaveFile(context, channelId);
		ObjectOutputStream output = null;
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(saveFile);
			output = new ObjectOutputStream(fileOutput);
			output.writeObject(cacheData);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the raw stream
			// is closed directly only when the object stream was never created.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing, corrupt or unreadable, or when it names an unknown
	 * class; each error is printed.
	 */
	private Object getCacheList(Context context, int channelId) {
		Object cacheList = null;
		File saveFile = getCacheListSaveFile(context, channelId);
		ObjectInputStream input = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(saveFile);
			input = new ObjectInputStream(fileInput);
			cacheList = input.readObject();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cacheList;
	}

	private void savePlayedList(Context context, int channelId,
			List<LastPlayInfo> playedList) {
		
		File saveFile = getPlayedListSaveFile(context, channelId);
		ObjectOutputStream output = null;
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(saveFile);
			output = new ObjectOutputStream(fileOutput);
			output.writeObject(playedList);
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the channel's stored played history, or null on any read error; the cast to
	 * List<LastPlayInfo> is unchecked.
	 */
	private List<LastPlayInfo> getPlayedList(Context context, int channelId) {
		List<LastPlayInfo> playedList = null;
		File saveFile = getPlayedListSaveFile(context, channelId);
		ObjectInputStream input = null;
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(saveFile);
			input = new ObjectInputStream(fileInput);
			playedList =  (List<LastPlayInfo>) input.readObject();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return playedList;
		
	}


	/**
	 * For channel 12 the file is cacheList_12 inside the app-private directory that getDir
	 * returns.
	 */
	private static File getCacheListSaveFile(Context context, int channelId) {
		String fileName = CACHELIST_PREFIX + channelId;
		File folder = context.getDir("cacheList", 0);
		folder.mkdir();
		return new File(folder, fileName);
	}

	private static File getPlayedListSaveFile(Context context, int channelId) {
		String fileName = PLAYEDLIST_PREFIX + channelId;
		File folder = context.getDir("playedList", 0);
		folder.mkdir();
		return new File(folder, fileName);
	}

	/**
	 * Deletes every file in the directory, ignoring the result of each delete; subdirectories are
	 * not descended into.
	 */
	private static void cleanCacheListDir(Context context) {
		File folder = context.getDir("cacheList", 0);
		if (folder != null) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	private static void cleanPlayedListDir(Context context) {
		File folder = context.getDir("playedList", 0);
		if (folder != null) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The pause column is written as 1 or 0 by save, and any value other than 1 reads as not
	 * paused. The sort value is read, but get relies on the query's ORDER BY instead.
	 */
	private CacheListStruct createEntity(Cursor cursor) {
		CacheListStruct struct = new CacheListStruct();
		struct.channelId = DatabaseUtils.getInt(cursor, CacheListEntry.COLUMN_NAME_CHANNEL_ID);
		struct.cacheDuration = DatabaseUtils.getLong(cursor, CacheListEntry.COLUMN_NAME_CACHE_DURATION);
		struct.isPause = (DatabaseUtils.getInt(cursor, CacheListEntry.COLUMN_NAME_IS_PAUSE) == 1);
		struct.sort = DatabaseUtils.getInt(cursor, CacheListEntry.COLUMN_NAME_SORT);
		return struct;
	}

	/**
	 * Table and column names shared by save, get and createEntity; _ID from BaseColumns is the key
	 * column passed to insertOrReplace.
	 */
	public static abstract class CacheListEntry implements BaseColumns {
		public static final String TABLE_NAME = "table_cache_list";
		public static final String COLUMN_NAME_CHANNEL_ID = "channelID";
		public static final String COLUMN_NAME_CACHE_DURATION = "cacheDuration";
		public static final String COLUMN_NAME_IS_PAUSE = "isPause";
		public static final String COLUMN_NAME_SORT = "sort";
	}

	/**
	 * Holds one table row while get restores its cache list.
	 */
	class CacheListStruct {
		protected int channelId;
		protected long cacheDuration;
		protected boolean isPause;
		protected int sort;
	}
}
