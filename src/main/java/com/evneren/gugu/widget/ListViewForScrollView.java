package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class ListViewForScrollView implements Serializable {
    //@@ListViewForScrollView
    private UserComicListViewAdapter adapter;

    public void setAdapter(UserComicListViewAdapter adapter) {
        this.adapter = adapter;
    }
    //@@end ListViewForScrollView
}
