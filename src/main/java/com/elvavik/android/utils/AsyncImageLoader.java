/*
 * Loads bitmaps by URL off the UI thread and hands them to per-URL callbacks through a Handler.
 * Each loadDrawable call starts a thread that tries a weak-reference memory cache, then a local
 * file, and only then queues a download on a small thread pool; the download is saved to the local
 * path and decoded. Results reach the Handler as messages carrying the bitmap and the URL, and the
 * Handler calls and then removes the callback stored for that URL. The callbacks map is shared by
 * all these threads under its own lock, and an entry in it marks a URL as pending, so a request
 * made while a download runs queues no second one.
 */
package com.elvavik.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lansabex.android.sdk.lib.util.SecurityUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.http.RequestPackage;
import com.elvavik.android.http.ResponsePackage;
import com.elvavik.android.http.ElvaVikHttpClient;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

public class AsyncImageLoader {
    protected Context mContext;

	private ThreadPoolExecutor executor;
    /**
     * One callback per URL: a later put for the same URL replaces the earlier one, and only the
     * callback present when the message is handled is called.
     */
    private HashMap<String, ImageCallback> callbacks =
    		new HashMap<String, ImageCallback>(0);
    /**
     * Values are weak references, so the GC may clear a cached bitmap; a cleared entry is treated
     * as a miss.
     */
    private SortedHashMap<String, WeakReference<Bitmap>> bitmapCache;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * loader, so the loader must be built on a Looper thread, usually the main thread, and
     * callbacks run there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message message) {
            Bitmap bitmap = (message.obj == null) ? null :
            	(Bitmap)message.obj;
            String imageUrl = message.getData().getString("imageurl");
            ImageCallback callback;
            synchronized (callbacks) {
            	callback = callbacks.get(imageUrl);
            }
            if (null != callback) {
            	callback.imageLoaded(bitmap, imageUrl);
            }
            synchronized (callbacks) {
            	// Removing the entry ends the pending state for this URL, so a later request can
            	// start a new load.
            	callbacks.remove(imageUrl);
            }
        }
    };

    public interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    public AsyncImageLoader(Context context) {
        this.mContext = context;

    	// Two core threads, up to five, extra idle threads stop after 3 s, and a queue of 3. With
    	// five running and three queued, a ninth task evicts the oldest queued one, whose callback
    	// is never registered or called.
    	executor = new ThreadPoolExecutor(2, 5, 3, TimeUnit.SECONDS,
    			new ArrayBlockingQueue<Runnable>(3),
    			new ThreadPoolExecutor.DiscardOldestPolicy());
    	bitmapCache = new SortedHashMap<String, WeakReference<Bitmap>>(10);
    }

    public AsyncImageLoader(Context context, int cacheSize) {
    	// this(context) builds a 10-entry cache, which is then replaced by one sized cacheSize.
    	this(context);

    	bitmapCache = new SortedHashMap<String, WeakReference<Bitmap>>(
    			cacheSize);
    }

    public void loadDrawable(final String imageUrl,
    		final String localPath,
    		final ImageCallback callback) {
    	// A null or empty URL is ignored and the callback is never called.
    	if (!TextUtils.isEmpty(imageUrl)) {
    		new Thread(new Runnable() {
        		@Override
        		public void run() {
        			Bitmap cached = null;
        			synchronized (bitmapCache) {
        				if (bitmapCache.containsKey(imageUrl)) {
        					WeakReference<Bitmap> ref = bitmapCache.get(imageUrl);
        					cached = ref.get();
        				}
        				bitmapCache.checkFull();
        			}
        			if (null != cached) {
        				synchronized (callbacks) {
        					callbacks.put(imageUrl, callback);
        				}
        				Message message = handler.obtainMessage(0, cached);
        				message.getData().putString("imageurl", imageUrl);
        				handler.sendMessage(message);
        				return;
        			}

        			if (new File(localPath).exists()) {
        				try {
        					Bitmap bitmap = BitmapFactory.decodeFile(localPath);
        					if (null != bitmap) {
        						synchronized (callbacks) {
        							callbacks.put(imageUrl, callback);
        						}
        						synchronized (bitmapCache) {
        							bitmapCache.put(imageUrl,
        								new WeakReference<Bitmap>(bitmap));
        						}
        						Message message = handler.obtainMessage(0, bitmap);
        						message.getData().putString("imageurl", imageUrl);
        						handler.sendMessage(message);
        						return;
        					}
        				} catch (OutOfMemoryError e) {
        					System.gc();
        				} catch (Exception e) {
        				}
        			}

        			// Under the callbacks lock, a URL already registered by a running download is
        			// skipped, and the callback from this call is not stored.
        			synchronized (callbacks) {
        				if (!callbacks.containsKey(imageUrl)) {
        					enqueueLoad(imageUrl, localPath, callback);
        				}
        			}
        		}
        	}).start();
    	}
    }

    public void loadDrawable(final String imageUrl,
    		final ImageCallback callback) {
    	// The local path is the image cache folder plus SecurityUtils.MD5.get32MD5String of the
    	// URL, so one URL maps to the same file on every call.
    	loadDrawable(imageUrl,
    			GlobalEnv.CACHE_IMAGE_FOLDER
    			+ SecurityUtils.MD5.get32MD5String(imageUrl),
    			callback);
    }

    /**
     * Synchronized on the loader, so submissions to the executor happen one at a time.
     */
    private synchronized void enqueueLoad(String imageUrl, String localPath,
    		ImageCallback callback) {
    	if (!TextUtils.isEmpty(imageUrl)) {
    		LoadImageTask task = new LoadImageTask(imageUrl,
    				localPath, callback);
    		executor.execute(task);
		}
    }

    private class LoadImageTask implements Serializable, Runnable {
		private static final long serialVersionUID = -6556815454989412L;
		private String url;
        private String localPath;
        private ImageCallback callback;

        public LoadImageTask(String url, String localPath,
        		ImageCallback callback) {
            this.url = url;
            this.localPath = localPath;
            this.callback = callback;
        }

		@Override
		public void run() {
			synchronized (callbacks) {
				// Registering before the download marks the URL as pending, which loadDrawable
				// checks before it queues another task.
				callbacks.put(url, callback);
			}
			Bitmap bitmap = loadImageFromUrl(url, localPath);
			if (bitmap != null) {
				Message message = handler.obtainMessage(0, bitmap);
				message.getData().putString("imageurl", url);
				handler.sendMessage(message);
			} else {
	            synchronized (callbacks) {
	                // On failure the entry is removed without a callback, so the caller gets no
	                // notice and a later request can retry.
	                callbacks.remove(url);
	            }
			}
		}
    }

    /**
     * Blocking: does the HTTP GET on the calling thread, writes the body to localPath and decodes
     * it. Returns null for an empty url or localPath, on any exception from the request or file
     * write, or when decoding fails.
     */
    public static Bitmap loadImageFromUrl(String url, String localPath) {
    	Bitmap imageData = null;

    	if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(localPath))) {
    		RequestPackage requestPackage = new ImageRequestPackage(url);
    		ImageResponsePackage responsePackage = new ImageResponsePackage();
        	BitmapHolder holder = new BitmapHolder();
        	try {
    			ElvaVikHttpClient.getInstance().request(requestPackage,
    					responsePackage);
    			byte[] data = responsePackage.getContextData();
    			FileUtil.createFile(localPath, 1);
    			FileUtil.rewriteData(localPath, data);
        	} catch(Exception e) {
        		e.printStackTrace();

        		return imageData;
        	}
        	// The file is written before decoding, so it stays on disk for later calls even if
        	// decoding here gives no bitmap.
        	responsePackage.decodeInto(holder);
        	imageData = holder.bitmap;
    	}

    	return imageData;
    }

    /**
     * Mutable holder through which decodeInto passes the decoded bitmap back to loadImageFromUrl.
     */
    static class BitmapHolder {
    	Bitmap bitmap;
    }

    /**
     * A plain GET with no query parameters, body or content type.
     */
    static class ImageRequestPackage implements RequestPackage {
    	private String url;

    	public ImageRequestPackage(String url) {
    		this.url = url;
    	}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getContentType() {
			return null;
		}
    }

    static class ImageResponsePackage implements ResponsePackage {
    	private byte[] data;

    	/**
    	 * Leaves holder.bitmap null when no data arrived, when the target is not a BitmapHolder,
    	 * or when decoding fails or runs out of memory.
    	 */
    	public void decodeInto(Object obj) {
    		if ((data != null) && (obj instanceof BitmapHolder)) {
    			BitmapHolder holder = (BitmapHolder)obj;
    			try {
    				holder.bitmap = BitmapFactory.decodeByteArray(data,
    						0, data.length);
    			} catch (OutOfMemoryError e) {
    				System.gc();
    			} catch (Exception ex) {
    			}
    		}
    	}

		@Override
		public int getStatusCode() {
			// The status code is never stored; this package always reports 0.
			return 0;
		}

		@Override
		public void setContext(byte[] data) {
			this.data = data;
		}

		@Override
		public byte[] getContextData() {
			return data;
		}

		@Override
		public void setStatusCode(int StatusCode) {
			return;
		}
    }
}
