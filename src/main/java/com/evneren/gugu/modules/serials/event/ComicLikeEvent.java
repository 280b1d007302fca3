/*
 * Event object carrying a single comic id, which its getter reads and its setter replaces.
 */
package com.evneren.gugu.modules.serials.event;

public class ComicLikeEvent {
    private String mComicId;

    public ComicLikeEvent(String id) {
        this.mComicId = id;
    }

    public String getComicId() {
        return mComicId;
    }

    public void setComicId(String mComicId) {
        this.mComicId = mComicId;
    }
}
