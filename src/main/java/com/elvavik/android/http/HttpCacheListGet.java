/*
 * Fetches a cache list with a signed GET whose base URL is chosen from the request fields. get
 * fills mMap with user, channel, quality, cache time and previous-track values plus device
 * entries, then picks the base URL from that map. It appends the signed query string, logs the
 * full address and sends the request, returning the raw body.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpCacheListGet extends BaseHttp {
    public static final String LOG_TAG = HttpCacheListGet.class.getSimpleName();
    private HttpCacheListGet(String method) {
        super(method);
    }

    public static HttpCacheListGet getInstance() {
        return new HttpCacheListGet("cacheList");
    }

    public byte[] get(long userId, int channelId, String plugIns, long cacheMSeconds, int oldChannelId,
                      long oldMusicId, long oldSerialNo, int quality) throws Exception{
        CacheListGetRequest requestClient = new CacheListGetRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            mMap.put("Quality",""+quality);
            mMap.put("UserID",""+userId);
            mMap.put("ChannelID",""+channelId);
            // PlugIns is left out when null or empty, so it plays no part in the URL choice or in
            // what getParams builds.
            if(plugIns != null && !plugIns.isEmpty())
                mMap.put("PlugIns",plugIns);
            mMap.put("CacheMSeconds",""+cacheMSeconds);
            mMap.put("OldChannelID",""+oldChannelId);
            mMap.put("OldMusicID",""+oldMusicId);
            mMap.put("OldSerialNo",""+oldSerialNo);
            
            // Device entries are merged last, so a device key equal to one of the keys above
            // replaces its value.
            mMap.putAll(HttpDevices.getMapDevices());

            // The URL is picked after the map is complete, so the filter also sees the device
            // entries.
            requestClient.setUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
            requestClient.setParams( "?"+ getParams(mMap ,"YOUR_CACHE_LIST_SIGN_SECRET"));
            Log.i(LOG_TAG, requestClient.getUrl()+requestClient.getGetRequestParams());
            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }
        return responsePackage.getContextData();
    }

    class CacheListGetRequest implements RequestPackage {
        private String params;
        private String url;
        public void setParams(String params) {
            this.params = params;
        }

        public void setUrl(String url) {
            // The path is appended directly to the given base, with no separator added.
            this.url = url+"v2/GetCacheList/get.json";
        }
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public String getGetRequestParams() {
            return params;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
        }

        @Override
        public String getContentType() {
            return "text/html";
        }
    }
}
