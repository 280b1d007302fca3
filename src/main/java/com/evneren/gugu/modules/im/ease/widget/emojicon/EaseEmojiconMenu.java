/*
 * Shows emoticons from a list of groups as one seven-column grid with a delete key as the last
 * cell, and reports taps through the listener inherited from EaseEmojiconMenuBase. init flattens
 * the groups into one list that both the adapter and the click handler read, so a cell's position
 * is also its index into that list. With the 35 default emoticons the grid has 36 cells, positions
 * 0 to 34 for emoticons and 35 for delete, filling six rows.
 */
package com.evneren.gugu.modules.im.ease.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticonGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of emoticons from the given groups, ending with a delete key.
 */
public class EaseEmojiconMenu extends EaseEmojiconMenuBase {
    private static final int COLUMNS = 7;

    /**
     * Flat list of every group's emoticons, rebuilt on each init; the delete key is not stored in
     * it.
     */
    private final GridView gridView;
    private final List<EaseEmoticon> emoticons = new ArrayList<>();
    private final EmoticonAdapter adapter = new EmoticonAdapter();

    public EaseEmojiconMenu(Context context) {
        this(context, null);
    }

    public EaseEmojiconMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps are ignored while no listener is set.
            if (listener == null) {
                return;
            }
            // The position one past the last emoticon is the delete cell the adapter adds.
            if (position == emoticons.size()) {
                listener.onDeleteImageClicked();
            } else {
                listener.onExpressionClicked(emoticons.get(position));
            }
        });
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the emoticons of all groups, in order.
     */
    public void init(List<EaseEmoticonGroupEntity> groupEntities) {
        // Earlier emoticons are dropped first, so repeated init calls replace the grid instead of
        // appending to it.
        emoticons.clear();
        if (groupEntities != null) {
            for (EaseEmoticonGroupEntity group : groupEntities) {
                // Null groups and groups without a list are skipped rather than failing.
                if (group != null && group.getEmojiconList() != null) {
                    emoticons.addAll(group.getEmojiconList());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class EmoticonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the delete key, so an empty list still shows one cell.
            return emoticons.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no emoticon and gives null.
            return position < emoticons.size() ? emoticons.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView when the grid offers one, otherwise makes a new one.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Six density-independent pixels; at density 2.0 this is 12 px of padding on each
            // side.
            int padding = (int) (6 * parent.getResources().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setAdjustViewBounds(true);
            if (position < emoticons.size()) {
                imageView.setImageResource(emoticons.get(position).getIcon());
            } else {
                imageView.setImageResource(android.R.drawable.ic_input_delete);
            }
            return imageView;
        }
    }
}
