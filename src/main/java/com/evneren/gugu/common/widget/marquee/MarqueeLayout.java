/*
 * A FrameLayout that shows one item of a data list at a time and cycles to the next item on a
 * timer, building each item view with an ItemViewCreator and sliding it in and out with
 * animations. Flipping needs two flags: mStarted, set by start and stop calls, and mVisible, which
 * follows window visibility. updateRunning combines them and posts or removes a self-reposting
 * runnable that calls showNext every mFlipInterval milliseconds. One removed view is kept in
 * recycledItemView and reused for the next item. Any data or creator change removes all children
 * and restarts flipping when autostart is set. Clicks on the whole layout are forwarded to an
 * OnItemClickListener with the current item and index.
 */
package com.evneren.gugu.common.widget.marquee;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 跑马灯控件
 *
 * @param <DATA> 数据类型
 */
@SuppressWarnings("unused")
public class MarqueeLayout<DATA> extends FrameLayout {

    /**
     * 默认入场动画
     */
    private static final int DEFAULT_ANIM_RES_IN = R.anim.in_bottom;

    /**
     * 默认出场动画
     */
    private static final int DEFAULT_ANIM_RES_OUT = R.anim.out_top;

    /**
     * 默认展示消息时长（毫秒）
     */
    private static final int DEFAULT_INTERVAL = 3000;

    /**
     * 自动开始
     */
    private boolean mAutostart = false;
    /**
     * 是否运行中
     */
    private boolean mRunning = false;
    /**
     * 是否开始
     */
    private boolean mStarted = false;
    /**
     * 是否可见
     */
    private boolean mVisible = false;
    /**
     * 间隔时间
     */
    private int mFlipInterval = DEFAULT_INTERVAL;

    /**
     * 动画时长
     */
    private int mAnimDuration;
    /**
     * 入场动画
     */
    @Nullable
    private Animation mInAnimation;
    /**
     * 出场动画
     */
    @Nullable
    private Animation mOutAnimation;

    /**
     * 数据列表
     */
    private List<DATA> dataList;
    /**
     * 记录当前数据索引
     */
    private int currentPosition = 0;


    /**
     * 缓存回收的View
     */
    @Nullable
    private View recycledItemView;
    /**
     * UI适配器
     */
    @Nullable
    private ItemViewCreator<DATA> itemViewCreator;
    /**
     * UI点击事件
     */
    @Nullable
    private OnItemClickListener<DATA> onItemClickListener;

    public MarqueeLayout(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public MarqueeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeLayout);
            // Index 0 is the animation duration; the -1 default means none was given, so the
            // animations keep their own durations.
            mAnimDuration = typedArray.getInt(0, -1);
            if (mAnimDuration != -1) {
                setAnimDuration(mAnimDuration);
            }
            // Index 2 is the display time per item in milliseconds, and index 1 is the autostart
            // flag.
            mFlipInterval = typedArray.getInt(2, DEFAULT_INTERVAL);
            mAutostart = typedArray.getBoolean(1, false);

            // Indexes 3 and 4 are the in and out animations; a resource id of 0 fails the positive
            // check and leaves that animation unset until the null checks below.
            int animInRes = typedArray.getResourceId(3, DEFAULT_ANIM_RES_IN);
            if (animInRes > 0) {
                setInAnimation(animInRes);
            }

            int animOutRers = typedArray.getResourceId(4, DEFAULT_ANIM_RES_OUT);
            if (animOutRers > 0) {
                setOutAnimation(animOutRers);
            }
            typedArray.recycle();
        }
        // Without XML attributes the animations are still null here, so the defaults are loaded.
        if (getInAnimation() == null) {
            setInAnimation(DEFAULT_ANIM_RES_IN);
        }
        if (getOutAnimation() == null) {
            setOutAnimation(DEFAULT_ANIM_RES_OUT);
        }
        // Goes to super because this class's own setOnClickListener throws.
        super.setOnClickListener(v -> {
            if (onItemClickListener == null) {
                return;
            }
            if (CollectionUtils.isEmpty(this.dataList) || getChildCount() == 0) {
                return;
            }
            // currentPosition is kept within the list by setData, updateData and
            // setCurrentPosition, so it indexes dataList directly.
            final int index = currentPosition;
            final DATA data = dataList.get(index);
            onItemClickListener.onItemClickListener(getCurrentView(), data, index);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This only sets mStarted; the timer starts once onWindowVisibilityChanged reports the
        // window as visible.
        if (mAutostart) {
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing mVisible makes updateRunning remove the pending runnable, so nothing is posted
        // to a detached view.
        mVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any window state other than VISIBLE stops the timer, while mStarted is kept, so becoming
        // visible again resumes flipping.
        mVisible = visibility == View.VISIBLE;
        updateRunning();
    }

    public void startFlipping() {
        mStarted = true;
        updateRunning();
    }

    public void stopFlipping() {
        mStarted = false;
        updateRunning();
    }

    /**
     * Advances by one and wraps to the start; for a list of 3 at position 2, the position becomes
     * 3 and is reset to 0.
     */
    public void showNext() {
        if (CollectionUtils.isEmpty(this.dataList)) {
            return;
        }
        currentPosition++;
        if (currentPosition >= dataList.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = dataList.size() - 1;
        }
        showItemView(currentPosition, true);
    }

    /**
     * Reposts itself after each step while mRunning is true; removeCallbacks in updateRunning
     * breaks the chain.
     */
    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                showNext();
                postDelayed(mFlipRunnable, mFlipInterval);
            }
        }
    };

    /**
     * Returns early when the combined state is unchanged, so a second start never posts a second
     * runnable.
     */
    private void updateRunning() {
        final boolean running = mVisible && mStarted;
        if (running == mRunning) {
            return;
        }
        if (running) {
            // With no creator or no data nothing is posted, yet mRunning still becomes true; a
            // later data change that stops and restarts flipping is what posts the runnable.
            if (itemViewCreator != null && !CollectionUtils.isEmpty(this.dataList)) {
                // A view is shown at once only if none exists, so resuming after being hidden
                // keeps the current item rather than adding a duplicate.
                if (getChildCount() == 0) {
                    showItemView(currentPosition, true);
                }
                postDelayed(mFlipRunnable, mFlipInterval);
            }
        } else {
            removeCallbacks(mFlipRunnable);
        }
        mRunning = running;
    }

    private void showItemView(int position, boolean animated) {
        // A view still animating out from the previous step is dropped now, so that only the
        // outgoing and incoming views remain as children.
        if (getChildCount() > 1) {
            recycleView(getChildAt(0));
        }

        final View preView = getChildAt(0);
        final View currentView = getItemView(position);
        // When the creator or data is missing, or the position is out of range, the current view
        // is left in place.
        if (currentView == null) {
            return;
        }
        // 回收之前显示的View
        if (preView != null) {
            // The out animation runs only for a visible view; otherwise the old view is removed at
            // once.
            if (animated && mOutAnimation != null && preView.getVisibility() == VISIBLE) {
                mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mOutAnimation.setAnimationListener(null);
                        // Removal is posted rather than done inside the animation callback.
                        post(() -> recycleView(preView));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                preView.startAnimation(mOutAnimation);
            } else {
                recycleView(preView);
            }
            // Hidden at once; the out animation started above still removes it when it ends.
            preView.setVisibility(GONE);
        }

        // 列为显示状态
        addView(currentView);
        // The in animation is the same Animation object for every item and is restarted on each
        // new view.
        if (animated && getInAnimation() != null) {
            currentView.startAnimation(getInAnimation());
        }
        currentView.setVisibility(VISIBLE);
    }

    /**
     * 设置UI适配器
     *
     * @param itemViewCreator UI适配器
     */
    public void setItemViewCreator(@NonNull ItemViewCreator<DATA> itemViewCreator) {
        // Setting the same creator again is ignored and keeps the current view.
        if (this.itemViewCreator == itemViewCreator) {
            return;
        }
        this.itemViewCreator = itemViewCreator;
        // Views from the previous creator are removed and the cache dropped, so they are not reused.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycleView(getChildAt(i));
        }
        this.recycledItemView = null;
        notfiyDataChanged();
    }

    /**
     * 设置数据列表
     *
     * @param dataList 数据列表
     */
    public void setData(@Nullable List<DATA> dataList) {
        // Going from empty to empty, or to an equal list, changes nothing, so flipping is not
        // restarted.
        if (CollectionUtils.isEmpty(this.dataList) && CollectionUtils.isEmpty(dataList)) {
            return;
        }
        if (!CollectionUtils.isEmpty(this.dataList) && !CollectionUtils.isEmpty(dataList) && this.dataList.equals(dataList)) {
            return;
        }
        // The list is copied, so later changes by the caller do not affect what is shown.
        this.dataList = dataList != null ? new ArrayList<>(dataList) : null;
        this.currentPosition = 0;
        notfiyDataChanged();
    }

    /**
     * 更新数据列表
     *
     * @param dataList 数据列表
     */
    public void updateData(@Nullable List<DATA> dataList) {
        if (CollectionUtils.isEmpty(this.dataList) && CollectionUtils.isEmpty(dataList)) {
            return;
        }
        if (!CollectionUtils.isEmpty(this.dataList) && !CollectionUtils.isEmpty(dataList) && this.dataList.equals(dataList)) {
            return;
        }
        this.dataList = dataList != null ? new ArrayList<>(dataList) : null;
        // The position is saved before notfiyDataChanged because the item is then shown again at
        // that position, without animation and clamped by setCurrentPosition.
        final int position = this.currentPosition;
        notfiyDataChanged();
        setCurrentPosition(position, false);
    }

    /**
     * 设置当前数据位置，如果position是无效数据，位置默认置0
     *
     * @param position 目标位置
     * @param animtion 是否需要动画
     */
    public void setCurrentPosition(int position, boolean animtion) {
        // Out-of-range positions fall back to 0; with 5 items, position 7 becomes 0.
        currentPosition = (dataList == null || position < 0 || position >= dataList.size()) ? 0 : position;
        showItemView(currentPosition, animtion);
    }

    /**
     * 通知数据变更
     */
    private void notfiyDataChanged() {
        // 数据列表有变化，回收所有View
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // Iterating from the end keeps the indexes valid while views are removed.
            final View view = getChildAt(i);
            recycleView(view);
        }
        // Stopping and then starting resets the timer, so the new first item stays on screen for a
        // full interval.
        stopFlipping();
        if (mAutostart) {
            startFlipping();
        }
    }

    /**
     * 缓存回收View
     *
     * @param view 回收View
     */
    private void recycleView(View view) {
        if (view != null) {
            if (mOutAnimation != null) {
                // Detaching the listener stops a pending out animation from removing the view a
                // second time after it has already been recycled here.
                mOutAnimation.setAnimationListener(null);
            }
            view.clearAnimation();
        }
        // Only one view is cached; each call replaces the previous one.
        recycledItemView = view;
        removeView(recycledItemView);
    }

    /**
     * 获取ItemView
     *
     * @param dataIndex 数据索引
     */
    @Nullable
    private View getItemView(int dataIndex) {
        if (itemViewCreator == null || CollectionUtils.isEmpty(this.dataList)) {
            return null;
        }
        if (dataIndex < 0 || dataIndex >= dataList.size()) {
            return null;
        }
        final DATA data = dataList.get(dataIndex);
        final View itemView;
        // A cached view is reused when one exists, and the creator is asked for a new view only
        // when the cache is empty.
        if (recycledItemView != null) {
            itemView = recycledItemView;
            recycledItemView = null;
        } else {
            itemView = itemViewCreator.createItemView(this);
        }
        itemView.setVisibility(VISIBLE);
        // Data is bound on every display, so reused views always show the item at dataIndex.
        itemViewCreator.onBindData(itemView, data, dataIndex);
        return itemView;
    }

    @NonNull
    public List<DATA> getData() {
        // Returns a copy, or an empty list when no data is set.
        return this.dataList != null ? new ArrayList<>(this.dataList) : Collections.emptyList();
    }

    public View getCurrentView() {
        // The most recently added child is the incoming item; this is null when there are no
        // children.
        return getChildAt(getChildCount() - 1);
    }

    public int getCurrentDataIndex() {
        return currentPosition;
    }

    @Override
    public int getBaseline() {
        // Uses the shown item's baseline so the layout can line up with neighbouring text.
        return getCurrentView() != null ? getCurrentView().getBaseline() : super.getBaseline();
    }

    /**
     * Set the duration of both in and out animations to milliseconds.
     * Animations that are <code>null</code> are skipped.
     *
     * @param durationMillis mAnimDuration of both in and out animations.
     */
    public void setAnimDuration(int durationMillis) {
        mAnimDuration = durationMillis;
        // Values of 0 or less are stored but leave the animations' own durations unchanged.
        if (mAnimDuration > 0) {
            if (mInAnimation != null) {
                mInAnimation.setDuration(mAnimDuration);
            }
            if (mOutAnimation != null) {
                mOutAnimation.setDuration(mAnimDuration);
            }
        }
    }

    /**
     * Set the in animation by resource ID.
     *
     * @param animResId Resource ID of the in animation.
     */
    public void setInAnimation(@AnimRes int animResId) {
        setInAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
    }

    /**
     * Set the out animation by resource ID.
     *
     * @param animResId Resource ID of the out animation.
     */
    public void setOutAnimation(@AnimRes int animResId) {
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
    }

    /**
     * @return the current animation used to animate a View that enters the screen.
     */
    public Animation getInAnimation() {
        return mInAnimation;
    }

    /**
     * Set the in animation.
     *
     * @param inAnimation The in animation.
     */
    public void setInAnimation(@NonNull Animation inAnimation) {
        mInAnimation = inAnimation;
        // A duration set earlier also applies to animations set later.
        if (mAnimDuration > 0) {
            mInAnimation.setDuration(mAnimDuration);
        }
    }

    /**
     * @return the current animation used to animate a View that exits the screen.
     */
    public Animation getOutAnimation() {
        return mOutAnimation;
    }

    /**
     * Set the out animation.
     *
     * @param outAnimation The out animation.
     */
    public void setOutAnimation(@NonNull Animation outAnimation) {
        mOutAnimation = outAnimation;
        if (mAnimDuration > 0) {
            mOutAnimation.setDuration(mAnimDuration);
        }
    }

    /**
     * 设置自动开始标志
     *
     * @param autostart 自动开始标志
     */
    public void setAutoStart(boolean autostart) {
        mAutostart = autostart;
    }

    public boolean isAutoStart() {
        return mAutostart;
    }

    /**
     * 设置翻转间隔时长
     *
     * @param flipInterval 修改间隔时长
     */
    public void setFlipInterval(int flipInterval) {
        // The new interval applies from the next time the runnable is posted.
        mFlipInterval = flipInterval;
    }

    /**
     * 检查是否在翻转中
     *
     * @return {@code true} 在翻转 {@code false} 非翻转状态
     */
    public boolean isFlipping() {
        // This reports the start request, not whether items are actually cycling, which also
        // depends on window visibility and data.
        return mStarted;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Click handling is reserved for the item listener set up in init.
        throw new UnsupportedOperationException("The setOnClickListener method is not supported, please use setOnItemClickListener method.");
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<DATA> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
