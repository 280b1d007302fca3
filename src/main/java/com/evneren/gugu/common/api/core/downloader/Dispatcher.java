/*
 * Coordinates download tasks on one background HandlerThread. Submissions, completions, failures
 * and retries arrive as messages and are handled in order there, so hunterMap is only read and
 * written on that thread. A submit either joins a running hunter with the same task id or creates
 * one and hands it to the executor. The hunter posts its outcome back. Completed network files go
 * through an optional hash check and are renamed from their temp file. The final outcome is posted
 * to the main-thread handler as DOWNLOAD_COMPLETE or DOWNLOAD_FAILED.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.model.config.Config;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class Dispatcher {
    /**
     * Delay in milliseconds before a HUNT_RETRY message is handled.
     */
    private static final int RETRY_DELAY = 500;

    /**
     * REQUEST_SUBMIT and the HUNT_* codes go to serviceHandler; DOWNLOAD_COMPLETE and
     * DOWNLOAD_FAILED go to the main handler in FileDownloader.
     */
    static final int REQUEST_SUBMIT = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DOWNLOAD_FAILED = 3;
    static final int HUNT_COMPLETE = 10;
    static final int HUNT_FAILED = 11;
    static final int HUNT_RETRY = 12;

    /**
     * Active hunters keyed by task id. An entry lives from submit until performComplete or
     * performFailed removes it, and duplicate submits join the existing entry.
     */
    final Map<String, FileHunter> hunterMap;
    final Downloader downloader;
    final Cache cache;
    final ExecutorService service;
    final Handler serviceHandler;
    final Handler mainHandler;

    private final DispatcherThread dispatcherThread;
    final FileDownloader fileDownloader;

    Dispatcher(FileDownloader fileDownloader, ExecutorService service, Downloader downloader, Cache cache, Handler mainHandler) {
        this.fileDownloader = fileDownloader;
        this.service = service;
        this.downloader = downloader;
        this.cache = cache;
        this.mainHandler = mainHandler;
        // A plain map is enough because only the dispatcher thread's handler methods touch it.
        hunterMap = new LinkedHashMap<>();
        dispatcherThread = new DispatcherThread();
        // Started before getLooper() is called, because HandlerThread.getLooper() returns null for
        // a thread that is not alive.
        dispatcherThread.start();
        serviceHandler = new ServiceDispatchHandler(dispatcherThread.getLooper(), this);
    }

    /**
     * Callable from any thread; the actual work runs later in performSubmit on the dispatcher
     * thread.
     */
    void dispatchSubmit(DownloadTask task) {
        serviceHandler.sendMessage(serviceHandler.obtainMessage(REQUEST_SUBMIT, task));
    }

    void performSubmit(DownloadTask task) {
        // Task ids are the md5 of URL plus absolute target path, so a second request for the same
        // URL and file attaches its callback to the running hunter instead of downloading again.
        FileHunter hunter = hunterMap.get(task.id);
        if(hunter != null) {
            hunter.attach(task);
            return;
        }
        hunter = FileHunter.createHunter(fileDownloader, task, this);
        // Registered before the shutdown check so that the failure path can remove it by key.
        hunterMap.put(hunter.getKey(), hunter);
        if(service.isShutdown()) {
            hunter.exception = new ServiceShutDownException();
            // Failure is posted as a message rather than handled inline, so it is processed after
            // this submit returns.
            dispatchFailed(hunter);
            return;
        }
        // The future is kept so that isCancelled can report cancellation.
        hunter.future = service.submit(hunter);
    }

    void dispatchComplete(FileHunter hunter) {
        serviceHandler.sendMessage(serviceHandler.obtainMessage(HUNT_COMPLETE, hunter));
    }

    /**
     * Runs on the dispatcher thread after performValid. For network results the temp file is moved
     * onto the target unless a target already exists.
     */
    void performComplete(FileHunter hunter) {
        Result result = hunter.result;
        if(result.loadFrom == Result.LoadFrom.NETWORK) {
            // If the rename does not happen, the target stays absent and the existence check below
            // turns the hunt into a failure.
            if(!result.target.exists()) result.tmpFile.renameTo(result.target);
        }
        // Disk results reach here too; their target is the cached file itself, so only its
        // existence is checked.
        if(!result.target.exists()) {
            hunter.exception = new IllegalStateException("Download Target file not exists");
            performFailed(hunter);
            return;
        }
        DownloadTask task = hunter.task;
        // The key comes from the cache's own mapping of the task; with FileExistCache that is the
        // target's absolute path.
        cache.save(cache.getCacheKey(hunter.task), task.file);
        // Removed before posting, so a new submit for the same id after this point starts a fresh
        // hunter.
        hunterMap.remove(hunter.getKey());
        mainHandler.sendMessage(mainHandler.obtainMessage(DOWNLOAD_COMPLETE, hunter));
    }

    void dispatchFailed(FileHunter hunter) {
        serviceHandler.sendMessage(serviceHandler.obtainMessage(HUNT_FAILED, hunter));
    }

    /**
     * Also reached from performComplete, performValid and performRetry; the hunter's exception, if
     * set, is what the callbacks receive.
     */
    void performFailed(FileHunter hunter) {
        hunterMap.remove(hunter.getKey());
        mainHandler.sendMessage(mainHandler.obtainMessage(DOWNLOAD_FAILED, hunter));
    }

    void dispatchRetry(FileHunter hunter) {
        // HUNT_RETRY is handled RETRY_DELAY (500 ms) later on the dispatcher thread.
        serviceHandler.sendMessageDelayed(serviceHandler.obtainMessage(HUNT_RETRY, hunter), RETRY_DELAY);
    }

    /**
     * Reached only after an IOException in FileHunter.run. A cancelled hunter returns here with no
     * callback; every other case ends in performFailed, whether or not the executor is shut down.
     */
    void performRetry(FileHunter hunter) {
        if(hunter.isCancelled()) return;
        if(service.isShutdown())  {
            performFailed(hunter);
            return;
        }
        performFailed(hunter);
    }

    // Qiniu images without query parameters are checked against the server-side md5 hash
    private void performValid(FileHunter hunter) {
        Result result = hunter.result;
        if(result.loadFrom == Result.LoadFrom.NETWORK) {
            String baseUrl = result.url.split("[?]")[0];
            if(result.url.split("[?]").length == 1 && isQiNiuImage(baseUrl)) {
                String queryUrl = baseUrl + "?qhash/md5";
                try {
                    // A blocking network call on the dispatcher thread, so every other message
                    // waits until it returns.
                    String queryResult = downloader.md5Valid(queryUrl);
                    if(!TextUtils.isEmpty(queryResult)) {
                        JSONObject jsonObject = new JSONObject(queryResult);
                        String queryHash = jsonObject.optString("hash");
                        // Hashes the temp file, which must happen before performComplete renames
                        // it onto the target.
                        String fileHash = Utils.md5(result.tmpFile);
                        System.out.println("Query hash=" + queryHash + ", File hash=" + fileHash);
                        // TextUtils.equals compares null-safely; a match completes the hunt, and
                        // any mismatch fails it with FileNotValidException.
                        if(TextUtils.equals(queryHash, fileHash)) {
                            performComplete(hunter);
                        } else {
                            hunter.exception = new FileNotValidException("File hash not match");
                            performFailed(hunter);
                        }
                    } else {
                        hunter.exception = new FileNotValidException("File hash query returned empty response");
                        performFailed(hunter);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    hunter.exception = e;
                    performFailed(hunter);
                }
            } else {
                // URLs with a query string, or outside the checked hosts and image types, complete
                // without validation.
                performComplete(hunter);
            }
        } else {
            performComplete(hunter);
        }
    }

    private boolean isQiNiuImage(@NonNull String baseUrl) {
        // Both host prefixes come from Config. The extension test is case-sensitive, so '.PNG'
        // does not count as an image.
        boolean isQiniuHost = baseUrl.startsWith(Config.getQiniuServerUrl()) || baseUrl.startsWith(Config.getQiniuPublicUrl());
        boolean isImage = baseUrl.endsWith(".png") || baseUrl.endsWith(".jpg") || baseUrl.endsWith(".jpeg") || baseUrl.endsWith(".webp");
        return isQiniuHost && isImage;
    }

    private static class ServiceDispatchHandler extends Handler {
        private final Dispatcher dispatcher;
        ServiceDispatchHandler(Looper looper, Dispatcher dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case casts msg.obj to the type its sender put in; HUNT_COMPLETE goes through
            // validation before completion.
            switch (msg.what) {
                case REQUEST_SUBMIT: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    dispatcher.performSubmit(task);
                    break;
                }
                case HUNT_COMPLETE: {
                    FileHunter hunter = (FileHunter) msg.obj;
                    dispatcher.performValid(hunter);
                    break;
                }
                case HUNT_FAILED: {
                    FileHunter hunter = (FileHunter) msg.obj;
                    dispatcher.performFailed(hunter);
                    break;
                }
                case HUNT_RETRY: {
                    FileHunter hunter = (FileHunter) msg.obj;
                    dispatcher.performRetry(hunter);
                    break;
                }
            }
        }
    }

    /**
     * Named thread whose looper backs serviceHandler; it is started in the Dispatcher constructor.
     */
    private static class DispatcherThread extends HandlerThread {
        public DispatcherThread() {
            super("FileDownload-Dispatcher");
        }
    }
}
