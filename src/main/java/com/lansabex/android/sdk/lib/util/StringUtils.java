/*
 * Null-aware string helpers plus a reader that turns a whole stream into a UTF-8 string.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

    public static boolean isEmpty(String value) {
        // Null and "" count as empty. A string made only of spaces does not.
        return value == null || value.length() == 0;
    }

    /**
     * Two nulls are equal.
     */
    public static boolean equal(String first, String second) {
        // A null first argument matches only a null second one. Otherwise String.equals decides,
        // and it is false when the second is null.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; returns null when reading fails.
     */
    public static String stringFromInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read returns -1. An empty stream gives "".
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed on success and on failure. A failure to close is only
                // printed and does not change the result.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
