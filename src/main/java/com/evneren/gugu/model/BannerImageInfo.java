/*
 * Adds an image URL and Android ViewGroup.LayoutParams to the common BannerImageInfo it extends,
 * and shares that class's simple name.
 */
package com.evneren.gugu.model;

import android.view.ViewGroup;

public class BannerImageInfo extends com.evneren.gugu.common.model.BannerImageInfo {
    private String imgUrl;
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
    
    /**
     * Prints only the two fields declared here, not any state held by the superclass.
     */
    @Override
    public String toString() {
        return "BannerImageInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                ", params=" + params +
                '}';
    }
}
