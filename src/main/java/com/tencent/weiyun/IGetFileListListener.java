/*
 * Receives the result of a Weiyun file list query, either as a list of WeiyunFile entries or as a
 * UiError.
 */
package com.tencent.weiyun;

import com.tencent.tauth.UiError;

import java.util.List;

public interface IGetFileListListener {

    /**
     * 回调查询文件列表数据
     * 
     * @param fileList
     */
    public void onComplete(List<WeiyunFile> fileList);

    public void onError(UiError uiError);
}
