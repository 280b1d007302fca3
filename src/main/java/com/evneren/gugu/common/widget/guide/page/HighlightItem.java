/*
 * One highlighted area tied to an anchor view. It keeps the view's window rect in rect, refreshed
 * by a global layout listener, and it adds its shape to the page's Path, widened by padding and
 * passed through an optional location mapping. It also answers hit-test locations and forwards
 * clicks. Tracking starts in show or in the legacy constructor, GuidePage.createView stops it with
 * lockLocation, and GuidePage.onDismiss calls destory to unregister and clear every reference.
 * Drawing uses the tracked rect in window position, while getLocation measures the view again and
 * subtracts the status bar height.
 */
package com.evneren.gugu.common.widget.guide.page;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.HighlightShape;
import com.evneren.gugu.common.widget.guide.OnLocationListener;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.lib.core.app.DisplayUtils;

public final class HighlightItem implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int STATUS_BAR_HEIGHT = DisplayUtils.getStatusHeightPx();
    @Nullable
    private View author;
    @Nullable
    private HighlightShape shape;
    @Nullable
    private OnHighlightClickListener listener;
    @Nullable
    private OnLocationListener location;
    @NonNull
    private Rect rect;

    private int padding;

    public static HighlightItem with(@NonNull View authorView) {
        return new HighlightItem(authorView);
    }

    private HighlightItem(@NonNull View authorView) {
        author = authorView;
        rect = new Rect();
    }

    /**
     * Older pages build the item with a rect shape and append it themselves, so tracking starts
     * here as it does in show.
     */
    public HighlightItem(@NonNull View authorView, @NonNull com.evneren.gugu.common.widget.guide.shape.HighlightShape shape) {
        this(authorView);
        // The old shape type is fully qualified because the imported HighlightShape is a different
        // type; this adapter writes the area into the old shape and then lets it add itself to the
        // path.
        this.shape = (path, area) -> {
            shape.setRect(area);
            shape.createHighlight(path);
        };
        getLocationInWindow(authorView, rect);
        authorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 设置点击回调
     *
     * @param listener 回调
     * @return HighlightItem
     */
    public HighlightItem setOnClickListener(OnHighlightClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置高亮的形状
     *
     * @param shape 形状
     * @return HighlightItem
     */
    public HighlightItem shape(@NonNull HighlightShape shape) {
        this.shape = shape;
        return this;
    }

    /**
     * Widens the drawn highlight by padding px on every side.
     */
    public HighlightItem setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * 位置回调
     *
     * @param location 回调
     * @return HighlightItem
     */
    public HighlightItem location(@NonNull OnLocationListener location) {
        this.location = location;
        return this;
    }

    /**
     * 显示高亮图形
     *
     * @param page 遮罩
     */
    @Deprecated
    public Highlighter show(@NonNull GuidePage page) {
        if (author != null) {
            getLocationInWindow(author, rect);
            // The layout listener keeps rect current while the anchor moves or resizes, until
            // lockLocation removes it.
            author.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        page.appendHighlight(this);
        return new Highlighter(this);
    }

    /**
     * 触发点击回调
     *
     * @param guide 遮罩
     */
    public void performClick(@NonNull Guide guide) {
        // Does nothing without a listener or after destory.
        if (listener != null && author != null) {
            listener.onClick(guide, author);
        }
    }

    /**
     * 获取高亮区域的位置
     *
     * @return 位置
     */
    @NonNull
    public Rect getLocation() {
        // After destory, this returns the stored rect itself in window position, with no
        // status-bar shift and no location mapping.
        if (author == null) {
            return rect;
        }

        Rect area = new Rect();
        getLocationInWindow(author, area);

        // 需要减去状态栏的高度
        // For example, a view at window top 300 with a 60px status bar gives area.top 240.
        area.offset(0, -STATUS_BAR_HEIGHT);

        // The location listener receives the rect after the status-bar shift.
        return location == null ? area : location.getLocation(area);
    }

    @Override
    public final void onGlobalLayout() {
        if (author == null) {
            return;
        }
        getLocationInWindow(author, rect);
    }

    /**
     * 创建高亮图形
     *
     * @param path 路径
     */
    void createHighlight(@NonNull Path path) {
        if (shape != null) {
            // A copy is padded so rect does not grow on every draw; for example, rect
            // 100,200,300,260 with padding 8 draws as 92,192,308,268.
            Rect area = new Rect(rect);
            area.inset(-padding, -padding);
            Rect location = this.location == null ? area : this.location.getLocation(area);
            shape.onCreateHighlight(path, location);
        }
    }

    /**
     * 锁定图形区域
     */
    void lockLocation() {
        if (author == null) {
            return;
        }
        // From here on rect is frozen, so the hole no longer follows later layout changes.
        author.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * 清理该图形
     */
    void destory() {
        if (author != null) {
            author.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Dropping these references releases the view and callbacks, and later calls become
        // no-ops.
        author = null;
        listener = null;
        shape = null;
        location = null;
    }

    private static void getLocationInWindow(@NonNull View location, @NonNull Rect outRect) {
        int width = location.getWidth();
        int height = location.getHeight();
        int[] locations = new int[2];
        location.getLocationInWindow(locations);
        // Before the view is laid out, its width and height are 0, so the rect is empty at the
        // view's origin.
        outRect.set(locations[0], locations[1], locations[0] + width, locations[1] + height);
    }
}
