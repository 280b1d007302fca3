package com.evneren.gugu.data.model.art;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A serial's collection book: shown when open is 1, with nummber of total pieces collected; url is
 * the book's page.
 */
public class ArtBookInfo implements Serializable {
    @SerializedName("open")
    public int open;
    @SerializedName("image")
    public String image;
    @SerializedName("nummber")
    public int nummber;
    @SerializedName("total")
    public int total;
    @SerializedName("url")
    public String url;
}
