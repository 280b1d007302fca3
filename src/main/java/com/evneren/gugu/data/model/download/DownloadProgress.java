package com.evneren.gugu.data.model.download;

import com.google.gson.annotations.SerializedName;
import java.io.File;

public class DownloadProgress {
    @SerializedName("output")
    public File output;
    @SerializedName("percent")
    public int percent;

    public DownloadProgress(File file) {
        // MANUAL
    }
    public DownloadProgress(File file, double value) {
        // MANUAL
    }
}
