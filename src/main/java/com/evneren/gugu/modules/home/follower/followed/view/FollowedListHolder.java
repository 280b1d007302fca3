/*
 * Binds one FollowedVO to a list row. Items of type 3 or 4 show a bordered image, circular for 3
 * and with 3dp rounded corners for 4, and hide the avatar and level views. Every other type shows
 * the user avatar and level, using VIP status and level from userInfo when it is present. Title,
 * description, time and unread count are filled in afterwards. A tap on the row is forwarded to
 * the listener set through setOnActionListener.
 */
package com.evneren.gugu.modules.home.follower.followed.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.follower.followed.data.FollowedVO;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

/**
 * 关注的人的列表的item的Holder
 */
@Deprecated
public class FollowedListHolder extends BaseRecyclerHolder<FollowedVO> {
    private SimpleDraweeView mItemImage;
    private TextView mItemTitle;
    private TextView mItemDesc;
    private TextView mItemTime;
    private TextView mItemUnread;
    private UserAvatar mUserAvatarView;
    private UserLevelView mUserLevelView;

    private OnActionListener mOnActionListener;

    /**
     * Looks up every child view once, at construction, so setData only updates them.
     */
    public FollowedListHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
        mItemImage = getView(R.id.image);
        mItemTitle = getView(R.id.title);
        mItemDesc = getView(R.id.desc);
        mItemTime = getView(R.id.time);
        mItemUnread = getView(R.id.unread_message);
        mUserAvatarView = getView(R.id.user_avatar);
        mUserLevelView = getView(R.id.user_level);
    }

    @Override
    public void setData(final FollowedVO data) {
        super.setData(data);

        // A null item leaves every view exactly as the previous bind left it.
        if (data == null) {
            return;
        }

        // Types 3 and 4 share the image branch; any other value, including 0, takes the avatar
        // branch.
        if (data.type == 4 || data.type == 3) {
            mItemImage.setVisibility(View.VISIBLE);
            mUserAvatarView.setVisibility(View.GONE);
            mUserLevelView.setVisibility(View.GONE);

            RoundingParams roundParams = new RoundingParams();
            // Both image shapes get a border of width 1 in the same colour.
            roundParams.setBorder(Color.parseColor("#e2e2e2"), 1);
            if (data.type == 4) {
                roundParams.setRoundAsCircle(false);
                // Type 4 keeps a square shape with 3dp corners, converted to pixels for the
                // rounding call.
                roundParams.setCornersRadius(ScreenUtil.dpToPx(3));
            } else if (data.type == 3) {
                roundParams.setRoundAsCircle(true);
            } else {
                CreateUtils.trace(this, "Unknown type=" + data.type);
            }
            // New rounding params are built for every bind, so a reused row never keeps the shape
            // of the previous item.
            mItemImage.getHierarchy().setRoundingParams(roundParams);

            // The image address is passed through TPUtil with a 50dp size in pixels before
            // loading.
            mItemImage.setImageURI(TPUtil.parseAvatarForSize(data.img, ScreenUtil.dpToPx(50)));
        } else {
            mItemImage.setVisibility(View.GONE);
            mUserAvatarView.setVisibility(View.VISIBLE);
            mUserLevelView.setVisibility(View.VISIBLE);

            // Without userInfo, the avatar is shown as non-VIP and the level is cleared with null.
            if (data.userInfo != null) {
                // Only isVip equal to 1 marks the avatar as VIP.
                mUserAvatarView.setUserAvatar(data.userInfo.isVip == 1, TPUtil.parseAvatarForSize(data.img, ScreenUtil.dpToPx(50)));
                mUserLevelView.setLevel(data.userInfo.userLevel);
            } else {
                mUserAvatarView.setUserAvatar(false, TPUtil.parseAvatarForSize(data.img, ScreenUtil.dpToPx(50)));
                mUserLevelView.setLevel(null);
            }
        }

        mItemTitle.setText(data.title);
        mItemDesc.setText(data.desc);
        mItemTime.setText(data.time);
        // A null or empty unread count hides the badge with INVISIBLE, which keeps its space in
        // the layout.
        if (TextUtils.isEmpty(data.unreadCount)) {
            mItemUnread.setVisibility(View.INVISIBLE);
        } else {
            mItemUnread.setVisibility(View.VISIBLE);
            mItemUnread.setText(data.unreadCount);
        }

        // A fresh listener is set on each bind and captures this item. mOnActionListener is read
        // only at click time, so a listener set after binding still receives the click.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onItemClick(data);
                }
            }
        });
    }

    /**
     * Holds a single listener; replacing it also changes what clicks on rows already bound report
     * to.
     */
    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public interface OnActionListener {
        void onItemClick(@NonNull FollowedVO followedVO);
    }
}
