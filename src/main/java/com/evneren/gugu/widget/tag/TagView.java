/*
 * A TextView that keeps the Tag it shows and displays that tag's title; getTagData returns null
 * until setTagData has been called.
 */
package com.evneren.gugu.widget.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneren.gugu.model.tag.Tag;

/**
 * One tag of a {@link TagListView}.
 */
public class TagView extends TextView {

    private Tag mTag;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagData(Tag tag) {
        mTag = tag;
        setText(tag.getTitle());
    }

    public Tag getTagData() {
        return mTag;
    }
}
