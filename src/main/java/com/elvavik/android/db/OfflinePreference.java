/*
 * Holds a process-wide offline-mode flag in a static field, kept only in memory and false until
 * set.
 */
package com.elvavik.android.db;

public class OfflinePreference {

    private static boolean isOfflineMode;
    public static boolean isOfflineMode()
    {
        return isOfflineMode;
    }

    public static void setOfflineMode(boolean isOfflineMode)
    {
        OfflinePreference.isOfflineMode = isOfflineMode;
    }
}
