/*
 * Upload progress value and the key the file is saved under.
 */
package com.evneren.gugu.data.component.qiniu;

public class UploadInfo {
    public double percent;
    public String saveKey;
}
