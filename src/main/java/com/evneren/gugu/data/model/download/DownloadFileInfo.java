/*
 * Gson fills this with a file's size as a long and its hash string.
 */
package com.evneren.gugu.data.model.download;

import com.google.gson.annotations.SerializedName;

public class DownloadFileInfo {
    @SerializedName("file_size")
    public long fileSize;
    @SerializedName("hash")
    public String hash;
}
