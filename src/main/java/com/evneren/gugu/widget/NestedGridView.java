package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class NestedGridView implements Serializable {
    //@@NestedGridView
    private NewRegeistUserAdapter adapter;
    private <anonymous OnItemClickListener> onItemClickListener;
    private LayoutParams layoutParams;
    private int visibility;

    public void setAdapter(NewRegeistUserAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(<anonymous OnItemClickListener> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setLayoutParams(LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
    //@@end NestedGridView
}
