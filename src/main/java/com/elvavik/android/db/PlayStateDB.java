/*
 * Saves the last played song with Java serialization into a private app file, and keeps the play
 * mode as an int in PreferenceUtil under KEY. save writes both, get reads back only the song, and
 * delete removes both. I/O failures are printed and swallowed, so save still stores the play mode
 * and get returns null when the file is missing or unreadable.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.utils.PreferenceUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PlayStateDB {
	/**
	 * File name inside the app's private storage, opened through openFileOutput and openFileInput.
	 */
	public static final String STATE_FILE="_playstate";
	public static final String KEY = "playMode" ;
	public static void save(Context context,TTFMSongEntity lastPlayItem,int playMode){
		FileOutputStream fos = null;
        ObjectOutputStream out = null;
		try {

            // MODE_PRIVATE replaces any earlier contents. A non-serializable song makes
            // writeObject throw an IOException, which the catch below handles.
            fos = context.openFileOutput(STATE_FILE,Context.MODE_PRIVATE);
    		out = new ObjectOutputStream(fos);
            out.writeObject(lastPlayItem);
            out.flush();
		} catch (IOException e) {
            e.printStackTrace();
		}finally{
            // Closing the object stream also closes fos, so fos is closed directly only when the
            // wrapper was never created.
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The play mode is saved even when writing the song failed.
        setPlayMode(context,playMode);
	}
	
	public static TTFMSongEntity get(Context context){
		TTFMSongEntity songEntity=null;
		FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
			 fis = context.openFileInput(STATE_FILE);
			in = new ObjectInputStream(fis);
			// Assumes the file holds a TTFMSongEntity. An I/O or class lookup failure leaves
			// songEntity null.
			songEntity = (TTFMSongEntity) in.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
			if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		return songEntity;
	}
	
	public static void setPlayMode(Context context,int playMode) {
		PreferenceUtil.getInstance(context).putInt(KEY, playMode);
	}
	
	public static int getPlayMode(Context context) {
		// Returns 1 when no play mode has been saved.
		return PreferenceUtil.getInstance(context).getInt(KEY, 1);
	}
	
	public static boolean delete(Context context) {
		PreferenceUtil.getInstance(context).remove(KEY);
		// The preference key is removed in any case. The result is deleteFile's, which is false
		// when no file existed.
		return context.deleteFile(PlayStateDB.STATE_FILE);
	}
}
