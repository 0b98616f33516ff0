/*
 * Writes one object to a file path with Java serialization and reads it back. Neither method
 * throws. Failures are printed, and on a read failure the result is null, so callers must check
 * for it.
 */
package com.elvavik.android.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SerializeUtils {
	public static void serializObjectTo(String path, Object ob){
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(ob);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(oos != null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Object reserializeObjectBy(String path){
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object object = null;
		try {
			fis = new FileInputStream(path);
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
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
			try {
				// Closing the ObjectInputStream also closes the FileInputStream beneath it. fis is
				// closed directly only when the object stream could not be built.
				if(ois != null)
					ois.close();
				else if(fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return object;
	}

	
}
