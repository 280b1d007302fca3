/*
 * Binds a tag name row and marks it selected when its id matches the stored selected tag id; taps
 * on the text report the tag and its bind-time position through onItemClick.
 */
package com.evneren.gugu.module.cover.menu.adapter.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class LeftTagAdapterItem extends AdapterItem<Tag> {
    /**
     * Null means no tag is highlighted unless a tag's id is itself null, since TextUtils.equals
     * treats two nulls as equal.
     */
    private String selectedTagId = null;

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull final Tag item, final int position) {
        TextView textView = (TextView) helper.getView(R.id.text);
        textView.setText(item.name);
        // The root listener is cleared so only the text view handles taps.
        helper.getContentView().setOnClickListener(null);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, position);
            }
        });
        textView.setSelected(TextUtils.equals(selectedTagId, item.id));
    }

    @Override
    protected int getLayoutResId(@NonNull Tag item) {
        return R.layout.item_creation_menu_label_left_package;
    }

    public LeftTagAdapterItem setSelectedTagId(@Nullable String selectedTagId) {
        this.selectedTagId = selectedTagId;
        return this;
    }

    @Nullable
    public String getSelectedTagId() {
        return selectedTagId;
    }
}
