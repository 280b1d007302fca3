/*
 * A font option: download URL, ttf_name, thumb_uncache, an int process value, and is_download,
 * is_processing and is_selected booleans, all mapped from JSON keys.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class FontInfo {
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("is_download")
    public boolean isDownload;
    @SerializedName("is_processing")
    public boolean isProcessing;
    @SerializedName("is_selected")
    public boolean isSelected;
    @SerializedName("process")
    public int process;
    @SerializedName("thumb_uncache")
    public String thumbUncache;
    @SerializedName("ttf_name")
    public String ttfName;
}
