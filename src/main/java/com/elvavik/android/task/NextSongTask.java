/*
 * Asks the server for the next songs of a channel in the background and reports how the previous
 * song was played. doInBackground first has CacheManager upload the channel's offline played list,
 * and it stops with null if that call returns false. It then takes the last play record,
 * preferring the newest one held by the channel's ChannelCacheList, and sends its fields through
 * either the manual or the automatic HTTP request. An OK JSON reply has its two next songs and its
 * cache items tagged with the channel id, and onPostExecute hands the result, possibly null, to
 * the listener.
 */
package com.elvavik.android.task;

import com.google.gson.Gson;
import com.litesuits.android.async.SimpleTask;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.http.HttpMusicPlayAuto;
import com.elvavik.android.http.HttpMusicPlayManual;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.utils.Log;

import java.util.List;

public class NextSongTask extends SimpleTask<NextSongGetResult> {
  public static final String LOG_TAG = NextSongTask.class.getSimpleName();
  private int channelId;
  private long userId;
  private long oldUserId;
  private long cacheMSeconds;
  private String plugIns;
  private long serialNo;
  private long musicId;
  private int duration;
  private int playedMs;
  private boolean skipped;
  private boolean collected;
  private boolean hasZan;
  private boolean hated;
  private int reservedInt = 0;
  private boolean reservedFlag = false;
  private int quality;
  private OnAsyncTaskStateListener listener;
  private LastPlayInfo lastPlayInfo;
  private boolean stopped;
  private boolean manualMode;

  public NextSongTask(int channelID, long userId, long oldUserId,
      long cacheMSeconds, String plugIns,LastPlayInfo lastPlayInfo,boolean manualMode,
      int quality, OnAsyncTaskStateListener listener) {
    this.channelId = channelID;
    this.userId = userId;
    this.oldUserId = oldUserId;
    this.cacheMSeconds = cacheMSeconds;
    this.plugIns = plugIns;
    this.lastPlayInfo = lastPlayInfo;
    this.manualMode = manualMode;
    this.quality = quality;
    this.listener = listener;
  }

  @Override
  protected NextSongGetResult doInBackground() {
    NextSongGetResult result = null;
    try {

      // A false return ends the task here with a null result before any request is made, so the
      // listener sees null just as it would for a network failure.
      boolean isRecordPlayingOfRunning = CacheManager.getInstance().uploadOfflinePlayedList(channelId);
      if (!isRecordPlayingOfRunning)
          return result;
      
      ChannelCacheList pc = null;
      // Only a ChannelCacheList for this channel can supply a newer play record; any other list
      // type, or none, leaves the constructor's lastPlayInfo in place.
      ICacheList icl = CacheManager.getInstance().getCacheListById(channelId);
      if(icl != null && icl instanceof ChannelCacheList){
        pc = ((ChannelCacheList)icl);
          
//        播放列表不为空时，用其最近一条播放记录代替 lastPlayInfo
        List<LastPlayInfo> listPlayHistory = pc.getPlayedList();
        if(listPlayHistory != null && listPlayHistory.size() > 0){
          LastPlayInfo playInfo = pc.getLastPlayInfo();
          // A null record from the cache list keeps the constructor's value instead of clearing
          // it.
          if(null != playInfo){
            lastPlayInfo = playInfo;            
          }
        }
        // The reset runs whenever the list is a ChannelCacheList, whether or not its record was
        // used above.
        pc.resetLastPlayInfo();
      }
            
      // With no play record every reported field is zero or false, so a first request sends
      // serialNo 0, musicId 0, duration 0 and playedMs 0 with all four flags false.
      boolean lastPlayInfoIsNull = (lastPlayInfo == null);
      
      serialNo = lastPlayInfoIsNull ? 0 : lastPlayInfo.serialNo;
      musicId = lastPlayInfoIsNull ? 0 : lastPlayInfo.musicId;
      duration = lastPlayInfoIsNull ? 0 : lastPlayInfo.duration;      
      playedMs = lastPlayInfoIsNull ? 0 : lastPlayInfo.playedMS;
      skipped = lastPlayInfoIsNull ? false : lastPlayInfo.isSkipped;
      collected = lastPlayInfoIsNull ? false : lastPlayInfo.isCollected;
      hated = lastPlayInfoIsNull ? false : lastPlayInfo.isHated;
      hasZan = lastPlayInfoIsNull ? false : lastPlayInfo.hasZan;
      byte[] data;
      // Manual mode sends neither the old user id nor the skipped, collected, zan and hated flags.
      if (manualMode) {
        data = HttpMusicPlayManual.getInstance().get(userId, channelId, cacheMSeconds, plugIns,
            serialNo, musicId, duration, playedMs,quality);
      } else {
        data = HttpMusicPlayAuto.getInstance().get(userId, channelId, cacheMSeconds, plugIns,oldUserId,
            serialNo, musicId, duration, playedMs, skipped, collected, hasZan, hated, quality);
      }
      // A task cancelled while the request ran throws the reply away and returns null.
      if (data != null && !isCancelled()) {
        Gson gson = new Gson();
        String json = new String(data, "UTF-8");
        Log.i(LOG_TAG, json);
        result = gson.fromJson(json, NextSongGetResult.class);
        if (result != null) {
          if (HttpCode.isOk(result.getCode())) {
            if(!isRecordPlayingOfRunning && pc != null)
              pc.cleanPlayedList();
            
            // Both next songs get the channel id and one timestamp that is read only once, so
            // their URL fetch times are equal; a reply that lacks either song throws here and ends
            // in the catch.
            result.getNext().setChannelID(channelId);
            result.getNext2().setChannelID(channelId);
            long urlGetTime = System.currentTimeMillis();
            result.getNext().setUrlGetTime(urlGetTime);
            result.getNext2().setUrlGetTime(urlGetTime);
            if(result.getCacheList() != null) {
              for(CacheItem item : result.getCacheList()) {
                item.ChannelID = channelId;
              }
            }
          } else {
            // A reply with a non-OK code is only logged and is still returned to the listener
            // unchanged.
            Log.w(LOG_TAG,"NextSong...cid:"+channelId+",mid:"+musicId+"," + result);
          }
        }else {
          Log.w(LOG_TAG,"NextSong...cid:"+channelId+",mid:"+musicId+",result==null");
        }
      }
    } catch (Exception e) {
      // Any exception from the requests, decoding or parsing gives the listener null.
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  @Override
  protected void onPostExecute(NextSongGetResult result) {
    if (listener != null) {
      listener.onResult(result, stopped);
    }
  }
}
