/*
 * Combines one NewComerInfo with a list of comics values in a serializable bean.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

public class NewComerPhotoData implements Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * Both fields start null, so getInfo and getComics return null until they are set.
     */
    private NewComerInfo info;
    private List<comics> comics;
    public NewComerInfo getInfo() {
        return info;
    }
    public void setInfo(NewComerInfo info) {
        this.info = info;
    }
    public List<comics> getComics() {
        return comics;
    }
    public void setComics(List<comics> comics) {
        this.comics = comics;
    }

}
