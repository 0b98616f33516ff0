package com.lansabex.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lansabex.android.sdk.lib.util.SecurityUtils;

import java.io.File;

/**
 * 图片缓存：解码后的图片放在内存里，下载的文件放在磁盘缓存目录里。
 * A width or height of 0 means the image's own size.
 */
public class ImageCache implements ImageLoadTask.OnLoadImageRequestListener {
    private String mDiskCacheDir;
    private LruCache<String, Bitmap> mMemoryCache;
    private ImageLoadTaskManger mTaskManager = new ImageLoadTaskManger();

    /**
     * @param diskCacheDir 磁盘缓存目录
     * @param memoryCacheSize 内存缓存大小(字节)
     */
    public ImageCache(String diskCacheDir, int memoryCacheSize) {
        mDiskCacheDir = diskCacheDir;
        mMemoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The key of one decoded size of one image: the cache name (or the url when there is none)
     * with the requested width and height.
     */
    public static String createUniqueKey(String url, String cacheName, int width, int height) {
        return (cacheName != null ? cacheName : url) + "_" + width + "x" + height;
    }

    public Bitmap getBitmapFromMemCache(String url, String cacheName, int width, int height) {
        return mMemoryCache.get(createUniqueKey(url, cacheName, width, height));
    }

    /**
     * Decodes the cached file on the calling thread; null when it has not been downloaded.
     */
    public Bitmap getBitmapFromDiskCache(String url, String cacheName, int width, int height) {
        String key = createUniqueKey(url, cacheName, width, height);
        String path = mDiskCacheDir + File.separator
                + (cacheName == null ? SecurityUtils.MD5.get32MD5String(url) : cacheName);
        Bitmap bitmap = tryDecodeFromDiskCache(key, path, width, height);
        if (bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The callback runs on the calling thread, which needs a Looper: at once when the bitmap is
     * in memory, otherwise once it is decoded from disk or downloaded. A failed download never
     * calls back.
     */
    public void loadImageAsync(String url, String cacheName, int width, int height, Callback callback) {
        Bitmap bitmap = getBitmapFromMemCache(url, cacheName, width, height);
        if (bitmap != null) {
            callback.imageLoaded(url, width, height, bitmap);
            return;
        }
        if (mTaskManager.isClosed()) {
            mTaskManager = new ImageLoadTaskManger();
        }
        mTaskManager.addTask(new ImageLoadTask(
                new ImageRequestInfo(url, mDiskCacheDir, cacheName, width, height, callback), this));
    }

    public void close() {
        mTaskManager.close();
        mMemoryCache.evictAll();
    }

    @Override
    public void onLoadImageSuccess(ImageRequestInfo requestInfo) {
        mMemoryCache.put(createUniqueKey(requestInfo.getUrl(), requestInfo.getDiskCacheName(),
                requestInfo.getWidth(), requestInfo.getHeight()), requestInfo.getBitmap());
        requestInfo.getCallback().imageLoaded(requestInfo.getUrl(), requestInfo.getWidth(),
                requestInfo.getHeight(), requestInfo.getBitmap());
    }

    /**
     * Subsamples by powers of two while the image stays at least outWidth x outHeight.
     */
    @Override
    public Bitmap tryDecodeFromDiskCache(String key, String cachePath, int outWidth, int outHeight) {
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null || !new File(cachePath).exists()) {
            return bitmap;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (outWidth > 0 && outHeight > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cachePath, opts);
            opts.inSampleSize = 1;
            while (opts.outWidth / (opts.inSampleSize * 2) >= outWidth
                    && opts.outHeight / (opts.inSampleSize * 2) >= outHeight) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
        }
        try {
            return BitmapFactory.decodeFile(cachePath, opts);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public interface Callback {
        void imageLoaded(String url, int width, int height, Bitmap image);
    }
}
