/*
 * A comic bottom bar with comment, share, award and like buttons, inflated from a layout resource,
 * that reports every tap to a single callback as one of the TYPE_ codes. Each constructor runs
 * initView() and then setView(), so the child views exist before listeners are attached. Like
 * state is kept in isCanLike: setLike() stores it and redraws the icon and text, and onClickLike()
 * makes the like button's clickability follow it. While isCanLike is false, a like tap leaves the
 * button non-clickable and sends no callback until setLike() is called again. The bar can also
 * hide its button area, drop the award button and show a capped comment count.
 */
package com.evneren.gugu.common.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;

public class ComicBottomBarView extends LinearLayout implements View.OnClickListener {
    /**
     * Codes passed to ComicBottomBarViewCallBack to say which button was tapped.
     */
    public static final int TYPE_COMMENT = 0;
    public static final int TYPE_SHARE   = 1;
    public static final int TYPE_AWARD   = 2;
    public static final int TYPE_LIKE    = 3;

    private RelativeLayout    mRelativeLayoutComment;
    private LinearLayout      mLinearLayoutShare;
    private LinearLayout      mLinearLayoutAward;
    private LinearLayout      mLinearLayoutLike;
    /**
     * mImageView and mTextView are shared scratch references, reassigned from whichever button was
     * last handled.
     */
    private ImageView         mImageView;
    private TextView          mTextView;
    private TextView          tvCommentCount ;
    private TextView          tvEdit;
    private ComicBottomBarViewCallBack mCallBack;
    /**
     * Set only by setLike(); decides whether a like tap is forwarded to the callback.
     */
    private boolean isCanLike;

    public ComicBottomBarView(Context context) {
        super(context);
        initView();
        setView();
    }

    public ComicBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setView();
    }

    public ComicBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setView();
    }

    public ComicBottomBarViewCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(ComicBottomBarViewCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public boolean isCanLike() {
        return isCanLike;
    }

    public void setLike(boolean isLike, int count) {
        LogUtils.d("setLike()");
        this.isCanLike = isLike;
        // Re-enables the button, since a previous like tap may have made it non-clickable.
        mLinearLayoutLike.setClickable(true);
        // The icon and text are updated only when the button has exactly two children, the icon at
        // index 0 and the text at 1; otherwise only the flag changes.
        if (mLinearLayoutLike.getChildCount() == 2) {
            mImageView = (ImageView)mLinearLayoutLike.getChildAt(0);
            mTextView = (TextView)mLinearLayoutLike.getChildAt(1);
            // isLike true shows btn_like_normal with grey text; false shows btn_like_highlight
            // with the color_fc816f text.
            mImageView.setImageResource(isLike ? R.drawable.btn_like_normal : R.drawable.btn_like_highlight);
            // A count of 0 shows the ha_like label instead of "0"; a count of 12 shows "12".
            mTextView.setText(count == 0 ? ResourcesUtils.getString(R.string.ha_like) : ""+count);
            mTextView.setTextColor(ResourcesUtils.getColor(isLike ? R.color.color_999999 : R.color.color_fc816f));
        }
    }

    public void hideBtn() {
        findViewById(R.id.layout_btn).setVisibility(GONE);
    }

    public void setCommentHint(int resId) {
        if(tvEdit != null) {
            tvEdit.setText(resId);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on views other than the four buttons are ignored.
        switch (view.getId()) {
            case R.id.relativeLayoutComment:
                onClickComment();
                break;
            case R.id.linearLayoutShare:
                onClickShare();
                break;
            case R.id.linearLayoutAward:
                onClickAward();
                break;
            case R.id.linearLayoutLike:
                onClickLike();
                break;
        }
    }

    private void initView() {
        // Inflation attaches the layout into this LinearLayout and must come before the
        // findViewById lookups that follow.
        inflate(getContext(), R.layout.view_comic_bottom_bar, this);
        mRelativeLayoutComment = (RelativeLayout) findViewById(R.id.relativeLayoutComment);
        mLinearLayoutShare = (LinearLayout) findViewById(R.id.linearLayoutShare);
        mLinearLayoutAward = (LinearLayout) findViewById(R.id.linearLayoutAward);
        mLinearLayoutLike = (LinearLayout) findViewById(R.id.linearLayoutLike);
        this.tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
    }

    private void setView() {
        mRelativeLayoutComment.setOnClickListener(this);
        mLinearLayoutShare.setOnClickListener(this);
        mLinearLayoutAward.setOnClickListener(this);
        mLinearLayoutLike.setOnClickListener(this);

    }
    private void onClickLike() {
        LogUtils.d("onClickLike()"+isCanLike);
        // Clickability is set from isCanLike and checked again below. When isCanLike is false the
        // button becomes non-clickable and no callback fires.
        mLinearLayoutLike.setClickable(isCanLike);
        if (mLinearLayoutLike.getChildCount() == 2) {
            mImageView = (ImageView) mLinearLayoutLike.getChildAt(0);
            mTextView = (TextView) mLinearLayoutLike.getChildAt(1);
            // Clears any selected state on the like icon.
            mImageView.setSelected(false);
        }
        LogUtils.d("onClickLike()=isClickable="+mLinearLayoutLike.isClickable());
        if (mCallBack != null && mLinearLayoutLike.isClickable()) {
            mCallBack.onComicBottomBarViewItemClick(TYPE_LIKE);
        }
    }

    private void onClickAward() {
        LogUtils.d("onClickAward()");
        if (mLinearLayoutAward.getChildCount() == 2) {
            // These lookups only reassign the shared fields; nothing visible changes before the
            // callback.
            mImageView = (ImageView) mLinearLayoutAward.getChildAt(0);
            mTextView = (TextView) mLinearLayoutAward.getChildAt(1);
        }
        if (mCallBack != null) {
            mCallBack.onComicBottomBarViewItemClick(TYPE_AWARD);
        }
    }

    private void onClickShare() {
        LogUtils.d("onClickShare()");
        if (mLinearLayoutShare.getChildCount() == 2) {
            mImageView = (ImageView) mLinearLayoutShare.getChildAt(0);
            mTextView = (TextView) mLinearLayoutShare.getChildAt(1);
        }
        if (mCallBack != null) {
            mCallBack.onComicBottomBarViewItemClick(TYPE_SHARE);
        }
    }

    private void onClickComment() {
        LogUtils.d("onClickComment()");
        if (mCallBack != null) {
            mCallBack.onComicBottomBarViewItemClick(TYPE_COMMENT);
        }
    }

    public void setViewVisibility() {
        // With the award button gone, the comment area gets layout weight 3 so it takes up the
        // freed width.
        mLinearLayoutAward.setVisibility(GONE);
        LinearLayout.LayoutParams commentLp = (LinearLayout.LayoutParams) mRelativeLayoutComment.getLayoutParams();
        commentLp.weight = 3;
        mRelativeLayoutComment.setLayoutParams(commentLp);
    }
    public void setCommentCount(int count) {
        // A count of 0 or less hides the badge but keeps its space (INVISIBLE, not GONE). Counts
        // of 10000 or more show the fixed comment_red_point_total text, so 9999 shows "9999" and
        // 10000 shows the resource string.
        if (count <= 0) {
            tvCommentCount.setVisibility(INVISIBLE);
        } else {
            tvCommentCount.setVisibility(VISIBLE);
            if (count >= 10000) {
                tvCommentCount.setText(getResources().getString(R.string.comment_red_point_total));
            } else {
                tvCommentCount.setText(String.valueOf(count));
            }
        }
    }

    public TextView getTvEdit() {
        return tvEdit;
    }

    /**
     * Implemented by the host to react to bar taps; the type is one of the TYPE_ codes.
     */
    public interface ComicBottomBarViewCallBack {
        void onComicBottomBarViewItemClick(int type);
    }

}
