package com.evneren.gugu.widget.supergrid;

import java.io.Serializable;
import java.util.List;

public class SuperGridView implements Serializable {
    //@@SuperGridView
    private int count;
    private BlockViewAdapter adapter;
    private BlockEditView onDragListener;
    private BlockEditView onDropListener;
    private BlockEditView onItemLongClickListener;
    private BlockEditView onItemClickListener;
    private boolean undoSupportEnabled;

    public int getCount() {
        return count;
    }

    public void setAdapter(BlockViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnDragListener(BlockEditView onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnDropListener(BlockEditView onDropListener) {
        this.onDropListener = onDropListener;
    }

    public void setOnItemLongClickListener(BlockEditView onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(BlockEditView onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setUndoSupportEnabled(boolean undoSupportEnabled) {
        this.undoSupportEnabled = undoSupportEnabled;
    }
    //@@end SuperGridView
}
