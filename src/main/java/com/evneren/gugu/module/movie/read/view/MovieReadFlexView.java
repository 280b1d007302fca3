/*
 * Hosts MovieOperationView as a non-hideable bottom sheet inside a CoordinatorLayout and exposes
 * it through INodeView. The sheet peeks 300 dp normally and 101 dp in preview. setExpanded and
 * isExpanded map to the behaviour's expanded and collapsed states. Data setters pass straight
 * through to the inner view, and each inner listener event is relayed to this view's own
 * OnActionListener.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.common.widget.dialog.ReplayInputDialog;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.lib.core.app.DisplayUtils;

public class MovieReadFlexView extends CoordinatorLayout implements INodeView {
    private MovieOperationView contentLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private OnActionListener mOnActionListener;

    public MovieReadFlexView(Context context) {
        super(context);
        init(context);
    }

    public MovieReadFlexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MovieReadFlexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Every constructor calls init, so each instance owns exactly one inner panel.
        contentLayout = new MovieOperationView(context);
        // Each relay checks mOnActionListener at event time, so setActionListener may be called
        // after construction.
        contentLayout.setActionListener(new MovieOperationView.OnActionListener() {
            @Override
            public void onUserAvatarClick(View view) {
                if(mOnActionListener != null){
                    mOnActionListener.onUserAvatarClick(view);
                }
            }

            @Override
            public void onFollowClick(View view) {
                if(mOnActionListener != null){
                    mOnActionListener.onFollowClick(view);
                }
            }

            @Override
            public void onCommentClick() {
                if(mOnActionListener != null){
                    mOnActionListener.onCommentClick();
                }
            }

            @Override
            public void onNextPageClick() {
                if(mOnActionListener != null){
                    mOnActionListener.onNextPageClick();
                }
            }

            @Override
            public void onNextCommentPage(String commentLastId) {
                if(mOnActionListener != null){
                    mOnActionListener.onNextCommentPage(commentLastId);
                }
            }

            @Override
            public void onReplyComment(ReplayInputDialog view, @NonNull String commentId, @NonNull String msg) {
                if(mOnActionListener != null){
                    mOnActionListener.onReplyComment(view,commentId,msg);
                }
            }
        });
        // Attaching the behaviour through the child's layout params is what lets CoordinatorLayout
        // move the panel as a bottom sheet.
        bottomSheetBehavior = new BottomSheetBehavior();
        bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(300));
        bottomSheetBehavior.setHideable(false);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.setBehavior(bottomSheetBehavior);
        addView(contentLayout, contentParams);
    }

    /**
     * Only the peek height changes; the sheet's current state is left as it is.
     */
    public void setIsPreview(boolean isPreview) {
        if (isPreview) {
            bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(101));
        } else {
            bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(300));
        }
    }


    public void setUiData(@NonNull Movie data, boolean hasNext, boolean isInChain) {
        contentLayout.setUiData(data, hasNext, isInChain);
    }

    public void setCommentData(CommentDataWrapper commentData, boolean isFirst){
        contentLayout.setCommentData(commentData,isFirst);
    }

    public void setCommentNextData(CommentDataWrapper commentDataWrapper){
        contentLayout.setCommentNextData(commentDataWrapper);
    }

    public void setHasFollowAuthor(boolean hasFollow){
        contentLayout.setHasFollowAuthor(hasFollow);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void close() {

    }

    @Override
    public void setExpanded(boolean hasExpanded) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(hasExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean isExpanded() {
        // Any state other than expanded, such as collapsed, dragging or settling, reports false.
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }


    public void setActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnActionListener {
        void onUserAvatarClick(View view);

        void onFollowClick(View view);

        void onCommentClick();

        void onNextPageClick();

        void onNextCommentPage(String commentLastId);

        void onReplyComment(ReplayInputDialog view, @NonNull String commentId, @NonNull String msg);

    }

}
