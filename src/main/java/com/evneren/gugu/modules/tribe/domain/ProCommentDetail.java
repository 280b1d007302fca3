/*
 * Serializable bundle of one comic, one comment carried with its author as a UserProComment, and
 * further comments each carried with its comic as a ComicProComment. Every field is null until
 * set.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;
import java.util.List;

public class ProCommentDetail implements Serializable {

    private ComicOfComment comic;

    private UserProComment comic_comment;

    private List<ComicProComment> list;

    public ComicOfComment getComic() {
        return comic;
    }

    public void setComic(ComicOfComment comic) {
        this.comic = comic;
    }

    public UserProComment getComic_comment() {
        return comic_comment;
    }

    public void setComic_comment(UserProComment comic_comment) {
        this.comic_comment = comic_comment;
    }

    public List<ComicProComment> getList() {
        return list;
    }

    public void setList(List<ComicProComment> list) {
        this.list = list;
    }
}
