/*
 * Finds a singer's image on local storage, or searches for it online and downloads it, either
 * blocking or through background tasks that report back to listeners with an integer status. In
 * the async path, getSingerImgAsync checks FMDataManager first, then downloadSingerImgAsync runs a
 * search task whose callback picks a picture and starts a download task. The static fields hold
 * shared state: one search slot per flow, one download slot, and the list of singer IDs whose
 * async search is pending, which getSingerImage also checks. searchSingerImgWithTTFMSongEntity
 * only searches; downSearchSingerImg then downloads a chosen picture and reports to the static
 * listener.
 */
package com.elvavik.android.controller;

import android.content.Context;

import com.elvavik.android.entity.SingerImgListEntity;
import com.elvavik.android.entity.SingerImgSearchResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.http.HttpDownImag;
import com.elvavik.android.http.HttpSingerImgSearch;
import com.elvavik.android.parser.SingerImgSearchXMLParser;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.OnSingerImgTaskStateListener;
import com.elvavik.android.task.SingerImgDownTask;
import com.elvavik.android.task.SingerImgSearchTask;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 控制显示歌手图片的方法
 */
public class SingerImgController {
	
	/**
	 * Receives 6 with an artist that has pictures, 3 with null when no suitable artist is found,
	 * and 2 with null when the search returned nothing usable.
	 */
	public static interface SingerSearchStateListener
	{
		public void onFinish(String singer, SingerImgListEntity img, int singerStatus);
	}
	
	/**
	 * Receives 1 for a local file, 2 when the search gave nothing or the chosen artist had no
	 * pictures, 3 when the search listed no artists, 5 when the download succeeded and 4 when it
	 * did not.
	 */
	public static interface SingerImgDownloadStateListener
	{
		public void onFinish(String singer, File img, int singerStatus);
	}
	
	/**
	 * Each call to downloadSingerImgAsync cancels the search held here before replacing it.
	 */
	private static SingerImgSearchTask singerImgSearchTask; // 异步下载流程中的歌手图片搜索任务

	/**
	 * Kept apart from singerImgSearchTask, so searches started through
	 * searchSingerImgWithTTFMSongEntity and the download flow do not cancel each other.
	 */
	private static SingerImgSearchTask searchSingerImgTask;//用于搜索歌手图片任务
	
	/**正在下载图片的歌手的ID列表**/
	static List<Long> singerImgDownloadList = new ArrayList<Long>();
	/**
	 * Shared by every download path; each one cancels the task held here before storing its own.
	 */
	static SingerImgDownTask singerImgDownloadTask; // 下载图片任务
	
	/**
	 * A single static receiver; setting a new one replaces the old, and while it is null, download
	 * results are dropped.
	 */
	static SingerImgDownloadStateListener listener;

	public static void setSingerImgDownloadListener(SingerImgDownloadStateListener l)
	{
		listener = l;
	}
	
	/**
	 * Statuses 1 and 2 are reported at once on the calling thread; only the download branch
	 * reports later, from the task callbacks.
	 */
	public static void getSingerImgAsync(Context context, TTFMSongEntity song,
			boolean download) {
		if (song == null)
			return;

		String singer = song.getSinger();
		File imgFile = FMDataManager.findSingerImg(singer);
		if (imgFile != null) {
			if (listener != null)
				listener.onFinish(singer, imgFile, 1);
		} else if (download) {
			downloadSingerImgAsync(context, song);
		} else {
			if (listener != null)
				listener.onFinish(singer, null, 2);
		}
	}
	
	/**
	 * 异步下载歌手图片
	 * @param context
	 * @param song
	 */
	public static void downloadSingerImgAsync(final Context context, TTFMSongEntity song)
	{
		if(song==null)
			return;
		
		final long singerID = song.getSingerID();
		
		// The ID stays in the list until the search callback removes it, so a repeated request for
		// the same singer while the search is pending returns with no callback at all.
		if(singerImgDownloadList.contains(singerID)){
			return;
		}else{
			singerImgDownloadList.add(singerID);
		}
		
		// Cancels any earlier search and download, even ones for a different singer.
		if (singerImgSearchTask != null) {
			singerImgSearchTask.cancel();
		}
		if (singerImgDownloadTask != null) {
			singerImgDownloadTask.cancel();
		}

		final String song_ = song.getSong();
		final String singer = song.getSinger();
		// Elements 0 and 1 are passed to the search as width and height.
		int[] screenSize = SystemUtil.getScreenSize(context);
		
		singerImgSearchTask = new SingerImgSearchTask(song_, singer,
				screenSize[0], screenSize[1], false,
				SystemUtil.getIMEI(context), new OnAsyncTaskStateListener() {
					@Override
					public void onResult(Object result_, boolean canceled) {
						// The ID is removed before the result is examined, so every outcome allows
						// a later retry; the canceled flag is not consulted.
						int index = singerImgDownloadList.indexOf(singerID);
						if(index>=0 && index<singerImgDownloadList.size()){
							singerImgDownloadList.remove(index);
						}
						
						if (result_ != null) {
							SingerImgSearchResult r = (SingerImgSearchResult) result_;
							boolean find = false;
							for (int i = 0; i < r.getArtistList().size(); i++) {
								SingerImgListEntity artist = r
										.getArtistList().get(i);
								// The match is exact and case-sensitive, and the first matching
								// artist ends the loop even when it has no pictures, which reports
								// 2.
								if (singer.equals(artist.getArtist())) {
									List<SingerImgListEntity.SingerImgEntity> data = artist.getPicList();
									if (data.size() > 0) {
										final String picUrl = data.get(0).picUrl;
										Log.i("prepareSingerImage", picUrl);
										
										if(singerImgDownloadTask!=null){
											singerImgDownloadTask.cancel();
										}
										
										singerImgDownloadTask = new SingerImgDownTask(picUrl, singer, Integer.valueOf(data.get(0).id),
												new OnSingerImgTaskStateListener() {

													@Override
													public void onResult(
															Object img_,
															Object imageUrl) {
														boolean success = false;
														if (img_ != null) {
															// A non-null file still gives 4 unless the task
															// reports back the same URL it was started with.
															success = picUrl.equals(imageUrl);
														}
														if (listener != null)
															listener.onFinish(
																	singer,
																	(File) img_,
																	success ? 5 : 4);

													}
												});
										singerImgDownloadTask.start();
									} else if (listener != null) {
										listener.onFinish(singer, null, 2);
									}
									find = true;
									break;
								}
							}

							if (!find) // 如果没有搜索到同名歌手，则使用搜索结果中第一个歌手的图片
							{
								// 获取搜索结果列表中的第一个歌手的信息
								int n = r.getArtistList().size();
								// With no name match, the first artist in the list is used; 3 is
								// reported only when the list is empty.
								if (n > 0) {
									List<SingerImgListEntity.SingerImgEntity> data = r
											.getArtistList().get(0).getPicList();
									if (data.size() > 0) {
										final String picUrl = data.get(0).picUrl;
										Log.i("prepareSingerImage", picUrl);
										
										if(singerImgDownloadTask!=null){
											singerImgDownloadTask.cancel();
										}
										
										singerImgDownloadTask = new SingerImgDownTask(picUrl, singer, Integer.valueOf(data.get(0).id),
												new OnSingerImgTaskStateListener() {

													@Override
													public void onResult(
															Object img_,
															Object imageUrl) {
														boolean success = false;
														if (img_ != null) {
															success = picUrl.equals(imageUrl);
														}
														if (listener != null)
															listener.onFinish(
																	singer,
																	(File) img_,
																	success ? 5 : 4);

													}
												});
										singerImgDownloadTask.start();
									} else if (listener != null) {
										listener.onFinish(singer, null, 2);
									}
								} else {
									if (listener != null)
										listener.onFinish(
												singer,
												null,
												3);
								}
							}
						}else
						{
							if (listener != null)
								listener.onFinish(singer, null, 2);
						}
					}
				});
		singerImgSearchTask.start();
	}
	/**
	 * 先从本地加载歌手图片，如果没有，再联网获取歌手图片，并保存到本地
	 * 注意：该函数属于同步请求，不适合放在UI线程中执行，如果没有歌手图片则返回空，网络异常/服务器数据异常也会返回空，请根据不同的情况进行处理
	 * 
	 * @param context
	 * @param song
	 *            : 歌曲信息
	 * @param download
	 *            : 本地没有图片时是否联网获取
	 * @return 歌手图片文件，异常或者没有情况下返回空,没有情况下可调用downloadSingerImage函数，下载歌手图片
	 */
	public static File getSingerImage(final Context context, TTFMSongEntity song, boolean download)
	{
		// Stays null for a null song, a singer whose async search is pending, a failed search, an
		// empty artist or picture list, or a failed download.
		File imgFile = null;
		
		if(song==null)
			return imgFile;
		
		final long singerID = song.getSingerID();
		
		if(singerImgDownloadList.contains(singerID)){
			return imgFile;
		}
		
		final String singer = song.getSinger();
		
		//从本地加载歌手图片，如果有，则直接返回
		imgFile = FMDataManager.findSingerImg(singer);
		// A local image is returned even when download is false; the network is used only when
		// download is true and nothing is stored.
		if(imgFile != null) return imgFile;
		
		if(download)
		{
			final String song_ = song.getSong();
			
			int[] screenSize = SystemUtil.getScreenSize(context);
	
			SingerImgSearchResult sr = searhSingerImage(song_, singer, screenSize[0], screenSize[1], false, SystemUtil.getIMEI(context));
	
			// Unlike the async flow, the artist name is not compared; the first artist's first
			// picture is always taken.
			if(sr != null && sr.getArtistList().size()>0 ) {
				
				// 使用搜索结果中第一个歌手的第一张图片
				List<SingerImgListEntity.SingerImgEntity> picList = sr.getArtistList().get(0).getPicList();
				
				if(picList.size()>0){
					SingerImgListEntity.SingerImgEntity picEntity = picList.get(0);

					imgFile = downloadSingerImage(picEntity.picUrl, singer, Integer.valueOf(picEntity.id));
				}
			}
		}
		
		return imgFile;
	}
	
	/**
	 * 异步搜索歌手图片
	 * @param context
	 * @param song
	 * @param listener_
	 */
	public static void searchSingerImgWithTTFMSongEntity(final Context context, final TTFMSongEntity song, final SingerSearchStateListener listener_)
	{
		if(song==null)
			return;
		
		if (searchSingerImgTask != null) {
			searchSingerImgTask.cancel();
		}
		
		final String song_ = song.getSong();
		final String singer_ = song.getSinger();
		int[] screenSize = SystemUtil.getScreenSize(context);
		
		searchSingerImgTask = new SingerImgSearchTask(song_,
				singer_, screenSize[0], screenSize[1], false,
				SystemUtil.getIMEI(context), new OnAsyncTaskStateListener() {
					@Override
					public void onResult(Object result, boolean canceled) {
						boolean find = false;
						
						// Two passes: the first looks for a case-insensitive name match and stops
						// at the first one, giving 6 if it has pictures or 3 if not; the second
						// runs only when no name matched and takes the first non-null artist with
						// a non-empty picture list.
						if(result != null && result instanceof SingerImgSearchResult)
						{
							SingerImgSearchResult sr = (SingerImgSearchResult)result;
							
							for (int i = 0; i < sr.getArtistList().size(); i++) {  
								
								SingerImgListEntity sm = sr.getArtistList().get(i);
								
								if(!singer_.equalsIgnoreCase(sm.getArtist())) continue;
								
								List<SingerImgListEntity.SingerImgEntity> picList = sm.getPicList();
								
								if(picList.size()>0)
								{
									find = true;
									if(listener_ != null)listener_.onFinish(singer_, sm, 6);
									
									break;
								}else
								{
									find = true;
									if(listener_ != null)listener_.onFinish(singer_, null, 3);
									break;
								}
							}
							
							if(!find){
								for (int i = 0; i < sr.getArtistList().size(); i++) {
									
									SingerImgListEntity sm = sr.getArtistList().get(i);
									
									if(sm!=null)
									{
										List<SingerImgListEntity.SingerImgEntity> picList = sm.getPicList();
										
										if (picList != null && picList.size() > 0) {
											
											find = true;
											if (listener_ != null) {
												listener_.onFinish(singer_, sm,
														6);
											}
											break;
										}
									}
								}
								
							}
							
							// Also covers an empty artist list, since neither loop sets find.
							if(!find && listener_ != null){
								listener_.onFinish(singer_, null, 3);
							}
						}else
						{
							// Reached for a null result or one of another type.
							if(listener_ != null)listener_.onFinish(singer_, null, 2);
						}
					}
				});
		
		searchSingerImgTask.start();
		
	}
	
	/**
	 * Returns without any callback when img is null. The stored image is deleted before the
	 * download starts, so a failed download leaves the singer with no local image; the singer ID
	 * is not added to singerImgDownloadList here.
	 */
	public static void downSearchSingerImg(final String singer, SingerImgListEntity.SingerImgEntity img)
	{
		if(img == null) return;
		
		FMDataManager.deleteSingerImg(singer);
		
		final String mImgUrl = img.picUrl;
		
		if(singerImgDownloadTask!=null){
			singerImgDownloadTask.cancel();
			singerImgDownloadTask = null;
		}
		
		singerImgDownloadTask = new SingerImgDownTask(mImgUrl, singer, Integer.valueOf(img.id),
				new OnSingerImgTaskStateListener() {
					
					@Override
					public void onResult(Object img, Object imageUrl) {
						boolean success = false;
						// For example, if the task hands back a file together with a different
						// URL, success stays false and 4 is reported.
						if(img != null && mImgUrl.equals(imageUrl))
						{
							success = true;
						} 
						if(listener != null)
							listener.onFinish(singer, (File)img, success ? 5 : 4);
						
					}
				});
		singerImgDownloadTask.start();
	}
	
	/**
	 * 网络查询歌手图片
	 * 注意：该函数轻易不要主动调用
	 * 
	 * @param songName
	 * @param singerName
	 * @param device_width
	 * @param device_height
	 * @param fuzzy
	 * @param imei
	 * @return：返回SingerImgSearchResult 请判空
	 */
	public static SingerImgSearchResult searhSingerImage(String songName,
			String singerName, int device_width, int device_height,
			boolean fuzzy, String imei) {
		// Any exception from the request, the UTF-8 decoding or the parser is printed and becomes
		// null, as does a null response body.
		try {
			byte[] data = HttpSingerImgSearch.getInstance().search(songName,
					singerName, device_width, device_height, fuzzy, imei);
			if (data != null) {
				return SingerImgSearchXMLParser.parse(new String(
						data, "UTF-8"));
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 下载保存歌手图片到本地
	 * 
	 * @param mImgUrl
	 * @param singer
	 * @param imgID
	 * @return：返回文件，请判空
	 */
	public static File downloadSingerImage(String mImgUrl, String singer, int imgID) {
		// The result of saveSingerImg is returned as is; a null download or any exception leaves
		// the result null, and exceptions are neither logged nor rethrown.
		File imgFile = null;
		try {
			byte[] d = HttpDownImag.getInstance()
					.downImg(mImgUrl);
			if (d != null) {
				imgFile = FMDataManager.saveSingerImg(d, singer, imgID);
			}
		} catch (Exception e) {
		}
		return imgFile;
	}
}
