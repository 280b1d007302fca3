/*
 * Shows a single row of rounded text tags inside a horizontal scroll view that ignores its own
 * touches, with a full-size cover view on top that takes clicks for the whole widget. A TagAdapter
 * supplies the count and the text. setAdapter installs a callback so the adapter's
 * notifyDataSetChanged rebuilds every tag view from scratch, and the convert hook lets the adapter
 * adjust each view after it is built. In the layout editor a ten-tag sample adapter is installed.
 */
package com.evneren.gugu.modules.drama.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public class TagLayout extends FrameLayout {

    /**
     * Holds the tag views; it lives inside the scroll view and is cleared and refilled on every
     * refresh.
     */
    private LinearLayout mContentLayout;
    private TagAdapter mTagAdapter;
    /**
     * Lies over the whole area above the scroll view, so it receives the widget's clicks.
     */
    private View mViewCover;

    public TagLayout(Context context) {
        super(context);
        init(context);
    }

    public TagLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollbarFadingEnabled(false);
        setFadingEdgeLength(0);

        // The scroll view ignores touches; clicks are handled by the cover view on top
        HorizontalScrollView scrollView = new HorizontalScrollView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the scroll view so that it is drawn and hit-tested on top of it.
        mViewCover = new View(context);
        addView(mViewCover,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(mContentLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        if (isInEditMode()) {
            setAdapter(new TagAdapter() {
                @Override
                public int count() {
                    return 10;
                }

                @Override
                public String getText(int position) {
                    return "TAG-" + position;
                }
            });
        }
    }

    /**
     * Clicks are redirected to the cover view, because the cover lies over all the content and
     * takes the taps.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mViewCover.setOnClickListener(l);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // This replaces any listener the adapter already had, so an adapter set on two layouts
        // refreshes only the last one.
        mTagAdapter.listener = () -> refreshViews();
        refreshViews();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    /**
     * Each refresh starts from nothing: all old views are removed, then one view per position is
     * created, passed to convert and appended. For a count of 3, the row ends with exactly three
     * tags.
     */
    private void refreshViews() {
        mContentLayout.removeAllViews();
        int count = mTagAdapter.count();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            String text = mTagAdapter.getText(i);
            TextView tagView = createTagView(text);
            mTagAdapter.convert(tagView, text);
            mContentLayout.addView(tagView);
        }
    }

    private TextView createTagView(String text) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 5dp right margin spaces adjacent tags.
        layoutParams.setMargins(0, 0, DisplayUtils.dp2px(5), 0);

        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setBackgroundResource(R.drawable.bg_f2f2f2_corner_13);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.color_333333));
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv.setMinHeight(DisplayUtils.dp2px(25));
        tv.setMinWidth(DisplayUtils.dp2px(45));
        tv.setGravity(Gravity.CENTER);
        tv.setLines(1);
        tv.setLayoutParams(layoutParams);
        tv.setPadding(DisplayUtils.dp2px(6), DisplayUtils.dp2px(3), DisplayUtils.dp2px(6), DisplayUtils.dp2px(3));
        return tv;
    }

    /**
     * Sets the gravity of the content row inside the scroll view, and does nothing unless the
     * row's layout params are FrameLayout params.
     */
    public void setGravity(int gravity) {
        if (mContentLayout.getLayoutParams() == null || !(mContentLayout.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams params = (LayoutParams) mContentLayout.getLayoutParams();
        params.gravity = gravity;
    }

    private interface OnDataSetChangeListener {
        void onDataSetChanged();
    }

    public static abstract class TagAdapter {
        private OnDataSetChangeListener listener;

        public abstract int count();

        public abstract String getText(int position);

        /**
         * Calls back into the TagLayout this adapter was set on, which rebuilds all of its tag
         * views.
         */
        public void notifyDataSetChanged() {
            listener.onDataSetChanged();
        }

        /**
         * Empty by default; override it to restyle each view after it is created and before it is
         * added.
         */
        public void convert(TextView tagView, String text) {
        }
    }


}
