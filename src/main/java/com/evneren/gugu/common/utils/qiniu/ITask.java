/*
 * Common view of single and batch uploads: a key, a callback and a state that moves from waiting
 * through working to success or fail.
 */
package com.evneren.gugu.common.utils.qiniu;

public interface ITask {
    /** 等待上传 **/
    int STATE_WAITING = 0;
    /** 正在上传 **/
    int STATE_WORKING = 1;
    /** 上传成功 **/
    int STATE_SUCCESS = 2;
    /** 上传失败 **/
    int STATE_FAIL = 3;

    /**
     * 获取当前动作的Key
     */
    String getKey();

    int getState();

    /**
     * 获取的上传结果回调
     */
    IUploadCallback getUploadCallback();

    /**
     * 设置上传结果回调
     */
    ITask setUploadCallback(IUploadCallback uploadCallback);
}
