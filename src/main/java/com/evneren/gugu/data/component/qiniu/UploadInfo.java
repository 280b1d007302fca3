package com.evneren.gugu.data.component.qiniu;

public class UploadInfo {
    public int percent;
    public String saveKey;
}
