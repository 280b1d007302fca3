package com.evneren.gugu.data.model.download;

import java.io.File;

/**
 * How far a download into output has got, from 0 to 1.
 */
public class DownloadProgress {
    public File output;
    public double percent;

    public DownloadProgress(File output) {
        this.output = output;
    }

    public DownloadProgress(File output, double percent) {
        this.output = output;
        this.percent = percent;
    }
}
