/*
 * Fetches HTTP resources with Apache HttpClient, either into a byte array, into a file in one
 * pass, or into a file written chunk by chunk with Range requests so an interrupted download can
 * resume. Each method creates its own client per request, and I/O failures, protocol errors
 * included, are caught and passed to the optional listener instead of propagating. Every read goes
 * through readFully, which fills its buffer exactly or throws EOFException, so each chunk written
 * matches the bytes requested. The progressive variants request bytes from an offset via
 * requestRange, which follows 301/302 redirects, poll an optional DownloadControllor between
 * chunks to stop early, and report progress to an OnBufferingListener.
 */
package com.elvavik.android.utils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class DownloadUtils {
	public static final int HTTP_OK = 200;
	public static final String HTTP_PREFIX = "http://";
	/**
	 * 15,000 ms; get applies it to both connecting and socket reads, while save and requestRange
	 * apply it only to connecting.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Default cap of 2,048,000 bytes used by the two-argument get.
	 */
	private static final int MAX_LENGTH = 2048000;
	
	public static boolean isHttpUrl(String url){
		return url == null || url.trim().length() <= 0 ? false : url.startsWith(HTTP_PREFIX);
	}
	
	public static byte[] get(String url, DownloadStateListener downloadStateListener) throws Exception {
		return 	get(url, MAX_LENGTH, downloadStateListener);
	}
	
	public static byte[] get(String url, long maxContentSize, DownloadStateListener downloadStateListener) throws Exception {
		byte[] bt = null;
		try {
			// 设置连接超时为15秒 
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECT_TIMEOUT);
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			if(responseCode == HTTP_OK) {
				HttpEntity entity = response.getEntity();
				long contentLength = entity.getContentLength();
				//超出限制大小
				if(contentLength > maxContentSize || contentLength > Integer.MAX_VALUE){
					if(downloadStateListener != null)
						downloadStateListener.onOutOfMaxSize(url, contentLength);
					return null;
				}
				// A missing Content-Length, as with chunked responses, raises IOException, which
				// the catch below reports to the listener.
				if(contentLength < 0)
					throw new IOException("Unknown content length");
				int contentSize = (int) contentLength;
				InputStream is = entity.getContent();
				// The array is sized exactly to Content-Length, and readFully raises EOFException
				// if the body ends sooner.
				bt = new byte[contentSize];
				try {
					readFully(is, bt);
				} finally {
					is.close();
				}
			}else{
				// Any status other than 200, including 206 and redirects, is reported with its
				// code, and null is returned.
				if(downloadStateListener !=null)
					downloadStateListener.onConnnectError(url, responseCode);
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(downloadStateListener !=null)
				downloadStateListener.onExceptionThrows(url, e);
		} catch (IOException e) {
			e.printStackTrace();
			if(downloadStateListener !=null)
				downloadStateListener.onExceptionThrows(url, e);
		}
		return bt;
	}
	
	
	public static File save(String url, String path, int maxContentSize, DownloadStateListener downloadStateListener)
			throws Exception {
		File result = null;
		try {
			
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			System.out.println("responseCode:"+responseCode);
			if(responseCode == HTTP_OK){
				HttpEntity entity = response.getEntity();
				InputStream input = entity.getContent();
				long contentLength = entity.getContentLength();
				System.out.println("contentSize:"+contentLength);
				// A maxContentSize of 0 or less disables the limit.
				if (maxContentSize > 0 && contentLength > maxContentSize) {
					if(downloadStateListener !=null)
						downloadStateListener.onOutOfMaxSize(url, contentLength);
					input.close();
					return null;
				}
				if (contentLength < 0) {
					input.close();
					throw new IOException("Unknown content length");
				}
				int contentSize = (int) contentLength;
				result = new File(path);
				FileOutputStream out = new FileOutputStream(result);
				try {
					byte[] buffer = new byte[BUFFER_SIZE];
					// Copies in BUFFER_SIZE chunks, shrinking the last buffer to the remainder so
					// exactly contentSize bytes are written; 5,000 bytes go out as 2,048, 2,048
					// and 904.
					for (int i = 0; i < contentSize; i += BUFFER_SIZE) {
						if (i + BUFFER_SIZE > contentSize) {
							buffer = new byte[contentSize - i];
						}
						readFully(input, buffer);
						out.write(buffer);
					}
				} finally {
					// The nested finally closes the input stream even if closing the file throws.
					try {
						out.close();
					} finally {
						input.close();
					}
				}
			}else{
				if(downloadStateListener !=null)
					downloadStateListener.onConnnectError(url, responseCode);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(downloadStateListener !=null)
				downloadStateListener.onExceptionThrows(url, e);
		} catch (IOException e) {
			e.printStackTrace();
			if(downloadStateListener !=null)
				downloadStateListener.onExceptionThrows(url, e);
		}
		return result;
	}
	
	public static File downloadProgressive(String url, String path, long maxContentSize, 
			int bufferSize, int startIndex, OnBufferingListener onBufferingListener, DownloadControllor downloadControllor){
		File result = null;
		InputStream input = null;
		RandomAccessFile file = null;
		try {
			if(bufferSize<=0)
				bufferSize = BUFFER_SIZE;
			HttpResponse response = requestRange(url, startIndex);
			int responseCode = response.getStatusLine().getStatusCode();
			// 206 means the server honored the Range header and the body starts at startIndex.
			if(responseCode == HTTP_OK || responseCode == 206){
				HttpEntity entity = response.getEntity();
				input = entity.getContent();
				// A 200 answer carries the whole resource, so it is written from the start.
				if(responseCode == HTTP_OK)
					startIndex = 0;
				int contentSize = (int) entity.getContentLength();
				if (maxContentSize > 0 && contentSize > maxContentSize) {
					if(onBufferingListener !=null)
						onBufferingListener.onOutOfMaxSize(url, contentSize);
					return null;
				}
				result = new File(path);
				file = new RandomAccessFile(result, "rw");
				// Only a fresh download preallocates the file to the body length; a resumed one
				// keeps its existing length, which becomes totalSize for progress reports.
				if(startIndex == 0)
					file.setLength(contentSize);
				
				int totalSize = (int) result.length();//缓存文件的总大小		
				byte[] buffer = new byte[bufferSize];
				// Seeking to startIndex makes each chunk land at its absolute position in the
				// file.
				file.seek(startIndex);			
				for (int totalReadSize = 0; totalReadSize < contentSize; ) {
					// Cancellation is checked before each chunk, so a stop leaves the file partly
					// written and the File is still returned.
					if(downloadControllor !=null && downloadControllor.isCancled()){
						break;
					}
					if (totalReadSize + bufferSize > contentSize) {
						buffer = new byte[contentSize - totalReadSize];
					}
					readFully(input, buffer);
					file.write(buffer);
					totalReadSize += buffer.length;
					if(onBufferingListener !=null)
						onBufferingListener.onBuffering(url, totalReadSize + startIndex, totalSize);
				}
				file.close();
				input.close();
			}else{
				if(onBufferingListener !=null)
					onBufferingListener.onConnnectError(url, responseCode);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(onBufferingListener !=null)
				onBufferingListener.onExceptionThrows(url, e);
		} catch (IOException e) {
			e.printStackTrace();
			if(onBufferingListener !=null)
				onBufferingListener.onExceptionThrows(url, e);
		} finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(file != null){
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static File downloadProgressive2(String url, String path, long maxContentSize, 
			int bufferSize, long startIndex, OnBufferingListener onBufferingListener, DownloadControllor downloadControllor){
		File result = null;
		HttpResponse response = null;
		InputStream input = null;
		RandomAccessFile file = null;
		try {
			if(bufferSize<=0)
				bufferSize = BUFFER_SIZE;
			result = new File(path);
			// A non-positive offset restarts from scratch by deleting any partial file; otherwise
			// the offset is clamped to the bytes already on disk, so 10,000 with a 6,000-byte file
			// resumes at 6,000.
			if(startIndex <= 0){
				//此处删除文件
				result.delete();
				startIndex = 0;
			}else{
				startIndex = Math.min(startIndex, result.length());
			}
			if(!result.exists())	
				result.createNewFile();	
			response = requestRange(url, startIndex);
			int responseCode = response.getStatusLine().getStatusCode();
			// 416 means the requested offset is at or past the end of the resource, so nothing
			// further is downloaded.
			if(responseCode == HTTP_OK || responseCode == 206 || responseCode == 416 ){
				HttpEntity entity = response.getEntity();
				input = entity.getContent();
				// A 416 body is an error page, not file data, so nothing is written for it.
				int contentSize = responseCode == 416 ? 0 : (int) entity.getContentLength();
				if(contentSize < 0)
					throw new IOException("Unknown content length");
				// A 200 answer carries the whole resource, so it is written from the start.
				if(responseCode == HTTP_OK)
					startIndex = 0;
				// Resuming at 6,000 with a 206 body of 4,000 gives a totalSize of 10,000.
				long totalSize = startIndex + contentSize;
				System.out.println("contentSize:"+totalSize+", index:"+(path));
				// The limit applies only to the bytes of this response, not to the full file size.
				if (maxContentSize > 0 && contentSize > maxContentSize) {
					if(onBufferingListener !=null)
						onBufferingListener.onOutOfMaxSize(url, contentSize);
					return null;
				}
				// The file is not preallocated here, so it grows as chunks are written at their
				// offsets.
				file = new RandomAccessFile(result, "rw");
				byte[] buffer = new byte[bufferSize];
				file.seek(startIndex);			
				for (int totalReadSize = 0; totalReadSize < contentSize; ) {
					if(downloadControllor !=null){
						if(downloadControllor.isCancled()){
							break;
						}	
					}
					if (totalReadSize + bufferSize > contentSize) {
						buffer = new byte[contentSize - totalReadSize];
					}
					readFully(input, buffer);
					file.write(buffer);
					totalReadSize += buffer.length;
					if(onBufferingListener !=null)
						onBufferingListener.onBuffering(url, totalReadSize + startIndex, totalSize);
				}
				file.close();
				input.close();
			}else{
				if(onBufferingListener !=null)
					onBufferingListener.onConnnectError(url, responseCode);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(onBufferingListener !=null)
				onBufferingListener.onExceptionThrows(url, e);
		} catch (IOException e) {
			e.printStackTrace();
			if(onBufferingListener !=null)
				onBufferingListener.onExceptionThrows(url, e);
		} finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(file != null){
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	private static HttpResponse requestRange(String url, long requestOffset)throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
		// An open-ended range, bytes=N-, asks for everything from offset N; N = 0 requests the
		// whole resource.
		get.addHeader("Range", "bytes=" + requestOffset + "-");
		HttpResponse response = client.execute(get);
		int responseCode = response.getStatusLine().getStatusCode();
		System.out.println("responseCode:"+responseCode+"...Range:"+requestOffset);
		// Each redirect hop is followed by recursion with the same offset, so the Range header is
		// repeated on the new Location.
		if(responseCode == 301 || responseCode == 302){
			String location = response.getLastHeader("Location").getValue();
			System.out.println("302..."+location);
			response = requestRange(location, requestOffset);
		}
		return response;
	}
	
	private static void readFully(InputStream is, byte[] bt) throws IOException{
		int len = bt.length;
		// Loops because InputStream.read may return fewer bytes than asked; reaching end of stream
		// before the buffer is full throws EOFException, and a zero-length buffer returns at once.
		for (int i = 0; i < len; ) {
			int read = is.read(bt, i, (len -i));
			if (read < 0)
				throw new EOFException();
			i += read;
		}
	}
	
	/**
	 * Callbacks for a declared length over the limit, a non-accepted HTTP status code and a caught
	 * exception, in that order.
	 */
	public interface DownloadStateListener{
		void onOutOfMaxSize(String url, long size);
		void onConnnectError(String url, int reason);
		void onExceptionThrows(String url, Exception e);
	}
	
	public interface OnBufferingListener extends DownloadStateListener{
		/**
		 * Receives the bytes written so far, resume offset included, and the expected total.
		 */
		void onBuffering(String url, long totalReadSize, long totalSize);
	}
	
	public interface DownloadControllor{
		/**
		 * Polled before each chunk in the progressive downloads; returning true stops the copy
		 * loop.
		 */
		boolean isCancled();
	}
	
}
