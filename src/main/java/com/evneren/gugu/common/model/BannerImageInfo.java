/*
 * Pairs a banner image URL with the layout params for its view, and toString prints both fields.
 */
package com.evneren.gugu.common.model;

import android.view.ViewGroup;

public class BannerImageInfo {
    private String imgUrl;
    /**
     * Stored by reference, so later changes to the same params object elsewhere also show up here.
     */
    private ViewGroup.LayoutParams params;


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public ViewGroup.LayoutParams getParams() {
        return params;
    }

    public void setParams(ViewGroup.LayoutParams params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "BannerImageInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                ", params=" + params +
                '}';
    }
}
