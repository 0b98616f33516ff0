/*
 * Fetches a page of replies to a topic as a signed GET and returns the raw body. The four-argument
 * get puts ciId, ctId, size and page plus device entries into mMap, builds the "?"-prefixed query
 * with getParams and a fixed suffix, then prints the address and sends the request. The
 * five-argument overload only adds orderBy to mMap first and then delegates.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelTopicReplyListGet extends BaseHttp {
    private HttpChannelTopicReplyListGet(String method) {
        super(method);
    }

    public static HttpChannelTopicReplyListGet getInstance() {
        return new HttpChannelTopicReplyListGet("channelTopicReplyListGet");
    }

    /**
     * ciId and ctId are longs here, so ids beyond the int range are written in full.
     */
    public byte[] get(long ciId, long ctId, int size, int page) throws Exception{
        ChannelTopicReplyListGetRequest requestClient = new ChannelTopicReplyListGetRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            mMap.put("ciId",""+ciId);
            mMap.put("ctId",""+ctId);
            mMap.put("size",""+size);
            mMap.put("page",""+page);
            // Device entries merged last override any same-named key put above.
            mMap.putAll(HttpDevices.getMapDevices());

            requestClient.setParams( "?"+ getParams(mMap ,"YOUR_CENTER_SIGN_SECRET"));
            System.out.println(requestClient.getUrl() + requestClient.getGetRequestParams());
            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }
        return responsePackage.getContextData();
    }

    /**
     * The same request sorted by orderBy ("idAsc" or "idDesc"); a null orderBy is left out.
     */
    public byte[] get(long ciId, long ctId, int size, int page, String orderBy) throws Exception{
        // orderBy goes into mMap before delegating, so it becomes part of what getParams builds
        // from the map.
        if (orderBy != null)
            mMap.put("orderBy", orderBy);
        return get(ciId, ctId, size, page);
    }

    class ChannelTopicReplyListGetRequest implements RequestPackage {
        private String params;

        public void setParams(String params) {
            this.params = params;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return GlobalEnv.FMCenterUrl+"reply/list/get.do";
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
