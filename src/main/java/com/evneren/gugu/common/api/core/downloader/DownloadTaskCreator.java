/*
 * Second step of the fluent API returned by FileDownloader.download(url). The to overloads build a
 * DownloadTask for this URL. They either queue it on the dispatcher with a callback or, in the
 * File-returning form, run the hunt synchronously on the calling thread.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public class DownloadTaskCreator {

    final FileDownloader downloader;
    private final String downloadUrl;

    public DownloadTaskCreator(FileDownloader downloader, String downloadUrl) {
        this.downloader = downloader;
        this.downloadUrl = downloadUrl;
    }

    public void to(@NonNull File dir, @NonNull String name, Callback callback){
        to(new File(dir, name), callback);
    }

    public void to(@NonNull File target, Callback callback){
        DownloadTask task = createTask(target, callback);
        downloader.enqueue(task);
    }

    /**
     * Skips the dispatcher, hunterMap and callbacks entirely; IOExceptions from the download
     * propagate to the caller.
     */
    public File to(File target) throws IOException {
        Utils.checkNotMain();
        DownloadTask task = createTask(target, null);
        FileHunter hunter = FileHunter.createHunter(downloader, task, this.downloader.dispatcher);
        return hunter.hunt().target;
    }

    private DownloadTask createTask(File target, Callback callback) {
        DownloadTask.Builder builder = new DownloadTask.Builder(downloader.fileGenerator);
        return builder.setUrl(downloadUrl).setTargetFile(target).setCallback(callback).build();
    }
}
