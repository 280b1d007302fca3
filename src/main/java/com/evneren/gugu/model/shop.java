package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class shop implements Serializable {
    //@@shop
    private String packages;
    private boolean isFromDB;
    private boolean fromDB;
    private String isDownload;
    private String mProgress;
    private int has_buy;
    private int price;
    private boolean isDownLoading;
    private boolean downLoading;

    public String getPackages() {
        return packages;
    }

    public void setIsFromDB(boolean isFromDB) {
        this.isFromDB = isFromDB;
    }

    public boolean isFromDB() {
        return fromDB;
    }

    public String getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(String isDownload) {
        this.isDownload = isDownload;
    }

    public String getmProgress() {
        return mProgress;
    }

    public void setmProgress(String mProgress) {
        this.mProgress = mProgress;
    }

    public int getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(int has_buy) {
        this.has_buy = has_buy;
    }

    public int getPrice() {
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
