/*
 * Gson fills this with one cover font: id, family, preview and thumbnail images, download URL,
 * price and price type, purchase state as an int, and download state.
 */
package com.evneren.gugu.data.model.cover.menu;

import com.google.gson.annotations.SerializedName;

public class CoverFontInfo {
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("font_family")
    public String fontFamily;
    @SerializedName("has_buy")
    public int hasBuy;
    @SerializedName("id")
    public String id;
    /**
     * isDownload, isProcessing and process are read from the same JSON as the other fields;
     * nothing here updates them while a download runs.
     */
    @SerializedName("is_download")
    public boolean isDownload;
    @SerializedName("is_processing")
    public boolean isProcessing;
    @SerializedName("preview_image")
    public String previewImage;
    @SerializedName("price")
    public int price;
    @SerializedName("price_type")
    public int priceType;
    @SerializedName("process")
    public int process;
    @SerializedName("thumb_uncache")
    public String thumbUncache;
}
