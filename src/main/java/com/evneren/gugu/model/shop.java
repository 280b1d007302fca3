package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class shop implements Serializable {
    //@@shop
    private packaget packages;
    private boolean isFromDB;
    private boolean fromDB;
    private boolean isDownload;
    private int mProgress;
    private String has_buy;
    private String price;
    private boolean isDownLoading;
    private boolean downLoading;

    public packaget getPackages() {
        return packages;
    }

    public void setIsFromDB(boolean isFromDB) {
        this.isFromDB = isFromDB;
    }

    public boolean isFromDB() {
        return fromDB;
    }

    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(String has_buy) {
        this.has_buy = has_buy;
    }

    public String getPrice() {
        return price;
    }

    public void setIsDownLoading(boolean isDownLoading) {
        this.isDownLoading = isDownLoading;
    }

    public boolean isDownLoading() {
        return downLoading;
    }
    //@@end shop
}
