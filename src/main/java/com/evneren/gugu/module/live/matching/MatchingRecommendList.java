/*
 * Shows a horizontal, page-snapping list whose items are coloured by position, and keeps an
 * auto-scroll flag that is raised on attach and cleared on detach. The constructor inflates the
 * layout, wires a horizontal layout manager with slowed smooth scrolling, the adapter and a
 * PagerSnapHelper. setData fills the adapter with placeholder strings. tryScrollToNext reads the
 * item the snap helper has centred and smooth-scrolls one page forward, or clears the flag at
 * either end of the list.
 */
package com.evneren.gugu.module.live.matching;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.Arrays;

public class MatchingRecommendList extends FrameLayout {
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter mArtAdapter;
    private MyCustomLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    /**
     * Raised in onAttachedToWindow and cleared on detach or when tryScrollToNext reaches an end;
     * the checks in start and stop make repeated calls harmless.
     */
    private boolean isOnAutoScroll = false;

    public MatchingRecommendList(@NonNull Context context) {
        this(context, null);
    }

    public MatchingRecommendList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchingRecommendList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this frame before findViewById, and it must contain a
        // RecyclerView with id list_data.
        inflate(context, R.layout.view_matching_recommend_arts, this);
        recyclerView = findViewById(R.id.list_data);
        layoutManager = new MyCustomLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never resize the list itself, so it can skip a
        // full relayout of its own bounds.
        recyclerView.setHasFixedSize(true);
        mArtAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new ArtItem());
        recyclerView.setAdapter(mArtAdapter);
        snapHelper = new PagerSnapHelper();
        // Once attached, every scroll settles with one item snapped into place, and findSnapView
        // in tryScrollToNext can report which item that is.
        snapHelper.attachToRecyclerView(recyclerView);
    }


    public void setData() {
        // Each call appends six more empty strings, so a second call gives twelve items; ArtItem
        // ignores the string and uses only the position.
        mArtAdapter.getContents().addAll(Arrays.asList("", "", "", "", "", ""));
        mArtAdapter.notifyDataSetChanged();
    }

    private void tryScrollToNext() {
        View view = snapHelper.findSnapView(layoutManager);
        if (view != null) {
            int position = layoutManager.getPosition(view);
            // Scrolls only from a strictly inner position: with six items, a snap at 2 scrolls to
            // 3, while a snap at 0 or 5 clears the auto-scroll flag instead.
            if (position > 0 && position < mArtAdapter.getItemCount() - 1) {
                recyclerView.smoothScrollToPosition(position + 1);
            } else {
                stopAutoScroll();
            }
        }
    }

    private class ArtItem extends AdapterItem<String> {

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull String data, int position) {
            View viewById = helper.getView(R.id.child_view);

            // Colours cycle every three items: positions 0 and 3 red, 1 and 4 green, 2 and 5 blue.
            switch (position % 3) {
                case 0:
                    viewById.setBackgroundColor(Color.RED);
                    break;
                case 1:
                    viewById.setBackgroundColor(Color.GREEN);
                    break;
                case 2:
                    viewById.setBackgroundColor(Color.BLUE);
                    break;
            }
        }

        @Override
        protected int getLayoutResId(@NonNull String data) {
            return R.layout.recycle_item_match_arts;
        }
    }

    /**
     * Horizontal LinearLayoutManager whose smooth scrolls run at a fixed physical speed rather
     * than the framework default.
     */
    class MyCustomLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 120f;
        private Context mContext;

        public MyCustomLayoutManager(Context context) {
            super(context);
            mContext = context;

            setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates to LinearLayoutManager so the scroller knows which way the target
                    // lies.
                    return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns milliseconds per pixel: at 480 dpi this is 120 / 480 = 0.25 ms, so
                    // one inch (480 px) takes 120 ms on any screen density.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before the view is detached from the window.
        stopAutoScroll();

        super.onDetachedFromWindow();
    }

    private void startAutoScroll() {
        if (!isOnAutoScroll) {
            isOnAutoScroll = true;
        }
    }

    private void stopAutoScroll() {
        if (isOnAutoScroll) {
            isOnAutoScroll = false;
        }
    }
}
