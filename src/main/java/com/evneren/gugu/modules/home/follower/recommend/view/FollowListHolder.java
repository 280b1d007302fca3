/*
 * Binds one recommendation record to a list row that reuses its views. The record's type chooses
 * the header icon and label and the avatar style: type 1 shows a user avatar and level badge, type
 * 4 shows a rounded-corner cover, type 3 shows a circular cover. It then fills in the title, the
 * content count, the optional content list and the follow button. Taps on the row and on the
 * follow button go to OnActionListener with the bound record.
 */
package com.evneren.gugu.modules.home.follower.recommend.view;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.follower.recommend.data.RecommendFollowVO;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

@Deprecated
public class FollowListHolder extends BaseRecyclerHolder<RecommendFollowVO> {

    /**
     * Read when a click happens, not when data is bound, so it may be set before or after setData.
     */
    private OnActionListener mOnActionListener;
    private TextView mTypeTitle;
    private SimpleDraweeView mTypeIcon;
    private SimpleDraweeView mItemImageView;
    private TextView mItemTitle;
    private TextView mItemDesc;
    private TextView mItemFollowBtn;
    private FollowContentListView mItemContentListView;
    private UserAvatar mUserAvatarView;
    private UserLevelView mUserLevelView;

    public FollowListHolder(View itemView, int layoutResId) {
        super(itemView, layoutResId);

        mTypeIcon = getView(R.id.title_icon);
        mTypeTitle = getView(R.id.title_name);

        mItemImageView = getView(R.id.icon);
        mItemTitle = getView(R.id.title);
        mItemDesc = getView(R.id.desc);
        mItemFollowBtn = getView(R.id.follow_btn);
        mItemContentListView = getView(R.id.content_list);

        mUserAvatarView = getView(R.id.user_avatar);
        mUserLevelView = getView(R.id.user_level);
    }

    @Override
    public void setData(final RecommendFollowVO data) {
        super.setData(data);
        if (data == null) {
            return;
        }
        // Every branch sets the visibility of both the avatar views and the cover image. Because
        // views are reused, this makes sure nothing from a record of another type stays visible.
        if (data.type == 1) {
            mUserAvatarView.setVisibility(View.VISIBLE);
            mUserLevelView.setVisibility(View.VISIBLE);
            mItemImageView.setVisibility(View.GONE);

            if (data.userInfo != null) {
                // A userInfo isVip value of 1 marks a VIP avatar. The cover image is requested for
                // a 60dp avatar.
                mUserAvatarView.setUserAvatar(data.userInfo.isVip == 1, TPUtil.parseAvatarForSize(data.coverImage, ScreenUtil.dpToPx(60)));
                mUserLevelView.setLevel(data.userInfo.userLevel);
            } else {
                mUserAvatarView.setUserAvatar(false, TPUtil.parseAvatarForSize(data.coverImage, ScreenUtil.dpToPx(60)));
                mUserLevelView.setLevel(null);
            }
            mTypeIcon.setImageURI(Uri.parse("res://" + itemView.getContext().getPackageName() + "/" + R.drawable.icon_recomend_users));
            mTypeTitle.setText("推荐作者");
        } else {
            mUserAvatarView.setVisibility(View.GONE);
            mUserLevelView.setVisibility(View.GONE);
            mItemImageView.setVisibility(View.VISIBLE);
            // Every non-author cover gets a 1px light border. Only types 4 and 3 add corner
            // rounding on top of it.
            RoundingParams roundParams = new RoundingParams();
            roundParams.setBorder(Color.parseColor("#e2e2e2"), 1);
            if (data.type == 4) {
                mTypeIcon.setImageURI(Uri.parse("res://" + itemView.getContext().getPackageName() + "/" + R.drawable.ic_community_recommendation));
                mTypeTitle.setText("推荐频道");
                roundParams.setRoundAsCircle(false);
                roundParams.setCornersRadius(ScreenUtil.dpToPx(3));
            } else if (data.type == 3) {
                mTypeIcon.setImageURI(Uri.parse("res://" + itemView.getContext().getPackageName() + "/" + R.drawable.icon_recomend_users));
                mTypeTitle.setText("推荐漫画社");
                roundParams.setRoundAsCircle(true);
            } else {
                // Unknown types are only logged. The header icon and label keep whatever the
                // reused view showed before.
                CreateUtils.trace(this, "Unknown type=" + data.type);
            }
            mItemImageView.getHierarchy().setRoundingParams(roundParams);
            mItemImageView.setImageURI(TPUtil.parseImg(data.coverImage, 60, 60));
        }

        mItemTitle.setText(data.title);
        mItemDesc.setText(itemView.getResources().getString(R.string.follow_content_num, data.contentNum));

        updateFollowState(data);

        // An empty or null content list hides the list view entirely.
        if (data.contentList != null && data.contentList.size() > 0) {
            mItemContentListView.setVisibility(View.VISIBLE);
            mItemContentListView.setData(data.contentList);
        } else {
            mItemContentListView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onItemClick(data);
                }
            }
        });
    }

    private void updateFollowState(final RecommendFollowVO data) {
        // The state is captured at bind time. A click requests the opposite state but does not
        // change the button itself; it only changes when setData runs again with updated data.
        final boolean followed = data.followed;
        if (followed) {
            mItemFollowBtn.setText(itemView.getResources().getString(R.string.hmbgva_follow_cancel));
            mItemFollowBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
            mItemFollowBtn.setBackgroundResource(R.drawable.bg_user_unfollow);
        } else {
            mItemFollowBtn.setText(itemView.getResources().getString(R.string.aa_addfollow));
            mItemFollowBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_ffffff));
            mItemFollowBtn.setBackgroundResource(R.drawable.bg_user_follow);
        }

        mItemFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.onToggleFollow(!followed, data);
                }
            }
        });
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onItemClick(@NonNull RecommendFollowVO data);
        void onToggleFollow(boolean follow, @NonNull RecommendFollowVO data);
    }
}
