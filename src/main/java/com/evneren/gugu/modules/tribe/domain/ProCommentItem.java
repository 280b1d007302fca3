/*
 * One row of the tribe comment lists: an AbsProComment extended with its comic, its author and an
 * int status. The list fragment pages by reading the comment id and day of a page's last item
 * through inherited accessors.
 */
package com.evneren.gugu.modules.tribe.domain;

public class ProCommentItem extends AbsProComment {

    private ComicOfComment comic;

    private ComicUser user;

    private int apply_status;

    public ComicOfComment getComic() {
        return comic;
    }

    public void setComic(ComicOfComment comic) {
        this.comic = comic;
    }

    public ComicUser getUser() {
        return user;
    }

    public void setUser(ComicUser user) {
        this.user = user;
    }

    public int getApply_status() {
        return apply_status;
    }

    public void setApply_status(int apply_status) {
        this.apply_status = apply_status;
    }
}
