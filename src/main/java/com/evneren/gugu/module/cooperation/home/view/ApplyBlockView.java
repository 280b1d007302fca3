/*
 * A frame layout listing recruit posts, each showing the poster's avatar, nickname, description,
 * tags and an invite button. The constructor inflates the layout, registers RecruitItemRegister
 * with a BaseRecyclerAdapter and wires a vertical RecyclerView; setData replaces the whole list.
 * Invite clicks are not handled here: the holder checks that the current user has a comic club id,
 * then passes that id and the poster's user id to the OnInviteClickListener set by the owner.
 * Avatar and row taps open the user page and the recruit detail directly.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.Recruit;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

public class ApplyBlockView extends FrameLayout {
    /**
     * Shared by the RecyclerView and setData; its single register turns Recruit items into
     * ViewHolder rows.
     */
    private BaseRecyclerAdapter mAdapter;
    private TextView textView;
    /**
     * May be null, in which case invite clicks do nothing.
     */
    private OnInviteClickListener mOnInviteClickListener;

    public ApplyBlockView(@NonNull Context context) {
        this(context, null);
    }

    public ApplyBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyBlockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_find_frient_recruit, this);
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new RecruitItemRegister());
        textView = (TextView) findViewById(R.id.title_text);
        // The title text is fixed here; setData only toggles its visibility.
        textView.setText("带我进社团");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A 1-pixel bottom offset on each row leaves a gap that acts as a divider.
                outRect.set(0, 0, 0, 1);
            }
        });
        // Declares that adapter changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The adapter is cleared before adding, so repeated calls replace the list rather than append
     * to it. An empty list leaves the adapter empty, and notifyDataSetChanged still removes the
     * rows already shown. data must not be null, since isEmpty is called on it.
     */
    public void setData(boolean isShowTitle, @NonNull List<Recruit> data) {
        textView.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        mAdapter.clearData();
        if (!data.isEmpty()) {
            mAdapter.addDataList(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnInviteClickListener(OnInviteClickListener onInviteClickListener) {
        this.mOnInviteClickListener = onInviteClickListener;
    }

    /**
     * Receives the current user's comic club id and the invited user's id.
     */
    public interface OnInviteClickListener {
        void onInviteClick(@NonNull String clubId, @NonNull String userId);
    }

    private class RecruitItemRegister extends AbsSingleRecyclerRegister<Recruit> {

        RecruitItemRegister() {
            super(R.layout.recycler_item_find_friend_apply);
        }

        @Override
        public Class<? extends Recruit> getDataClass() {
            return Recruit.class;
        }

        @Override
        public BaseRecyclerHolder<Recruit> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        /**
         * Holder for one recruit row; its views are looked up once here and reused for each
         * binding.
         */
        class ViewHolder extends BaseRecyclerHolder<Recruit> {
            UserAvatar avatar;
            TextView clubName;
            View joinBtn;
            TextView joinBtnText;
            TextView clubDesc;
            JoinRequestTagView tagsView;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                avatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                clubName = (TextView) itemView.findViewById(R.id.club_name);
                joinBtn = itemView.findViewById(R.id.btn_join);
                joinBtnText = (TextView) itemView.findViewById(R.id.btn_join_text);
                clubDesc = (TextView) itemView.findViewById(R.id.desc);
                tagsView = (JoinRequestTagView) itemView.findViewById(R.id.tags);
            }

            @Override
            public void setData(final Recruit data) {
                super.setData(data);
                // Rows without usable user info are made INVISIBLE rather than GONE, so they keep
                // their space in the list.
                if (data == null || data.userInfo == null || data.userInfo.isNull()) {
                    itemView.setVisibility(View.INVISIBLE);
                    return;
                }
                // Reset to VISIBLE because a recycled holder may have been hidden by an earlier
                // binding.
                itemView.setVisibility(View.VISIBLE);
                avatar.setUserAvatar(data.userInfo.isVip(), TPUtil.parseImg(data.userInfo.avatar, 30, 30));
                avatar.setIdentity(data.userInfo.identityLevel);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserDetail(data.userInfo);
                    }
                });
                clubName.setText(data.userInfo.nickname);

                // Both branches set the background, icon, text, colour and listener, because a
                // recycled holder carries the other branch's state. Invited rows get a null
                // listener, so the button does nothing.
                if (data.userInfo.hasInvitedToClub()) {
                    joinBtn.setBackgroundResource(R.drawable.shape_rect_round_bg_f2f2f2);
                    joinBtnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    joinBtnText.setText("已邀请");
                    joinBtnText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_999999));
                    joinBtn.setOnClickListener(null);
                } else {
                    joinBtn.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_fc6970);
                    joinBtnText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                    joinBtnText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_people_30, 0, 0, 0);
                    joinBtnText.setText("邀请");
                    joinBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyRequest(data.userInfo.userId);
                        }
                    });
                }
                clubDesc.setText(data.content);
                // Tags are shown only for a non-null, non-empty list; otherwise the tag view is
                // removed from layout.
                if (data.tags != null && !data.tags.isEmpty()) {
                    tagsView.setVisibility(View.VISIBLE);
                    tagsView.setTagData(data.tags);
                } else {
                    tagsView.setVisibility(View.GONE);
                }
                // The cast requires this view's context to be an Activity, or a ClassCastException
                // is thrown. The recruit id string is converted with TypeParseUtil.parseInt before
                // building the detail intent.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =
                                RecruitDetailController.getStartIntent(((Activity) ApplyBlockView.this.getContext()), TypeParseUtil.parseInt(data.id));
                        ApplyBlockView.this.getContext().startActivity(intent);
                    }
                });
            }

            /**
             * Does nothing without a listener. If StringUtils.isUnsetID reports no comic club id,
             * CreateUtils.trace is called with the not-in-club message and the listener is
             * skipped.
             */
            private void applyRequest(@NonNull String userId) {
                if (mOnInviteClickListener != null) {
                    String comicId = SettingsManagement.getComicClubId();
                    if (StringUtils.isUnsetID(SettingsManagement.getComicClubId())) {
                        CreateUtils.trace(this, "onAction()",
                                ApplyBlockView.this.getContext().getString(R.string.fragment_daily_not_add_comic_club_msg));
                        return;
                    }
                    mOnInviteClickListener.onInviteClick(comicId, userId);
                }
            }

            /**
             * Opens the other-user page for the given userId.
             */
            private void openUserDetail(@NonNull User user) {
                AnotherNewActivity.open(itemView.getContext(), user.userId);
            }
        }
    }
}
