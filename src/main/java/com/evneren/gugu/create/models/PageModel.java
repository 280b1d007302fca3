package com.evneren.gugu.create.models;

/**
 * Plain holder for a page's picture, local path and selection flag. getSelected and isSelected
 * return the same field, and the flag starts false as a primitive boolean.
 */
public class PageModel
{
    private String mLocalPath;
    private String mPicture;
    private boolean mSelect;

    public String getPicture()
    {
        return mPicture;
    }
    public void setPicture(String $picture)
    {
        mPicture = $picture;
    }
    public boolean getSelected()
    {
        return mSelect;
    }
    public boolean isSelected()
    {
        return mSelect;
    }
    public void setSelected(boolean $selected)
    {
        mSelect = $selected;
    }
    public String getLocalPath()
    {
        return mLocalPath;
    }
    public void setLocalPath(String $path)
    {
        mLocalPath = $path;
    }
}
