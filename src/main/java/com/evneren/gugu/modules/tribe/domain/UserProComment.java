/*
 * Adds the author, as a ComicUser, to the fields inherited from AbsProComment.
 */
package com.evneren.gugu.modules.tribe.domain;

public class UserProComment extends AbsProComment {

    private ComicUser user;

    public ComicUser getUser() {
        return user;
    }

    public void setUser(ComicUser user) {
        this.user = user;
    }
}
