package com.evneren.gugu.widget.tag;

import java.io.Serializable;
import java.util.List;

public class TagListView implements Serializable {
    //@@TagListView
    private List<ShopMineTag> tags;
    private ShopMineSearchActivity onTagClickListener;

    public void setTags(List<ShopMineTag> tags) {
        this.tags = tags;
    }

    public void setOnTagClickListener(ShopMineSearchActivity onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }
    //@@end TagListView
}
