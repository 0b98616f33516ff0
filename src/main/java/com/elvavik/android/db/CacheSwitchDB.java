/*
 * Stores one CacheSwitch object as a Java-serialized file in the app's private storage under the
 * name in CONFIG_FILE, and reads it back or deletes it. save writes the whole object and get reads
 * it back, so the file only ever holds the latest saved value. Both methods print any I/O or
 * deserialization exception and swallow it rather than throw it, so get returns null when the file
 * is missing or unreadable.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.lansabex.android.sdk.core.usersystem.User;
import com.elvavik.android.data.CacheSwitch;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CacheSwitchDB {
    /**
     * 配置文件
     */
    public static final String CONFIG_FILE = "_cache_switch";

    public static void save(Context context, CacheSwitch cacheSwitch) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Without MODE_APPEND the file is replaced, so an earlier saved object is overwritten
            // rather than followed by a second one.
            fos = context.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(cacheSwitch);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream also closes the file stream under it, so fos is
            // closed directly only when building the object stream failed.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file does not exist, is corrupt, or holds a class this build cannot
     * load, because each of those exceptions is caught here.
     */
    public static CacheSwitch get(Context context) {
        CacheSwitch retObj = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(CONFIG_FILE);
            ois = new ObjectInputStream(fis);
            retObj = (CacheSwitch) ois.readObject();
            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retObj;
    }

    /**
     * Removes the file and ignores whether the removal succeeded; the returned value is always
     * null.
     */
    public static User delete(Context context) {
        User retObj = null;
        context.deleteFile(CONFIG_FILE);
        return retObj;
    }
}
