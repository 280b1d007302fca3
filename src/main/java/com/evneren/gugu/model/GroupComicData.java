/*
 * Wraps one ComicData whose comic_list holds comics entries. The toString of both classes prints
 * the nested list.
 */
package com.evneren.gugu.model;

import java.util.List;

public class GroupComicData {
    
    private ComicData data;
    
    public ComicData getData() {
        return data;
    }
    
    public void setData(ComicData data) {
        this.data = data;
    }
    
    @Override
    public String toString() {
        return "GroupComicData{" +
                "data=" + data +
                '}';
    }
    
    /**
     * A non-static inner class, so creating one with new needs an enclosing GroupComicData
     * instance.
     */
    public class ComicData {
        private List<comics> comic_list;
        
        public List<comics> getComic_list() {
            return comic_list;
        }
        
        public void setComic_list(List<comics> comic_list) {
            this.comic_list = comic_list;
        }
        
        @Override
        public String toString() {
            return "ComicData{" +
                    "comic_list=" + comic_list +
                    '}';
        }
    }
    
}
