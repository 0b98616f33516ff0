/*
 * Fetches a page of topics for a channel as a signed GET and returns the raw body. get records
 * ciId, type, size and page in mMap as decimal strings and adds the device entries. It sets the
 * "?"-prefixed query from getParams with a fixed suffix on ChannelTopicListGetRequest, then prints
 * the full address and sends the request.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelTopicListGet extends BaseHttp {
    private HttpChannelTopicListGet(String method) {
        super(method);
    }

    public static HttpChannelTopicListGet getInstance() {
        return new HttpChannelTopicListGet("channelTopicListGet");
    }

    public byte[] get(int ciId, int type, int size, int page) throws Exception{
        ChannelTopicListGetRequest requestClient = new ChannelTopicListGetRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            // Numbers go in as text through string concatenation, so page 3 becomes "3".
            mMap.put("ciId",""+ciId);
            mMap.put("type",""+type);
            mMap.put("size",""+size);
            mMap.put("page",""+page);
            mMap.putAll(HttpDevices.getMapDevices());

            requestClient.setParams( "?"+ getParams(mMap ,"YOUR_CENTER_SIGN_SECRET"));
            System.out.println(requestClient.getUrl() + requestClient.getGetRequestParams());
            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }
        return responsePackage.getContextData();
    }

    class ChannelTopicListGetRequest implements RequestPackage {
        private String params;

        /**
         * Holds the whole query, including the leading "?", as get passes it; getGetRequestParams
         * returns null before this is set.
         */
        public void setParams(String params) {
            this.params = params;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return GlobalEnv.FMCenterUrl+"topic/list/get.do";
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
