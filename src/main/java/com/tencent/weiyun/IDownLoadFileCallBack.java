/*
 * Receives the stages of a Weiyun file download: preparation, start, integer progress, the saved
 * path on success, or a UiError.
 */
package com.tencent.weiyun;

import com.tencent.tauth.UiError;

public interface IDownLoadFileCallBack {

    public void onPrepareStart();

    public void onDownloadStart();

    public void onDownloadProgress(int progress);

    public void onDownloadSuccess(String path);

    public void onError(UiError uiError);
}
