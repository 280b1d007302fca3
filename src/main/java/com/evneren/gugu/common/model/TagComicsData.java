/*
 * Pairs a list of CloudComicsInfo entries with a list of comics values in a serializable bean.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

public class TagComicsData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both lists start null, so the getters return null until a setter runs.
     */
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
