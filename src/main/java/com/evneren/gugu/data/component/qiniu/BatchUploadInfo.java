/*
 * Batch upload progress: one UploadInfo per file, and totalPercent, the mean of their fractions
 * between 0 and 1.
 */
package com.evneren.gugu.data.component.qiniu;

import java.io.Serializable;
import java.util.List;

public class BatchUploadInfo implements Serializable {
    public List<UploadInfo> items;
    public double totalPercent;

    public List<UploadInfo> getItems() {
        return items;
    }

    public double getTotalPercent() {
        return totalPercent;
    }
}
