/*
 * A ComicUser with a homework count and a homework list added. homework_total is stored separately
 * and not derived from the list's size, so the two can differ.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.util.List;

public class MyTutor extends ComicUser{

    private int homework_total;

    private List<Homework> homework_list;

    public int getHomework_total() {
        return homework_total;
    }

    public void setHomework_total(int homework_total) {
        this.homework_total = homework_total;
    }

    public List<Homework> getHomework_list() {
        return homework_list;
    }

    public void setHomework_list(List<Homework> homework_list) {
        this.homework_list = homework_list;
    }
}
