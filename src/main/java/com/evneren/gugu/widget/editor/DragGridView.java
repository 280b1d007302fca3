package com.evneren.gugu.widget.editor;

import java.io.Serializable;
import java.util.List;

public class DragGridView implements Serializable {
    //@@DragGridView
    private PageViewAdapter onItemClickListener;
    private PageViewAdapter adapter;
    private PageViewAdapter dragGridDelegates;

    public void setOnItemClickListener(PageViewAdapter onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAdapter(PageViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragGridDelegates(PageViewAdapter dragGridDelegates) {
        this.dragGridDelegates = dragGridDelegates;
    }
    //@@end DragGridView
}
