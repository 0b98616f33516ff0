/*
 * Loads the image described by an ImageRequestInfo: first from a file at its cache path, and
 * otherwise by downloading that file and then reading it back. Decoding is delegated to the
 * listener. A decoded bitmap is posted to a Handler, which stores it in the request and calls
 * onLoadImageSuccess. downloadImage writes to a temporary file and renames it only after a
 * successful HTTP 200 copy. It then reuses the same disk-cache path, so both routes report success
 * the same way. Only success produces a message.
 */
package com.elvavik.android.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lansabex.android.sdk.lib.http.HttpRequest;
import com.lansabex.android.sdk.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

final class ImageLoadTask {

	private static final int MSG_LOAD_SUCCESS = 2;
	private static final int BUFFER_SIZE = 8192;
	private static final int maxRetryCount = 10;
	
	private OnLoadImageRequestListener listener;
	private ImageRequestInfo requestInfo;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the task; the listener is called on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_SUCCESS) {
				requestInfo.setBitmap((Bitmap)msg.obj);
				listener.onLoadImageSuccess(requestInfo);
			}
		}
	};

	ImageLoadTask(ImageRequestInfo imageRequestInfo,
			OnLoadImageRequestListener listener) {
		if (imageRequestInfo == null || listener == null) {
			throw new IllegalArgumentException(
					"imageRequestInfo and listener must be not null!");
		}
		requestInfo = imageRequestInfo;
		this.listener = listener;
	}

	/**
	 * Returns true as soon as a bitmap is decoded; the listener only sees it later, when the
	 * handler processes the posted message.
	 */
	public boolean loadFromDiskCache() {
		boolean result = false;
		String key = ImageCache.createUniqueKey(
				requestInfo.getUrl(),
				requestInfo.getCacheTag(),
				requestInfo.getWidthLimit(),
				requestInfo.getHeightLimit());
		Bitmap returnBitmap = listener.tryDecodeFromDiskCache(key,
				requestInfo.getCachePath(), requestInfo.getWidthLimit(), requestInfo.getHeightLimit());
		if (returnBitmap != null) {
			Message.obtain(handler, MSG_LOAD_SUCCESS, returnBitmap)
					.sendToTarget();
			result = true;
		}
		return result;
	}
	
	void downloadImage() {
		String destPath = requestInfo.getCachePath();
		// The download goes to a .tmp file first, so the cache path only ever receives a
		// completely copied file through the rename.
		String tmpDestPath = destPath + ".tmp";
		
		try {
			if (ImageLoadTask.downloadToFile(requestInfo.getUrl(),
					tmpDestPath)) {
				if (FileUtils.rename(tmpDestPath, destPath)) {
					// Decodes the freshly renamed file the same way a cache hit is decoded, which
					// also delivers the result.
					loadFromDiskCache();
				} else {
					FileUtils.delete(tmpDestPath);
				}
			} else {
				FileUtils.delete(tmpDestPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for an HTTP 200 response whose body was fully copied and flushed and whose
	 * file streams then closed without error.
	 */
	private static boolean downloadToFile(String downloadUrl, String destPath) {
		boolean result = false;
		HttpRequest.HttpRequestResult requestResult = null;
		OutputStream outputStream = null;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		requestResult = HttpRequest.doGetRequest(downloadUrl, null, null);
		if (requestResult != null
				&& HttpURLConnection.HTTP_OK == requestResult.getResultCode()) {
			try {
				outputStream = new FileOutputStream(destPath);
				inStream = new BufferedInputStream(
						requestResult.getContentInputStream(), BUFFER_SIZE);
				outStream = new BufferedOutputStream(outputStream, BUFFER_SIZE);
				int b;
				int currentRetryCount = 0;
				// End of stream is accepted only after maxRetryCount further reads
				while (true) {
					b = inStream.read();
					if (b < 0) {
						if (currentRetryCount < maxRetryCount) {
							currentRetryCount++;
							continue;
						}
						break;
					}
					outStream.write(b);
				}
				outStream.flush();
				// Reached only if the copy loop and flush end without an exception.
				result = true;
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			} finally {
				// A failure while closing the file output clears the result, because buffered
				// bytes may not have reached the file.
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (java.lang.Exception e) {
					result = false;
					e.printStackTrace();
				}
				try {
					requestResult.getContentInputStream().close();
					if (inStream != null) {
						inStream.close();
					}
				} catch (java.lang.Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Implemented by the task's owner, which does the decoding and receives the request once its
	 * bitmap is set.
	 */
	public interface OnLoadImageRequestListener {
		void onLoadImageSuccess(ImageRequestInfo imageRequestInfo);
		Bitmap tryDecodeFromDiskCache(String key, String destPath,
				int widthLimit, int heightLimit);
	}
}
