/*
 * Holds one page entry: a picture string, a local path and a selected flag. getSelected and
 * isSelected both read the same mSelect field.
 */
package com.evneren.gugu.modules.create.models;

public class PageModel {
    private String mPicture;
    private boolean mSelect ;

    private String mLocalPath;

    public String getPicture() {
        return mPicture;
    }

    public void setPicture(String picture) {
        mPicture = picture;
    }
    public boolean getSelected() {
        return mSelect;
    }
    public boolean isSelected() {
        return mSelect;
    }

    public void setSelected(boolean select) {
        mSelect = select;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
