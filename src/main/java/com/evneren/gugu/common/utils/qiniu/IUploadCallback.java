/*
 * Notified once per finished upload task, with the task that succeeded or failed.
 */
package com.evneren.gugu.common.utils.qiniu;

/**
 * 单项任务回调
 */
public interface IUploadCallback<T extends ITask> {
    void onUploadSuccess(T task);
    void onUploadFailure(T task);
}
