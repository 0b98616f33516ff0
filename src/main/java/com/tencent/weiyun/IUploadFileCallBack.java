/*
 * Receives the stages of a Weiyun file upload: preparation, start, integer progress, success with
 * no data, or a UiError.
 */
package com.tencent.weiyun;

import com.tencent.tauth.UiError;

public interface IUploadFileCallBack {

    public void onPrepareStart();

    public void onUploadStart();

    public void onUploadProgress(int progress);

    public void onUploadSuccess();

    public void onError(UiError uiError);
}
