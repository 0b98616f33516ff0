/*
 * Collects singer picture entries for a track, building each picture address from a base address
 * given at construction. Title, name, album and artist are plain fields. addPic turns hex
 * identifiers into ints, gets a key from TTTextUtils.nativeDecryptPictureKey, and appends a
 * SingerImgEntity whose url is the base address, a slash, the key and ".jpg".
 */
package com.elvavik.android.entity;

import com.lansabex.android.ttpod.media.text.TTTextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class SingerImgListEntity {
	private String ipAddr;
	private String title;
	private String allname;
	private String album;
	private String artist;
	private List<SingerImgEntity> picList;
	
	/**
	 * The picture list starts empty, and addPic is the only way to fill it.
	 */
	public SingerImgListEntity(String ipAddr) {
		this.ipAddr = ipAddr;
		this.picList = new ArrayList<SingerImgEntity>();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAllname() {
		return allname;
	}

	public void setAllname(String allname) {
		this.allname = allname;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public List<SingerImgEntity> getPicList() {
		return picList;
	}
	
	public void addPic(String id, String musicId, String pictureId, String trackNumber, String tailNumber) {
		// Each id is parsed as hexadecimal, so "1F" gives 31. intValue keeps only the low 32 bits,
		// so larger values wrap, and a string that is not hex throws NumberFormatException.
		int iMusicId = (new BigInteger(musicId, 16)).intValue();
		int iPictureId = (new BigInteger(pictureId, 16)).intValue();
		int iTrackNumber = (new BigInteger(trackNumber, 16)).intValue();
		String param = TTTextUtils.nativeDecryptPictureKey(iMusicId, iPictureId, iTrackNumber, tailNumber);
		// String.valueOf turns a null base address into "null" instead of failing. For example,
		// base "img" with key "k1" gives "img/k1.jpg".
		picList.add(new SingerImgEntity(id, new StringBuilder(String.valueOf(ipAddr)).
				append('/').
				append(param).
				append(".jpg").
				toString()));
	}
	
	public class SingerImgEntity {
		public String id;
		public String picUrl;

		public SingerImgEntity(String id, String url) {
			this.id = id;
			this.picUrl = url;
		}
	}
}
