package com.lansabex.android.sdk.lib.util;

import java.io.File;

public class FileUtils {

    /**
     * Creates the folder and its parents when missing.
     */
    public static File createFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * An existing destination is replaced.
     */
    public static boolean rename(String srcPath, String destPath) {
        File destFile = new File(destPath);
        if (destFile.exists()) {
            destFile.delete();
        }
        return new File(srcPath).renameTo(destFile);
    }

    /**
     * The part after the last '/', without any query string.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int queryIndex = path.indexOf('?');
        if (queryIndex != -1) {
            path = path.substring(0, queryIndex);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
