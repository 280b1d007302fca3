/*
 * Abstract base for one overlay page of a guide. It keeps the highlight items, draws a dimmed mask
 * with holes cut for them, sends taps either to a highlight or to the background, and wires
 * optional next and skip buttons in the view a subclass builds. showInner runs onCreate on the
 * anchor view, then turns each Highlighter made by createHighlight into an item that
 * HighlightItem.show appends to mHighlightMap, and then hands the page to the Guide for that view.
 * show(Guide) skips those steps and is meant for pages that append their items themselves.
 * createView freezes each appended item's drawn rect, and onDismiss releases the items before
 * notifying the dismiss listener.
 */
package com.evneren.gugu.common.widget.guide.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageClickListener;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageDismissListener;
import com.evneren.lib.core.app.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GuidePage {
    /**
     * getLocation subtracts this height, so the hit tests add it back to compare in window
     * position.
     */
    private static final int STATUS_BAR_HEIGHT = DisplayUtils.getStatusHeightPx();
    /**
     * The default mask is black at alpha 190 of 255, about three-quarters opaque.
     */
    private static final int BG_COLOR = Color.argb(0xbe, 0, 0, 0);
    /**
     * Items that are drawn and hit-tested, in the order they were appended; only appendHighlight
     * adds to it, and it skips repeats.
     */
    private List<HighlightItem> mHighlightMap;
    /**
     * Lazy handles from createHighlight; only showInner turns them into items.
     */
    private List<Highlighter> mHighlighters;
    private final Paint paintHigh;
    /**
     * The mask paint uses SRC_OUT, so it keeps its colour only where nothing was drawn before it
     * in draw.
     */
    private final Paint paintBg;
    private OnGuidePageDismissListener onGuidePageDismissListener;
    @Nullable
    private WeakReference<View> authorView = null;
    private OnGuidePageClickListener mOnBackgroundClickListener;
    public boolean allowBackPressed = false;

    /**
     * For pages shown through {@link Guide#page(GuidePage)}, which add their items themselves.
     */
    protected GuidePage() {
        // The weak reference then wraps null, so showInner returns false for such pages and they
        // must be shown through show(Guide).
        this((View) null);
    }

    protected GuidePage(View authorView) {
        // A weak reference does not keep the anchor view alive; once the view is collected,
        // showInner returns false.
        this.authorView = new WeakReference<>(authorView);
        mHighlightMap = new ArrayList<>();
        mHighlighters = new ArrayList<>();

        paintHigh = new Paint();
        paintHigh.setStyle(Paint.Style.FILL);
        paintHigh.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintHigh.setColor(Color.WHITE);
        paintHigh.setAntiAlias(true);

        paintBg = new Paint();
        paintBg.setStyle(Paint.Style.FILL);
        paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBg.setAntiAlias(true);
        paintBg.setColor(BG_COLOR);
        paintBg.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /**
     * 设置遮罩背景颜色
     *
     * @param color  颜色
     * @return  GuidePage
     */
    public final GuidePage setBackgroundColor(@ColorInt int color) {
        // This replaces BG_COLOR; the colour's alpha decides how much of the screen shows through
        // the mask.
        paintBg.setColor(color);
        return this;
    }

    /**
     * 设置点击页面遮罩的监听器
     *
     * @param listener 监听器
     * @return GuidePage
     */
    protected final GuidePage setOnBackgroundClickListener(OnGuidePageClickListener listener) {
        mOnBackgroundClickListener = listener;
        return this;
    }

    /**
     * 设置遮罩消失的监听器
     *
     * @param listener 监听器
     * @return GuidePage
     */
    protected final GuidePage setOnGuidePageDismissListener(OnGuidePageDismissListener listener) {
        this.onGuidePageDismissListener = listener;
        return this;
    }

    /**
     * 是否允许点击返回键使遮罩消失
     *
     * @param allowBackPressed 是否允许
     * @return GuidePage
     */
    protected final GuidePage setAllowBackPressed(boolean allowBackPressed) {
        this.allowBackPressed = allowBackPressed;
        return this;
    }

    /**
     * 创建一个需要高亮显示的视图
     *
     * @return Highlight
     */
    protected Highlighter createHighlight(@NonNull HighlightInitial highlight) {
        // initialValue is not called here; showInner calls it after onCreate, or a Highlighter
        // call calls it earlier.
        Highlighter highlighter = new Highlighter(highlight);
        mHighlighters.add(highlighter);
        return highlighter;
    }

    /**
     * 添加一个需要高亮显示的视图
     *
     * @param highlight 高亮属性
     */
    @Deprecated
    protected final void appendHighlight(HighlightItem highlight) {
        // HighlightItem defines no equals, so contains compares identity, and the same item
        // appended twice is kept once.
        if (highlight != null && !mHighlightMap.contains(highlight)) {
            mHighlightMap.add(highlight);
        }
    }

    /**
     * 判断该窗口是否需要显示
     * @return 返回false则手动调用Guide的show方法也不会显示
     */
    public boolean isShouldShowGuide() {
        return true;
    }

    @Deprecated
    @Nullable
    protected String getEventId() {
        return null;
    }

    public final boolean showInner() {
        // In debug mode, isShouldShowGuide is ignored and the page always tries to show.
        if (!Guide.isDebug) {
            if (!isShouldShowGuide()) {
                return false;
            }
        }
        @Nullable View authorView = null;
        if (this.authorView != null) {
            authorView = this.authorView.get();
        }
        if (authorView == null) {
            return false;
        }

        // onCreate runs before any Highlighter is turned into an item, so it can prepare state
        // that initialValue depends on.
        onCreate(authorView);

        for (Highlighter highlighter : mHighlighters) {
            HighlightItem highlightItem = highlighter.getHighlight();
            // show measures the item's view, starts tracking its layout and appends the item to
            // mHighlightMap.
            highlightItem.show(this);
        }

        return Guide.with(authorView).show(this);
    }

    /**
     * Shows this page on the given guide, for pages that append their highlights themselves.
     */
    public final boolean show(@NonNull Guide guide) {
        // The same debug bypass as showInner applies, but there is no anchor check and no
        // Highlighter is turned into an item here.
        if (!Guide.isDebug && !isShouldShowGuide()) {
            return false;
        }
        return guide.show(this);
    }

    /**
     * 该页面创建完成的回调，可以在{@link #isShouldShowGuide()}为true的情况下通过此回调修改遮罩
     * @param authorView  依附的视图
     */
    protected void onCreate(@NonNull View authorView) {
    }

    /**
     * 创建需要显示的遮罩视图
     *
     * @param inflater 布局渲染器
     * @param guide    遮罩
     * @return 创建的遮罩视图
     */
    @NonNull
    protected abstract View onCreateView(@NonNull LayoutInflater inflater,
                                         @NonNull Guide guide);

    /**
     * 在高亮区域点击回调
     *
     * @param guide 遮罩
     * @param x     坐标
     * @param y     坐标
     */
    public final void performClickHighlight(Guide guide, int x, int y) {
        for (HighlightItem highlight: mHighlightMap) {
            Rect location = highlight.getLocation();
            // For example, a view at window top 300 with a 60px status bar reads back as 240 and
            // is shifted back to 300, so a tap at y 310 hits it.
            location.offset(0, STATUS_BAR_HEIGHT);
            if (location.contains(x, y)) {
                highlight.performClick(guide);
                // Only the first matching item in append order gets the click, even when
                // highlights overlap.
                break;
            }
        }
    }

    /**
     * 判断点是否在高亮区域
     *
     * @param x 坐标
     * @param y 坐标
     * @return 是否
     */
    public final boolean isHighlightRect(int x, int y) {
        for (HighlightItem highlight: mHighlightMap) {
            Rect location = highlight.getLocation();
            location.offset(0, STATUS_BAR_HEIGHT);
            if (location.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在遮罩背景上点击回调
     *
     * @param guide 遮罩
     */
    public final void performClickBackground(Guide guide) {
        if (mOnBackgroundClickListener != null) {
            mOnBackgroundClickListener.onClick(guide, this);
        }
    }

    /**
     * 调用此方法绘制出高亮的图形
     *
     * @param canvas 画布
     */
    public final void draw(Canvas canvas) {
        // A fresh path is built on every draw, so each item's current rect is used.
        Path path = new Path();
        for (HighlightItem highlight: mHighlightMap) {
            highlight.createHighlight(path);
        }
        // draw highlight
        canvas.drawPath(path, paintHigh);
        // draw bg
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paintBg);
    }

    /**
     * 调用{@link #onCreateView(LayoutInflater, Guide)}方法创建需要显示的视图
     * @param inflater 布局渲染器
     * @param guide 遮罩
     * @return 渲染的视图
     */
    @NonNull
    public final View createView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The buttons are optional: a subclass view without btn_next or btn_skip gets no handler
        // for them.
        View rootView = onCreateView(inflater, guide);

        View btnNext = rootView.findViewById(R.id.btn_next);
        if (btnNext != null) {
            btnNext.setOnClickListener(v -> {
                // The guide is dismissed before the subclass callback runs.
                guide.dismiss();
                onClickKnow(v, guide);
            });
        }
        View btnSkip = rootView.findViewById(R.id.btn_skip);
        if (btnSkip != null) {
            btnSkip.setOnClickListener(v -> {
                guide.dismiss();
                onClickSkip(v, guide);
            });
        }

        for (HighlightItem highlight : mHighlightMap) {
            // This stops layout tracking, so the drawn holes stay where they were when the view
            // was made; hit tests still measure the live view through getLocation.
            highlight.lockLocation();
        }
        return rootView;
    }

    /**
     * 已知按钮被点击的回调
     */
    protected void onClickKnow(View v, Guide guide) {
    }

    /**
     * 跳过按钮被点击的回调
     */
    protected void onClickSkip(View v, Guide guide) {
    }

    /**
     * 在遮罩消失的时候回调
     */
    @CallSuper
    public void onDismiss() {
        // Overrides must call super, or items stay registered on their views' tree observers and
        // keep references to them.
        for (HighlightItem highlight : mHighlightMap) {
            highlight.destory();
        }
        if (onGuidePageDismissListener != null) {
            onGuidePageDismissListener.onDismiss(this);
        }
    }

    @Nullable
    public View getAuthorView() {
        return authorView != null ? authorView.get() : null;
    }

    /**
     * 该视图对象创建后永远不会再尝试显示该页面
     * @see #notShouldGuide(String)
     */
    @Deprecated
    protected final void notShouldGuide() {
        notShouldGuide(getEventId());
    }

    /**
     * 该事件ID永远不会在尝试显示该页面
     */
    protected final void notShouldGuide(@NonNull String eventId) {
        BeginnerSettings.notShouldGuide(eventId);
    }

    /**
     * Dismiss listener named by what the page finishing means to the caller.
     */
    public interface OnFinishListener extends OnGuidePageDismissListener {
        /**
         * The default onDismiss forwards here, so a lambda for onFinish alone can serve as a
         * dismiss listener.
         */
        void onFinish(GuidePage guidePage);

        @Override
        default void onDismiss(@NonNull GuidePage guidePage) {
            onFinish(guidePage);
        }
    }

    /**
     * Works like OnFinishListener: the default onDismiss forwards to onPageDismiss.
     */
    public interface OnPageDismissListener extends OnGuidePageDismissListener {
        void onPageDismiss(GuidePage page);

        @Override
        default void onDismiss(@NonNull GuidePage guidePage) {
            onPageDismiss(guidePage);
        }
    }
}
