/*
 * Bottom action bar for a comic reading page. It inflates the comment bar layout and keeps
 * references to the three count labels and the like button. Taps on the comment input area and on
 * the comment, reward, share and like views all go to one OnActionListener. Each count setter
 * shows a formatted number only when the count is positive, and hides the label otherwise. The
 * listener can be set at any time, because each click handler reads it when tapped and ignores the
 * tap while it is null.
 */
package com.evneren.gugu.module.comic.read.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.StringUtils;

public class ReadCommentFooterView extends FrameLayout {

    private TextView commentCountView;
    private TextView rewardCountView;
    private TextView likeCountView;
    private View likeView;

    private OnActionListener mOnActionListener;

    public ReadCommentFooterView(@NonNull Context context) {
        this(context, null);
    }

    public ReadCommentFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadCommentFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this FrameLayout itself, so the lookups below search the new children;
        // each id has to exist in that layout, or findViewById returns null.
        LayoutInflater.from(context).inflate(R.layout.view_comic_comment_bar, this);
        commentCountView = findViewById(R.id.tv_comment_count);
        rewardCountView = findViewById(R.id.tv_reward_num);
        likeCountView = findViewById(R.id.tv_like_num);
        likeView = findViewById(R.id.tv_like);

        // A tap on the input area is reported apart from a tap on the comment button, through
        // onTriggerComment.
        findViewById(R.id.comment_input_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onTriggerComment(v);
                }
            }
        });

        findViewById(R.id.tv_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onCommentClicked(v);
                }
            }
        });

        findViewById(R.id.tv_award).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onRewardClicked(v);
                }
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onShareClicked(v);
                }
            }
        });

        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onLikeClicked(v);
                }
            }
        });
    }

    /**
     * A count of zero or less hides the label with GONE, so it takes no layout space; a positive
     * count is passed through StringUtils.formatUnit.
     */
    public void setCommentNumber(int number) {
        if (number > 0) {
            commentCountView.setVisibility(VISIBLE);
            commentCountView.setText(StringUtils.formatUnit(number));
        } else {
            commentCountView.setVisibility(GONE);
        }
    }

    /**
     * Same rule as the comment count: shown and formatted only when positive.
     */
    public void setRewardNumber(int number) {
        if (number > 0) {
            rewardCountView.setVisibility(VISIBLE);
            rewardCountView.setText(StringUtils.formatUnit(number));
        } else {
            rewardCountView.setVisibility(GONE);
        }
    }

    /**
     * The like button's selected state is set on every call, whatever the count. For example,
     * liked with a count of 0 shows as selected with no number.
     */
    public void setLikeStateAndNumber(boolean isLiked, int number) {
        if (number > 0) {
            likeCountView.setVisibility(VISIBLE);
            likeCountView.setText(StringUtils.formatUnit(number));
        } else {
            likeCountView.setVisibility(GONE);
        }
        likeView.setSelected(isLiked);
    }

    /**
     * Passing null stops the forwarding, and taps are then dropped without notice.
     */
    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * Each callback gets the view that was tapped.
     */
    public interface OnActionListener {
        void onTriggerComment(View v);
        void onCommentClicked(View v);
        void onRewardClicked(View v);
        void onShareClicked(View v);
        void onLikeClicked(View v);
    }
}
