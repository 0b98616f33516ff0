package com.lansabex.android.ttpod.media.text;

public class TTTextUtils {

    /**
     * Builds the file name of a singer picture on the picture server from the ids of its search
     * result, as lower-case hex joined by '_' with the tail last. For example 171, 1, 16 and "a"
     * give "ab_1_10_a".
     */
    public static String nativeDecryptPictureKey(int musicId, int pictureId, int trackNumber, String tailNumber) {
        return Integer.toHexString(musicId) + "_" + Integer.toHexString(pictureId) + "_"
                + Integer.toHexString(trackNumber) + "_" + tailNumber;
    }
}
