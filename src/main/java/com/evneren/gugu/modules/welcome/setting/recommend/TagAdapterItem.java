/*
 * Renders tags as toggleable chips and keeps each tag's selected flag in a map keyed by the Tag
 * objects. A tap flips the flag and the clicked view's selected state directly, without refreshing
 * the adapter, and getSelectedTags collects the tags that are currently on.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TagAdapterItem extends AdapterItem<Tag> implements View.OnClickListener {
    private final Map<Tag, Boolean> tagSelected = new HashMap<>();

    @Override
    protected int getLayoutResId(@NonNull Tag tag) {
        return R.layout.item_recommend_tag;

    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull Tag tag, int position) {
        holder.setText(R.id.tv_tag, tag.name);
        // A tag that has never been tapped has no map entry and shows as unselected.
        holder.setSelected(R.id.tv_tag, Boolean.TRUE.equals(tagSelected.get(tag)));
        holder.setTag(R.id.tv_tag, Pair.create(tag, position));
        holder.setOnClickListener(R.id.tv_tag, this);
        holder.getContentView().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // convert stores the tag and its position on the view, and they are read back here.
        Pair<Tag, Integer> tag = (Pair<Tag, Integer>) v.getTag();
        Tag key = tag.first;
        // The onItemClick hook runs before the toggle, so it sees the previous selection state.
        onItemClick(key, tag.second);
        AnalyticsUtil.trackEvent("zy3", "type", key.name);
        // A missing entry toggles to true; values are always stored as non-null booleans, so
        // unboxing in getSelectedTags cannot fail.
        tagSelected.put(key, !Boolean.TRUE.equals(tagSelected.get(key)));
        v.setSelected(tagSelected.get(key));
    }

    @NonNull
    public List<Tag> getSelectedTags() {
        List<Tag> selectedTags = new ArrayList<>();
        // Iterates the HashMap, so the order of the result is not the order the tags were shown or
        // tapped.
        for (Map.Entry<Tag, Boolean> entry : tagSelected.entrySet()) {
            if (entry.getValue()) {
                selectedTags.add(entry.getKey());
            }
        }
        return selectedTags;
    }
}
