/*
 * Static helpers for a music and radio app: they convert between song, favourite and cache
 * entities, start screens through intents, and do the arithmetic that links buffered bytes,
 * bitrate and play time. Cached media files are named by generateUniqueKey, so
 * generateMusicSavePath, the two cache-cleanup scans and deleteMusicCacheFile must all use the
 * same music-id-plus-URL key. The cleanup scans build the set of keys still in use from the
 * CacheManager lists and the songs now playing, and count any other file in the media folder as
 * unused. Many navigation helpers first call checkOfflineModeAndShowTips and stop when it returns
 * true. The class keeps no mutable state of its own and reads global app state instead.
 */
package com.elvavik.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.core.usersystem.User;
import com.lansabex.android.sdk.lib.util.FileUtils;
import com.lansabex.android.sdk.lib.util.SecurityUtils;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.activity.AlarmConfigActivity;
import com.elvavik.android.activity.AllBBSHotTopisActivity;
import com.elvavik.android.activity.AllChannelListActivity;
import com.elvavik.android.activity.AllSubjectListActivity;
import com.elvavik.android.activity.AudioComopnentWeatherConfigActivity;
import com.elvavik.android.activity.AudioComopnentWebConfigActivity;
import com.elvavik.android.activity.CacheSettingActivity;
import com.elvavik.android.activity.ChannelBBSFragmentActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.HtmlShowActivity;
import com.elvavik.android.activity.ImagePagerActivity;
import com.elvavik.android.activity.MusicPlayActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.fragment.OfflineModeFragment;
import com.elvavik.android.activity.SearchChannelActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.SubjectDiscussActivity;
import com.elvavik.android.activity.UserFansActivity;
import com.elvavik.android.activity.UserHeActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.controller.ChannelPool;
import com.elvavik.android.data.FavSongData;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.playcenter.channel.CustomChannel;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.view.CustomDialog;
import com.elvavik.android.view.LoadingView;
import com.elvavik.android.web.WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;

public class TTFMUtils {
		
	/**
	 * Only the first entry of the song's URL list is used, so an empty list throws
	 * IndexOutOfBoundsException. The serial number is reset to 0.
	 */
	public static TTFMSongEntity changeToTTFMSongEntity(TTPodSongEntity entity){
		TTFMSongEntity ttfmentity = new TTFMSongEntity();
		TTPodSongEntity.SongUrlList url = entity.getUrl_list().get(0);
		ttfmentity.setFormat(url.format);
		ttfmentity.setURL(url.url);
		ttfmentity.setMusicID(entity.getSong_id());
		ttfmentity.setSingerID(entity.getSinger_id());
		ttfmentity.setSong(entity.getSong_name());
		ttfmentity.setSinger(entity.getSinger_name());
		ttfmentity.setChannelID(-1);//无频道
		ttfmentity.setSerialNo(0);
		return ttfmentity;
	}
	
	/**
	 * The creation time is the moment of the call, formatted to the second. The song fields go
	 * into a nested FavSongData and are not set on the FavSongEntity itself.
	 */
	public static FavSongEntity changeToFavSongEntity(TTFMSongEntity entity,long uid){
		FavSongEntity favEntity = new FavSongEntity();
		favEntity.setCollected(entity.isCollected());
		favEntity.setUserId(uid);
		favEntity.setCreateTime(DateUtil.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
		favEntity.setChannelID(entity.getChannelID());
		FavSongData favData = new FavSongData();
		favData.setSiId(entity.getMusicID());
		favData.setSiName(entity.getSong());
		favData.setSiSingerTtid(entity.getSingerID());
		favData.setSiSinger(entity.getSinger());
		favEntity.setFavSongData(favData);
		return favEntity;
	}
	
	/**
	 * SerialNo is not copied here, so the new item keeps CacheItem's default serial number, unlike
	 * the TTFMSongEntity overload below.
	 */
	public static CacheItem changeToCacheItem(FavSongEntity entity){
		CacheItem item = new CacheItem();
		item.MusicID = entity.getMusicID();
		item.ChannelID = entity.getChannelID();
		item.url = entity.getUrl();
		return item;
	}
	
	/**
	 * The URL becomes part of the cache key through generateUniqueKey, so an item built here
	 * matches a cached file only if its URL equals the one used when that file was saved.
	 */
	public static CacheItem changeToCacheItem(TTFMSongEntity entity){
		CacheItem item = new CacheItem();
		item.MusicID = entity.getMusicID();
		item.ChannelID = entity.getChannelID();
		item.url = entity.getURL();
		item.SerialNo = entity.getSerialNo();
		return item;
	}
	
	/**
	 * Copies field by field into an existing object, so dest keeps its identity. Fields not
	 * listed, such as bitrate or the collected, skipped and played-time values, keep dest's old
	 * values.
	 */
	public static void CloneTTFMSongEntity(TTFMSongEntity src,TTFMSongEntity dest){
		dest.setMusicID(src.getMusicID());
		dest.setChannelID(src.getChannelID());
		dest.setSong(src.getSong());
		dest.setSingerID(src.getSingerID());
		dest.setSinger(src.getSinger());
		dest.setFileName(src.getFileName());
		dest.setURL(src.getURL());
		dest.setUrlGetTime(src.getUrlGetTime());
		dest.setFileSize(src.getFileSize());
		dest.setFormat(src.getFormat());
		dest.setSerialNo(src.getSerialNo());
		dest.setProgress(src.getProgress());
		dest.setPlugIn(src.isPlugIn());
		dest.setPluginID(src.getPluginID());
		dest.setDownloadSize(src.getDownloadSize());
		dest.setDuration(src.getDuration());
	}
	
	/**
	 * Hours are dropped and seconds are not zero-padded: 65000 ms gives min 1 and second 5, so
	 * "1:5"; 3665000 ms also gives "1:5", because the hour is removed by the modulo.
	 */
	public static String formatPlayTime(long playedms){
		long min = playedms%(1000*60*60)/(1000*60);
		long second = playedms%(1000*60)/1000;
		return min + ":" + second;
	}
	
	/**
	 * The three overloads put different entity types under the same "entity" key, so the play
	 * screen receives a ChannelEntity, a TTFMSongEntity or a TTPodSongEntity depending on which
	 * overload is called. A null activity does nothing.
	 */
	public static void gotoPlayScreen(Activity activity,ChannelEntity info){
		if(activity!=null){
			Intent intent = new Intent(activity,MusicPlayActivity.class);
			Bundle bb = new Bundle();
			bb.putSerializable("entity", info);
			intent.putExtras(bb);
			activity.startActivity(intent);
			AnimationUtils.animateActivityFadeInFromBottom(activity);
		}
	}
	public static void gotoPlayScreen(Activity activity,TTFMSongEntity info){
		if(activity!=null){
			Intent intent = new Intent(activity,MusicPlayActivity.class);
			Bundle bb = new Bundle();
			bb.putSerializable("entity", info);
			intent.putExtras(bb);
			activity.startActivity(intent);
			AnimationUtils.animateActivityFadeInFromBottom(activity);
		}
	}
	public static void gotoPlayScreen(Activity activity,TTPodSongEntity info){
		if(activity!=null){
			Intent intent = new Intent(activity,MusicPlayActivity.class);
			Bundle bb = new Bundle();
			bb.putSerializable("entity", info);
			intent.putExtras(bb);
			activity.startActivity(intent);
			AnimationUtils.animateActivityFadeInFromBottom(activity);
		}
	}
	
	
	/**
	 * Uses startActivity on a plain Context, so a non-Activity context may need
	 * FLAG_ACTIVITY_NEW_TASK, which is not added here.
	 */
	public static void gotoLoginScreen(Context context){
		if(context==null){
			return ;
		}
		context.startActivity(new Intent(context, UserLoginMain.class));
	}
	
	/**
	 * Subject channels are sent to the subject discussion screen with reloadInfo set to true, and
	 * page is ignored for them; other channel types open the BBS screen at the tab given by page
	 * under "pageIndex".
	 */
	public static void gotoChannelDiscussScreen(Activity activity,ChannelEntity entity,int page){
		if(activity==null || entity==null){
			return ;
		}
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		if(entity.getCiType()==ChannelType.TYPE_SUBJECT){
			//2、如果是专题类型频道，直接进入专题讨论界面
			gotoSubjectDiscussScreen(activity,entity,true);
		}else{
			//3、其他类型频道，一律进入频道讨论界面
			Bundle b = new Bundle();
			b.putSerializable("ChannelEntity", entity);
			b.putInt("pageIndex", page);
			Intent intent = new Intent(activity,ChannelBBSFragmentActivity.class);
			intent.putExtras(b);
			activity.startActivity(intent);
			AnimationUtils.animateActivityFadeInFromRight(activity);
		}
	}
	
	/**
	 * Opens the first page (index 0) of the channel discussion.
	 */
	public static void gotoChannelDiscussScreen(Activity activity,ChannelEntity entity){
		gotoChannelDiscussScreen(activity,entity,0);
	}
	
	/**
	 * The result comes back to the caller's onActivityResult under
	 * AlarmConfigActivity.REQUEST_CODE; the two config helpers below follow the same pattern with
	 * their own request codes.
	 */
	public static void gotoAlarmConfigScreenForResult(Activity activity,PluginEntity plugin){
		if(activity==null){
			return ;
		}
		Intent intent = new Intent(activity,AlarmConfigActivity.class);
		intent.putExtra("plugin", plugin);
		activity.startActivityForResult(intent, AlarmConfigActivity.REQUEST_CODE);
	}
	
	public static void gotoWebPlugInConfigScreenForResult(Activity activity,PluginEntity plugin){
		if(activity==null){
			return ;
		}
		Intent intent = new Intent(activity,AudioComopnentWebConfigActivity.class);
		intent.putExtra("plugin", plugin);
		activity.startActivityForResult(intent, AudioComopnentWebConfigActivity.REQUEST_CODE);
	}
	
	public static void gotoWeatherPlugInConfigScreenForResult(Activity activity,PluginEntity plugin){
		if(activity==null){
			return ;
		}
		Intent intent = new Intent(activity,AudioComopnentWeatherConfigActivity.class);
		intent.putExtra("plugin", plugin);
		activity.startActivityForResult(intent, AudioComopnentWeatherConfigActivity.REQUEST_CODE);
	}
	
	/**
	 * Sends params as a form body and returns the response text, or an empty string when the
	 * status is not 200. Keys and values are joined as given, without URL encoding: {a=1, b=2}
	 * becomes "a=1&b=2" in the map's iteration order. Any exception inside the try, a null
	 * ctimeOut included, is rethrown wrapped with the URL and the body; a null params map fails
	 * earlier and is not wrapped.
	 */
	public static String httpPost(String url, Map<String,String> params, String charset, Integer ctimeOut) throws Exception{
    	StringBuilder bos = new StringBuilder(1024); // 返回的内容;
	    StringBuffer paramBuffer = new StringBuffer(); // 请求参数

		// Each pair ends with "&"; the single trailing one is removed below, and an empty map
		// leaves an empty body.
		for(Map.Entry<String, String> entry: params.entrySet()){
			paramBuffer.append(entry.getKey());
			paramBuffer.append("=");
			paramBuffer.append(entry.getValue());
			paramBuffer.append("&");
		}
		if(paramBuffer.length() > 0) {
		    paramBuffer.deleteCharAt(paramBuffer.length()-1); //删除&;
		}
		System.out.println(url+"?"+paramBuffer.toString());
		Log.d("ttfm", url+"?"+paramBuffer.toString());
	    HttpURLConnection conn = null; // http请求对象;

	    try {
			URL realUrl = new URL(url);
			// ctimeOut is in seconds: 15 gives 15000 ms, used for both the connect and the read
			// timeout.
			Integer outtime = ctimeOut * 1000; //秒转换为毫秒;
			
			//设置连接，读取，写数据的超时（单位：毫秒）;
			conn= (HttpURLConnection)realUrl.openConnection();
			conn.setDoOutput(true); //设置允许上传;
			conn.setRequestMethod("POST"); //设置请求方式为POST;
			conn.setReadTimeout(outtime); // 设置读取超时;
			conn.setConnectTimeout(outtime); // 设置连接超时;
			conn.setUseCaches(false); //不使用缓存
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置内容类型
			// The length is counted in charset, the same encoding the body below is written in.
			conn.setRequestProperty("Content-Length",String.valueOf(paramBuffer.toString().getBytes(charset).length)); //设置数据长度
			conn.setDoInput(true);
			// The body must be written only after the headers above are set, because a
			// connection's request properties can no longer be changed once it is connected.
			conn.connect();
			// 用outputStreamWriter将请求参数写入到流中;
			OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), charset);
			writer.write(paramBuffer.toString());
			writer.flush();
			writer.close();
				
			if (conn.getResponseCode() == 200) { //代表返回成功代码; 
				// 读取返回内容;
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
				// The body is read in chunks of up to 32 chars, decoded with the same charset used
				// for the request.
				char[] bs = new char[32];
				int len;
				while ((len = reader.read(bs)) > 0) {
					bos.append(bs, 0, len);
				}
				reader.close();
			}
	    } catch (Exception ex) { //捕获异常，包装后重新抛出;
	    	throw new Exception(String.format("Post请求外部地址[%s?%s]时出错;", url, paramBuffer.toString()), ex);
		} finally {
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	    return bos.toString();
    }
	
	public static void showShortToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 如果缓存目录不存在，创建目录，如果目录创建失败，返回空字符串；
	 * 如果目录存在，生成缓存文件路径，并返回；
	 * 
	 * @param musicId
	 * @param URL
	 * @return
	 */
	public static String generateMusicSavePath(long musicId,String URL){
		// The file name is the same key that the cleanup scans look up, so a file saved here
		// counts as in use only while some cache list or the current playback holds the same music
		// id and URL.
		String path = "";
		File file = new File(GlobalEnv.CACHE_MEDIA_FOLDER);
		if(!file.exists()){ //目录不存在，需要创建;
			File tmp = FileUtils.createFolder(GlobalEnv.CACHE_MEDIA_FOLDER);
			if(tmp==null || !tmp.exists()){ //目录创建失败，直接返回空;
				return path;
			}
		}
		//生成缓存文件路径;
		String fileName = generateUniqueKey(musicId, URL);
		path = GlobalEnv.CACHE_MEDIA_FOLDER + fileName;
		return path;
	}
	
	/**
	 * 使用过滤规则获取DSD分配的流地址
	 * 
	 * @param variables
	 * @return
	 */
	public static String getPlayStreamDSDByFilter(HashMap<String, String> variables){
		// variables maps names to values. The filter from the DSD info names which entry to read,
		// and that entry's value, parsed as a long, is used as an index into the DSD stream URLs.
		// For example, if the filter is "uid" and variables has uid=7, the URL at index 7 is
		// returned.
		String filter = null;
		if(ElvaVikBaseData.mDSDInfoResult!=null){
			filter = ElvaVikBaseData.mDSDInfoResult.getFMPlayStreamUrlFilter();
			if(filter!=null){
				System.out.println("getPlayStreamUrl by filter:"+filter);
				String idxStr = variables.get(filter); //根据key获取value值，将value值作为index返回；
				if(idxStr!=null){
					try {
						Long idx = Long.valueOf(idxStr);
						System.out.println("index:"+idx);
						return ElvaVikBaseData.mDSDInfoResult.getFMPlayStreamUrl(idx.longValue());
					} catch (IllegalFormatConversionException ex) {
					} catch (NumberFormatException ex) {
					}
				}
			}
		}
		// Reached when there is no DSD info, no filter, no matching entry or no numeric value.
		return GlobalEnv.FMPlaySteam;
	}
	
	/**
	 * 获取某段时间的缓存字节大小
	 * 
	 * @param mSecond : 时间长度，毫秒为单位
	 * @param bitrate : 比特率，单位位kps
	 * @return
	 */
	public static long countMediaBufferSizeByTime(int mSecond,int bitrate){
		// With milliseconds and kbps, ms times kbit/s gives bits directly: 1000 ms at 128 gives
		// 128000 bits, and dividing by 8 gives 16000 bytes. The long cast keeps the product from
		// overflowing int.
		long size = 0;
		
		size = ((long)mSecond * bitrate)/8;
		
		return size;
	}
	
	
	/**
	 * 获取某段媒体缓存所代表的时长
	 * 
	 * @param bufferSizeByte : 缓存大小
	 * @param bitrate : 媒体比特率
	 * @return
	 */
	public static long countMediaTimeByBuffered(long bufferSizeByte,int bitrate){
		// Inverse of countMediaBufferSizeByTime: 16000 bytes at 128 gives 128000/128 = 1000 ms. A
		// bitrate of 0 throws ArithmeticException, because this is integer division.
		long mSecond = 0;
		
		mSecond = (8 * bufferSizeByte)/bitrate;
		
		return mSecond;
	}
	
	/**
	 * 根据媒体缓存的字节数以及时长计算比特率
	 * 
	 * @param bufferSizeByte
	 * @param duration
	 * @return
	 */
	public static int countMediaBitrate(long bufferSizeByte,int duration){
		int bitrate = 0;
		
		// Durations of 0 or below are clamped to 1 so the division cannot fail. With 16000 bytes
		// over 1000 ms the result is 128.
		final int timediff = Math.max(1, duration);
		bitrate = (int)((8 * bufferSizeByte)/timediff);
		
		return bitrate;
	}
	
	/**
	 * 根据歌手名加载歌手头像
	 *　 
	 * @param singer
	 * @return
	 */
	public static Bitmap loadSingerImg(String singer,int width,int height){
		// Returns null when no singer image file is found or the pool cannot load it.
		Bitmap bm = null;
		File singerImg = FMDataManager.findSingerImg(singer);
		if(singerImg!=null){
			bm = BitmapPool.loadBitmap(singerImg.getAbsolutePath(), width, height);
		}
		return bm;
	}
	
	/**
	 * Maps a 0 to 100 score onto a 0 to 5 scale and rounds down to a multiple of 0.5. For 73, r =
	 * 3.65; the loop takes 0.5 seven times and stops at 0.15, giving 3.5. Negative scores give 0.
	 */
	public static float getRating(int score){
		float rating = 0.0f;
		float r = score*5/100f;
		float dest = r;
		float gap=0.5f;
		while(dest>=gap){
			rating+=gap;
			dest-=gap;
		}
		return rating;
	}
	
	/**
	 * Scales a score by 1/10 and caps it at 10: 87 gives 8.7, 120 gives 10. Negative values are
	 * not clamped.
	 */
	public static float getciScore(int score){
		float iscore = score/10f;
		if(iscore>=10){
			iscore = 10;
		}
		return iscore;
	}
	
	/**
	 * Same value as View.LAYER_TYPE_SOFTWARE; it is kept here because the call is made by
	 * reflection.
	 */
	public static final int LAYER_TYPE_SOFTWARE = 1;
    /**
     * Calls setLayerType(int, Paint) by reflection so that callers compile and run on API levels
     * where the method does not exist; there, NoSuchMethodException makes this a silent no-op.
     */
    public static void setLayerType(@SuppressWarnings("rawtypes") Object pView){
        try {
            Method method = pView.getClass().getMethod("setLayerType",int.class,Paint.class);
            method.invoke(pView, LAYER_TYPE_SOFTWARE,null);
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * Shortens first so that it fits beside second within a share (region) of the screen width,
     * minus the view's padding and interval. If first fits, or no width is left, it is returned
     * unchanged. Otherwise the character count comes from an average char width: first is 10
     * chars, 200 px wide (20 px each), the allowed width is 130 and "..." is 30 px, so (130-30)/20
     * = 5 chars, giving the first 5 chars plus "...".
     */
    public static String ellipsizeString(String second, String first, TextView secondTextView, int region, int interval){
		String resultString = first;
		
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(secondTextView.getTextSize());
		
		float firstWidth = textPaint.measureText(first);
		float secondWidth = textPaint.measureText(second);
		
		float nPaddingLeft   = secondTextView.getPaddingLeft();
		float nPaddingRight  = secondTextView.getPaddingRight();
		float nPaddingLeftRight = nPaddingLeft+nPaddingRight;
		secondTextView.getMeasuredWidth();
		// The full screen width is used as the base, not the view's own width.
		float nViewWidth2 = secondTextView.getResources().getDisplayMetrics().widthPixels;
		
		float allowedWidth = (nViewWidth2 - nPaddingLeftRight - 0 - 0)*region - secondWidth - interval;
		
		if ((firstWidth<=allowedWidth) || (allowedWidth<=0))
		{
	             return resultString;
		}

		float fontLength = firstWidth/first.length();
		float allowedFirstWidth = Math.max(0, allowedWidth - textPaint.measureText("..."));
		// Rounded half up, so a fractional fit of 4.5 chars keeps 5 chars.
		BigDecimal maxCharNum = new BigDecimal(allowedFirstWidth/fontLength);
		maxCharNum = maxCharNum.setScale(0,BigDecimal.ROUND_HALF_UP); 

		return first.substring(0,maxCharNum.intValue()) + "...";
    }
    
    public static void gotoCacheSettingScreen(Context context,ChannelEntity channel){
		if(context!=null){
			Intent intent = new Intent(context,CacheSettingActivity.class);
			intent.putExtra("channel", channel);
			context.startActivity(intent);
		}
	}
    
    /**
     * After notifying, estimates the list height as header, item and footer counts times one fixed
     * row height. The list fills its parent once that reaches the screen value at index 1, and
     * otherwise wraps its content. A null adapter does nothing.
     */
    public static void notifyDataSetChanged(ListView listview,BaseAdapter adapter){
    	if(adapter!=null){
    		adapter.notifyDataSetChanged();
    		
    		int totalHeight = (listview.getHeaderViewsCount()+adapter.getCount()+listview.getFooterViewsCount())*ElvaVikApp.mListViewItemHeight;
    		ViewGroup.LayoutParams p = listview.getLayoutParams();
    		if(totalHeight>=ElvaVikApp.Appscreen[1]){
    			p.height=ViewGroup.LayoutParams.MATCH_PARENT;
    		}else{
    			p.height=ViewGroup.LayoutParams.WRAP_CONTENT;
    		}
    		listview.setLayoutParams(p);
    	}
    }
    
    /**
     * 获取View的高度
     * 
     * @param child
     */
    public static void measureView(View child) {
        // Views without layout params are measured as match-parent width and wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(-1, -2);
        }

        // The parent spec size is 0, so a fill or wrap width gets size 0 with EXACTLY or
        // UNSPECIFIED mode, and a fixed width is kept as given.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match-parent (-1) and wrap-content (-2) are
        // measured unbounded, so getMeasuredHeight reports the content height.
        if (lpHeight > 0) {
        	childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
        	childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * 获取当前登录用户id
     * @return 用户id
     */
    public static long getLoginUserId(){
    	// Returns 0 when no user is loaded, so callers treat 0 as "not logged in".
    	User u = ElvaVikApp.loadUser();
    	long uid = 0;
    	if(u!=null){
    		uid = u.getUserId();
    	}
    	return uid;
    }
    
    public static long getOldUserId(){
    	User u = ElvaVikApp.getOldUser();
    	long uid = 0;
    	if(u!=null){
    		uid = u.getUserId();
    	}
    	return uid;
    }
    
    /**
     * 将字节转换为M为单位
     * @param b - 字节
     * @return
     */
    public static float byteToM(long b){
    	// Uses 1024*1024 bytes per M: 1572864 bytes gives 1.5.
    	return b/(1024.f*1024.f);
    }
    
    /**
     * 格式化缓存大小
     * @return xM
     */
    public static String formatCacheSize(long size){
    	// One decimal place with at least one integer digit: 1572864 bytes gives "1.5 M", and 0
    	// gives "0.0 M".
    	DecimalFormat df = new DecimalFormat("##0.0");
    	String cacheSize = df.format(byteToM(size));
    	return (cacheSize + " M");
    }
    
    /**
     * 判断我的频道是否为空
     */
    public static boolean isMyChannelEmpty(Context context,long uid){
    	// True only when the subscription table has no rows and the favourite-channel table has
    	// none for uid. Either count above 0 makes it false.
    	boolean empty = true;
    	if(TTFMBaseDB.getSubscribeListDB(context).getTotalNum()<=0){
    		//订阅的电台为空
    		if(TTFMBaseDB.getFavChannelDB(context).getNum(uid)<=0){
    			//收藏的电台为空
    			empty = true;
    		}else{
    			empty = false;
    		}
    	}else{
    		empty = false;
    	}
    	return empty;
    }
    
    /**
     * Creates each row through getView with no recycled view and measures it with unspecified
     * specs (0, 0), so this inflates every item and costs one view per row. For 3 rows of 50 px, a
     * divider of 2 and selfHeight 20, the result is 150 + 2*2 + 20 = 174. An empty or null adapter
     * returns selfHeight.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView,ListAdapter listAdapter,int selfHeight) {  
        if (listAdapter == null) {  
            return selfHeight;  
        }  
        int totalHeight = 0;  
        if(listAdapter.getCount() > 0) {  
        	for (int i = 0; i < listAdapter.getCount(); i++) {  
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(0, 0); //宽度由控件自身确定，高度由内容确定  
	            totalHeight += listItem.getMeasuredHeight(); //统计总的高度
	        }  
	      //ListView的高度为所有Item的高度，再加上分隔符的高度  
	      //selfHeight 为listview以外的高度  
	        totalHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + selfHeight;   
        } else {
        	totalHeight = selfHeight;
        }
        System.out.println("staticaaa==="+totalHeight);
        return totalHeight;  
    }
    
    public static int getStatusBarHeight(Context context) { 
    	 
        Class<?> c = null; 
 
        Object obj = null; 
 
        Field field = null; 
 
        int x = 0, statusBarHeight = 0; 
 
        try { 
 
            // Reads the framework's internal status_bar_height resource id by reflection and
            // converts it to pixels for this context. Any failure on the way is caught, and the
            // result stays 0.
            c = Class.forName("com.android.internal.R$dimen"); 
 
            obj = c.newInstance(); 
 
            field = c.getField("status_bar_height"); 
 
            x = Integer.parseInt(field.get(obj).toString()); 
 
            statusBarHeight = context.getResources().getDimensionPixelSize(x); 
 
        } catch (Exception e1) { 
 
            e1.printStackTrace(); 
 
        } 
 
        return statusBarHeight; 
 
    } 
    
    /**
     * Used as a guard by the navigation helpers: when offline mode is on, it shows a toast asking
     * the user to leave offline mode and returns true, and the caller then returns without opening
     * anything.
     */
    public static boolean checkOfflineModeAndShowTips(){
		if(OfflinePreference.isOfflineMode()){
			//进入离线模式
			ErrorUtil.showToast(null, R.string.tips_exit_offlinemode_first);
			return true;
		}
		return false;
	}
    
    public static void showHtmlContent(Context context,String title,String url){
		Intent intent = new Intent(context,HtmlShowActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
    
    public static void gotoPrivacyPolicyScreen(Context context){
		showHtmlContent(context,context.getString(R.string.setting_about_privacypolicy),"file:///android_asset/PrivacyPolicy.html");
	}
    
    public static void gotoAboutAudioPluginScreen(Context context){
		showHtmlContent(context,context.getString(R.string.about_component),"file:///android_asset/about/audio_plugin.html");
	}
	
	public static interface AlertStateListener{
		public void onSubmit();
		public void onCancel();
	}
	
	/**
	 * The dialog is shown before its views are looked up, and it is returned so the caller can
	 * dismiss it. Both buttons dismiss it before calling the listener. A null listener only
	 * dismisses. Leaving the dialog in another way calls neither callback.
	 */
	public static CustomDialog alertUserForContinue(Activity sourceActivity,String content,final AlertStateListener listener){
		final CustomDialog d = new CustomDialog(sourceActivity, R.style.customDialog, R.layout.layout_customdialog);
		d.show();
		TextView context = (TextView)d.findViewById(R.id.customdialog_context);
		context.setText(content);
		TextView ok = (TextView)d.findViewById(R.id.customdialog_ok);
		ok.setText(R.string.btn_dialog_submit);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if(listener!=null){
					listener.onSubmit();
				}
			}
		});
		View cancle = d.findViewById(R.id.customdialog_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if(listener!=null){
					listener.onCancel();
				}
			}
		});
		return d;
	}
	
	/**
	 * 判断程序是否在后台运行的方法 
	 * @param context
	 * @return
	 */
	public static boolean isBackgroundRunning(Context context) {  
        // The first process whose name equals the package name decides the answer: true only for
        // IMPORTANCE_BACKGROUND, false for any other importance. No matching process also gives
        // false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        List< RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : lists){ 
           if (appProcess.processName.equals(context.getPackageName())){ 
               if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND){ 
                  Log.i("后台", appProcess.processName); 
                  return true; 
              }else{ 
                  Log.i("前台", appProcess.processName); 
                  return false; 
              } 
          } 
       } 
        return false; 
   } 
	
	//列出当前缓存文件夹中，存在缓存但没被使用的媒体id
	public static String[] listNotUseMusicIdsInCacheFolder(Context context,CacheManager mCacheManager,TTFMSongEntity[] curPlay){
		// Returns the names of files in the media cache folder that no cache list and no current
		// song refer to. countMediaCacheDeleteableSize builds the same key set, so a change to the
		// matching rules must be made in both methods, or the listed files and the reported size
		// will disagree.
		File file = new File(GlobalEnv.CACHE_MEDIA_FOLDER);
		HashMap<String, CacheItem> validItems = new HashMap<String, CacheItem>();
		for(int i=0;i<mCacheManager.getQueueSize();i++){
			//逐个遍历缓存列表
			ICacheList list = mCacheManager.getCacheListInSortAt(i);
			if(list!=null){
				System.out.println("cacheList("+ list.getChannelName() +"):"+list.toString());
				List<CacheItem> playList = list.getCacheList();
				if(playList!=null && playList.size()!=0){
					//列表不需要过滤
					//追加next2
					if(list instanceof NJChannelCacheList){
						TTFMSongEntity next2 = ((NJChannelCacheList)list).getNext2();
						if(next2!=null){
							CacheItem nextItem2 = changeToCacheItem(next2);
							validItems.put(generateUniqueKey(nextItem2.MusicID, nextItem2.url), nextItem2);
						}
					}
					for(CacheItem pItem : playList){
						// Items with no URL get it from download history. If none is found, the
						// key is built from a null URL and will not match a file saved with a real
						// URL.
						if(pItem.url==null){
							//通过查询下载历史，获取对应的缓存URL信息;
							TTFMSongEntity result = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(pItem.MusicID, pItem.url);
							if(result!=null){
								pItem.url = result.getURL();
							}
						}
						//将有效缓存存放到HashMap中，方便查找
						validItems.put(generateUniqueKey(pItem.MusicID, pItem.url), pItem);
					}
				}else if(list instanceof ChannelCacheList){
					//普通频道，特殊处理，本地缓存过滤, 不需要应用next1
					//过滤next2
					TTFMSongEntity next2 = ((ChannelCacheList)list).getNext2();
					if(next2!=null){
						CacheItem nextItem2 = changeToCacheItem(next2);
						validItems.put(generateUniqueKey(nextItem2.MusicID, nextItem2.url), nextItem2);
					}
				}
			}
		}
		// Songs now playing are always kept, even if no cache list holds them.
		if(curPlay!=null){
			for(TTFMSongEntity item:curPlay){
				if(item!=null){
					System.out.println("curPlay("+ item.getMusicID() +"):"+item.getSong());
					CacheItem cItem = changeToCacheItem(item);
					validItems.put(generateUniqueKey(cItem.MusicID, cItem.url), cItem);
				}
			}
		}
		List<String> notUsedMusicMedias = new ArrayList<String>();
		//查询缓存文件夹下，存在并没匹配到的媒体文件
		if(file.exists()){
			File[] medias = file.listFiles();
			if(medias!=null){
				for(File f:medias){
					// Subdirectories and the ".ver" marker file are never reported, because they
					// are not media cache entries.
					if(!f.isDirectory() && !f.getName().equals(".ver")){
						CacheItem key = validItems.get(f.getName());
						if(key==null){
							//该媒体文件存在缓存,但是不会被引用了;
							notUsedMusicMedias.add(f.getName());
						}
					}
				}
			}
		}
		return notUsedMusicMedias.toArray(new String[0]);
	}
	
	//计算缓存中所有可以被删除的媒体缓存文件大小
	public static long countMediaCacheDeleteableSize(Context context,CacheManager mCacheManager,TTFMSongEntity[] curPlay){
		// Uses the same rules as listNotUseMusicIdsInCacheFolder, but sums the byte lengths of the
		// unreferenced files instead of listing their names.
		long mSize = 0;
		File file = new File(GlobalEnv.CACHE_MEDIA_FOLDER);
		HashMap<String, CacheItem> validItems = new HashMap<String, CacheItem>();
		for(int i=0;i<mCacheManager.getQueueSize();i++){
			//逐个遍历缓存列表
			ICacheList list = mCacheManager.getCacheListInSortAt(i);
			if(list!=null){
				System.out.println("cacheList("+ list.getChannelName() +"):"+list.toString());
				List<CacheItem> playList = list.getCacheList();
				if(playList!=null && playList.size()!=0){
					//列表不需要过滤
					if(list instanceof NJChannelCacheList){
						TTFMSongEntity next2 = ((NJChannelCacheList)list).getNext2();
						if(next2!=null){
							CacheItem nextItem2 = changeToCacheItem(next2);
							validItems.put(generateUniqueKey(nextItem2.MusicID, nextItem2.url), nextItem2);
						}
					}
					for(CacheItem pItem : playList){
						if(pItem.url==null){
							//通过查询下载历史，获取对应的缓存URL信息;
							TTFMSongEntity result = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(pItem.MusicID, pItem.url);
							if(result!=null){
								pItem.url = result.getURL();
							}
						}
						validItems.put(generateUniqueKey(pItem.MusicID, pItem.url), pItem);
					}
				}else if(list instanceof ChannelCacheList){
					//普通频道，进行过滤
					TTFMSongEntity next2 = ((ChannelCacheList)list).getNext2();
					if(next2!=null){
						CacheItem nextItem2 = changeToCacheItem(next2);
						validItems.put(generateUniqueKey(nextItem2.MusicID, nextItem2.url), nextItem2);
					}
				}
			}
		}
		if(curPlay!=null){
			for(TTFMSongEntity item:curPlay){
				if(item!=null){
					System.out.println("curPlay("+ item.getMusicID() +"):"+item.getSong());
					CacheItem cItem = changeToCacheItem(item);
					validItems.put(generateUniqueKey(cItem.MusicID, cItem.url), cItem);
				}
			}
		}
		// Unlike the listing method, this also checks that the path is a directory; if it is not,
		// the size stays 0.
		if(file.exists() && file.isDirectory()){
			File[] medias = file.listFiles();
			if(medias!=null){
				for(File f:medias){
					if(!f.isDirectory() && !f.getName().equals(".ver")){
						CacheItem key = validItems.get(f.getName());
						if(key==null){
							//该媒体文件存在缓存,但是不会被引用了;
							mSize += f.length();
						}
					}
				}
			}
		}
		return mSize;
	}
	
	//删除音乐缓存文件
	public static boolean deleteMusicCacheFile(Context context,String url){
		// url is used as a file name inside the media folder and as the download-history key,
		// which fits the names produced by generateUniqueKey. The returned value is the history
		// deletion result, not whether the file was removed.
		File file = new File(GlobalEnv.CACHE_MEDIA_FOLDER + url);
		if(file.exists()){
			file.delete();
			System.out.println("delete..."+file.getAbsolutePath());
		}
		return TTFMBaseDB.getDownloadHistoryDB(context).deleteHistoryByKey(url);
	}
	
	//传入音乐id和URL，返回生成的缓存key值
	public static String generateUniqueKey(long musicID,String URL){
		// The key is the decimal music id followed directly by the URL's MD5 string from
		// get16MD5String, with no separator. It serves both as the cache file name and as the map
		// key in the cleanup scans.
		StringBuilder sb = new StringBuilder();
		sb.append(musicID);
		sb.append(SecurityUtils.MD5.get16MD5String(URL));
		return sb.toString();
	}
	//根据关键字搜索电台
	public static void gotoSearchChannelActivity(Context context, String keyword, int searchCategory){
		// The keyword and category are passed as "search_keyword" and "search_type".
		Intent intent = new Intent(context,SearchChannelActivity.class);
		Bundle b = new Bundle();
		b.putString("search_keyword", keyword);
		b.putInt("search_type", searchCategory);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	//进入离线模式界面
	public static void gotoOfflineModeScreen(Context context){
		((FragmentChangeActivity)context).baseFragmentFragmentAdd(OfflineModeFragment.class);
	}
	
	//生成-从后台恢复到前台的activity
	public static Intent generateAppResumeIntent(Context context){
		// Same action and category as the launcher entry, aimed at SplashActivity, so the app is
		// brought back through its splash screen.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setClass(context, SplashActivity.class);
		return mainIntent;
	}
	//默认以“http://”开头
	public static void openUrlByBrowser(Context context,String url){
		if(url==null || url.isEmpty()){
			return ;
		}
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://" + url;
		}
		Intent intent =new Intent();
		intent.setAction(Intent.ACTION_VIEW);  
		intent.setData(Uri.parse(url));
		try{
			context.startActivity(intent);
		}catch(ActivityNotFoundException e){
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns a full-screen, focusable popup whose loading animation is already started; the
	 * caller must show it and dismiss it.
	 */
	public static PopupWindow generateLoadingPopupWindow(Context packageContext,String msg){
		View contentView = LayoutInflater.from(packageContext).inflate(R.layout.poploading, null);
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		LoadingView loadingView = (LoadingView)contentView.findViewById(R.id.pop_loading);
		loadingView.setLoadingText(msg);
		loadingView.start();
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		return popupWindow;
	}
	
	/**
	 * isregular true leaves full-screen mode by clearing both flags; false sets FLAG_FULLSCREEN
	 * and lets the window extend beyond the screen decorations.
	 */
	public static void changeFullScreenState(Activity act,boolean isregular) {
    	final WindowManager.LayoutParams attrs = act.getWindow().getAttributes();
    	final Window window = act.getWindow();
		if(isregular) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	public static String getCacheSizeFormat(long size){
		return StringUtil.getByteLength(size);
	}

	/**
	 * Takes a snapshot of the song's playback state at the time of the call; channelId is passed
	 * in separately and not taken from the entity. A null lastEntity throws.
	 */
	public static LastPlayInfo generateLastPlayInfo(TTFMSongEntity lastEntity,int channelId){
		LastPlayInfo lastInfo = new LastPlayInfo();
		lastInfo.channelId = channelId;
		lastInfo.musicId = lastEntity.getMusicID();
		lastInfo.serialNo = lastEntity.getSerialNo();
		lastInfo.duration = lastEntity.getDuration();
		lastInfo.playedMS = lastEntity.getLastPlayTime();
		lastInfo.isSkipped = lastEntity.isSkipped();
		lastInfo.isCollected = lastEntity.isCollected();
		lastInfo.hasZan = lastEntity.isZan();
		lastInfo.isHated = lastEntity.isHate();
		return lastInfo;
	}
	
	/**
	 * Registers or, with LISTEN_NONE, unregisters the listener. A SecurityException, thrown when
	 * an event needs a permission the app lacks, is logged and otherwise ignored.
	 */
	public static void listenPhoneState(Context context,PhoneStateListener listener,int event){
		if(context==null || listener==null){
			return ;
		}
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyMgr.listen(listener, event);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否允许“下载歌词，歌手图片”
	 * 1、资源音乐musicId不能为0
	 * 2、电台类型应该是1或4（自定义电台的类型从频道池中查询）
	 * 3、资源音乐不能为插播音乐
	 * 
	 * @return
	 */
	public static boolean isDownloadLyricAndSingerAllowed(Context context,ChannelEntity channel,TTFMSongEntity source){
		// A song with music id 0 or no source is never allowed. Otherwise the type comes from the
		// channel given, or, when that is null or a CustomChannel, from ChannelPool by the song's
		// own channel id. Only music and subject channels pass, and only for songs that are not
		// inserted plug-in audio.
		boolean isDownloadAllowed = false;
		int cType = -1;
		int channelId = 0;
		long musicId = 0;
		boolean isInsert = false;
		if(source!=null){
			channelId = source.getChannelID();
			musicId = source.getMusicID();
			isInsert = source.isPlugIn();
		}
		if(musicId!=0){
			if(channel!=null && !(channel instanceof CustomChannel)){
				cType = channel.getCiType();
			}else{
				cType = ChannelPool.getChannelType(context, channelId);
			}
			if(!isInsert && (ChannelType.TYPE_MUSIC==cType || ChannelType.TYPE_SUBJECT==cType)){
				isDownloadAllowed = true;
			}
		}
		return isDownloadAllowed;
	}
	
	/**
	 * 根据当前播放的频道以及播放的的歌曲来决定显示的频道名称，如果是插播歌曲，统一显示插播组件的标题
	 * 
	 * @param channel
	 * @param source
	 * @return
	 */
	public static String getDisplayChannelName(Context context,ChannelEntity channel,TTFMSongEntity source){
		// Returns an empty string without a channel. Plug-in songs show the audio component title
		// instead of the channel name.
		String channelName = "";
		if(channel!=null){
			channelName = channel.getChannelName();
			if(source!=null){
				boolean isInsert = source.isPlugIn();
				if(isInsert){
					channelName = context.getString(R.string.sub_title_audio_component);
				}
			}
		}
		return channelName;
	}
	
	public static String formatCacheProgress(long mCurSize,long mSize){
		// Percent with one decimal, capped at 100: 30 of 120 gives "25.0%", and 150 of 120 gives
		// "100.0%". A total of 0 or less gives "0.0%".
		DecimalFormat df = new DecimalFormat("##0.0");
		float progress = 0;
		if(mSize>0){
			progress = Math.min(100,(mCurSize*100.0f)/mSize);
		}
		String cacheSize = df.format(progress);
		return (cacheSize + "%");
	}
	
	//根据时长，估算缓存大小
	public static long estimateCacheSizeByTime(Context context,int duration){
		// The Wi-Fi sound quality setting 1, 2 or 3 maps to 32, 96 or 192 kbps. Any other value
		// leaves bitrate 0, so the estimate is 0. For 60000 ms at quality 2: 60000*96/8 = 720000
		// bytes.
		int bitrate = 0;
		int bitrateType = Setting.getWifionlineSoundquality(context);
		if(1==bitrateType){
			bitrate = 32;
		}else if(2==bitrateType){
			bitrate = 96;
		}else if(3==bitrateType){
			bitrate = 192;
		}
		return countMediaBufferSizeByTime(duration,bitrate);
	}
	
	//计算缓存进度
	public static long countCacheDownloadProgress(int channelId){
		// Scales the list's cache duration by the ratio of current to total cache time: a duration
		// of 100, a current time of 30 and a total of 60 give 50. It returns 0 when there is no
		// manager, no list for the channel or no positive total.
		long progress = 0;
		CacheManager mCacheManager = CacheManager.getInstance();
		if(mCacheManager!=null){
			ICacheList list = mCacheManager.getCacheListById(channelId);
			if(list!=null){
				long totalSize = mCacheManager.getTotalCacheTime(channelId);//预设缓存时长
				if(totalSize>0){
					progress = (list.getCacheDuration()*mCacheManager.getCurCacheTime(channelId))/totalSize;
				}
			}
		}
		return progress;
	}
	
	public static void gotoChannelTopisDetailScreen(Context context,ChannelTopicEntity topic,int fromType){
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		Bundle b = new Bundle();
		b.putSerializable("ChannelTopicEntityStr", topic);
		b.putInt("ChannelTopicFromStr",fromType);
		Intent intent = new Intent(context,ChannelBBSTopisDetailActivity.class);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	/**
	 * The URL time is set to now because the cache item carries none. Duration is narrowed to int,
	 * and channel and serial number are reset as in the TTPod overload.
	 */
	public static TTFMSongEntity changeToTTFMSongEntity(NJCacheItem item){
		if(item==null){
			return null;
		}
		TTFMSongEntity ttfmentity = new TTFMSongEntity();
		ttfmentity.setURL(item.url);
		//URL获取时间默认当前时间
		ttfmentity.setUrlGetTime(System.currentTimeMillis());
		ttfmentity.setFormat(item.format);
		ttfmentity.setBitrate(item.bitrate);
		ttfmentity.setFileSize(item.fileSize);
		ttfmentity.setDuration((int)item.duration);
		ttfmentity.setMusicID(item.MusicID);
		ttfmentity.setSingerID(item.singer_id);
		ttfmentity.setSong(item.song_name);
		ttfmentity.setSinger(item.singer_name);
		ttfmentity.setChannelID(-1);//无频道
		ttfmentity.setSerialNo(0);
		return ttfmentity;
	}
	
	//默认以“http://”开头
	public static void openUrlByTTFMBrowser(Context context,String url){
		// Normalises the URL as openUrlByBrowser does, but opens it in the in-app WebViewActivity,
		// passing it as the intent data.
		if(url==null || url.isEmpty()){
			return ;
		}
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://" + url;
		}
		Intent intent =new Intent(context,WebViewActivity.class);
		intent.setData(Uri.parse(url));
		try{
			context.startActivity(intent);
		}catch(ActivityNotFoundException e){
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//进入所有频道界面
	public static void gotoAllChannelListScreen(Activity activity,FeatureClassifysEntity feature){
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		Bundle b = new Bundle();
		b.putSerializable("FeatureClassifysEntity", feature);
		Intent intent = new Intent(activity,AllChannelListActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	
	//进入全部热门话题界面
	public static void gotoAllChannelHotTopisListScreen(Activity activity,FeatureClassifysEntity feature){
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		Bundle b = new Bundle();
		b.putSerializable("FeatureClassifysEntity", feature);
		Intent intent = new Intent(activity,AllBBSHotTopisActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	
	public static Bitmap getChannelBgImgForNotification(ChannelEntity channel){
		// Tries the cached image sizes from smallest to largest and returns the first one found,
		// or null when none exists or there is no channel.
		Bitmap b = null;
		if(channel!=null){
			b = TTFMImageUtils.getMiniImage(channel.getChannelBackgroundImg());
			if(b==null){
				b = TTFMImageUtils.getSmallImage(channel.getChannelBackgroundImg());
			}
			if(b==null){
				b = TTFMImageUtils.getMiddleImage(channel.getChannelBackgroundImg());
			}
			if(b==null){
				b = TTFMImageUtils.getLargeImage(channel.getChannelBackgroundImg());
			}
		}
		return b;
	}
	
	public static int getFontHeight(float fontSize) {
	    Paint paint = new Paint();
	    paint.setTextSize(fontSize);
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
	    // pixels.
	    return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	public static void gotoImagePagerActivity(Context pContext,ArrayList<String> subList){
		// The URL list is passed under "image_urls"; the single-URI overload below wraps its
		// argument in a one-item list.
		Intent intent = new Intent(pContext,ImagePagerActivity.class);
		intent.putExtra("image_urls", subList);
		pContext.startActivity(intent);
	}
	
	public static void gotoImagePagerActivity(Context pContext,String uri){
		ArrayList<String> subList = new ArrayList<String>();
		subList.add(uri);
		gotoImagePagerActivity(pContext, subList);
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds. The second samples by the integer
	 * ratio of the larger side to its limit: 4000x3000 with width 800 gives 5. Square images are
	 * never sampled. The decoder may round the sample size down to a power of two, so the image is
	 * rotated to its capture angle and, if still too big, scaled by the smaller ratio to fit both
	 * limits.
	 */
	public static Bitmap getSmallImageForPost(String path,int width, int height) { 
		
	      BitmapFactory.Options opts = new BitmapFactory.Options(); 
	      opts.inJustDecodeBounds = true;  // 设置为true  
	      BitmapFactory.decodeFile(path, opts);  
	      opts.inJustDecodeBounds = false;  // 设置为false  
	      //缩放的比例  
	      int delta;
	      if(opts.outWidth > opts.outHeight && (opts.outWidth > width)){
		        delta = opts.outWidth / width;  
	    	  
	      }else if(opts.outWidth < opts.outHeight && (opts.outHeight > height)){
		        delta = opts.outHeight / height; 
		       
	      }else{
		        delta = 1;
	      }

	      
	      // The ratio can only be 0 or less in unusual cases, such as a zero size limit; it is
	      // forced to at least 1.
	      opts.inSampleSize = delta > 0 ? delta : 1;;  
	      //根据文件路径进行缩放加载  
	      Bitmap bitMap = BitmapFactory.decodeFile(path, opts);  
	      if (bitMap == null) {
	    	  return null;
	      }
	      int degree= ImageUtil.readPictureDegree(path);//获取相片拍摄角度  
	      if(degree!=0){//旋转照片角度  
	    	  bitMap=ImageUtil.rotateBitmap(bitMap, degree);  
	      }
	      
	      try { 
		      int w = bitMap.getWidth(); 
		       int h = bitMap.getHeight();
		        if (w > width || h > height) { 
				        // 创建操作图片用的matrix对象 
				        Matrix matrix = new Matrix(); 
				        
				        // 计算宽高缩放率 
				        float sx = ((float) width / w); 
				        float sy = ((float) height / h); 
				        
				       sx = sy = Math.min(sx, sy); 
				        // 缩放图片动作 
					        matrix.postScale(sx, sy);
				            
					        bitMap    = Bitmap.createBitmap(bitMap, 0, 0, w, h, matrix, true);
		        } 

	      }catch (OutOfMemoryError err) {
	    	 
	     }
	      
	      bitMap    = ImageUtil.compressImage(bitMap);
	      
	      return bitMap; 
	}
	
	//跳转用户关系列表界面
	public static void gotoUserFanScreen(Activity activity,int type,UserFansEntity.FansUserInfo user){
		// type tells the fans screen which relation list to show, under "user_relation".
		Bundle b = new Bundle();
		b.putSerializable("user_info", user);
		b.putInt("user_relation", type);
		Intent intent = new Intent(activity,UserFansActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	//跳转用户主页界面
	public static void gotoUserHeScreen(Context context,UserFansEntity.FansUserInfo user){
		Bundle b = new Bundle();
		b.putSerializable("user_info", user);
		Intent intent = new Intent(context,UserHeActivity.class);
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	public static void showPopupSelectWindow(Context context,String[] texts,final int[] ids,int dividerColor,final View.OnClickListener listener){
		// Opens a bottom dialog with one row per entry in texts; ids must hold at least as many
		// values as texts, and each row gets ids[i] so the shared listener can tell the rows
		// apart. Choosing a row dismisses the dialog before the listener runs; the cancel view
		// only dismisses it.
		final Dialog dialog = new Dialog(context, R.style.ShareDialogStyle); 
	    dialog.setContentView(R.layout.base_popup_view);
	    Window window = dialog.getWindow();
	    // set Layout
	    window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    window.setWindowAnimations(0);
	    dialog.setCanceledOnTouchOutside(true);
	    LinearLayout container = (LinearLayout) dialog.findViewById(R.id.container);
	    // The container colour shows through the top and side margins of each row, so it acts as
	    // the divider colour.
	    container.setBackgroundColor(dividerColor);
		for(int i=0;i<texts.length;i++){
			TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.base_popup_item, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = (int)context.getResources().getDimension(R.dimen.app_space);
			lp.setMargins(margin, margin, margin, 0);
			tv.setText(texts[i]);
			tv.setId(ids[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//选中后关闭对话框
					dialog.dismiss();
					if(listener!=null){
						listener.onClick(v);
					}
				}
			});
			tv.setPadding(margin, margin, margin, margin);
			// Each row goes in before the current last child, so rows keep their order and the
			// last child stays at the end.
			container.addView(tv,container.getChildCount()-1,lp);
		}
		dialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	//进入订阅专题广场
	public static void gotoSubjectSquareScreen(Activity activity,FeatureClassifysEntity feature){
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		Bundle b = new Bundle();
		b.putSerializable("FeatureClassifysEntity", feature);
		Intent intent = new Intent(activity,AllSubjectListActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
	}
	
	//进入专题讨论界面
	public static void gotoSubjectDiscussScreen(Activity activity,ChannelEntity entity,boolean isReloadInfo){
		// Also reached from gotoChannelDiscussScreen for subject channels, so the offline check
		// runs again on that path. isReloadInfo is passed as "reloadInfo".
		if(activity==null){
			return ;
		}
		//1、判断离线模式，如果开启离线模式，则提示用户退出后再操作
		if(checkOfflineModeAndShowTips()){
			return ;
		}
		Bundle b = new Bundle();
		b.putSerializable("ChannelEntity", entity);
		b.putBoolean("reloadInfo", isReloadInfo);
		Intent intent = new Intent(activity,SubjectDiscussActivity.class);
		intent.putExtras(b);
		activity.startActivity(intent);
		AnimationUtils.animateActivityFadeInFromRight(activity);
	}
}
