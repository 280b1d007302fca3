package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class NoScrollListView implements Serializable {
    //@@NoScrollListView
    private CloudDiyAdapter adapter;
    private <anonymous OnItemClickListener> onItemClickListener;

    public void setAdapter(CloudDiyAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(<anonymous OnItemClickListener> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    //@@end NoScrollListView
}
