/*
 * Sends HTTP GET and POST requests through one shared, lazily built Apache HttpClient and wraps
 * each response in an HttpRequestResult. Every request path runs addRequestHeader, executes on the
 * pooled client, converts the response in createResultFromHttpResponse, then trims idle pooled
 * connections. Any exception aborts the request and yields null, so a null result means the
 * exchange failed, while a non-null result carries whatever status the server sent. POST bodies
 * are built from a map as a UTF-8 form, from a string (gzipped when long), or from a stream or
 * file. Responses with a status below 200 or at least 400 are also reported to an optional
 * error-hook class found by reflection.
 */
package com.lansabex.android.sdk.lib.http;

import com.lansabex.android.sdk.lib.stream.OriginalByteArrayOutputStream;
import com.lansabex.android.sdk.lib.util.EnvironmentUtils;
import com.lansabex.android.sdk.lib.util.InteractionInfoUtils;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.UrlUtils;
import com.lansabex.android.sdk.lib.util.ZIPUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HttpRequest is a socket for http-protocol, encapsulate HttpClient.
 *
 * @see org.apache.http.client.HttpClient
 */
public class HttpRequest {
    private static final String LOG_TAG = "HttpRequest";

    /**
     * In HttpRequestAsyncTask any value other than REQUEST_MODE_GET, including null, is sent as a
     * POST.
     */
    public enum RequestMode {
        REQUEST_MODE_GET,
        REQUEST_MODE_POST
    }

    /**
     * The result of the request which has encapsulated content-inputStream.
     */
    public final static class HttpRequestResult {

        /**
         * This field and mContentEncoding, mAcceptRanges and mChunked are not set by the
         * constructor; createResultFromHttpResponse writes them directly after building the
         * result.
         */
        private String mContentType;

        private String mContentEncoding;

        /**
         * True only when an Accept-Ranges header, matched by name in any case, has the exact value
         * "bytes".
         */
        private boolean mAcceptRanges; // Accept-Ranges:bytes support 206

        private boolean mChunked;

        private int mResultCode;

        private Header[] mHeaders;

        private InputStream mContentInputStream;

        /**
         * Taken from the raw response entity: -1 when the length is unknown, and for a gzip or
         * deflate body it is the encoded size rather than the size of the unzipped stream.
         */
        private int mContentLength;

        /**
         * Kept so that close() can abort the underlying request and release its connection.
         */
        private HttpRequestBase mHttpRequest;

        public HttpRequestResult(
                int result,
                Header[] headers,
                InputStream stream,
                int length,
                HttpRequestBase request) {
            super();
            mResultCode = result;
            mHeaders = headers;
            mContentInputStream = stream;
            mContentLength = length;
            mHttpRequest = request;
        }

        /**
         * Sets the result code.
         *
         * @param result
         *            the new result code.
         */
        public void setResultCode(int result) {
            this.mResultCode = result;
        }

        /**
         * Returns the result code.
         *
         * @return the result code.
         */
        public int getResultCode() {
            return mResultCode;
        }

        /**
         * Sets the content headers.
         *
         * @param header
         *            the new content headers.
         */
        public void setHeaders(Header[] header) {
            mHeaders = header;
        }

        /**
         * Returns the content headers.
         *
         * @return the content headers.
         */
        public Header[] getHeaders() {
            return mHeaders;
        }

        /**
         * Returns the header value by name.
         *
         * @param name
         *            the name of header.
         * @return the header value.
         */
        public String getFirstHeader(String name) {
            // Header names are compared case-insensitively. The method returns null when there are
            // no headers or no match.
            if (mHeaders != null && mHeaders.length > 0)
                for (Header header : mHeaders) {
                    if (header.getName().equalsIgnoreCase(name))
                        return header.getValue();
                }
            return null;
        }

        /**
         * Returns the content-inputStream.
         *
         * @return the content-inputStream.
         */
        public InputStream getContentInputStream() {
            return mContentInputStream;
        }

        /**
         * Returns the length of the content.
         *
         * @return the length of the content.
         */
        public int getContentLength() {
            return mContentLength;
        }

        public void setContentLength(int length) {
            mContentLength = length;
        }

        /**
         * Returns the http request.
         *
         * @return the http request.
         */
        public HttpRequestBase getHttpRequest() {
            return mHttpRequest;
        }

        /**
         * Close the connection of the request.
         */
        public void close() {
            // Acts only while a stream is held; the finally block clears both references even if
            // abort throws, so a second call does nothing.
            if (mContentInputStream != null) {
                try {
                    mHttpRequest.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mContentInputStream = null;
                    mHttpRequest = null;
                }
            }
        }

        public boolean isChunked() {
            return mChunked;
        }

        public boolean isAcceptRanges() {
            return mAcceptRanges;
        }

        public String getContentType() {
            return mContentType;
        }

        public String getContentEncoding() {
            return mContentEncoding;
        }
    }

    /*
     * Connection executor
     */
    private static HttpClient mHttpClient = null;

    /**
     * Created once by newHttpClient and shared by every client it builds; closeIdleConnections
     * relies on it, which holds because each request path calls getHttpClient before it.
     */
    private static ThreadSafeClientConnManager mConnectionManager;

    public static final String HEADER_RANGE = "Range";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";

    public static final String HEADER_ACCEPT_GZIP = "Accept-Gzip";

    public static final String CONTENT_ENCODING_GZIP = "gzip";

    public static final String CONTENT_ENCODING_DEFLATE = "deflate";

    public static final String CONTENT_NOT_ENCODING_GZIP = "not-gzip";

    public static final String CONTENT_TYPE_JSON = "application/json";

    private static final int MAX_TOTAL_CONNECTIONS = 800;

    private static final int MAX_ROUTE_CONNECTIONS = 400;

    private static final int DEFAULT_TIMEOUT_MILLIS = 60000;

    private static final int DEFAULT_CONNECTION_TIMEOUT_MILLIS = 60000;

    private static final int DEFAULT_SO_TIMEOUT_MILLIS = 60000;

    /**
     * Pooled connections idle longer than this many milliseconds are closed after each request.
     */
    private static final int IDEL_TIMEOUT = 5000;

    /**
     * String POST bodies whose UTF-8 length exceeds this many bytes are gzipped, e.g. 600 bytes is
     * compressed and 500 is not.
     */
    private static final int GZIP_BOUND_SIZE = 500;

    private static final int HTTP_PORT = 80;

    private static final int HTTPS_PORT = 443;

    /**
     * Appended to the application package name to form the error-hook class name.
     */
    private static final String CLASS_HTTP_REQUEST_ERROR_HOOK = ".HttpRequestErrorHook";

    private static final String USER_AGENT = "Mozilla/5.0"
            + " (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F)"
            + " AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0"
            + " Mobile Safari/533.1";

    /**
     * Synchronized so that concurrent first calls build only one client; later calls return the
     * cached instance.
     */
    private static synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = newHttpClient();
        }
        return mHttpClient;
    }

    private static HttpClient newHttpClient() {
        final HttpParams params = new BasicHttpParams();

        // HttpClient parameters
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
        // The pool allows 800 connections in total and 400 to any single host route.
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS));
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // With expect-continue on, a POST sends its headers first and waits for the server's 100
        // Continue before writing the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        HttpProtocolParams.setUserAgent(params, USER_AGENT);

        // set the amount of time in milliseconds the client is willing to
        // wait for a connection from the connection manager/pool.
        ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT_MILLIS);
        // set the timeout in milliseconds used
        // when connecting to the server
        HttpConnectionParams.setConnectionTimeout(params,
                DEFAULT_CONNECTION_TIMEOUT_MILLIS);
        // set the socket timeout in milliseconds
        //  which is the timeout for waiting for data
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT_MILLIS);

        // Create and initialize scheme registry
        final SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), HTTP_PORT));

        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

        // Guarded so that any later client would share the same pool instead of creating a second
        // manager.
        if (mConnectionManager == null) {
            mConnectionManager = new ThreadSafeClientConnManager(params,
                    schemeRegistry);
        }
        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        final HttpClient client = new DefaultHttpClient(mConnectionManager,
                params);
        return client;
    }

    public static HttpRequestResult doGetRequest(final String url,
                                                 HashMap<String, Object> header, final HashMap<String, Object> params) {
        // The full URL comes from UrlUtils.buildUrl and is logged before the GET is sent.
        String fullUrl = UrlUtils.buildUrl(url, params);
        LogUtils.d(LOG_TAG, "doGetRequest1: lookNetProblem fullUrl=%s", fullUrl);
        InteractionInfoUtils.print("[url:sdk]", fullUrl);
        final HttpGet get = new HttpGet(fullUrl);
        return doGetRequest(get, header, params);
    }

    /**
     * Returns null on any exception and aborts the GET so its connection is not left in use.
     */
    public static HttpRequestResult doGetRequest(final HttpGet get,
                                                 HashMap<String, Object> header, final HashMap<String, Object> params) {
        HttpRequestResult result = null;
        try {
            LogUtils.d(LOG_TAG, "doGetRequest2: in lookNetProblem");
            addRequestHeader(get, header);
            final HttpResponse response = getHttpClient().execute(get);
            result = createResultFromHttpResponse(response, get);
            LogUtils.d(LOG_TAG, "doGetRequest2: get result lookNetProblem result not null = %b", (result != null));
            // Runs only after a response was converted, so a failed request skips the
            // idle-connection sweep.
            closeIdleConnections();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "doGetRequest2 lookNetProblem exception: " + e.toString());
            e.printStackTrace();
            get.abort();
            result = null;
        }
        return result;
    }

    private static void closeIdleConnections() {
        mConnectionManager.closeIdleConnections(IDEL_TIMEOUT,
                TimeUnit.MILLISECONDS);
    }

    /**
     * The body entity must be ready before this call; the header map is read only here, when
     * addRequestHeader copies it into the request.
     */
    public static HttpRequestResult doPostRequest(final String url,
                                                  HashMap<String, Object> header, final HttpEntity postEntity) {
        InteractionInfoUtils.print("[url:sdk]", url);
        LogUtils.d(LOG_TAG, "doPostRequest: " + url);
        HttpRequestResult result = null;
        HttpPost postRequest = null;
        try {
            postRequest = new HttpPost(url);
            postRequest.setEntity(postEntity);
            addRequestHeader(postRequest, header);
            final HttpResponse response = getHttpClient().execute(postRequest);
            result = createResultFromHttpResponse(response, postRequest);
            closeIdleConnections();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "doPostRequest exception: " + e.toString());
            e.printStackTrace();
            if (postRequest != null) {
                postRequest.abort();
            }
            result = null;
        }
        return result;
    }

    /**
     * Null values in the map are dropped and arrays or collections are sent as JSON array strings,
     * see createPostEntity(HashMap).
     */
    public static HttpRequestResult doPostRequest(final String url,
                                                  HashMap<String, Object> header, HashMap<String, Object> params) {
        HttpRequestResult result = null;
        try {
            LogUtils.d(LOG_TAG, "doPostRequest Content: " + params.toString());
            InteractionInfoUtils.print(
                    "[url:sdk_content]",
                    params.toString());
            HttpEntity httpEntity = createPostEntity(params);
            result = doPostRequest(url,	header, httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * The header map must be mutable because createPostEntity may add a Content-Encoding entry to
     * it.
     */
    public static HttpRequestResult doPostRequest(final String url,
                                                  HashMap<String, Object> header, String content) {
        HttpRequestResult result = null;
        try {
            LogUtils.d(LOG_TAG, "doPostRequest Content: " + content);
            InteractionInfoUtils.print(
                    "[url:sdk_content]",
                    content);
            // This must come before doPostRequest: if the body is gzipped, the Content-Encoding
            // entry added to header here is what makes addRequestHeader send that header.
            HttpEntity httpEntity = createPostEntity(content, header);
            result = doPostRequest(url, header, httpEntity);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static HttpRequestResult doPostStreamRequest(final String url,
                                                        final InputStream stream) {
        HttpRequestResult result = null;
        try {
            // available() supplies the declared length, so the stream must report its full
            // remaining size up front, as a file stream normally does.
            final InputStreamEntity streamBody = new InputStreamEntity(stream,
                    stream.available());

            result = doPostRequest(url, null, streamBody);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not the POST succeeded, so the caller's stream is always closed
                // here.
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static HttpRequestResult doPostFileRequest(final String url,
                                                      final String path) {
        HttpRequestResult result = null;
        try {
            // If the file cannot be opened, the exception is caught and null is returned;
            // otherwise doPostStreamRequest closes the stream.
            InputStream stream = new FileInputStream(path);
            result = doPostStreamRequest(url, stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With a null or empty map the result is an empty UTF-8 form body; entries with null values
     * are skipped.
     */
    private static HttpEntity createPostEntity(HashMap<String, Object> postData)
            throws Exception {
        final List<NameValuePair> postParams = new ArrayList<NameValuePair>();

        if (postData != null && postData.size() > 0) {
            for (String key : postData.keySet()) {
                Object value = postData.get(key);
                if (null == value) {
                    continue;
                }

                // TODO, Check array of primitive data type.
                if (value.getClass().isArray()
                        || value instanceof Collection<?>) {
                    // For example a list of 1 and 2 becomes the string produced by
                    // JSONUtils.toJsonArrayString instead of the list's toString text.
                    value = JSONUtils.toJsonArrayString(value);
                }
                String valueStr = value.toString();
                LogUtils.d(LOG_TAG, "POST:key=%s,value=%s", key, valueStr);

                postParams.add(new BasicNameValuePair(key, valueStr));
            }
        }

        // Values are URL-encoded as UTF-8 into a key=value&key=value form body.
        return new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
    }

    private static HttpEntity createPostEntity(String content,
                                               Map<String, Object> header) throws Exception {
        HttpEntity entity = new StringEntity(content, HTTP.UTF_8);
        // A header entry Accept-Gzip with the value "not-gzip" turns compression off; that entry
        // is itself sent as a request header, like every entry in the map.
        if (!CONTENT_NOT_ENCODING_GZIP.equals(header.get(HEADER_ACCEPT_GZIP))
                && entity.getContentLength() > GZIP_BOUND_SIZE) {
            OriginalByteArrayOutputStream stream = ZIPUtils.doZip(content);
            entity = new InputStreamEntity(new ByteArrayInputStream(stream.byteArray()), stream.size());
            // Writes into the caller's map, so the same map later adds Content-Encoding: gzip to
            // the request.
            header.put(HEADER_CONTENT_ENCODING, CONTENT_ENCODING_GZIP);
        }

        return entity;
    }

    private static void addRequestHeader(final HttpRequestBase request,
                                         HashMap<String, Object> headerData) {
        // Always added first; addHeader does not replace existing headers, so an Accept-Encoding
        // entry in the map is sent as a second header.
        request.addHeader(new BasicHeader(HEADER_ACCEPT_ENCODING,CONTENT_ENCODING_GZIP));
        if (headerData != null) {
            for (String key : headerData.keySet()) {
                // String.valueOf turns a null map value into the text "null".
                request.addHeader(new BasicHeader(key,String.valueOf(headerData.get(key))));
            }
        }
    }

    private static HttpRequestResult createResultFromHttpResponse(final HttpResponse response, final HttpRequestBase request) throws
            Exception {
        LogUtils.i(LOG_TAG, "in createResultFromHttpResponse lookNetProblem");
        final Header[] headers = response.getAllHeaders();
        final HttpEntity entity = response.getEntity();
        final Header contentEncoding = entity.getContentEncoding();
        // The encoding is read from the entity, and both gzip and deflate (in any letter case) are
        // routed through ZIPUtils.doUnZip below.
        final String contentEncodingValue = null != contentEncoding ? contentEncoding.getValue():null;

        InputStream inputStream = null;
        if (CONTENT_ENCODING_GZIP.equalsIgnoreCase(contentEncodingValue) || CONTENT_ENCODING_DEFLATE.equalsIgnoreCase(contentEncodingValue)) {
            LogUtils.d(LOG_TAG, "TEST: unzip GZip or Deflate stream... lookNetProblem");
            inputStream = ZIPUtils.doUnZip(entity.getContent());
        } else {
            LogUtils.i(LOG_TAG, "createResultFromHttpResponse not zip format lookNetProblem");
            inputStream = entity.getContent();
        }
        int statusCode = response.getStatusLine().getStatusCode();
        LogUtils.i(LOG_TAG, "createResultFromHttpResponse statusCode=%d lookNetProblem", statusCode);
        // The long content length is narrowed to int, which keeps the -1 marker for an unknown
        // length.
        final HttpRequestResult result = new HttpRequestResult(statusCode, headers, inputStream, (int)entity.getContentLength(), request);
        // The header name matches case-insensitively; the value "bytes" must match exactly.
        result.mAcceptRanges = "bytes".equals(result.getFirstHeader("Accept-Ranges"));
        final Header contentTypeHeader = entity.getContentType();
        result.mContentType    = (null != contentTypeHeader ? contentTypeHeader.getValue() : null);
        result.mContentEncoding = contentEncodingValue;
        result.mChunked = entity.isChunked();

        // Only statuses below 200 or from 400 up reach the hook; 3xx responses do not.
        if(statusCode < HttpStatus.SC_OK || statusCode >= 400) {
            String requestUrl = request.getURI().toString();
            int pos = requestUrl.indexOf('?');
            if(pos > 0) {
                requestUrl = requestUrl.substring(0, pos);
            }
            LogUtils.e(LOG_TAG, "createResultFromHttpResponse lookNetProblem status=" + statusCode +" url=" +requestUrl);
            invokeHttpErrorMethod(statusCode, requestUrl);
        }
        LogUtils.i(LOG_TAG, "createResultFromHttpResponse statusCode=%d exit function lookNetProblem", statusCode);
        return result;
    }

    /**
     * Looks up a class named after the application package plus ".HttpRequestErrorHook" and calls
     * the first public method it finds whose parameters are (int, String), passing the status and
     * URL. A missing class, a method that is not static, or an error inside the hook is caught and
     * only printed, so the response is still returned.
     */
    private static void invokeHttpErrorMethod(int statusCode, String requestUrl) {
        String packageName = EnvironmentUtils.getPackageName();
        try {
            String errorHookClsName = packageName + CLASS_HTTP_REQUEST_ERROR_HOOK;
            Class<?> cls = Class.forName(errorHookClsName);
            Method[] methods = cls.getMethods();
            for(Method m : methods) {
                Class<?>[] paramTypes = m.getParameterTypes();
                if(paramTypes.length == 2 && paramTypes[0] == Integer.TYPE && paramTypes[1] == String.class) {
                    // The null receiver means only a static method can run; the loop stops after
                    // the first matching method.
                    m.invoke(null, statusCode, requestUrl);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
