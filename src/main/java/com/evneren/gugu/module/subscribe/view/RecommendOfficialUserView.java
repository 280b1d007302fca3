/*
 * A vertical white panel that shows an image chosen by a flag, an optional spacer, a title and a
 * horizontally scrolling list of users, each with an avatar, a name, an intro and a follow button.
 * The constructor inflates the layout, finds the child views and attaches a BaseRecyclerAdapter
 * with a single register, so every row is a UserInfo. Callers push content through setUiData,
 * which replaces the whole list and refreshes it. Taps on an avatar or a follow button go to the
 * listener from setOnActionListener. That listener is read at tap time, so it can be set before or
 * after the data.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

public class RecommendOfficialUserView extends LinearLayout {

    private View spaceView;
    private ImageView npcView;
    private TextView userListTitle;
    /**
     * Created once in the constructor and reused by every setUiData call, which replaces its
     * contents rather than appending to them.
     */
    private BaseRecyclerAdapter mAdapter;
    /**
     * Optional: every tap handler checks it for null first, so with no listener set, taps do
     * nothing.
     */
    private OnActionListener mOnActionListener;

    public RecommendOfficialUserView(Context context) {
        this(context, null);
    }

    public RecommendOfficialUserView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendOfficialUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Opaque white, given as an ARGB literal rather than a color resource.
        setBackgroundColor(0xffffffff);
        LayoutInflater.from(context).inflate(R.layout.view_recommend_official_user, this);
        spaceView = findViewById(R.id.space_view);
        npcView = findViewById(R.id.npc_view);
        userListTitle = findViewById(R.id.list_title);
        RecyclerView recyclerView = findViewById(R.id.official_user_list);
        // Together with the next line, this stops the nested list from taking focus away from the
        // surrounding layout.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again on each refresh.
        recyclerView.setHasFixedSize(true);
        // Adds a 10dp gap to the right of every item, the last one included, and no offset on the
        // other sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = dp2px(10);
            }
        });
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new ItemRegister());
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero: at density 2.75,
     * 10dp gives 27.5, which becomes 27.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * When hasSpace is true, the spacer is shown and the recommend_1_1_3 image is used. When it is
     * false, the spacer is GONE, so it takes no room, and recommend_1_1_2 is used. A null or empty
     * userList leaves the list empty, but the list is still refreshed.
     */
    public void setUiData(boolean hasSpace, String title, List<UserInfo> userList) {
        if (hasSpace) {
            spaceView.setVisibility(VISIBLE);
            npcView.setImageResource(R.drawable.recommend_1_1_3);
        } else {
            spaceView.setVisibility(GONE);
            npcView.setImageResource(R.drawable.recommend_1_1_2);
        }
        userListTitle.setText(title);
        // Clearing before adding means each call shows only the new users; without it, rows from
        // earlier calls would pile up.
        mAdapter.clearData();
        if(userList != null && !userList.isEmpty()) {
            mAdapter.addDataList(userList);
        }
        // Full refresh rather than range notifications, because the whole data set was swapped,
        // possibly to nothing.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps UserInfo items to the recycle_item_official_user layout and builds holders for them. As
     * an inner class, it reaches the outer mOnActionListener.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<UserInfo> {

        ItemRegister() {
            super(R.layout.recycle_item_official_user);
        }

        @Override
        public Class<? extends UserInfo> getDataClass() {
            return UserInfo.class;
        }

        @Override
        public BaseRecyclerHolder<UserInfo> onCreateHolder(View convertView, int type) {
            return new ViewHolder(convertView, type);
        }

        class ViewHolder extends BaseRecyclerHolder<UserInfo> {

            UserAvatar userAvatar;
            TextView nickname;
            TextView desc;
            TextView followBtn;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                userAvatar = itemView.findViewById(R.id.user_avatar);
                nickname = itemView.findViewById(R.id.user_name);
                desc = itemView.findViewById(R.id.user_desc);
                followBtn = itemView.findViewById(R.id.follow_btn);
            }

            @Override
            public void setData(final UserInfo data) {
                super.setData(data);
                // The VIP look applies only when isVip is exactly 1; any other value shows a plain
                // avatar.
                userAvatar.setUserAvatar(data.isVip == 1, TPUtil.parseAvatarForSize(data.avatar, ScreenUtil.dpToPx(50.0F)));
                userAvatar.setIdentity(data.identityLevel);
                // Listeners are replaced on each bind, so a recycled holder always reports the
                // user it currently shows.
                userAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnActionListener != null) {
                            mOnActionListener.onUserAvatarClick(v, data);
                        }
                    }
                });
                nickname.setText(data.nickname);
                desc.setText(data.intro);
                // A hasFollow of exactly 1 shows the followed label with grey text and border. Any
                // other value shows the follow label in the fc6970 accent.
                if(data.hasFollow == 1) {
                    followBtn.setText(R.string.has_follow);
                    followBtn.setTextColor(ContextCompat.getColor(RecommendOfficialUserView.this.getContext(), R.color.color_999999));
                    followBtn.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_999999);
                } else {
                    followBtn.setText(R.string.hmbgva_follow);
                    followBtn.setTextColor(ContextCompat.getColor(RecommendOfficialUserView.this.getContext(), R.color.color_fc6970));
                    followBtn.setBackgroundResource(R.drawable.shape_round_circle_ffffff_border_fc6970);
                }
                followBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads data.hasFollow at tap time, not bind time. A value of 1 asks to
                        // unfollow; anything else asks to follow. The view itself never changes
                        // the follow state.
                        if(data.hasFollow == 1) {
                            if(mOnActionListener != null) {
                                mOnActionListener.onUserUnFollowClick(v, data);
                            }
                        } else {
                            if(mOnActionListener != null) {
                                mOnActionListener.onUserFollowClick(v, data);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each callback gets the tapped view and the bound UserInfo. Acting on the tap, and rebinding
     * if needed, is up to the implementer.
     */
    public interface OnActionListener {
        void onUserAvatarClick(View view, UserInfo userInfo);
        void onUserFollowClick(View view, UserInfo userInfo);
        void onUserUnFollowClick(View view, UserInfo userInfo);
    }
}
