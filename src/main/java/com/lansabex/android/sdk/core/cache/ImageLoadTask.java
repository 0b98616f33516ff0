/*
 * Loads one image request. checkDiskCache asks the listener to decode the request's cached file,
 * and on a hit posts the bitmap through a Handler so that onLoadImageSuccess runs on the thread
 * whose Looper the Handler was bound to. download fetches the URL with an HTTP GET into a ".tmp"
 * sibling of the cache path, renames it into place, then reruns checkDiskCache so a fresh file
 * reaches the listener by the same route. A failed download or rename removes the temporary file.
 */
package com.lansabex.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 图片加载任务
 */
final class ImageLoadTask {
	private static final int MSG_ID_SUCCESS = 2;
	private static final int MAX_ENSURE_COUNT = 10;
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private ImageRequestInfo mAttachImageRequestInfo;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this task, so that
	 * thread must have one. On success the bitmap is stored on the shared request object before
	 * the listener is told.
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_SUCCESS:
				mAttachImageRequestInfo.setBitmap((Bitmap) msg.obj);
				mLoadImageListener.onLoadImageSuccess(mAttachImageRequestInfo);
				break;
			}
		}

	};
	private OnLoadImageRequestListener mLoadImageListener;

	public interface OnLoadImageRequestListener {
		public void onLoadImageSuccess(ImageRequestInfo requestInfo);

		/**
		 * 尝试从磁盘缓存里面解码
		 * @param key 磁盘缓存key
		 * @param cachePath 磁盘缓存文件路径
		 * @param outWidth 输出图像宽度
		 * @param outHeight 输出图像高度
		 */
		public Bitmap tryDecodeFromDiskCache(String key, String cachePath, int outWidth, int outHeight);
	}

	ImageLoadTask(ImageRequestInfo imageRequestInfo, OnLoadImageRequestListener listener) {
		if (imageRequestInfo == null || listener == null) {
			throw new IllegalArgumentException(
					"imageRequestInfo and listener must be not null!");
		}
		mAttachImageRequestInfo = imageRequestInfo;
		mLoadImageListener = listener;
	}

	/**
	 * Returns true only when the listener decoded a non-null bitmap. Delivery to the listener then
	 * happens later through the Handler, not before this method returns.
	 */
	public boolean checkDiskCache() {
		boolean hasDecodeImage = false;
		String key = ImageCache.createUniqueKey(mAttachImageRequestInfo.getUrl(),
				mAttachImageRequestInfo.getDiskCacheName(),
				mAttachImageRequestInfo.getWidth(),
				mAttachImageRequestInfo.getHeight());
		Bitmap bitmap = mLoadImageListener.tryDecodeFromDiskCache(key,
				mAttachImageRequestInfo.getDiskCachePath(),
				mAttachImageRequestInfo.getWidth(),
				mAttachImageRequestInfo.getHeight());
		if(bitmap != null){
			hasDecodeImage = true;
			Message.obtain(mMessageHandler, MSG_ID_SUCCESS, bitmap).sendToTarget();
		}
		return hasDecodeImage;
	}
	
	void download() {
		String filePath = mAttachImageRequestInfo.getDiskCachePath();
		// Writing under a temporary name keeps a partly written download off the cache path, which
		// is the only path checkDiskCache reads.
		String tempPath = filePath + ".tmp";
		try {
			boolean downloadSuccess = download(mAttachImageRequestInfo.getUrl(),tempPath);
			boolean renameSuccess = false;
			if (downloadSuccess) {
				renameSuccess = FileUtils.rename(tempPath,filePath);
				if (renameSuccess) {
					// Its result is ignored here. If the file renames but fails to decode, it
					// stays in the cache and no success is reported.
					checkDiskCache();
				}
			}
			if (!renameSuccess) {
				FileUtils.delete(tempPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 下载URL内容到本地文件
	 * 
	 * @param url 需要下载的URL地址
	 * @param path 下载到的本地路径
	 */
	private static boolean download(String url, String path) {
		boolean downloadSuccess = false;
		HttpRequest.HttpRequestResult result = HttpRequest.doGetRequest(url, null, null);
		if (result != null && result.getResultCode() == HttpURLConnection.HTTP_OK) {

			InputStream in = null;
			OutputStream out = null;
			int errorCount = 0;
			try {
				out = new FileOutputStream(path);
				in = new BufferedInputStream(result.getContentInputStream(), IO_BUFFER_SIZE);

				out = new BufferedOutputStream(out, IO_BUFFER_SIZE);
				int data;
				// The loop ends only after end of stream has been seen eleven times in all: the
				// first ten -1 results are skipped without writing, and the eleventh breaks out.
				// An exception also ends it through the catch.
				while (true) {
					data = in.read();
					if (data < 0) {
						if (errorCount < MAX_ENSURE_COUNT) {
							// 一般在没有更多字节时才返回-1
							// 但是为了保险 这里多容错几次
							errorCount++;
							continue;
						} else {
							break;
						}
					}
					out.write(data);
				}
				out.flush();
				// Reached only if reading, writing and the flush threw nothing; an empty body still
				// counts as success.
				downloadSuccess = true;
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (final Exception e) {
					// A failed close may mean buffered bytes never reached the file, so the
					// download counts as failed even if the copy loop finished.
					downloadSuccess = false;
					e.printStackTrace();
				}
				try {
					result.getContentInputStream().close();
					if (in != null) {
						in.close();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}

		return downloadSuccess;
	}
}
