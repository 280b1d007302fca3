package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class HorizontalListView implements Serializable {
    //@@HorizontalListView
    private ShopCategoryItemAdapter adapter;
    private ShopCategoryItemAdapter onItemClickListener;

    public void setAdapter(ShopCategoryItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(ShopCategoryItemAdapter onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    //@@end HorizontalListView
}
