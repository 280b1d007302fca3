/*
 * A libGDX ScrollPane that treats its one child as a HorizontalGroup of pages. On every frame act
 * scales each page down by its distance from the scroll position. When a pan, drag or fling ends,
 * scrollToPage snaps to a page and hands that page to the optional callback. The wasPanDragFling
 * flag carries gesture state across frames, so the snap runs once per gesture and not on every
 * idle frame.
 */
package com.evneren.gugu.module.movie.editor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class PageScrollPane extends ScrollPane {

    public interface PageScrollPaneCallback{
        void attachActor(Actor page);
    }

    private PageScrollPaneCallback callback;
    /**
     * Set on any frame that sees a pan, drag or fling, and cleared on the frame the snap runs.
     */
    private boolean wasPanDragFling = false;

    public PageScrollPane(Actor widget) {
        super(widget);
    }

    public PageScrollPane(Actor widget, PageScrollPaneCallback callback) {
        super(widget);
        this.callback = callback;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Assumes the wrapped widget is a HorizontalGroup.
        HorizontalGroup group = (HorizontalGroup)getChildren().get(0);
        // begin() hands out a snapshot so that child changes during the loop don't alter this
        // array; end() below releases it.
        Actor[] children = group.getChildren().begin();
        int arrayLength = group.getChildren().size;

        // 离滚动位置越远的页面缩得越小
        for( int i = 0; i < arrayLength; i++ ){
            Actor a = children[i];
            float dist = Math.abs( getScrollX() - a.getX() );
            // Example: dist 0 gives 0.38, dist 430 gives 0.295 and dist 860 gives 0.21; the scale
            // keeps falling linearly and reaches zero near dist 1922.
            float scale = 0.38f - ( 0.08500001f * (dist/430f));
            a.setScale( scale );
        }

        group.getChildren().end();

        // Snaps on the first frame after every gesture has stopped; while any gesture is still
        // running, the flag stays set.
        if (wasPanDragFling && !isPanning() && !isDragging() && !isFlinging()) {
            wasPanDragFling = false;
            scrollToPage();
        } else if (isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        }
    }

    // 吸附到第一个未被滚过其 20% 宽度的页面
    private void scrollToPage() {
        float width = getWidth();
        float scrollPos = getScrollX();
        float maxX = getMaxX();
        Actor[] children;
        HorizontalGroup group;
        try {
            group = (HorizontalGroup)getChildren().get(0);
            children = group.getChildren().begin();
            float childPos = 0;
            float childWidth = 0;
            if (group.getChildren().size > 0) {
                Actor page = null;
                int length = group.getChildren().size;

                for (int i = 0; i < length; ++i) {
                    Actor child = children[i];
                    childPos = child.getX();
                    childWidth = child.getWidth();
                    // Example: a page at x 500 with width 400 is chosen while scrollPos is below
                    // 580.
                    if (scrollPos < childPos + childWidth * 0.2D) {
                        page = child;
                        break;
                    }
                }

                // The callback is null when the one-argument constructor was used, so the page is
                // reported only when both exist.
                if (page != null && callback != null) {
                    callback.attachActor(page);
                }

                // Centers the page in the viewport, clamped to [0, maxX]. Example: width 1000 and
                // a page at 500 with width 400 give 200. If no page matched, childPos and
                // childWidth still hold the last page's values, so the pane centers on the last
                // page.
                this.setScrollX(MathUtils.clamp(childPos - (width - childWidth) / 2.0F, 0.0F, maxX));
            }

            group.getChildren().end();
        } catch (Exception ignored) {
        }

    }
}
