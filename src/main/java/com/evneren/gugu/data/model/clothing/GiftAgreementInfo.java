/*
 * Holds agreement content, an image string and a title, plus a boolean read from the
 * _need_user_agree key that defaults to false.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class GiftAgreementInfo {
    @SerializedName("_need_user_agree")
    public boolean _needUserAgree;
    @SerializedName("content")
    public String content;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("title")
    public String title;
}
