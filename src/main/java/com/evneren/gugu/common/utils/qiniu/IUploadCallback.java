package com.evneren.gugu.common.utils.qiniu;

/**
 * 单项任务回调
 */
public interface IUploadCallback {
    /**
     * QiniuManager sets the task state before calling either method.
     */
    void onUploadSuccess(ITask task);
    void onUploadFailure(ITask task);
}
