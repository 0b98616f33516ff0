/*
 * Gzip packing of a string into an in-memory stream, and unpacking of an incoming stream that may
 * be gzip or plain deflate.
 */
package com.lansabex.android.sdk.lib.util;

import com.lansabex.android.sdk.lib.stream.OriginalByteArrayOutputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class ZIPUtils {

    /**
     * The UTF-8 bytes of the content, gzip-compressed.
     */
    public static OriginalByteArrayOutputStream doZip(String content) throws IOException {
        OriginalByteArrayOutputStream stream = new OriginalByteArrayOutputStream();
        GZIPOutputStream gzipStream = new GZIPOutputStream(stream);
        gzipStream.write(content.getBytes("UTF-8"));
        // close writes the gzip trailer, and it also closes the wrapped stream. It must happen
        // before returning, or the bytes would be incomplete.
        gzipStream.close();
        return stream;
    }

    /**
     * Unpacks a gzip stream, or a deflate stream when the gzip magic bytes are absent.
     */
    public static InputStream doUnZip(InputStream inputStream) throws IOException {
        BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
        // The limit of 2 covers the two bytes read next, so reset can rewind to the start and the
        // chosen decoder still sees the whole header.
        bufferedStream.mark(2);
        int first = bufferedStream.read();
        int second = bufferedStream.read();
        bufferedStream.reset();
        // 0x1f 0x8b are the gzip magic bytes. Any other start, including a stream shorter than two
        // bytes where read returns -1, goes to InflaterInputStream.
        if (first == 0x1f && second == 0x8b) {
            return new GZIPInputStream(bufferedStream);
        }
        return new InflaterInputStream(bufferedStream);
    }
}
