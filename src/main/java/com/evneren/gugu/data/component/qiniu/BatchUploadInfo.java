package com.evneren.gugu.data.component.qiniu;

import java.util.List;

public class BatchUploadInfo {
    public List<UploadInfo> items;
    public double totalPercent;

    public List<UploadInfo> getItems() {
        return items;
    }

    public double getTotalPercent() {
        return totalPercent;
    }
}
