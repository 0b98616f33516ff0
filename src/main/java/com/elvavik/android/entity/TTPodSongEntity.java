/*
 * Holds one song's ids, names and a list of audition URL entries, and can be serialized whole.
 * toString prints the fields plus each entry's url, and getSongUrl picks the first entry.
 * SongUrlList is a non-static inner class, so each entry is tied to the song that encloses it.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/** 
 * TTPod歌曲实体 
 */  
public class TTPodSongEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private long song_id;
	private long singer_id;
	/**
	 * The name fields start as empty strings rather than null, so toString prints nothing for a
	 * field that was never set.
	 */
	private String song_name = "";
	private String singer_name = "";
	private String album_name = "";
	/**
	 * The list stays null until setUrl_list is called, and both toString and getSongUrl check for
	 * that.
	 */
	private List<SongUrlList> audition_list;
	
	public long getSong_id() {
		return song_id;
	}

	public void setSong_id(long songId) {
		song_id = songId;
	}

	public long getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(long singerId) {
		singer_id = singerId;
	}

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String songName) {
		song_name = songName;
	}

	public String getSinger_name() {
		return singer_name;
	}

	public void setSinger_name(String singerName) {
		singer_name = singerName;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String albumName) {
		album_name = albumName;
	}
	
    
	/**
	 * This accessor pair is named url_list, but it reads and writes the audition_list field.
	 */
	public List<SongUrlList> getUrl_list() {
		return audition_list;
	}

	public void setUrl_list(List<SongUrlList> urlList) {
		this.audition_list = urlList;
	}


    /**
     * Because the class is inner and non-static, an entry can only be created through an enclosing
     * TTPodSongEntity, and serializing an entry also writes out that song.
     */
    public class SongUrlList implements Serializable {
    	private static final long serialVersionUID = 1L;
    	public String duration = "";
    	public String type_description = "";
    	public int type;
    	public String format = "";
    	public String url = "";
    	public String size = "";
    	public int bitrate;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("song_id:" + song_id);
        buffer.append(",\nsinger_id:" + singer_id);
        buffer.append(",\nsong_name:" + song_name);
        buffer.append(",\nsinger_name:" + singer_name);
        buffer.append(",\nalbum_name:" + album_name);
        buffer.append(",\nurl_list:[");
        // A null list prints as an empty "url_list:[]".
        if (audition_list != null) {
            Iterator<SongUrlList> iterator = audition_list.iterator();
            while (iterator.hasNext())
                buffer.append("\nurl:" + iterator.next().url);
        }
        buffer.append("]},\n");
        return buffer.toString();
    }
    
    /**
     * Returns the first entry, or null when the list is null or empty. For example, a list of
     * three entries returns the one at index 0.
     */
    public SongUrlList getSongUrl() {
    	return (audition_list != null && audition_list.size() > 0) ? audition_list.get(0) : null;
    }

}
