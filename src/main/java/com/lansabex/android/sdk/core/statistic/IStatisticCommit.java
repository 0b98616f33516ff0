/*
 * Sends statistic events to a collection URL. postStatistic builds a JSON body holding the events,
 * general parameters, a random uuid and the current time, then posts it on a new background
 * thread. The outcome goes to IStatisticNotify: success only when the response code is 1, and
 * failure when any exception is thrown.
 */
package com.lansabex.android.sdk.core.statistic;

import com.lansabex.android.sdk.lib.request.BaseResult;
import com.lansabex.android.sdk.lib.request.PostContentRequest;
import com.lansabex.android.sdk.lib.util.EnvironmentUtils;
import com.lansabex.android.sdk.lib.util.LogUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计数据提交操作.
 */
public interface IStatisticCommit {

    /**
     * Used when no URL has been set or the set URL is empty.
     */
    String URL_MAIN = "http://collect.log.vendor.example/app_client/index.html";

    void setUrl(String url);

    void postStatistic(Iterable<StatisticEvent> statisticEvents);

    class StatisticCommit implements IStatisticCommit {

        private final static String LOG_TAG = "StatisticCommit";

        private String mUrl;

        /**
         * Receives every outcome, always from the posting thread rather than the caller's.
         */
        IStatisticNotify mStatisticNotify;

        @Override
        public void setUrl(String url) {
            mUrl = url;
        }

        final String getUrl() {
            if (StringUtils.isEmpty(mUrl)) {
                return URL_MAIN;
            }
            return mUrl;
        }

        public StatisticCommit(IStatisticNotify statisticNotify) {
            mStatisticNotify = statisticNotify;
        }

        public interface IStatisticNotify {
            void notifyStatisticCommitState(boolean success, Iterable<StatisticEvent> statisticEvents, String uuid);
        }

        @Override
        public void postStatistic(final Iterable<StatisticEvent> statisticEvents) {
            // Each call starts its own thread, so several posts can run at once. The events are
            // iterated on that thread, so the collection must not change meanwhile.
            Thread statisticCommitThread = new Thread() {
                @Override
                public void run() {
                    // Created before the try so the failure path can report it as well.
                    Object uuidString = UUID.randomUUID().toString();
                    try {
                        JSONArray data = new JSONArray();
                        for (StatisticEvent statisticEvent : statisticEvents) {
                            data.put(statisticEvent.toJsonObject());
                        }

                        JSONObject content = new JSONObject();
                        content.put("data", data);
                        content.put("param", EnvironmentUtils.GeneralParameters.jsonParameter());
                        content.put("uuid", uuidString);
                        content.put("time", System.currentTimeMillis());
                        String jsonContent = content.toString();
                        LogUtils.d(LOG_TAG, "send statistic data: " + jsonContent);
                        BaseResult result = new PostContentRequest<BaseResult>(
                                BaseResult.class, getUrl(), jsonContent).execute();
                        // Any code other than 1 counts as failure even though the request
                        // completed.
                        boolean success = result.getCode() == 1;
                        mStatisticNotify.notifyStatisticCommitState(success, statisticEvents, (String)uuidString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The failure id is the uuid followed by "_" and the exception text, not
                        // the bare uuid.
                        mStatisticNotify.notifyStatisticCommitState(false, statisticEvents, uuidString+"_"+e.toString());
                    }
                }
            };
            statisticCommitThread.start();
        }
    }
}
