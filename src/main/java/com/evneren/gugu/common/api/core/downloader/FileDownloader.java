/*
 * Entry point of the downloader: a lazily created singleton that owns the cache, network
 * downloader, file-name generator and a Dispatcher backed by a fixed thread pool. Callers chain
 * download(url).to(...), and the task is queued through the dispatcher. Finished hunters come back
 * as messages to a static main-looper handler, which calls complete or failed, so every callback
 * runs on the main thread. A hunter's primary callback is invoked first, then those of the tasks
 * that joined it.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evneren.gugu.data.center.FileUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private static final String TAG = "FileDownloader";
    /**
     * volatile is what makes the double-checked locking in create publish a fully constructed
     * instance.
     */
    private static volatile FileDownloader sSingleton = null;

    final Dispatcher dispatcher;
    final Cache cache;
    final Downloader downloader;
    final FileGenerator fileGenerator;

    /**
     * Static and bound to the main looper; it finds the owning FileDownloader through the hunter
     * rather than through the singleton field.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Dispatcher.DOWNLOAD_COMPLETE: {
                    FileHunter fileHunter = (FileHunter) msg.obj;
                    fileHunter.fileDownloader.complete(fileHunter);
                    break;
                }
                case Dispatcher.DOWNLOAD_FAILED: {
                    FileHunter fileHunter = (FileHunter) msg.obj;
                    fileHunter.fileDownloader.failed(fileHunter);
                    break;
                }
            }
        }
    };

    private FileDownloader() {
        cache = new FileExistCache();
        downloader = new OkHttpDownloader();
        fileGenerator = new DefaultFileGenerator();
        int processors = Runtime.getRuntime().availableProcessors();
        // Example: on a 4-core device the pool has 8 download threads.
        ExecutorService executorService = Executors.newFixedThreadPool(processors * 2);
        dispatcher = new Dispatcher(this, executorService, downloader, cache, MAIN_HANDLER);
    }

    /**
     * The first check avoids locking on later calls; the second, under the class lock, stops two
     * threads that both saw null from building two instances.
     */
    public static FileDownloader create(){
        if(sSingleton == null) {
            synchronized (FileDownloader.class) {
                if(sSingleton == null) {
                    sSingleton = new FileDownloader();
                }
            }
        }
        return sSingleton;
    }

    public static void downloadFile(String url, String toPath, com.evneren.gugu.common.api.core.downloader.Callback callback) {
        // If toPath names an existing directory, the builder appends a generated file name.
        FileDownloader.create().download(url).to(FileUtil.getFile(toPath), callback);
    }

    private void complete(FileHunter hunter) {
        Result result = hunter.result;
        // Joined tasks share the primary task's Result, so every caller sees the same target file.
        Callback callback = hunter.task.callback;
        if(callback != null) {
            callback.onSuccess(result);
        }
        List<DownloadTask> joinedTask = hunter.getJoinedTask();
        if(joinedTask != null && joinedTask.size() > 0) {
            for(DownloadTask t : joinedTask) {
                if(t.callback != null) {
                    t.callback.onSuccess(result);
                }
            }
        }
    }

    private void failed(FileHunter hunter) {
        Exception exception = hunter.exception;
        Callback callback = hunter.task.callback;
        if(callback != null) {
            // A null exception, as when hunt returned no result, is replaced by an IOException so
            // that onFailed never receives null.
            callback.onFailed(exception != null ? exception : new IOException("hunt file result null"));
        }
        List<DownloadTask> joinedTask = hunter.getJoinedTask();
        if(joinedTask != null && joinedTask.size() > 0) {
            for(DownloadTask t : joinedTask) {
                if(t.callback != null) {
                    t.callback.onFailed(exception != null ? exception : new IOException("hunt file result null"));
                }
            }
        }
    }

    public DownloadTaskCreator download(String url){
        return new DownloadTaskCreator(this, url);
    }

    /**
     * Runs cache.deleteAll on the caller's thread after the main-thread check.
     */
    public void clearCache(){
        Utils.checkNotMain();
        cache.deleteAll();
    }

    /**
     * Only hands the task off to the dispatcher thread; deduplication happens in
     * Dispatcher.performSubmit.
     */
    void enqueue(DownloadTask task) {
        dispatcher.dispatchSubmit(task);
    }
}
