package com.evneren.gugu.data.model.comic;

/**
 * One row under a read comic: the comic and the kind of block it shows.
 */
public class ReadComicItem {
    private Comics comics;
    private int type;

    public ReadComicItem(Comics comics, int type) {
        this.comics = comics;
        this.type = type;
    }

    public Comics getComics() {
        return comics;
    }

    public int getType() {
        return type;
    }
}
