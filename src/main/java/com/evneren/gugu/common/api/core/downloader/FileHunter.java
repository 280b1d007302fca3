/*
 * Performs one download job on an executor thread. hunt first asks the cache; on a miss it streams
 * the network response into a '.tmp' file beside the target and returns a Result pointing at both.
 * run reports the outcome to the Dispatcher as complete, failed or retry, and the dispatcher later
 * renames the temp file and reads result and exception. One hunter can serve several requests for
 * the same task id; the extra tasks are kept in tasks and get the same outcome.
 */
package com.evneren.gugu.common.api.core.downloader;

import com.evneren.gugu.data.center.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class FileHunter implements Runnable {
    final String key;
    final DownloadTask task;
    /**
     * Extra tasks that joined this hunter; null until the first attach adds one.
     */
    List<DownloadTask> tasks;
    final Dispatcher dispatcher;
    final FileDownloader fileDownloader;
    final Downloader downloader;
    final Cache cache;

    /**
     * result and exception are set by run before the hunter is posted to the dispatcher, which
     * reads them afterwards.
     */
    Result result;
    Exception exception;
    /**
     * Set by Dispatcher.performSubmit; it stays null for hunts run directly through
     * DownloadTaskCreator.to(File).
     */
    Future<?> future;

    private FileHunter(FileDownloader fileDownloader, DownloadTask task, Dispatcher dispatcher) {
        this.task = task;
        this.key = task.id;
        this.fileDownloader = fileDownloader;
        this.dispatcher = dispatcher;
        downloader = dispatcher.downloader;
        cache = dispatcher.cache;
    }

    List<DownloadTask> getJoinedTask() {
        return tasks;
    }

    public String getKey() {
        return key;
    }

    public boolean isCancelled(){
        return future != null && future.isCancelled();
    }

    /**
     * Called on the dispatcher thread. A task is skipped when it has no callback, or when its
     * callback equals the primary one or one already joined, so each distinct callback is notified
     * once.
     */
    void attach(DownloadTask singleTask) {
        if(singleTask.callback == null) return;
        if(singleTask.callback.equals(task.callback)) return;
        if(tasks == null) {
            tasks = new ArrayList<>();
        }
        for (DownloadTask t : tasks) {
            if (singleTask.callback.equals(t.callback)) return;
        }
        tasks.add(singleTask);
    }

    @Override
    public void run() {
        try {
            result = hunt();
            if(result != null) {
                dispatcher.dispatchComplete(this);
            } else {
                dispatcher.dispatchFailed(this);
            }
        } catch (FileNotValidException e) {
            // FileNotValidException is an IOException subclass, so its clause must come before the
            // IOException one, or validation failures would take the retry path.
            exception = e;
            dispatcher.dispatchFailed(this);
        } catch (ResponseException e2) {
            exception = e2;
            dispatcher.dispatchFailed(this);
        } catch (IOException e3) {
            exception = e3;
            // Other I/O errors, such as a dropped connection, take the retry path.
            dispatcher.dispatchRetry(this);
        } catch (Exception e4) {
            exception = e4;
            dispatcher.dispatchFailed(this);
        }
    }

    Result hunt() throws IOException{
        // A cache hit returns at once without touching the network; with FileExistCache that means
        // the target already exists with content.
        Result result = cache.get(cache.getCacheKey(task));
        if(result != null) return result;
        Downloader.Response download = downloader.download(task.url);
        result = saveDownloadTmpFile(task, download.stream);
        return result;
    }

    private Result saveDownloadTmpFile(DownloadTask task, InputStream stream) throws IOException {
        OutputStream os = null;
        if(stream != null) {
            makeSureTarget(task.file);
            // Downloads go to '<target>.tmp', so a partial file never sits at the target path; the
            // dispatcher renames it after completion.
            File tmpFile = FileUtil.newFile(task.file.getAbsolutePath() + ".tmp");
            try {
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len = 0;
                os = new FileOutputStream(tmpFile);
                while ((len = stream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            } catch (IOException e) {
                // A failed copy removes the partial temp file before rethrowing, which sends run
                // down the retry path.
                if(tmpFile.exists()) {
                    tmpFile.delete();
                }
                throw e;
            } finally {
                // The nested finally closes the output stream even if closing the input throws.
                try {
                    stream.close();
                } finally {
                    if (os != null) {
                        os.close();
                    }
                }
            }
            if(tmpFile.exists()) {
                System.out.println("Save tmp file success. " + tmpFile.getAbsolutePath());
                Result result = new Result();
                result.url = task.url;
                result.target = task.file;
                result.tmpFile = tmpFile;
                result.loadFrom = Result.LoadFrom.NETWORK;
                return result;
            }
        }
        // Reached when the response stream is null or the temp file is missing; run then reports
        // failure with no exception set.
        System.err.println("Write tmp file error.");
        return null;
    }

    /**
     * Deletes a stale target so that performComplete's rename is not blocked, or creates missing
     * parent directories for a new target.
     */
    private void makeSureTarget(File target) throws IOException {
        if(target == null) throw new IOException("Target file is null");
        if(!target.exists()) {
            File parent = target.getParentFile();
            if(!parent.exists()) {
                parent.mkdirs();
            }
        } else {
            target.delete();
        }
    }

    static FileHunter createHunter(FileDownloader fileDownloader, DownloadTask task, Dispatcher dispatcher) {
        return new FileHunter(fileDownloader, task, dispatcher);
    }
}
