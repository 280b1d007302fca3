package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A serial group in a user's works: counts, featured status and match rank.
 */
public class ComicGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title_image;
    private int count;
    private String likes;
    /**
     * 1 when the group is featured.
     */
    private int status;
    private int match_rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public int getCount() {
        return count;
    }

    public String getLikes() {
        return likes;
    }

    public int getStatus() {
        return status;
    }

    public int getMatch_rank() {
        return match_rank;
    }

}
