/*
 * A horizontally scrollable row of at most ten user avatars, styled by list position. The first
 * three get gold, silver and copper styles and the rest get the default style. Each setUserData
 * call clears and rebuilds the row, and each avatar reports its own user to an optional click
 * listener.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.User;

import java.util.List;

public class HorizontalScrollRangeUserView extends HorizontalScrollView {
    private LinearLayout mContainer;
    private OnUserClickListener mOnUserClickListener;

    public HorizontalScrollRangeUserView(Context context) {
        this(context, null);
    }

    public HorizontalScrollRangeUserView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollRangeUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A HorizontalScrollView holds a single child, so every avatar goes into this
        // LinearLayout.
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(dp2px(5), 1);
        // The transparent 5 dp divider, drawn only between children, gives 5 dp gaps with none
        // before the first avatar or after the last.
        mContainer.setDividerDrawable(divider);
        mContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A WRAP_CONTENT width lets the row grow wider than the screen, which is what makes it
        // scroll.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        mOnUserClickListener = listener;
    }

    public void setUserData(List<User> users) {
        // The row is cleared before the null/empty check, so null or an empty list leaves an empty
        // row.
        mContainer.removeAllViews();
        if (users == null || users.isEmpty()) {
            return;
        }
        // Only the first ten users are kept; with 15 users, indices 0 to 9 are shown.
        if (users.size() > 10) {
            users = users.subList(0, 10);
        }
        createTagViewInternal(users);
    }

    private void createTagViewInternal(List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            View child = createAvatarView(user, i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mContainer.addView(child, lp);
        }
    }

    /**
     * pos is the list index: 0 gives GOLD, 1 SILVER, 2 COPPER, and 3 to 9 DEFAULT.
     */
    private View createAvatarView( User user, int pos) {
        KingSetAvatarView avatarView = new KingSetAvatarView(getContext());
        int style;
        switch (pos) {
            case 0: style = KingSetAvatarView.GOLD; break;
            case 1: style = KingSetAvatarView.SILVER; break;
            case 2: style = KingSetAvatarView.COPPER; break;
            default: style = KingSetAvatarView.DEFAULT; break;
        }
        avatarView.setAvatar(QiniuUtil.fixQiniuServerUrl(user.avatar, 25, 25), style);
        // The lambda captures this user, so each avatar reports its own user. The listener is read
        // at click time.
        avatarView.setOnClickListener(v -> {
            if (mOnUserClickListener != null) {
                mOnUserClickListener.onClick(user);
            }
        });
        return avatarView;
    }

    /**
     * applyDimension returns a float and the cast truncates it; for example, 5 dp at density 1.5
     * is 7.5, which becomes 7 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnUserClickListener {
        void onClick(@NonNull User user);
    }
}
