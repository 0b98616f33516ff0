/*
 * Tracks, for each channel id, whether two one-time "first" events have happened. The map is saved
 * to a private app file with Java serialization. The constructor reads that file through get and
 * falls back to an empty map. Each getChannelBBS...First method answers true once per channel and
 * flag, marks the flag ChannelBBS_NoFirst, and rewrites the whole file through saveChange.
 * getInstance caches one instance.
 */
package com.elvavik.android.data;

import android.content.Context;

import com.elvavik.android.app.ElvaVikApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class ChannelBBSParamSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ChannelBBSSetting_FILE = "_fmchannelbssetting";

	private static ChannelBBSParamSetting mChannelBBSParamSetting = null;

	/**
	 * Flag values: First means the event has not yet been consumed for that channel.
	 */
	public static final int ChannelBBS_First = 0;
	public static final int ChannelBBS_NoFirst = 1;

	public static ChannelBBSParamSetting getInstance() {
		if (null == mChannelBBSParamSetting) {
			mChannelBBSParamSetting = new ChannelBBSParamSetting();
		}

		return mChannelBBSParamSetting;
	}

	private HashMap<Long, ChannelBBSParam> mChannelBBSHashMap = null;

	public ChannelBBSParamSetting() {
		mChannelBBSHashMap = get(ElvaVikApp.getApp());
		if (null == mChannelBBSHashMap) {
			mChannelBBSHashMap = new HashMap<Long, ChannelBBSParam>();
		}
	}

	/**
	 * Returns true the first time a channel is asked about, then false. Example: for unseen
	 * channel 7, the first call creates an entry with mPlayTry already NoFirst, saves it and
	 * returns true. A second call finds NoFirst and returns false. The new entry's mBBSIn stays
	 * First, so the two flags are consumed independently.
	 */
	public boolean getChannelBBSPlayFirst(long channelId) {
		if (null != mChannelBBSHashMap) {
			ChannelBBSParam param = mChannelBBSHashMap.get(channelId);
			if (null != param) {
				boolean ret = (param.mPlayTry == ChannelBBS_First) ? true : false;
				if (ret) {
					param.mPlayTry = ChannelBBS_NoFirst;
					mChannelBBSHashMap.put(channelId, param);
					saveChange(ElvaVikApp.getApp());
				}

				return ret;
			} else {
				param = new ChannelBBSParam();
				param.mChannelId = channelId;
				param.mPlayTry = ChannelBBS_NoFirst;
				mChannelBBSHashMap.put(channelId, param);
				saveChange(ElvaVikApp.getApp());
			}
		}

		return true;
	}

	/**
	 * Works like getChannelBBSPlayFirst but for mBBSIn. An entry created by the play check still
	 * has mBBSIn at First, so the first call here returns true and flips it.
	 */
	public boolean getChannelBBSInFirst(long channelId) {
		if (null != mChannelBBSHashMap) {
			ChannelBBSParam param = mChannelBBSHashMap.get(channelId);
			if (null != param) {
				boolean ret = (param.mBBSIn == ChannelBBS_First) ? true : false;
				if (ret) {
					param.mBBSIn = ChannelBBS_NoFirst;
					mChannelBBSHashMap.put(channelId, param);
					saveChange(ElvaVikApp.getApp());
				}

				return ret;
			} else {
				param = new ChannelBBSParam();
				param.mChannelId = channelId;
				param.mBBSIn = ChannelBBS_NoFirst;
				mChannelBBSHashMap.put(channelId, param);
				saveChange(ElvaVikApp.getApp());
			}

		}
		return true;
	}

	public void saveChange(Context context) {
		save(context, mChannelBBSHashMap);
	}

	/**
	 * Overwrites the file with the full map on every call. Write errors are only printed, so the
	 * map in memory can differ from the file.
	 */
	public void save(Context context, HashMap<Long, ChannelBBSParam> data) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fs = context.openFileOutput(ChannelBBSSetting_FILE, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fs);
			out.writeObject(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<Long, ChannelBBSParam> get(Context context) {
		ObjectInputStream in = null;
		FileInputStream fi = null;
		HashMap<Long, ChannelBBSParam> ret = null;
		try {
			fi = context.openFileInput(ChannelBBSSetting_FILE);
			in = new ObjectInputStream(fi);
			ret = (HashMap<Long, ChannelBBSParam>) in.readObject();
			in.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (null != fi) {
				try {
					fi.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Both flags default to First, so any flag not set explicitly on a new entry still reports a
	 * first time.
	 */
	class ChannelBBSParam implements Serializable {

		private static final long serialVersionUID = 1L;

		private long mChannelId = 0;

		private int mPlayTry = ChannelBBS_First;

		private int mBBSIn = ChannelBBS_First;

	}
}
