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

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getFame_value() {
        return fame_value;
    }

    public void setFame_value(int fame_value) {
        this.fame_value = fame_value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getComic_id() {
        return comic_id;
    }

    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
    }
}
