/*
 * Holds one comic shown to beginners: title image, title, fame value, like count, whether the user
 * liked it and its comic id. All fields are read-only through getters.
 */
package com.evneren.gugu.modules.prestige.api.vo;

import java.io.Serializable;
import java.util.List;

public class BeginnerComic implements Serializable {

    private String title_image;
    private int fame_value;
    private String title;
    private int likes;
    private boolean liked;
    private int comic_id;

    public String getTitle_image() {
        return title_image;
    }

    public int getFame_value() {
        return fame_value;
    }

    public String getTitle() {
        return title;
    }

    public int getLikes() {
        return likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getComic_id() {
        return comic_id;
    }
}
