/*
 * Records one favourited song: user, remark, time, channel id and a wrapped FavSongData, plus
 * local flags for collected state and download completion and a url. The song accessors
 * (getMusicID, getSongName, getSingerID, getSinger, getSongIntro) read through FavSongData and
 * return 0 or "" while song is null.
 */
package com.elvavik.android.entity;

import com.elvavik.android.data.FavSongData;

import java.io.Serializable;

/**
 * 收藏歌曲
 * 
 */
public class FavSongEntity implements Serializable {
    
    private long uscTuid; //用户id
    
    private String uscRemark =""; //收藏者备注
    
    private String uscCreateTime =""; //收藏时间
    
    private int uscCiId;//频道id
    
    private FavSongData song;
    
    /**
     * Starts true, so a freshly built entity reads as collected until setCollected(false) is
     * called.
     */
    private boolean isCollected=true;
    
    private boolean isDownloadFinished;
    
    /**
     * Not derived from the song data; it stays null until setUrl is called.
     */
    private String url;
    
    private static final long serialVersionUID = 1L;

    public long getUserId() {
        return uscTuid;
    }

    public void setUserId(long uscTuid) {
        this.uscTuid = uscTuid;
    }
    
    public String getRemark() {
        return uscRemark;
    }

    public void setRemark(String uscRemark) {
        this.uscRemark = uscRemark;
    }
    
    public String getCreateTime() {
        return uscCreateTime;
    }

    public void setCreateTime(String uscCreateTime) {
        this.uscCreateTime = uscCreateTime;
    }
    
    public int getChannelID() {
        return uscCiId;
    }

    public void setChannelID(int uscCiId) {
        this.uscCiId = uscCiId;
    }
    
    public FavSongData getSongData() {
        return song;
    }

    /**
     * Named setFavSongData while the matching getter is getSongData, so search for both names when
     * tracing song.
     */
    public void setFavSongData(FavSongData song){
        this.song = song;
    }
    
    /**
     * Falls back to 0 for ids and "" for text fields when no song is set, so callers never get a
     * NullPointerException from these.
     */
    public long getMusicID(){
        return song == null ? 0 : song.getSiId();
    }
    
    public String getSongName(){
        return song == null ? "" : song.getSiName();
    }
    
    public long getSingerID(){
        return song == null ? 0 : song.getSiSingerTtid();
    }
    
    public String getSinger(){
        return song == null ? "" : song.getSiSinger();
    }
    
    public String getSongIntro(){
        return song == null ? "" : song.getSiIntro();
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public boolean isDownloadFinished() {
        return isDownloadFinished;
    }

    public void setDownloadFinished(boolean isDownloadFinished) {
        this.isDownloadFinished = isDownloadFinished;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    
}
