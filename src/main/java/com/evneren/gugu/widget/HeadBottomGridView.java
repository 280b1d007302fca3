package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class HeadBottomGridView implements Serializable {
    //@@HeadBottomGridView
    private SelectComicAdapter onItemClickListener;
    private String originalAdapter;
    private SelectComicAdapter adapter;

    public void setOnItemClickListener(SelectComicAdapter onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getOriginalAdapter() {
        return originalAdapter;
    }

    public void setAdapter(SelectComicAdapter adapter) {
        this.adapter = adapter;
    }
    //@@end HeadBottomGridView
}
