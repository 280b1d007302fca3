/*
 * A CoordinatorLayout that adds a full-size ComicOperationView with a non-hideable
 * BottomSheetBehavior, so the panel rests at a peek height and can be dragged open. Sheet state
 * reaches the panel two ways, both through upOrDown: from the callback when a drag settles, and
 * directly from setExpanded. The INodeView methods let callers show, expand and query the panel.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.read.ReadComicPresenter;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.lib.core.app.DisplayUtils;

public class ComicReadFlexView extends CoordinatorLayout implements INodeView {

    private BottomSheetBehavior bottomSheetBehavior;
    private ComicOperationView contentLayout;

    public ComicReadFlexView(Context context) {
        super(context);
        init(context);
    }

    public ComicReadFlexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComicReadFlexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, creating the behavior in code and attaching it through the
     * child's LayoutParams; setHideable(false) keeps the sheet from being swiped to the hidden
     * state.
     */
    private void init(Context context) {
        contentLayout = new ComicOperationView(context);
        bottomSheetBehavior = new BottomSheetBehavior();
        bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(146));
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Intermediate states such as dragging and settling are ignored, so the panel
                // hears only about final expanded or collapsed states.
                if (newState != BottomSheetBehavior.STATE_EXPANDED && newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    return;
                }
                contentLayout.upOrDown(newState == BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(bottomSheetBehavior);
        addView(contentLayout, layoutParams);
    }

    /**
     * True gives the shorter 101dp peek; false restores the 146dp set in init.
     */
    public void setIsPreview(boolean canEdit) {
        if (canEdit) {
            bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(101));
        } else {
            bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(146));
        }
    }

    public void setUiData(@NonNull Comics comics, @NonNull ReadComicPresenter presenter) {
        contentLayout.setUiData(comics, presenter);
    }

    @Override
    public void close() {
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Tells the panel first, then moves the sheet; isExpanded reads the behavior's state, so
        // it stays false until the sheet reaches STATE_EXPANDED.
        if (bottomSheetBehavior != null) {
            contentLayout.upOrDown(expanded);
            bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }
}
