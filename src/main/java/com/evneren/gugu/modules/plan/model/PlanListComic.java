/*
 * Serializable page of comic items. comic_count is an int stored apart from list, so it need not
 * equal list's size, and list stays null until set.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class PlanListComic implements Serializable {
    private int comic_count;
    private List<PlanListComicItem> list;

    public int getComic_count() {
        return comic_count;
    }

    public void setComic_count(int comic_count) {
        this.comic_count = comic_count;
    }

    public List<PlanListComicItem> getList() {
        return list;
    }

    public void setList(List<PlanListComicItem> list) {
        this.list = list;
    }
}
