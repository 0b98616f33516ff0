/*
 * Persists a single UserMedalsResult in an app-private file named by Medals_FILE using Java object
 * serialization, and reads it back. save overwrites the file on each call. get returns null when
 * the file is missing, unreadable or not deserializable, because those failures are only logged.
 * Both methods close the object stream if it was created, which also closes the file stream
 * beneath it, and otherwise close the bare file stream.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.elvavik.android.entity.UserMedalsResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class MedalsDB {

	public static final String Medals_FILE = "_fmmedals";

	public static void save(Context context, UserMedalsResult data) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier file and keeps it readable only by this app.
			fos = context.openFileOutput(Medals_FILE,
					Context.MODE_PRIVATE);
	 		oos = new ObjectOutputStream(fos);
			oos.writeObject(data);

			oos.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	public static UserMedalsResult get(Context context) {
		UserMedalsResult data = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
		fis = context
					.openFileInput(Medals_FILE);

			ois = new ObjectInputStream(fis);
			// The cast expects an object that save wrote.
			data = (UserMedalsResult) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			else if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return data;
	}
}
