/*
 * MD5 digests of strings as lower-case hex, in a 32-character form and a 16-character form cut
 * from it.
 */
package com.lansabex.android.sdk.lib.util;

import java.security.MessageDigest;

public class SecurityUtils {

    public static class MD5 {

        /**
         * Lower-case hex of the MD5 of the UTF-8 bytes.
         */
        public static String get32MD5String(String value) {
            try {
                // A null value or a missing algorithm throws inside the try, so the method returns
                // null in those cases.
                byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
                StringBuilder builder = new StringBuilder(32);
                for (byte b : digest) {
                    // The mask after the shift drops the sign extension. For example, byte 0xA5
                    // (−91) >> 4 is −6, and & 0xf gives 0xa, so the byte is written as "a5".
                    builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return builder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The middle 16 characters of the 32-character form.
         */
        public static String get16MD5String(String value) {
            String md5 = get32MD5String(value);
            // Characters 8 to 23 of the 32-character form, which are the middle 8 bytes of the
            // digest.
            return md5 == null ? null : md5.substring(8, 24);
        }
    }
}
