/*
 * Sends WSRequest objects over WebSocket connections and routes replies back to their callbacks.
 * One shared instance keeps a client per endpoint (scheme, host and port) and a map of pending
 * requests keyed by request id. execute finds or creates the client, registers the request and
 * sends its JSON. Replies arrive on MyWebSocketClient.onMessage, which finds the request by
 * request_id, calls success or failure and removes the entry. onClose drops the client from the
 * map, so the next execute to that endpoint opens a new connection.
 */
package com.lansabex.android.sdk.lib.ws;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public final class WSRequestManager <R extends BaseResult> {

    private static final String LOG_TAG = WSRequestManager.class.getSimpleName();
    private static final int DEFAULT_PORT = 80;
    
    private ConcurrentHashMap<String, WebSocketClient> mWSClientMap;
    private ConcurrentHashMap<String, WSRequest<R>> mRequestMap;
    private static WSRequestManager sWSRequestManager = new WSRequestManager();
    
    private WSRequestManager() {
        mWSClientMap = new ConcurrentHashMap<String, WebSocketClient>();
        mRequestMap = new ConcurrentHashMap<String, WSRequest<R>>();
    }

    public static WSRequestManager getInstance() {
        return sWSRequestManager;
    }
    
    /**
     * method desc：发送Request，连接未打开时以错误结果回调
     * @param request
     */
    public void execute(WSRequest<R> request) {
        try {
            WebSocketClient wsClient = getWSClient(request);
            // getWSClient's connect() starts the handshake in the background, so a newly created
            // client is usually not yet OPEN and that request gets the error callback. Later
            // requests use the open connection.
            if(wsClient.getReadyState().equals(WebSocket.READYSTATE.OPEN)) {
            	String reqId = request.getReqId();
                String reqJsonStr = request.buildJsonReqeust();
                try {
                    LogUtils.d(LOG_TAG, "send data==>" + reqId);
                    // The request is stored before send, so a quick response finds it; the removes
                    // in the catch blocks below drop it again when the send fails.
                    mRequestMap.put(reqId, request);
                    wsClient.send(reqJsonStr);
                } catch(NotYetConnectedException e) {
                	LogUtils.d(LOG_TAG, "send error " + e.getMessage());
                	mRequestMap.remove(reqId);
                	processResultError(request, -1, "无法连接到服务器");
                } catch(WebsocketNotConnectedException e) {
                	LogUtils.e(LOG_TAG, "send():send() WebsocketNotConnectedException ", e.getMessage());
                	mRequestMap.remove(reqId);
                	processResultError(request, -1, "无法连接到服务器");
                }
            } else {
            	processResultError(request, -1, "无法连接到服务器");
            }
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "send():buildJsonReqeust() JSONException ", e.getMessage());
            processResultError(request, -1, "无法连接到服务器");
        } catch (URISyntaxException e1) {
            LogUtils.e(LOG_TAG, "send():getWSClient() URISyntaxException ", e1.getMessage());
            processResultError(request, -1, "无法连接到服务器");
        } catch (Exception e1) {
            LogUtils.e(LOG_TAG, "send():mRequestQueue.put() InterruptedException ", e1.getMessage());
        } 
    }

    private static String getHostFromUrl(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String host = uri.getHost();
        String proto = uri.getScheme();
        int port = uri.getPort();

        String basePath = null;
        if ("http".equals(proto)) {
            basePath = "ws";
        }
        else {
            basePath = proto;
        }

        if (port == -1) {
            port = DEFAULT_PORT;
        }
        return basePath + "://" + host + ":" + port;
    }

    /**
     * method desc：根据地址获取WebSocketClient，不存在的话则创建新的连接
     * @param request
     * @return
     * @throws URISyntaxException
     */
    private WebSocketClient getWSClient(WSRequest request) throws URISyntaxException {
        String mHost = getHostFromUrl(request.getUrl());
        WebSocketClient wsClient = mWSClientMap.get(mHost);
        if (wsClient == null) {
            try {
                LogUtils.d(LOG_TAG, "create WebSocketClient for==>" + mHost);
                wsClient = new MyWebSocketClient(new URI(mHost));
                // putIfAbsent settles a race between threads creating a client for the same key:
                // the loser returns the stored client and never connects its own.
                WebSocketClient existing = mWSClientMap.putIfAbsent(mHost, wsClient);
                if (existing != null) {
                    return existing;
                }
                wsClient.connect();
                LogUtils.d(LOG_TAG, "wsClient=" + wsClient);
            } catch(URISyntaxException e) {
                LogUtils.e(LOG_TAG, "construct WebSocketClient error, mHost is %s, cause by %s", mHost, e.getMessage());
                throw new RuntimeException(e);
            }
        }

        return wsClient;
    }

    /**
     * method desc：清空请求并关闭所有连接
     */
    public void stop() {
        // Clearing the pending map first means later replies to those requests find nothing, so no
        // callback runs. Each client is closed and removed; its onClose removing the same key
        // again does no harm.
        try {
            mRequestMap.clear();
            Iterator<Map.Entry<String, WebSocketClient>> iterator = mWSClientMap.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, WebSocketClient> type = iterator.next();
                WebSocketClient webSocketClient = type.getValue();
                webSocketClient.close();
                mWSClientMap.remove(type.getKey());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "stop exception ", e);
        }
    }

    /**
     * method desc：以给定的code和message构造结果并回调
     * @param wsRequest
     * @param code
     * @param message
     */
    private void processResultError(WSRequest<R> wsRequest, int code, String message) {
    	LogUtils.d(LOG_TAG, "processResultError " + wsRequest.getReqId() + "," + code + "," + message);
        RequestCallback<R> requestCallback = wsRequest.getRequestCallback();
        if(requestCallback != null) {
            R baseResult = null;
            try {
                baseResult = wsRequest.getResultClass().newInstance();
            } catch (InstantiationException e) {
            	LogUtils.e(LOG_TAG, e.getMessage());
            } catch (IllegalAccessException e) {
            	LogUtils.e(LOG_TAG, e.getMessage());
            }
            if(baseResult != null) {
                baseResult.setCode(code);
                baseResult.setMessage(message);
                if(code == 1) {
                	requestCallback.onRequestSuccess(baseResult);
                } else {
                	requestCallback.onRequestFailure(baseResult);
                }
            }
        }
    }

    /**
     * Inner rather than static so its callbacks can reach the manager's request and client maps.
     */
    final class MyWebSocketClient  extends WebSocketClient {
        
        private String mHost;
        
        public MyWebSocketClient(URI serverUri) {
            super(serverUri, new Draft_17());
            this.mHost = serverUri.getScheme() + "://" + serverUri.getAuthority();
        }
        
        @Override
        public void onOpen(ServerHandshake handshake) {
            LogUtils.d(LOG_TAG, "onOpen ==>" + handshake);
            LogUtils.d(LOG_TAG, "WebSocketClient connected to ChatServer: " + getURI());
        }

        @Override
        public void onMessage(String message) {
            LogUtils.d(LOG_TAG, "onMessage==>" + message);
            String requestId = "";
            try {
                JSONObject jsonObject = new JSONObject(message);
                requestId = jsonObject.getString(WSRequest.KEY_REQUEST_ID);
                if(requestId.equals("")) {
                    //推送消息
                    processPush(message);
                } else {
                    //请求的响应
                    processRequest(requestId, message);
                }
            } catch (JSONException e) {
                LogUtils.e(LOG_TAG, "onMessage JSONException, cause by %s", e.getMessage());
            } finally {
                if(!requestId.equals("")) {
                    mRequestMap.remove(requestId);
                }
            }
        }

        private void processPush(String message) {
        }

        /**
         * Unknown ids, such as after stop() or a repeated reply, are ignored. The reply is parsed
         * into the request's result class and counts as success only when its code is 1. Otherwise
         * the parsed result goes to onRequestFailure. If parsing failed, a new instance with code
         * 0 and message "error" goes instead, and nothing is called if even that cannot be
         * created.
         */
        private void processRequest(String requestId, String message) {
            WSRequest wsRequest = mRequestMap.get(requestId);
            LogUtils.d(LOG_TAG, "processRequest request=" + (wsRequest != null ? wsRequest.getReqId() : null));
            if(wsRequest != null) {
                R baseResult = null;
                try {
                    baseResult =  (R) JSONUtils.fromJsonString(message, wsRequest.getResultClass());
                } catch (Exception e) {
                    LogUtils.d(LOG_TAG, e.getMessage());
                }
                RequestCallback requestCallback = wsRequest.getRequestCallback();
                if(requestCallback != null) {
                    if(baseResult != null && baseResult.getCode() == 1) {
                        requestCallback.onRequestSuccess(baseResult);
                    } else {
                        if(baseResult == null) {
                            try {
                                baseResult = (R) wsRequest.getResultClass().newInstance();
                            } catch (Exception e) {
                                LogUtils.d(LOG_TAG, e.getMessage());
                            }
                            if(baseResult == null) {
                                return;
                            }
                            baseResult.setCode(0);
                            baseResult.setMessage("error");
                        }
                        requestCallback.onRequestFailure(baseResult);
                    }
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogUtils.d(LOG_TAG, "onClose WebSocketClient close, Code: " + code + " " + reason);
            mWSClientMap.remove(mHost);
        }

        @Override
        public void onError(Exception ex) {
            LogUtils.e(LOG_TAG, "onError " + ex.getMessage());
        }

        @Override
        public String getResourceDescriptor() {
            return null;
        }
    }
    
}
