/*
 * Wraps one packaget offered in the shop with its price and its has_buy text, plus local state the
 * client sets on it: whether it came from the database, whether it is downloaded, whether a
 * download is running, and the download progress.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class shop implements Serializable {
    private packaget packages;
    private boolean fromDB;
    private boolean isDownload;
    /**
     * The progress is stored as given; the class sets no range for it.
     */
    private int mProgress;
    /**
     * has_buy is text, not a boolean; callers decide which values mean bought.
     */
    private String has_buy;
    private String price;
    private boolean downLoading;

    public packaget getPackages() {
        return packages;
    }

    /**
     * The setter is named setIsFromDB and the getter isFromDB, but both work on the same fromDB
     * field.
     */
    public void setIsFromDB(boolean isFromDB) {
        this.fromDB = isFromDB;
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
        this.downLoading = isDownLoading;
    }

    public boolean isDownLoading() {
        return downLoading;
    }
}
