/*
 * Finds and stores lyric files for songs. It checks local storage through FMDataManager first;
 * otherwise it searches the lyric server and downloads the first hit. The asynchronous paths chain
 * a LyricSearchTask into a LyricDownloadTask and report an integer result code through the static
 * lyricTasklistener. getLyric, searchLyric and downloadLyric do the same work on the calling
 * thread. Static fields hold the current search and download tasks, so each new asynchronous
 * request cancels the previous one, and lyricDownloadList records songs whose search is pending.
 * Results are dropped while no listener is set through setLyricsDownloadListener.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.elvavik.android.entity.LyricEntity;
import com.elvavik.android.entity.LyricSearchResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpLyricDownload;
import com.elvavik.android.http.HttpLyricSearch;
import com.elvavik.android.parser.LyricSearchXMLParser;
import com.elvavik.android.task.LyricDownloadTask;
import com.elvavik.android.task.LyricSearchTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 获取歌词策略
 * 1. 首先查看本地歌词是否存在， 如存在，则返回歌词
 * 2. 如果不存在，查看本地是否已有歌词下载任务, 如果存在下载任务，则不处理
 * 3. 如果不存在，查看本地歌词是否已有搜索任务， 如果存在则取消搜索任务
 * 4. 启动搜索任务， 获取搜索结果
 * 5. 如果有搜索结果，则获取LrcID, 进行下载
 * 6. 无论是下载失败， 还是未搜索到歌词，都返回None歌词
 * 
 * 下载歌词
 * 1. 获取本地歌词是否存在
 * 2. 搜索歌词信息
 * 3. 根据LrcID, 下载歌词
 * */

/*
 * 歌词控制器
 * 
 * 负责解决列表切歌词的问题
 * 
 * */
public class LyricsController {

	/**
	 * The trc field value that selects the trc suffix in getlyricSuffix.
	 */
	private final static String TT_TRC = "1"; // TT歌词
	private final static String TT_Suffix_TRC = "trc"; //以trc为后缀歌词

	private final static String TT_Suffix_LRC = "lrc"; //以lrc为后缀歌词


	private static LyricSearchTask lyricSearchTask;
	/**
	 * Shared by downloadLyricAsync and downLyricWithLyricEntity, so either one cancels a download
	 * started by the other.
	 */
	static LyricDownloadTask lyricDownloadTask;
	/**
	 * Holds music IDs whose asynchronous search is in flight; getLyric returns null for these
	 * instead of starting a second request.
	 */
	static List<Long> lyricDownloadList = new ArrayList<Long>();

	/*
	 * 当前歌词请求监听器
	 * */
	public static interface LyricsDownloadStateListener {
		public void onFinish(long songID, File lyricFile, int result);
	}	
	/**
	 * A single listener for the whole process; each call to setLyricsDownloadListener replaces the
	 * previous one.
	 */
	static LyricsDownloadStateListener lyricTasklistener;
	public static void setLyricsDownloadListener(LyricsDownloadStateListener listener){
		lyricTasklistener = listener;
	}

	/*
	 *主要用于列表得到歌词 （非阻塞）
	 * @ song  歌曲
	 * @ isNeedDown  本地不存在歌词时是否需要下载
	 **/
	public static void getLyricAsync(Context context,TTFMSongEntity song ,boolean isNeedDown){
		// Reports 5 with the file when a local lyric exists, and 2 with a null file when none
		// exists and no download is wanted. Otherwise reporting is left to downloadLyricAsync. A
		// null song produces no callback.
		if(song!=null){
			long songID = song.getMusicID();
			File file = FMDataManager.getLyric(songID);
			if(file!=null){
				if(lyricTasklistener!=null){
					lyricTasklistener.onFinish(songID, file, 5);
				}

			}else{
				//本地不存在歌词, 开始下载
				if(isNeedDown){
					downloadLyricAsync(context, song);
				}else{
					if(lyricTasklistener!=null){
						lyricTasklistener.onFinish(songID, file, 2);
					}
				}
			}
		}
	}

	/*
	 *主要用于列表切歌词，(非阻塞)
	 * @ song  歌曲
	 **/
	public static void downloadLyricAsync(Context context,TTFMSongEntity song){
		if (null != song) {
			final long songID = song.getMusicID();
			/*
			 *1.判断本地是否歌词存在下载任务
			 **/
			if (!lyricDownloadList.contains(songID)) {
				lyricDownloadList.add(songID);
				/*
				 * 2. 判断是否存在搜索任务
				 **/
				if (null != lyricSearchTask) {
					// Only the latest song is served: any earlier search or download is cancelled,
					// even one for a different song.
					lyricSearchTask.cancel();// 取消搜索任务
				}

				/*
				 * 3. 判断是否存在下载任务
				 **/
				if (null != lyricDownloadTask) {
					lyricDownloadTask.cancel();// 取消下载任务
				}


				// 4. 开始搜索任务
				final String songName = song.getSong();
				final String artist = song.getSinger();
				final String duration = String.valueOf(song.getDuration());
				final long singerId = song.getSingerID();
				lyricSearchTask = new LyricSearchTask(songName, artist, duration, songID, singerId,SystemUtil.getIMEI(context),new OnAsyncTaskStateListener() {

					@Override
					public void onResult(Object result, boolean isCancelled) {

						/*
						 * 本地下载队列中删除
						 * */
						int index = lyricDownloadList.indexOf(songID);
						if(index>=0&&index<lyricDownloadList.size()){
							lyricDownloadList.remove(index);
						}
						if(isCancelled){
							return;
						}
						
						if (result != null) {
							LyricSearchResult lyricSearch = (LyricSearchResult) result;
							List<LyricEntity> lyricList = lyricSearch.getLrc_list();
							if (null != lyricList
									&& lyricList.size() > 0) {
								// Only the first hit is used. This chain reports 5 with a file
								// after a download, 4 when the download yields nothing, 3 for an
								// empty hit list and 2 for a null search result. A null first
								// entry produces no callback.
								LyricEntity lyricEntity = lyricSearch.getLrc_list().get(0);
								if(lyricEntity!=null){
									//开启下载歌词任务
									lyricDownloadTask = new LyricDownloadTask(lyricEntity.getTitle(), lyricEntity.getArtist(), Integer.valueOf(lyricEntity.getLrcID()), songID,getlyricSuffix(lyricEntity.getTrc()),new OnAsyncTaskStateListener() {

										@Override
										public void onResult(Object result, boolean isCancelled) {
											File lyricFile = null;
											if(null != result){
												lyricFile = ( File) result;
											}
											// A cancelled download reports nothing; this happens
											// when a newer request replaces lyricDownloadTask.
											if(lyricTasklistener!=null&&!isCancelled){
												lyricTasklistener.onFinish(songID,lyricFile, lyricFile==null?4:5);
											}
										}
									});
									lyricDownloadTask.start();
								}
							}
							//没有歌词
							else{
								if(lyricTasklistener!=null){
									lyricTasklistener.onFinish(songID,null,3);
								}
							}

						}
						//查询错误
						else{
							if(lyricTasklistener!=null){
								lyricTasklistener.onFinish(songID,null,2);
							}
						}

					}
				});
				lyricSearchTask.start();
			}
		}
	}


	/*
	 * 下载歌词（阻塞-请在handler中调用）
	 * 1.查询本地是否已经存在该歌曲
	 * 2.不存在， 则进行搜索， 并且下载
	 * 
	 * @ isNeedDown  本地不存在歌词时是否需要下载
	 * */
	public static File getLyric(Context context, TTFMSongEntity song ,boolean isNeedDown){

		File lyricFile = null;
		if(song!=null){
			// When the ID is in lyricDownloadList, even the local lookup is skipped and null is
			// returned.
			final long songID = song.getMusicID();
			/*
			 *1.判断本地是否歌词存在下载任务
			 **/
			if (!lyricDownloadList.contains(songID)) {
				/*
				 * 2.查询本地歌词是否存在
				 **/
				lyricFile = FMDataManager.getLyric(songID);
				if(lyricFile==null&&isNeedDown){
					/*
					 * 3. 搜索歌词
					 **/
					final String songName = song.getSong();
					final String artist = song.getSinger();
					final String duration = String.valueOf(song.getDuration());
					final long singerId = song.getSingerID();

					// Runs on the calling thread. A null return covers both a network failure and
					// an unparseable response, because searchLyric swallows exceptions.
					LyricSearchResult lyricSearch = searchLyric(songName, artist, duration, song.getMusicID(), singerId,SystemUtil.getIMEI(context));
					if(lyricSearch!=null){
						List<LyricEntity> lyricList =lyricSearch.getLrc_list();
						if(null!=lyricList&&lyricList.size()>0){
							LyricEntity lyricEntity = lyricSearch.getLrc_list().get(0);
							if(lyricEntity!=null){
								/*
								 * 4.下载歌词 
								 **/
								lyricFile = downloadLyric(lyricEntity.getTitle(),lyricEntity.getArtist(), Integer.valueOf(lyricEntity.getLrcID()), songID,getlyricSuffix(lyricEntity.getTrc()));
							}
						}
					}
				}

			}
		}
		return lyricFile;
	}

	/*
	 * 歌词搜索
	 * */
	public static LyricSearchResult searchLyric(String songName, String artist, String duration, long songID,long singerId, String imei){
		// Returns null when the server sends no bytes or when fetching, UTF-8 decoding or parsing
		// throws; the exception is only printed.
		LyricSearchResult lyricSearchResult = null;

		try {
			byte[] lyricXml = HttpLyricSearch.getInstance().search(songName,artist, duration, songID, singerId, imei);
			if(null!=lyricXml){
				String xmlData = new String(lyricXml,"UTF-8");
				lyricSearchResult = LyricSearchXMLParser.parse(xmlData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lyricSearchResult;
	}

	/*
	 * 歌词下载
	 * */
	public static File downloadLyric(String songName,String artist, int lrcID, long songID,String lyricSuffix){
		// An existing local lyric is returned without a network call, and a failed download
		// returns null.
		File lyricFile = FMDataManager.getLyric(songID);

		if(lyricFile==null){
			try {
				byte[] lyricData = HttpLyricDownload.getInstance().download(songName,artist, lrcID); //获取歌词信息
				if(null!=lyricData){					
					lyricFile = FMDataManager.saveLyric(lyricData, songID,lyricSuffix); //存储歌词信息
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}

		return lyricFile;
	}


	/*
	 *主要用于列表切歌词，(非阻塞)
	 * @ song  歌曲
	 **/
	private static LyricSearchTask searchLyricTask ;
	/**
	 * Only searches, without downloading, and passes the whole result to ls: 6 when it has hits, 3
	 * for an empty list and 2 for a null result. It keeps its own searchLyricTask field, so it
	 * cancels only an earlier call of this method and leaves the downloadLyricAsync search
	 * running. A cancelled search reports nothing.
	 */
	public static void searchLyricWithTTFMSongEntity(Context context,TTFMSongEntity song,final LyricsSearchStateListener ls){
		if (null != song) {
			final long songID = song.getMusicID();
			/*查询网络歌词
			 * 1. 取消掉之前的任务
			 * 2. 执行当前任务
			 * 3. 刷新界面
			 * */
			if (null != searchLyricTask) {
				searchLyricTask.cancel();// 取消搜索任务
				searchLyricTask=null;
			}

			// 开始搜索任务
			final String songName = song.getSong();
			final String artist = song.getSinger();
			final String duration = String.valueOf(song.getDuration());
			final long singerId = song.getSingerID();
			searchLyricTask = new LyricSearchTask(songName, artist, duration, songID, singerId,SystemUtil.getIMEI(context),new OnAsyncTaskStateListener() {

				@Override
				public void onResult(Object result, boolean isCancelled) {
					if(!isCancelled){
						if (result != null) {
							LyricSearchResult lyricSearch = (LyricSearchResult) result;
							List<LyricEntity> lyricList = lyricSearch.getLrc_list();
							if (null != lyricList
									&& lyricList.size() > 0) {

								if(ls!=null){
									ls.onFinish(songID,lyricSearch,6);
								}

							}
							//没有歌词
							else{
								if(ls!=null){
									ls.onFinish(songID,null,3);
								}
							}

						}
						//查询错误
						else{
							if(ls!=null){
								ls.onFinish(songID,null,2);
							}
						}
					}
				}
			});

			searchLyricTask.start();
		}
	}


	public static void downLyricWithLyricEntity(final long songID,LyricEntity lyricEntity){

		// Both trc and lrc files are deleted first, whatever suffix the new entry uses. Unlike
		// downloadLyricAsync, this skips lyricDownloadList and the search, downloads the given
		// entry directly and reports 5 or 4 to lyricTasklistener.
		if(lyricEntity != null){		
			// 务必删除现有歌词
			FMDataManager.deleteLyric(songID, "trc");
			FMDataManager.deleteLyric(songID, "lrc");

			if (null != lyricDownloadTask) {
				lyricDownloadTask.cancel();
				lyricDownloadTask = null;
			}

			lyricDownloadTask = new LyricDownloadTask(lyricEntity.getTitle(), lyricEntity.getArtist(), Integer.valueOf(lyricEntity.getLrcID()), songID,getlyricSuffix(lyricEntity.getTrc()),new OnAsyncTaskStateListener() {
				@Override
				public void onResult(Object result, boolean isCancelled) {

					File lyricFile = null;
					if(null != result){
						lyricFile = ( File) result;
					}
					if(lyricTasklistener!=null&&!isCancelled){
						lyricTasklistener.onFinish(songID,lyricFile, lyricFile==null?4:5);
					}
				}
			});
			lyricDownloadTask.start();
		}
	}

	/*
	 * 当前歌词搜索监听器
	 * */
	public static interface LyricsSearchStateListener {
		public void onFinish(long songID,LyricSearchResult lyricSearchResult , int result );
	}

	/**
	 * Maps the trc field to a file suffix: null or "1" gives "trc", and any other value, such as
	 * "0", gives "lrc".
	 */
	public static String getlyricSuffix(String trc){
		if(trc==null){
			return TT_Suffix_TRC;
		}else{
			return trc.equals(TT_TRC)?TT_Suffix_TRC:TT_Suffix_LRC;
		}

	}

}
