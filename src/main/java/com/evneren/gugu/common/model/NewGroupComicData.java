/*
 * Wraps a ComicData holder whose only content is a list of comics values, stored in the field
 * group_comic_list. Neither class implements Serializable.
 */
package com.evneren.gugu.common.model;

import java.util.List;

public class NewGroupComicData {

    private ComicData data;

    /**
     * ComicData is a non-static inner class, so creating one with new needs an enclosing
     * NewGroupComicData instance.
     */
    public class ComicData {
        private List<comics> group_comic_list;

        /**
         * The accessors use Comic_list while the field is group_comic_list, and toString also
         * labels it comic_list.
         */
        public List<comics> getComic_list() {
            return group_comic_list;
        }
        public void setComic_list(List<comics> comic_list) {
            this.group_comic_list = comic_list;
        }
        @Override
        public String toString() {
            return "ComicData{" +
                    "comic_list=" + group_comic_list +
                    '}';
        }
    }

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
}
