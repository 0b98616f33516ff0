/*
 * Fetches one page of the selected channel list as a signed GET and returns the raw body. size and
 * page go into mMap with the device entries, and getParams turns the map and a fixed suffix into
 * the query string, which is prefixed with "?". The full address is printed to standard output,
 * and the request is sent through ChannelSelectListGetRequest.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelSelectListGet extends BaseHttp {
    private HttpChannelSelectListGet(String method) {
        super(method);
    }

    public static HttpChannelSelectListGet getInstance() {
        return new HttpChannelSelectListGet("channelSelectGet");
    }

    public byte[] get(int size, int page) throws Exception{
        ChannelSelectListGetRequest requestClient = new ChannelSelectListGetRequest();
        DefaultResponsePackage responsePackage = new DefaultResponsePackage();

        try {
            mMap.put("size",""+size);
            mMap.put("page",""+page);
            mMap.putAll(HttpDevices.getMapDevices());

            // getGetRequestParams returns null until setParams is called, so this has to come
            // before the request.
            requestClient.setParams( "?"+ getParams(mMap ,"YOUR_CENTER_SIGN_SECRET"));
            System.out.println(requestClient.getUrl() + requestClient.getGetRequestParams());
            ElvaVikHttpClient.getInstance().request(requestClient, responsePackage);
        } catch (Exception e) {
            throw e;
        }
        return responsePackage.getContextData();
    }

    class ChannelSelectListGetRequest implements RequestPackage {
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
            // The relative path is joined straight onto FMCenterUrl, with no separator added.
            return GlobalEnv.FMCenterUrl+"channel/select/get.do";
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
