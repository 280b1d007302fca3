/*
 * Draws a solid single-color line after each child of a RecyclerView: below each item for
 * VERTICAL, to its right for HORIZONTAL. getItemOffsets reserves dividerSize pixels at that edge
 * of every item. onDraw then paints a rectangle of the same thickness inside that reserved strip,
 * using each visible child's decorated bounds. Both methods branch on the orientation kept by
 * setOrientation, and subclasses can override isDrawDivider to skip painting for chosen children.
 */
package com.evneren.lib.recyclerview.decoration;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;

/**
 * RecyclerView的单色分割线
 */
public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Same values as LinearLayoutManager's constants, so a layout manager's orientation can be
     * passed directly.
     */
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;
    private int mOrientation;
    /** 分割线距 */
    private int dividerSize = 1;
    /** 分割线的颜色 */
    private int dividerColor = Color.parseColor("#f2f2f2");
    /** 画笔 */
    private Paint dividerPaint;
    /**
     * Reused for every child in the draw loops, so no Rect is allocated per child per frame.
     */
    private final Rect mBounds = new Rect();

    public ColorDividerItemDecoration(int orientation) {
        // Defaults to a 1dp line using the color_f2f2f2 resource.
        this(orientation, ScreenUtil.dpToPx(1.0F), R.color.color_f2f2f2);
    }

    /**
     * @param orientation     分割线的方向
     * @param dividerSize     分割线的距离
     * @param dividerColorRes 分割线的颜色的id
     */
    public ColorDividerItemDecoration(int orientation, int dividerSize, @ColorRes int dividerColorRes) {
        this.dividerSize = dividerSize;
        // The color resource is resolved once here against the application context, and the Paint
        // below keeps the resulting value.
        this.dividerColor = ContextCompat.getColor(GuGuContextUtil.getApplication(), dividerColorRes);
        setOrientation(orientation);
        dividerPaint = new Paint();
        dividerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
    }


    /**
     * Rejects anything but the two constants, so onDraw and getItemOffsets only ever see VERTICAL
     * or HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there are no laid-out children to measure, so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }

        if (mOrientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas c, RecyclerView parent) {
        // The save/restore pair limits the padding clip below to this draw call, so later drawing
        // on the canvas is not clipped.
        c.save();
        final int left;
        final int right;
        //noinspection AndroidLintNewApi
        if (parent.getClipToPadding()) {
            // When the list clips to its padding, the line spans only the content width. The
            // canvas is also clipped to the padded area, so lines of items scrolled into the
            // padding are hidden.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isDrawDivider(parent, child)) {
                // The bounds include the bottom offset from getItemOffsets, so bounds.bottom is
                // the bottom of the reserved strip; with a 3px divider and bounds.bottom 200 the
                // line covers 197 to 200.
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // Adding the child's translation makes the line move with the item during
                // animations.
                final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                final int top = bottom - dividerSize;
                c.drawRect(left, top, right, bottom, dividerPaint);

            }
        }
        c.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        //noinspection AndroidLintNewApi
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isDrawDivider(parent, child)) {
                // Mirrors the vertical case along the right edge: with bounds.right 300 and a 2px
                // divider, the line spans x 298 to 300 over the full clipped height.
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
                final int right = mBounds.right + Math.round(ViewCompat.getTranslationX(child));
                final int left = right - dividerSize;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
        c.restore();
    }

    /**
     * Reserves the strip for every item regardless of isDrawDivider, which only controls painting.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * 是否绘制分割线
     */
    public boolean isDrawDivider(RecyclerView parent, View child) {
        // Subclasses override this to return false for children that should get no painted line.
        return true;
    }

}
