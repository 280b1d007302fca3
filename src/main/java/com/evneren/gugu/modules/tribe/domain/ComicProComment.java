/*
 * Adds the commented comic to the fields inherited from AbsProComment.
 */
package com.evneren.gugu.modules.tribe.domain;

public class ComicProComment extends AbsProComment{

    private ComicOfComment comic;

    public ComicOfComment getComic() {
        return comic;
    }

    public void setComic(ComicOfComment comic) {
        this.comic = comic;
    }
}
