package com.evneren.gugu.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A serial group's comics as the server returns them: status, message and the comic list.
 */
public class GroupComicData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;
    private ComicData data;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public ComicData getData() {
        return data;
    }


    /**
     * The page of comics of the group.
     */
    public static class ComicData implements Serializable {
        private List<comics> comic_list;

        public List<comics> getComic_list() {
            return comic_list;
        }
    }
}
