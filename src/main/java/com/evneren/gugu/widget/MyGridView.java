package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class MyGridView implements Serializable {
    //@@MyGridView
    private GroupOrderListGridViewAdapter adapter;

    public void setAdapter(GroupOrderListGridViewAdapter adapter) {
        this.adapter = adapter;
    }
    //@@end MyGridView
}
