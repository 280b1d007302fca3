/*
 * Holds one upload: the source (a local file path or in-memory bytes), the storage path it goes
 * to, and the mutable state, retry count and callback. QiniuManager and BatchUploadTask read and
 * write these fields directly. Every public constructor funnels into one private constructor,
 * which chooses file mode whenever no bytes are given. The storage path doubles as the task key
 * and as the map key in the waiting queue and in a batch.
 */
package com.evneren.gugu.common.utils.qiniu;

import com.qiniu.android.storage.UpCompletionHandler;

public class SingleUploadTask implements ITask {
    /**
     * Retries allowed after a 401; QiniuManager fails the task once retryTimes exceeds this.
     */
    public static final int MAX_TASK_RETRY_TIME = 2;
    public IUploadCallback uploadCallback;
    public String nativeFilePath;
    public byte[] memoryData;
    public String qiniuPath;
    public String oldQiniuPath;
    public int retryTimes = 0;
    public int uploadState = ITask.STATE_WAITING;
    /**
     * Null for a standalone task; a BatchUploadTask overwrites it with its own key.
     */
    public String batchKey = null;
    public boolean isUploadFile = true;
    /**
     * Assigned by QiniuManager.upload before the upload is sent, then handed to the upload
     * manager.
     */
    UpCompletionHandler qiniuCompletionHandler;

    private SingleUploadTask(String batchKey, String nativeFilePath, byte[] memoryData, String qiniuPath, String oldQiniuPath, IUploadCallback uploadCallback) {
        this.batchKey = batchKey;
        this.nativeFilePath = nativeFilePath;
        this.memoryData = memoryData;
        this.qiniuPath = qiniuPath;
        this.oldQiniuPath = oldQiniuPath;
        this.uploadCallback = uploadCallback;
        // Byte constructors given non-null data select memory mode; all others, including null
        // data, select file mode.
        this.isUploadFile = memoryData == null;
    }

    public SingleUploadTask(String filePath, String qiniuPath) {
        this(null, filePath, null, qiniuPath, null, null);
    }

    public SingleUploadTask(String filePath, String qiniuPath, IUploadCallback uploadCallback) {
        this(null, filePath, null, qiniuPath, null, uploadCallback);
    }

    public SingleUploadTask(String filePath, String qiniuPath, String oldQiniuPath,
                            IUploadCallback uploadCallback) {
        this(null, filePath, null, qiniuPath, oldQiniuPath, uploadCallback);
    }

    public SingleUploadTask(String batchKey, String filePath, String qiniuPath, String oldQiniuPath,
                            IUploadCallback uploadCallback) {
        this(batchKey, filePath, null, qiniuPath, oldQiniuPath, uploadCallback);
    }

    public SingleUploadTask(byte[] memoryData, String qiniuPath) {
        this(null, null, memoryData, qiniuPath, null, null);
    }

    public SingleUploadTask(byte[] memoryData, String qiniuPath, IUploadCallback uploadCallback) {
        this(null, null, memoryData, qiniuPath, null, uploadCallback);
    }

    public SingleUploadTask(byte[] memoryData, String qiniuPath, String oldQiniuPath,
                            IUploadCallback uploadCallback) {
        this(null, null, memoryData, qiniuPath, oldQiniuPath, uploadCallback);
    }

    public SingleUploadTask(String batchKey, byte[] memoryData, String qiniuPath, String oldQiniuPath,
                            IUploadCallback uploadCallback) {
        this(batchKey, null, memoryData, qiniuPath, oldQiniuPath, uploadCallback);
    }

    @Override
    public String getKey() {
        return qiniuPath;
    }

    @Override
    public int getState() {
        return uploadState;
    }

    @Override
    public IUploadCallback getUploadCallback() {
        return uploadCallback;
    }

    @Override
    public SingleUploadTask setUploadCallback(IUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
        return this;
    }
}
