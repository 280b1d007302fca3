/*
 * Serializable list of ComicUser entries with two counts beside it. total_num and allow_num are
 * stored as given and not derived from the list, which stays null until setList is called.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;
import java.util.List;

public class ComicUserList implements Serializable {

    private int total_num;

    private List<ComicUser> list;

    private int allow_num;

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public List<ComicUser> getList() {
        return list;
    }

    public void setList(List<ComicUser> list) {
        this.list = list;
    }

    public int getAllow_num() {
        return allow_num;
    }

    public void setAllow_num(int allow_num) {
        this.allow_num = allow_num;
    }
}
