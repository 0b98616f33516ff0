/*
 * Argument check that fails fast with the parameter's name in the message.
 */
package com.lansabex.android.sdk.lib.util;

public class DebugUtils {

    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
