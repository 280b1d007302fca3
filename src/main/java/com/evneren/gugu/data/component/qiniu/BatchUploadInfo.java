package com.evneren.gugu.data.component.qiniu;

import java.util.List;

public class BatchUploadInfo {
    public List<UploadInfo> items;
    public int totalPercent;

    public List<UploadInfo> getItems() {
        return items;
    }

    public int getTotalPercent() {
        return totalPercent;
    }
}
