/*
 * Persists audio-effect settings as one JSON string in the private file EFF_FILE and rebuilds an
 * AudioEffectParam from it. save takes text that is already encoded, while get decodes it with
 * Gson, so the string passed to save must be JSON that matches AudioEffectParam's fields. Failures
 * are printed, and get returns null when the file is absent or unreadable.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.elvavik.android.entity.AudioEffectParam;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class AudioEffectDB {

	public static final String EFF_FILE = "_fmaudioeffect";

	public static void save(Context context, String config) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(EFF_FILE, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// writeUTF writes modified UTF-8 behind a two-byte length prefix, so a string whose
			// encoding exceeds 65535 bytes throws UTFDataFormatException, which is caught below.
			oos.writeUTF(config);
			oos.flush();
			oos.close();
			oos = null;
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else if(fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static AudioEffectParam get(Context context) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		AudioEffectParam config = null;
		try {
			fis = context.openFileInput(EFF_FILE);
			ois = new ObjectInputStream(fis);
			String effectMsg = ois.readUTF();
			config = new GsonBuilder().create().fromJson(effectMsg, AudioEffectParam.class);
			ois.close();
			ois = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return config;
	}

}
