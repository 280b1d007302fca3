/*
 * Pairs a list of CloudComicsListInfo entries with a list of ComicInfo entries. Both lists stay
 * null until set, since nothing here initializes them.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class CloudComicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CloudComicsListInfo> info;
    private List<ComicInfo> comics;

    public List<CloudComicsListInfo> getInfo() {
        return info;
    }
    
    public void setInfo(List<CloudComicsListInfo> info) {
        this.info = info;
    }
    
    public List<ComicInfo> getComics() {
        return comics;
    }
    
    public void setComics(List<ComicInfo> comics) {
        this.comics = comics;
    }
}
