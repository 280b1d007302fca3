/*
 * Describes one download: the source URL, the resolved target file and an optional callback, plus
 * an id derived from the URL and target so duplicate requests can be recognised. Instances are
 * made only through Builder, which validates the URL and target and turns a directory target into
 * a file inside it.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class DownloadTask {
    int priority;
    @NonNull
    String url;
    @NonNull
    File file;
    @Nullable
    Callback callback;
    /**
     * The md5 of the URL concatenated with the absolute target path; Dispatcher uses it as the
     * hunterMap key and FileHunter as its key.
     */
    final String id;

    private DownloadTask(String url, File file, Callback callback){
        this.url = url;
        this.file = file;
        this.callback = callback;
        this.id = createId(url, file);
    }

    private String createId(String url, File file) {
        return Utils.md5(url + file.getAbsolutePath());
    }

    @Override
    public boolean equals(Object o){
        if(o instanceof DownloadTask){
            return ((DownloadTask) o).id.equals(id);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "Download: " + url + ";\n Save: " + file.getAbsolutePath();
    }

    public static class Builder {
        private File downloadFile;
        private String url;
        private Callback callback;
        private FileGenerator generator;

        public Builder(@NonNull FileGenerator generator){
            this.generator = generator;
        }

        public Builder setUrl(@NonNull String url){
            this.url = url;
            return this;
        }

        public Builder setTargetFile(@NonNull File target){
            this.downloadFile = target;
            return this;
        }

        public Builder setCallback(@Nullable Callback callback){
            this.callback = callback;
            return this;
        }

        public DownloadTask build(){
            // Any string starting with 'http' passes, which covers both http and https URLs; a
            // null URL also throws.
            if(url == null || !url.startsWith("http")) {
                throw new IllegalStateException("Illegal url: " + url);
            }
            if(downloadFile == null){
                throw new IllegalStateException("Download target file can't be null");
            }
            // Example: a target '/dl' that is a directory becomes '/dl/<generated name>', so the
            // id is computed from the final file path.
            if(downloadFile.isDirectory()){
                File targetFile = new File(downloadFile, generator.generateFileName(url));
                this.downloadFile = targetFile;
            }
            return new DownloadTask(url, downloadFile, callback);
        }
    }
}
