/*
 * Gson model with an image URL, a number, an int status code and a URL. Gson fills the public
 * fields by their JSON keys, and the getters only read them.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class WealthLotteryNumInfo {
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("number")
    public int number;
    @SerializedName("status")
    public int status;
    @SerializedName("url")
    public String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
