/*
 * Lays out a switch icon followed by a hidden row of item icons. Tapping the switch toggles the
 * row, and tapping an item hides the row again before calling the listener with that item's
 * position. setOnItemListener builds the items, so the row stays empty until it is called.
 */
package com.evneren.gugu.widget.raymenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A button that unfolds a row of item buttons; tapping an item folds the row and tells the
 * listener which one it was.
 */
public class RayMenu extends LinearLayout {

    public interface OnItemClickListener {
        void onItem(View view, int position);
    }

    private final ImageView mSwitch;
    private final LinearLayout mItems;
    private boolean mExpanded;

    public RayMenu(Context context) {
        this(context, null);
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mItems = new LinearLayout(context);
        mItems.setOrientation(HORIZONTAL);
        // The row starts folded; GONE also removes it from the layout.
        mItems.setVisibility(GONE);
        mSwitch = new ImageView(context);
        // The platform's add icon serves as the switch.
        mSwitch.setImageResource(android.R.drawable.ic_input_add);
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!mExpanded);
            }
        });
        addView(mSwitch);
        addView(mItems);
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        mItems.setVisibility(expanded ? VISIBLE : GONE);
    }

    /** One item per icon, in order; positions start at 0. */
    public void setOnItemListener(int[] icons, final OnItemClickListener listener) {
        // Each call replaces the earlier items and their listener.
        mItems.removeAllViews();
        // Uses 6 density-independent pixels of padding on each side, e.g. 12 pixels at density 2.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.length; i++) {
            final int position = i;
            ImageView item = new ImageView(getContext());
            item.setImageResource(icons[i]);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row folds before the callback, so the listener sees the menu closed;
                    // with a null listener, the tap only folds it.
                    setExpanded(false);
                    if (listener != null) {
                        listener.onItem(v, position);
                    }
                }
            });
            mItems.addView(item);
        }
    }
}
