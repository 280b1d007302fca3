/*
 * info holds full CloudComicsInfo wrappers, each with its own status and message, next to a plain
 * list of comics.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class TagComicsData implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CloudComicsInfo> info;
    private List<comics> comics;
    
    public List<CloudComicsInfo> getInfo() {
        return info;
    }
    
    public void setInfo(List<CloudComicsInfo> info) {
        this.info = info;
    }
    
    public List<comics> getComics() {
        return comics;
    }
    
    public void setComics(List<comics> comics) {
        this.comics = comics;
    }
}
