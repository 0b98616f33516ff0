/*
 * Builds, parses and edits URL query strings. getParams decodes the pairs after the first '?',
 * getHost keeps what comes before it, and buildUrl encodes a map back onto a base URL. removeParam
 * and removeParams chain the three, so the other pairs keep their order.
 */
package com.lansabex.android.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtils {

    public static String buildUrl(String url, Map<String, Object> reqArgs) {
        if (reqArgs == null || reqArgs.size() == 0) {
            return url;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>(reqArgs.size());
        for (String k : reqArgs.keySet()) {
            BasicNameValuePair pair = new BasicNameValuePair(k, String.valueOf(reqArgs.get(k)));
            list.add(pair);
        }
        StringBuilder builder = new StringBuilder(url);
        if(list.size() > 0) {
            builder.append((builder.indexOf("?") == -1) ? "?" : "&").append(URLEncodedUtils.format(list, "UTF-8"));
        }
        return builder.toString();
    }
    
    public static Map<String, Object> getParams(String url) {
        // LinkedHashMap keeps the query order, so removeParam rebuilds the remaining pairs in
        // their original order. Keys and values are stored decoded, so buildUrl encodes them once.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if(!StringUtils.isEmpty(url)) {
            int index = url.indexOf('?');
            if(index != -1) {
                String str = url.substring(index + 1);
                String[] arrays = str.split("&");
                // A segment without '=' becomes a key with an empty value. A repeated key keeps
                // its first position but takes its last value.
                for(String s : arrays) {
                    int eq = s.indexOf('=');
                    String k = (eq == -1) ? s : s.substring(0, eq);
                    String v = (eq == -1) ? "" : s.substring(eq + 1);
                    params.put(decode(k), decode(v));
                }
            }
        }
        return  params;
    }

    /**
     * Returns the URL up to, not including, the first '?', so scheme and path stay; null or empty
     * input is returned as is.
     */
    public static String getHost(String url) {
        if(!StringUtils.isEmpty(url)) {
            int index = url.indexOf('?');
            // no query part: the whole url is the host part
            if(index == -1) {
                return url;
            }
            return url.substring(0, index);
        }
        return url;
    }

    public static String getFileName(String url) {
        return FileUtils.getFileName(url);
    }

    /**
     * Malformed percent escapes make URLDecoder throw IllegalArgumentException; the raw text is
     * then kept so one bad pair does not fail the whole parse.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static String removeParam(String url, String param) {
        String host = UrlUtils.getHost(url);
        Map<String, Object> params = getParams(url);
        params.remove(param);
        return UrlUtils.buildUrl(host, params);
    }
    
    public static String removeParams(String url, Set<String> params) {
        String host = UrlUtils.getHost(url);
        Map<String, Object> myParams = getParams(url);
        for(String param : params) {
            myParams.remove(param);
        }
        return UrlUtils.buildUrl(host, myParams);
    }
}
