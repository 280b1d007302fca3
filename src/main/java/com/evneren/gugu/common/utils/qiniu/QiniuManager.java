/*
 * Process-wide upload entry point that pairs tasks with a token from QiniuApi and sends them
 * through the Qiniu UploadManager. upload attaches a completion handler to the task. It then
 * either uploads at once with the cached token, or parks the task in a waiting queue keyed by
 * storage path and asks QiniuApi for a token; the token callbacks later drain that queue. A 401
 * response resets the token and requeues the task with its retry count raised, and uploadFileTask
 * fails the task once that count passes the limit. Task state is always set before the task's
 * callback runs.
 */
package com.evneren.gugu.common.utils.qiniu;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class QiniuManager implements IQiniuApiKeyCallback {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
     */
    private static volatile QiniuManager instance;
    /**
     * Tasks waiting for a token, keyed by storage path; a concurrent map, so draining it while
     * uploadFileTask removes entries does not throw.
     */
    private Map<String, SingleUploadTask> mWaitingQueue = new ConcurrentHashMap<>();
    private QiniuApi mQiNiuApi;
    private UploadManager mUploadManager;

    private QiniuManager() {
        mQiNiuApi = new QiniuApi(null);
        mQiNiuApi.setInitKeyCallback(this);
        mUploadManager = FileUploadManager.uploadManager();
    }

    public static QiniuManager getInstance() {
        if (null == instance) {
            synchronized (QiniuManager.class) {
                if (null == instance) {
                    instance = new QiniuManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onGetKeySuccess(String key) {
        // An empty token is handled as a failed fetch.
        if (TPUtil.isStrEmpty(key)) {
            onGetKeyFail();
        } else if (mWaitingQueue.size() > 0) {
            for (Map.Entry<String, SingleUploadTask> entry : mWaitingQueue.entrySet()) {
                uploadFileTask(key, entry.getValue());
            }
        }
    }

    @Override
    public void onGetKeyFail() {
        if (mWaitingQueue.size() > 0) {
            for (Map.Entry<String, SingleUploadTask> entry : mWaitingQueue.entrySet()) {
                // Tasks without a callback are dropped by the clear below, with their state left
                // at waiting.
                if (entry.getValue().uploadCallback != null) {
                    entry.getValue().uploadState = SingleUploadTask.STATE_FAIL;
                    entry.getValue().uploadCallback.onUploadFailure(entry.getValue());
                }
            }
            mWaitingQueue.clear();
        }
    }

    public void upload(String filePath, String fileUrl, IUploadCallback callback) {
        upload(new SingleUploadTask(filePath, fileUrl, callback));
    }

    public void upload(final SingleUploadTask task) {
        // Set on every call, so a resubmitted task reports through a handler bound to this manager
        // and this task.
        task.qiniuCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                CreateUtils.trace(QiniuManager.this, "complete() key " + key);
                CreateUtils.trace(QiniuManager.this, "complete() responseInfo " + responseInfo.toString());
                if (jsonObject != null) {
                    CreateUtils.trace(QiniuManager.this, "complete() jsonObject " + jsonObject.toString());
                }
                if (responseInfo.isOK()) {
//                    on file successfully upload
                    task.uploadState = ITask.STATE_SUCCESS;
                    if (task.uploadCallback != null) {
                        task.uploadCallback.onUploadSuccess(task);
                    }
                } else if (responseInfo.statusCode == 401) {
//                    the upload token had expired, reset key
//                    retry upload this task.
                    mQiNiuApi.reset();
                    // Each 401 raises the count; with a limit of 2, the third 401 makes it 3, and
                    // uploadFileTask then fails the task instead of uploading it.
                    task.retryTimes++;
                    mWaitingQueue.put(task.qiniuPath, task);
                    task.uploadState = ITask.STATE_WAITING;
                    mQiNiuApi.initKey();
                } else {
//                    upload fail
                    task.uploadState = ITask.STATE_FAIL;
                    if (task.uploadCallback != null) {
                        task.uploadCallback.onUploadFailure(task);
                    }
                }
            }
        };
        // Null or empty once the cached token has expired, which sends the task to the queue.
        String key = mQiNiuApi.getKey();
        if (TPUtil.isStrEmpty(key)) {
            mWaitingQueue.put(task.qiniuPath, task);
            task.uploadState = ITask.STATE_WAITING;
            mQiNiuApi.initKey();
        } else {
            uploadFileTask(key, task);
        }
    }

    private void uploadFileTask(String key, SingleUploadTask task) {
        // Removing here covers both queued and direct tasks; removing an absent path does nothing.
        mWaitingQueue.remove(task.qiniuPath);
        task.uploadState = ITask.STATE_WORKING;
        if (task.retryTimes > SingleUploadTask.MAX_TASK_RETRY_TIME) {
//            try this task too much times, cancel.
            task.uploadState = ITask.STATE_FAIL;
            if (task.uploadCallback != null) {
                task.uploadCallback.onUploadFailure(task);
            }
            CreateUtils.trace(this, "retry upload too much, cancel this upload: " + task.nativeFilePath, GuGuContextUtil.getApplication(), R.string.error_upload_fail);
        } else if (task.isUploadFile && FileUtil.getFile(task.nativeFilePath).exists()) {
            CreateUtils.trace(this, "uploadFileTask() file found " + task.nativeFilePath);
            // The arguments are the local source, the storage key qiniuPath, the upload token and
            // the completion handler, with no extra options.
            mUploadManager.put(task.nativeFilePath,
                    task.qiniuPath,
                    key,
                    task.qiniuCompletionHandler,
                    null);
        } else if (!task.isUploadFile && task.memoryData != null) {
            CreateUtils.trace(this, "uploadFileTask() data found " + task.memoryData.length);
            mUploadManager.put(task.memoryData,
                    task.qiniuPath,
                    key,
                    task.qiniuCompletionHandler,
                    null);
        } else {
            task.uploadState = ITask.STATE_FAIL;
            if (task.uploadCallback != null) {
                task.uploadCallback.onUploadFailure(task);
            }
            CreateUtils.trace(this, "uploadFileTask() file missing " + task.nativeFilePath, GuGuContextUtil.getApplication(), R.string.error_upload_data_mission);
        }
    }

    public void deleteFile(String fileKey, StatusCallback statusCallback) {
        mQiNiuApi.deleteFile(fileKey, statusCallback);
    }
}
