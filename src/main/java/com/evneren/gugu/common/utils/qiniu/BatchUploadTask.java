/*
 * Groups several single uploads under one batch key and reports one combined result. Each added
 * SingleUploadTask gets this batch as its callback and is stored by its storage path.
 * startBatchUpload hands every task to QiniuManager, and each completion lands in
 * checkUploadResult, which reports success only when all tasks succeeded and failure once all have
 * finished with at least one failed. While the batch is working, changes to the key, callback or
 * task set are refused with a trace. rx wraps one run as an Observable.
 */
package com.evneren.gugu.common.utils.qiniu;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BatchUploadTask implements ITask, IUploadCallback {
    /**
     * Guards uploadState, batchKey, the callback and the task map between callers and upload
     * completion callbacks.
     */
    private final Object lock = new Object();
    private int uploadState = ITask.STATE_WAITING;
    private String batchKey;
    private IUploadCallback batchUploadCallback;
    /**
     * Keyed by storage path, so adding a second task with the same path replaces the first.
     */
    private ConcurrentMap<String, SingleUploadTask> tasks = new ConcurrentHashMap<>();

    public BatchUploadTask(String key) {
        setKey(key);
    }

    public BatchUploadTask() {
        // The default key is the current time in milliseconds as a decimal string.
        this(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void onUploadSuccess(ITask task) {
        checkUploadResult();
    }

    @Override
    public void onUploadFailure(ITask task) {
        checkUploadResult();
    }

    private void checkUploadResult() {
        synchronized (lock) {
            if (uploadState != STATE_WORKING) {
                // the result of this run has already been reported
                return;
            }
            boolean allSuccess = true;
            for (String key : tasks.keySet()) {
                SingleUploadTask cxt = tasks.get(key);
                if (cxt.uploadState != STATE_SUCCESS) {
                    // Any state other than success or fail, including waiting after a token retry,
                    // means the run is still in progress.
                    if (cxt.uploadState != STATE_FAIL) {
                        // some task has not finished yet
                        return;
                    }
                    allSuccess = false;
                }
            }
            // The state is set before the callback runs; because the batch is no longer working,
            // any later completion returns early.
            if (allSuccess) {
                uploadState = STATE_SUCCESS;
                if (batchUploadCallback != null) {
                    batchUploadCallback.onUploadSuccess(BatchUploadTask.this);
                }
            } else {
                uploadState = STATE_FAIL;
                if (batchUploadCallback != null) {
                    batchUploadCallback.onUploadFailure(BatchUploadTask.this);
                }
            }
        }
    }

    public BatchUploadTask setKey(String key) {
        synchronized (lock) {
            if (uploadState == STATE_WORKING) {
                CreateUtils.trace(this, "batch upload task is start, can not setKey.");
            } else {
                batchKey = key;
                // Existing subtasks are moved to the new key as well, keeping them in step with
                // the batch.
                if (tasks != null && tasks.size() > 0) {
                    for (String taskKey : tasks.keySet()) {
                        SingleUploadTask cxt = tasks.get(taskKey);
                        cxt.batchKey = batchKey;
                    }
                }
            }
        }
        return this;
    }

    @Override
    public String getKey() {
        return batchKey;
    }

    @Override
    public int getState() {
        return uploadState;
    }

    @Override
    public IUploadCallback getUploadCallback() {
        return batchUploadCallback;
    }

    @Override
    public BatchUploadTask setUploadCallback(IUploadCallback uploadCallback) {
        synchronized (lock) {
            if (uploadState == STATE_WORKING) {
                CreateUtils.trace(this, "batch upload task is start, can not setBatchUploadCallback.");
            } else {
                batchUploadCallback = uploadCallback;
            }
        }
        return this;
    }

    public BatchUploadTask addTask(String nativeFilePath, String qiniuPath) {
        return addTask(nativeFilePath, qiniuPath, null);
    }

    public BatchUploadTask addTask(String nativeFilePath, String qiniuPath, String oldQiniuPath) {
        return addTask(new SingleUploadTask(batchKey, nativeFilePath, qiniuPath, oldQiniuPath, this));
    }

    public BatchUploadTask addTask(SingleUploadTask cxt) {
        synchronized (lock) {
            if (uploadState == STATE_WORKING) {
                CreateUtils.trace(this, "batch upload task is start, can not addTask.");
            } else {
                // The batch overrides the task's own key and callback so that its completion
                // reaches checkUploadResult.
                cxt.batchKey = batchKey;
                cxt.setUploadCallback(this);
                tasks.put(cxt.qiniuPath, cxt);
            }
        }
        return this;
    }

    public void startBatchUpload() {
        synchronized (lock) {
            if (uploadState == STATE_WORKING) {
                CreateUtils.trace(this, "batch upload task is start, can not startUpload again.");
            } else {
                uploadState = STATE_WORKING;
                for (SingleUploadTask cxt : tasks.values()) {
                    // Every subtask is reset first, so results from a previous run cannot count
                    // toward this one.
                    cxt.uploadState = STATE_WAITING;
                }
                for (String key : tasks.keySet()) {
                    SingleUploadTask cxt = tasks.get(key);
                    // QiniuManager either uploads the task at once or queues it until a token
                    // arrives.
                    QiniuManager.getInstance().upload(cxt);
                }
            }
        }
    }

    /**
     * Each subscription replaces the batch callback and starts the batch. Success emits the batch
     * and completes; failure errors with an UploadException that carries the batch and the
     * upload-failure message.
     */
    public Observable<ITask> rx() {
        return Observable.create(new ObservableOnSubscribe<ITask>() {

            @Override
            public void subscribe(final ObservableEmitter<ITask> emitter) {
                setUploadCallback(new IUploadCallback() {
                    @Override
                    public void onUploadSuccess(ITask task) {
                        emitter.onNext(task);
                        emitter.onComplete();
                    }

                    @Override
                    public void onUploadFailure(ITask task) {
                        emitter.onError(new UploadException(GuGuContextUtil.getApplication().getString(R.string.error_upload_fail), task));
                    }
                });
                startBatchUpload();
            }
        });
    }

    public int getTaskSize() {
        synchronized (lock) {
            return tasks.size();
        }
    }

}
