/*
 * Holds one channel's prefetched song queue and hands its songs out one at a time for downloading.
 * The queue is a NextSongGetResult with a single "next2" song plus a list of CacheItems, and
 * getNext2Cache walks it with the curIndex cursor, recording every song it returns in
 * downloadList. updateValues matches downloadList against the cache list by URL to count finished
 * items, cached play time and bytes, then updateFinishState derives the finish flags and may set
 * or clear the pause flag. Many methods dereference songResult without a null check, so they need
 * setCacheList to have run first. A separate played-history list is guarded by its own lock.
 */
package com.elvavik.android.playcenter.cachelist;

import android.content.Context;

import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.db.DownloadHistoryDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.utils.TTFMUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NJChannelCacheList implements ICacheList, Serializable {
    
    private static final long serialVersionUID = 1L;
    private int channelId; // 频道id
    private String channelName;// 频道名
    
    private boolean pause;
    private ChannelEntity channel;
    /**
     * Cursor for getNext2Cache: 0 means nothing served yet, 1 means next2 is due, and any value n
     * of 2 or more means the next cache item examined is cacheList[n - 2].
     */
    private int curIndex;
    private NextSongGetResult songResult;
    
    /**
     * Set by markUsed on a match or by notifyChange; cleared by setCacheList and emptyCacheList.
     */
    private boolean used;
    private long curCacheTime;
    private long cacheSize;
    private boolean allDownloadFinish;
    private boolean cacheListFinish;
    /**
     * Number of cache items whose matching download has finished, recomputed by updateValues.
     */
    private int cachedNum;
    /**
     * Only stored and returned here; getTotalCacheTime reads songResult's own duration instead.
     */
    private long cacheDuration;
    /**
     * Songs returned by getNext2Cache, at most one equal entry each, with the most recently added
     * last.
     */
    private List<TTFMSongEntity> downloadList;
    private List<LastPlayInfo> playedList;
    
    private LastPlayInfo lastPlayInfo;
    
    public NJChannelCacheList(ChannelEntity channel) {
        this.channel = channel;
        channelId = channel.getChannelId();
        channelName = channel.getChannelName();
        downloadList = new ArrayList<TTFMSongEntity>();
        playedList = new ArrayList<LastPlayInfo>();
        lastPlayInfo = null;
    }
    
    @Override
    public synchronized void setCacheList(Object result) {
        // Any object other than a NextSongGetResult fails here with ClassCastException.
        this.songResult = (NextSongGetResult) result;
        this.songResult.setNext(null); // 不再使用此字段
        List<CacheItem> cache = songResult.getCacheList();
        // Items without a tag are dropped through the iterator, which avoids a
        // ConcurrentModificationException from removing during the loop.
        if(cache!=null){
            Iterator<CacheItem> iterator = cache.iterator();
            while (iterator.hasNext()) {
                CacheItem ci = iterator.next();
                if(ci.tag==null){
                    iterator.remove();
                }
            }
        }
        // Resetting the cursor makes the next getNext2Cache call serve next2 again; downloadList
        // is left as it is.
        this.curIndex = 0;
        this.used = false;
    }
    
    @Override
    public void setPause(boolean pause) {
        this.pause = pause;
    }
    
    @Override
    public boolean isPause() {
        return this.pause;
    }

    @Override
    public synchronized void updateCacheList(List<CacheItem> cacheItems) {
        NextSongGetResult result = new NextSongGetResult();
        // The current next2 is carried into the new result, so only the cache items are replaced;
        // setCacheList then filters them and resets the cursor.
        result.setNext2(getNext2());
        result.setCacheList(cacheItems);
        this.setCacheList(result);
    }
    
    @Override
    public synchronized TTFMSongEntity getNext2Cache(Context context) {
        if (this.curIndex == 0) {
            this.curIndex = 1;
        }
        
        TTFMSongEntity ret = null;
        // next2 is served at most once per cursor reset: the cursor moves to 2 before the pause
        // check, so a paused non-plug-in next2 is skipped for good.
        if (this.curIndex == 1) {
            this.curIndex = 2;
            ret = songResult.getNext2();
            if (ret != null) {
                if (this.pause) {
                    if (!ret.isPlugIn()) {
                        return null;
                    }
                }
                
                CacheManager.updateState(context, ret, false);
                System.out.println("markDownloading...1" + ret.getSong());
                addToDownloadList(ret);
                return ret;
            }
        }
        
        // While paused, no cache items are handed out at all.
        if (this.pause) {
            return null;
        }
        
        List<CacheItem> cacheList = songResult.getCacheList();
        // Reaching here with a null ret means next2 was absent or already served; past the end of
        // the list the result is null.
        if (cacheList == null || this.curIndex - 2 >= cacheList.size()) {
            return ret;
        }
        
        CacheItem item = null;
        int size = cacheList.size();
        int index = this.curIndex-2;
        // Paused items are skipped. Example: with curIndex 2 and items 0 and 1 paused but item 2
        // not, curIndex becomes 5, so the next call starts at item 3.
        for (; index < size; index++) {
            item = cacheList.get(index);
            if (!item.isPaused) {
                this.curIndex = index + 3;
                break;
            }
        }
        
        // If every remaining item is paused, item is the last one checked and the cursor stays
        // where it was.
        if (item.isPaused) {
            return null;
        }
        
        DownloadHistoryDB db = TTFMBaseDB.getDownloadHistoryDB(context);
        // An existing download-history record keyed by MusicID and url takes priority; otherwise
        // the song is built from an NJCacheItem tag or looked up by channel and music ID.
        ret = db.findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(item.MusicID, item.url));
        if (ret == null) {
            if(item.tag!=null && item.tag instanceof NJCacheItem){
                ret = TTFMUtils.changeToTTFMSongEntity((NJCacheItem)item.tag);
                System.out.println("next:njCache..."+((NJCacheItem)item.tag).type+","+((NJCacheItem)item.tag).song_name+","+((NJCacheItem)item.tag).url);
            } else {
                ret = CacheManager.MusicID2FileInfo(context, item.ChannelID, item.MusicID);
            }
        }
        if (ret != null) {
            ret.setChannelID(this.channelId);
            ret.setSerialNo(item.SerialNo);
            // Writing the URL back lets updateValues and getOfflinePlaylist match this item to its
            // download by URL.
            item.url = ret.getURL();
            addToDownloadList(ret);
            System.out.println("markDownloading...2" + ret.getSong()+","+ret.getURL());
        }

        return ret;
    }
    
    private synchronized void addToDownloadList(TTFMSongEntity toAdd) {
        // indexOf relies on equals; re-adding an equal song moves it to the end instead of
        // duplicating it.
        int index = this.downloadList.indexOf(toAdd);
        if (index >= 0) {
            this.downloadList.remove(index);
        }
        this.downloadList.add(toAdd);
    }
    
    @Override
    public int getChannelId() {
        return channelId;
    }
    
    @Override
    public synchronized int getCurIndex() {
        return curIndex;
    }
    
    @Override
    public synchronized void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }
    
    @Override
    public synchronized long getTotalCacheTime() {
        return songResult==null ? 0 : songResult.getCacheDuration();
    }
    
    @Override
    public synchronized int getItemNum() {
        int ret = 0;
        if (songResult != null) {
            List<CacheItem> list = songResult.getCacheList();
            if (list != null) {
                ret = list.size();
            }
        }
        
        return ret;
    }
    
    public synchronized TTFMSongEntity findInDownloadList(long musicID) {
        TTFMSongEntity ret = null;
        // Returns the first song with the given music ID; ret is reset on each miss so no match
        // yields null.
        for (int i = 0; i < downloadList.size(); i++) {
            ret = downloadList.get(i);
            if (ret != null && ret.getMusicID() == musicID) {
                break;
            }
            ret = null;
        }
        
        return ret;
    }
    
    private synchronized boolean updateFinishState() {
        allDownloadFinish = true;
        
        // An absent next or next2 counts as finished.
        if (songResult.getNext() != null) {
            if (!songResult.getNext().isDownloadFinish()) {
                allDownloadFinish = false;
            }
        }
        if (songResult.getNext2() != null) {
            if (!songResult.getNext2().isDownloadFinish()) {
                allDownloadFinish = false;
            }
        }
        // A missing or empty cache list never counts as finished. Example: 5 items with cachedNum
        // 5 gives cacheListFinish true.
        if (songResult.getCacheList() != null && songResult.getCacheList().size() > 0) {
            int total = getItemNum();
            int finished = getCachedNum();
            cacheListFinish = (finished >= total);
        } else {
            cacheListFinish = false;
        }
        
        boolean ret = allDownloadFinish && cacheListFinish;
        if(!ret){
            boolean flag = false;

            // When not finished, the queue pauses if paused items with unfinished downloads plus
            // finished items cover the whole list. Example: 4 items, cachedNum 2 and 2 such paused
            // items give 2 + 2 >= 4, so pause becomes true.
            List<CacheItem> list = songResult.getCacheList();
            if(list!=null){
                int c = 0;
                for(CacheItem ci : list){
                    TTFMSongEntity sf = findInDownloadList(ci.MusicID);
                    if(sf!=null && !sf.isDownloadFinish()){
                        if(ci.isPaused){
                            c++;
                        }
                    }
                }
                if(c>0 && cachedNum+c>=list.size()){
                    flag = true;
                }
            }
            
            if(flag){
                this.pause = true;
            }
        }else{
            // Everything finished clears the pause flag.
            this.pause = false;
        }
        
        return ret;
    }
    
    @Override
    public boolean isFinished() {
        // Reflects the flags from the last updateValues call, not a fresh check.
        return allDownloadFinish && cacheListFinish;
    }
    
    @Override
    public long getCacheDuration() {
        return cacheDuration;
    }
    
    @Override
    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }
    
    @Override
    public void markUsed(long musicID) {
        // Only the first item with the music ID is marked, and used is set only when one matches.
        if (songResult.getCacheList() != null) {
            for (CacheItem item : songResult.getCacheList()) {
                if (item.MusicID == musicID) {
                    item.hasPlayed = true;
                    used = true;
                    break;
                }
            }
        }
        
        updateValues();
    }

    @Override
    public boolean checkEmpty() {
        return (songResult.getCacheList() == null || songResult.getCacheList().isEmpty());
    }
    
    @Override
    public synchronized List<CacheItem> emptyCacheList() {
        List<CacheItem> ret = null;
        // Returns a copy of the removed items and clears the list held by songResult in place;
        // returns null when there is no list, leaving all state untouched.
        List<CacheItem> cacheList = songResult.getCacheList();
        if (cacheList != null) {
            ret = new ArrayList<CacheItem>();
            ret.addAll(cacheList);
            cacheList.clear();
            downloadList.clear();
            this.curIndex = 0;
            this.used = false;
            
            updateValues();
        }
        
        return ret;
    }

    @Override
    public synchronized void doValidityCheck(Context context) {
        DownloadHistoryDB db = TTFMBaseDB.getDownloadHistoryDB(context);
        List<TTFMSongEntity> toRemove = new ArrayList<TTFMSongEntity>();
        // Downloads whose history record no longer exists are collected first and removed
        // afterwards, so the list is not modified while iterating.
        for (TTFMSongEntity e : downloadList) {
            if (db.findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(e.getMusicID(), e.getURL())) == null) {
                toRemove.add(e);
            }
        }
        downloadList.removeAll(toRemove);
        updateValues();
    }
    
    @Override
    public synchronized List<CacheItem> getCacheList() {
        List<CacheItem> cache = songResult.getCacheList();
        // A shallow copy: the list is new but the CacheItem objects are shared.
        return cache == null ? null : new ArrayList<CacheItem>(cache);
    }
    
    @Override
    public List<TTFMSongEntity> getOfflinePlaylist(Context context) {
        List<TTFMSongEntity> ret = new ArrayList<TTFMSongEntity>();
        if (songResult.getCacheList() != null) {
            for (CacheItem item : songResult.getCacheList()) {
                // Only items whose url has been filled, as getNext2Cache does, and whose history
                // record is finished are included, in cache-list order.
                if (item.url != null) {
                    DownloadHistoryDB db = TTFMBaseDB.getDownloadHistoryDB(context);
                    TTFMSongEntity e = db.findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(item.MusicID, item.url));
                    if (e != null && e.isDownloadFinish()) {
                        ret.add(e);
                    }
                }
            }
        }
        
        return ret;
    }
    
    public void emptyNext1Nex2(){
        songResult.setNext(null);
        songResult.setNext2(null);
    }
    
    @Override
    public String toString() {
        String ret = "";
        // IDs are joined with commas in the order next, next2, then cache items; without next, the
        // string starts with a comma.
        if (songResult.getNext() != null) {
            ret += songResult.getNext().getMusicID();
        }
        if (songResult.getNext2() != null) {
            ret += ("," + songResult.getNext2().getMusicID());
        }
        if (songResult.getCacheList() != null) {
            for(CacheItem item : songResult.getCacheList()){
                ret += ("," + item.MusicID);
            }
        }
        
        return ret;
    }
    
    @Override
    public synchronized int getCachedNum() {
        return cachedNum;
    }
    
    @Override
    public synchronized long getCacheSize(Context context) {
        return cacheSize;
    }
    
    @Override
    public synchronized long getCurCacheTime() {
        return curCacheTime;
    }
    
    @Override
    public synchronized void updateValues() {
        this.cachedNum = 0;
        // The count starts at 0, so an empty or unmatched list reports 0.
        this.curCacheTime = 0;
        this.cacheSize = 0;
        
        if (songResult != null) {
            List<CacheItem> cache = songResult.getCacheList();
            if(cache!=null){
                for (CacheItem item : cache) {
                    if(item == null){
                        continue;
                    }
                    // Each cache item is matched to the first download with an equal URL; an item
                    // with a null url matches nothing.
                    for (TTFMSongEntity e : downloadList) {
                        if (e.getURL().equals(item.url)) {
                            if (e.isDownloadFinish()) {
                                this.cachedNum++;
                            }
                            // Only unused downloads add play time, while every matched download
                            // adds its bytes to cacheSize.
                            if (!e.isUsed()) {
                                long fileSize = e.getFileSize();
                                if (fileSize > 0) {
                                    // Play time is scaled by the fraction downloaded. Example:
                                    // 2,000,000 of 4,000,000 bytes of a song lasting 240 adds 120;
                                    // multiplying by 1L makes the product a long.
                                    this.curCacheTime += e.getDownloadSize() * 1L * e.getDuration() / fileSize;
                                }
                            }
                            this.cacheSize += e.getDownloadSize();
                            break;
                        }
                    }
                }
            }
        }
        
        // The finish flags and pause state are derived from the totals just computed, so they must
        // come after them.
        updateFinishState();
    }
    
    @Override
    public boolean hasUsed() {
        return used;
    }
    
    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public String getChannelBgImgUrl() {
        // Reads the channel object passed to the constructor, so it follows later changes to that
        // object.
        return channel.getChannelBackgroundImg();
    }
    
    public TTFMSongEntity getNext2(){
        return songResult.getNext2();
    }
    
    public CacheItem getLastPlayItem(){
        // Returns the last played item in list order, or null if none has played.
        CacheItem ret = null;
        if(songResult!=null && songResult.getCacheList()!=null){
            for(CacheItem ci : songResult.getCacheList()){
                if(ci!=null && ci.hasPlayed){
                    ret = ci;
                }
            }
        }
        return ret;
    }

    public void addToPlayedList(LastPlayInfo info) {
        if(info==null){
            return;
        }
        synchronized(playedList){
            // indexOf relies on equals; an equal entry is replaced in its current position rather
            // than appended.
            int index = playedList.indexOf(info);
            if(index==-1){
                playedList.add(info);
            }
            else{
                playedList.set(index, info);
            }
            
            // lastPlayInfo is always the entry just added or replaced, even when it is not the
            // list's tail.
            lastPlayInfo = info;
        }
    }

    public List<LastPlayInfo> getPlayedList() {
        synchronized(playedList){
            // Returns the live list, not a copy; the lock is released on return, so it does not
            // guard the caller's later use.
            return playedList;
        }
    }
    
    public LastPlayInfo getLastPlayInfo() {
        return lastPlayInfo;
    }
    
    public void resetLastPlayInfo() {
        lastPlayInfo = null;
    }
    
    public void cleanPlayedList() {
        synchronized(playedList){
            playedList.clear();
        }
    }
    
    public void notifyChange() {
        // Marks the queue used without flagging any cache item as played.
        used = true;
    }
    
    @Override
    public ChannelEntity getChannel(){
        return channel;
    }
    
    @Override
    public boolean isCacheListFinish(){
        return cacheListFinish;
    }
}
