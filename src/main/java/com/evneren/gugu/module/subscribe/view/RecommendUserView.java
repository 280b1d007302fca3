/*
 * A vertical white panel holding a five-column grid of up to five recommended users, each with an
 * avatar, a nickname and a follow button. The constructor inflates the layout and attaches a
 * BaseRecyclerAdapter with a single UserInfo register. setUiData replaces the adapter contents
 * from a RecommendUser and refreshes the grid. Avatar and follow-button taps go to the listener
 * from setOnActionListener, which is checked for null at tap time.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

public class RecommendUserView extends LinearLayout {

    private BaseRecyclerAdapter mAdapter;
    private OnActionListener mOnActionListener;

    public RecommendUserView(Context context) {
        this(context, null);
    }

    public RecommendUserView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        LayoutInflater.from(context).inflate(R.layout.view_item_concer_recommend, this);

        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new ItemRegister());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        // Together with the previous line, this stops the grid from taking focus away from the
        // surrounding layout.
        recyclerView.setFocusableInTouchMode(false);
        // The grid's own size does not depend on adapter changes, so RecyclerView can skip
        // measuring itself again on refresh.
        recyclerView.setHasFixedSize(true);
        // Five spans with at most five items puts every shown user in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.setAdapter(mAdapter);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * A null RecommendUser or a null users list yields an empty grid. Longer lists are cut to the
     * first five: with eight users, indices 0 to 4 are shown and 5 to 7 are dropped.
     */
    public void setUiData(RecommendUser recommendUser) {
        mAdapter.clearData();
        if(recommendUser != null && recommendUser.users != null) {
            List<UserInfo> userList = recommendUser.users;
            if(userList.size() > 5) {
                // subList(0, 5) covers indices 0 through 4 and is a view backed by the caller's
                // list.
                mAdapter.addDataList(userList.subList(0, 5));
            } else {
                mAdapter.addDataList(userList);
            }
        }
        // Refreshes even when nothing was added, so items from an earlier call disappear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds one UserInfo to an avatar, a nickname and a follow button; it is created by
     * ItemRegister.
     */
    private class ViewHolder extends BaseRecyclerHolder<UserInfo> {
        private UserAvatar avatar;
        private TextView nickname;
        private TextView followBtn;

        ViewHolder(View itemView, int type) {
            super(itemView, type);
            avatar = itemView.findViewById(R.id.user_avatar);
            nickname = itemView.findViewById(R.id.nick_name);
            followBtn = itemView.findViewById(R.id.follow_btn);
        }

        @Override
        public void setData(final UserInfo data) {
            super.setData(data);
            // A null item skips all binding and wires no click listeners.
            if(data != null) {
                // The avatar URL goes through TPUtil.parseImg with 50 and 50. The VIP look applies
                // only when isVip is exactly 1.
                avatar.setUserAvatar(data.isVip == 1, TPUtil.parseImg(data.avatar, 50, 50));
                avatar.setIdentity(data.identityLevel);
                // Replaced on each bind, so a recycled holder reports the user it currently shows.
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnActionListener != null) {
                            mOnActionListener.onUserAvatarClick(v, data);
                        }
                    }
                });
                nickname.setText(data.nickname);
                // A hasFollow of exactly 1 shows the followed label in grey; anything else shows
                // the follow label in the fc6970 accent. The label text doubles as the state read
                // by the click handler below.
                if(data.hasFollow == 1) {
                    followBtn.setText("已关注");
                    followBtn.setTextColor(ContextCompat.getColor(RecommendUserView.this.getContext(), R.color.color_999999));
                    followBtn.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_999999);
                } else {
                    followBtn.setText("关注");
                    followBtn.setTextColor(ContextCompat.getColor(RecommendUserView.this.getContext(), R.color.color_fc6970));
                    followBtn.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_fc6970);
                }
                followBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decides from the label currently on the button, not from data.hasFollow.
                        // The follow label triggers onUserFollowClick, the followed label triggers
                        // onUserUnFollowClick, and any other text triggers nothing.
                        String mStatus = followBtn.getText().toString();
                        if(TextUtils.equals("关注", mStatus)) {
                            if(mOnActionListener != null) {
                                mOnActionListener.onUserFollowClick(v, data);
                            }
                        } else if(TextUtils.equals("已关注", mStatus)) {
                            if(mOnActionListener != null) {
                                mOnActionListener.onUserUnFollowClick(v, data);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps UserInfo items to the recycler_item_recommend_user layout and creates a ViewHolder for
     * each.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<UserInfo> {

        ItemRegister() {
            super(R.layout.recycler_item_recommend_user);
        }

        @Override
        public Class<? extends UserInfo> getDataClass() {
            return UserInfo.class;
        }

        @Override
        public BaseRecyclerHolder<UserInfo> onCreateHolder(View convertView, int type) {
            return new ViewHolder(convertView, type);
        }
    }

    /**
     * Each callback gets the tapped view and the bound UserInfo. The view never changes the follow
     * state or the label itself.
     */
    public interface OnActionListener {
        void onUserAvatarClick(View view, UserInfo userInfo);
        void onUserFollowClick(View view, UserInfo userInfo);
        void onUserUnFollowClick(View view, UserInfo userInfo);
    }
}
