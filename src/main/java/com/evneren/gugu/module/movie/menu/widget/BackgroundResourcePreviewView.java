/*
 * Shows a swipeable preview of resource atoms, with left and right arrow views that step one page
 * at a time. init wires the adapter, a page listener that marks an arrow selected when the pager
 * reaches that arrow's end, and a layout listener that fixes the pager width at 60% of its height.
 * changeData swaps the list, returns to the first page, hides the arrows when there is at most one
 * item and resets their selected states. getCurrentSelected reads the item under the current page;
 * all public methods rely on init having run outside the layout editor.
 */
package com.evneren.gugu.module.movie.menu.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.module.movie.menu.adapters.MovieBackgroundResourcePreviewAdapter;

import java.util.List;

public class BackgroundResourcePreviewView extends FrameLayout implements View.OnClickListener {
    private View btnLeft;
    private View btnRight;
    private ViewPager vpPreview;

    private MovieBackgroundResourcePreviewAdapter adapterPreview;

    public BackgroundResourcePreviewView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BackgroundResourcePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BackgroundResourcePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BackgroundResourcePreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_creation_menu_preview_scene, this);
        // In the layout editor only the inflated layout is drawn; the fields stay null and no
        // listeners are attached.
        if (isInEditMode()) {
            return;
        }

        btnLeft = findViewById(R.id.iv_left);
        btnRight = findViewById(R.id.iv_right);
        vpPreview = findViewById(R.id.vp_preview);
        adapterPreview = new MovieBackgroundResourcePreviewAdapter();
        vpPreview.setAdapter(adapterPreview);
        vpPreview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selected state marks the arrow whose end is reached: with 4 pages, position 0
                // selects the left arrow, position 3 the right one, and positions 1 and 2 select
                // neither.
                btnLeft.setSelected(position == 0);
                btnRight.setSelected(position == adapterPreview.getCount() - 1);
            }
        });

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        // Once laid out, set the pager width to 60% of its height
        vpPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a nonzero height, then sets the width to 0.6 of it, e.g. 500 px high
                // gives 300 px wide after the int cast truncates, and unregisters so this runs
                // once.
                if (vpPreview.getHeight() > 0) {
                    final ViewGroup.LayoutParams layoutParams = vpPreview.getLayoutParams();
                    layoutParams.width = (int) (vpPreview.getHeight() * 0.6);
                    vpPreview.requestLayout();
                    vpPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Steps back one page, floored at 0 so a tap on the first page stays there.
                final int offsetLeft = vpPreview.getCurrentItem() - 1;
                vpPreview.setCurrentItem(Math.max(offsetLeft, 0));
                break;
            case R.id.iv_right:
                // Steps forward one page, e.g. from page 1 to page 2; the upper bound passed is
                // the adapter's item count.
                final int offsetRight = vpPreview.getCurrentItem() + 1;
                vpPreview.setCurrentItem(Math.min(offsetRight, adapterPreview.getCount()));
                break;

        }
    }

    public void changeData(List<ResourceAtom> all) {
        adapterPreview.setAll(all);
        adapterPreview.notifyDataSetChanged();
        vpPreview.setCurrentItem(0);
        // With 0 or 1 items there is nothing to page through, so the arrows are hidden with
        // INVISIBLE, which keeps their space in the layout.
        if (all.size() > 1) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }
        // Set directly because returning to page 0 does not fire onPageSelected when the pager was
        // already there, so the page listener can't reset the arrows.
        btnLeft.setSelected(true);
        btnRight.setSelected(false);
    }

    @Nullable
    public ResourceAtom getCurrentSelected() {
        // An empty adapter (current item 0, count 0) fails the range check and yields null.
        if (vpPreview.getCurrentItem() >= 0 && vpPreview.getCurrentItem() < adapterPreview.getCount()) {
            return adapterPreview.getItem(vpPreview.getCurrentItem());
        }
        return null;
    }
}
