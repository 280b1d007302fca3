/*
 * Gson fills this with a record of one download: an id, a creation time as a long, an ETag, a
 * relative path, and the total size as a long.
 */
package com.evneren.gugu.data.model.download;

import com.google.gson.annotations.SerializedName;

public class DownloadEntity {
    @SerializedName("create_time")
    public long createTime;
    @SerializedName("download_id")
    public String downloadId;
    @SerializedName("etag")
    public String etag;
    @SerializedName("relative_path")
    public String relativePath;
    @SerializedName("total_bytes")
    public long totalBytes;
}
