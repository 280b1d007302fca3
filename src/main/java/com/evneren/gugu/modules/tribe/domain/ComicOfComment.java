/*
 * Read-only Serializable summary of the comic a comment belongs to: its cover image, id, title and
 * author name, all strings, with getters only.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class ComicOfComment implements Serializable {
    private String title_image;
    private String comic_id;
    private String title;
    private String author_name;

    public String getTitle_image() {
        return title_image;
    }

    public String getComic_id() {
        return comic_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor_name() {
        return author_name;
    }
}
