/*
 * Shows an optional title over a vertical list of club recruitment posts. The constructor
 * registers a RecruitItemRegister with a BaseRecyclerAdapter, so each Recruit row is built and
 * bound by the register's ViewHolder. setData replaces the whole list. Binding a row connects its
 * taps: the avatar opens the club page, the plan preview opens the project page, and the row opens
 * the recruit detail screen. The join button only reports the club id to the
 * OnJoinClubClickListener set on this view, which can be set before or after binding because it is
 * read when the tap happens.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.cooperation.Recruit;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.controller.RecruitDetailController;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

public class RecruitBlockView extends FrameLayout {
    /**
     * Holds the Recruit items and delegates row creation and binding to the single
     * RecruitItemRegister added in the constructor.
     */
    private BaseRecyclerAdapter mAdapter;
    private TextView textView;
    /**
     * Read at click time by the row holders, so a null listener makes join taps do nothing.
     */
    private OnJoinClubClickListener mOnJoinClubClickListener;

    public RecruitBlockView(@NonNull Context context) {
        this(context, null);
    }

    public RecruitBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecruitBlockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_find_frient_recruit, this);
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new RecruitItemRegister());

        textView = (TextView) findViewById(R.id.title_text);
        // The title text is fixed here, and setData only switches its visibility.
        textView.setText("社团招募");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 1px bottom offset under every row, including the last one.
                outRect.set(0, 0, 0, 1);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Clears the adapter before adding, so the list always matches the given items. An empty list
     * leaves no rows, and dataList must not be null because isEmpty() is called on it.
     */
    public void setData(boolean showTitle, @NonNull List<Recruit> dataList) {
        textView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mAdapter.clearData();
        if (!dataList.isEmpty()) {
            mAdapter.addDataList(dataList);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnJoinClubClickListener(OnJoinClubClickListener onJoinClubClickListener) {
        mOnJoinClubClickListener = onJoinClubClickListener;
    }

    /**
     * Pairs Recruit data with the row layout and builds a ViewHolder for each row from that
     * layout.
     */
    private class RecruitItemRegister extends AbsSingleRecyclerRegister<Recruit> {

        RecruitItemRegister() {
            super(R.layout.recycler_item_find_friend_recruit);
        }

        @Override
        public Class<? extends Recruit> getDataClass() {
            return Recruit.class;
        }

        @Override
        public BaseRecyclerHolder<Recruit> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<Recruit> {
            UserAvatar avatar;
            TextView clubName;
            View joinBtn;
            TextView joinBtnText;
            TextView clubDesc;
            View planView;
            SimpleDraweeView planImage;
            TextView planTitle;
            TextView planDesc;

            ViewHolder(View itemView, int itemType) {
                super(itemView, itemType);
                avatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                clubName = (TextView) itemView.findViewById(R.id.club_name);
                joinBtn = itemView.findViewById(R.id.btn_join);
                joinBtnText = (TextView) itemView.findViewById(R.id.btn_join_text);
                clubDesc = (TextView) itemView.findViewById(R.id.desc);
                planView = itemView.findViewById(R.id.plan_view);
                planImage = (SimpleDraweeView) itemView.findViewById(R.id.plan_image);
                planTitle = (TextView) itemView.findViewById(R.id.tv_plan_title);
                planDesc = (TextView) itemView.findViewById(R.id.tv_plan_desc);
            }

            @Override
            public void setData(final Recruit data) {
                // The base holder's setData runs first, including for the null cases handled next.
                super.setData(data);
                // This clears the texts and listeners left from an earlier item, then returns
                // before anything is bound.
                if (data == null || data.club == null || data.club.isNull()) {
                    avatar.setOnClickListener(null);
                    joinBtn.setOnClickListener(null);
                    planView.setOnClickListener(null);
                    itemView.setOnClickListener(null);
                    clubName.setText(null);
                    joinBtnText.setText(null);
                    clubDesc.setText(null);
                    planView.setVisibility(GONE);
                    return;
                }
                // The club icon goes through TPUtil.parseImg before it reaches the avatar.
                avatar.setUserAvatar(false, TPUtil.parseImg(data.club.icon, 30, 30));
                avatar.setIdentity(-1);
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openClubDetail(data.club);
                    }
                });
                clubName.setText(data.club.name);
                // There are three join states. A member gets a grey button with no listener, a
                // club with noAudit() gets a quick-join button, and any other club gets a join
                // button with an icon. Each branch sets the background, text, color, icon and
                // listener again, so a recycled row keeps nothing from its earlier item.
                if (data.club.isMember()) {
                    joinBtn.setBackgroundResource(R.drawable.shape_rect_round_bg_f2f2f2);
                    joinBtnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    joinBtnText.setText("已加入");
                    joinBtnText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_999999));
                    // Removes any join listener left from an earlier item, so tapping a member's
                    // button does nothing.
                    joinBtn.setOnClickListener(null);
                } else {
                    joinBtn.setBackgroundResource(R.drawable.shape_rect_round_bg_ffffff_border_1px_fc6970);
                    joinBtnText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                    if (data.club.noAudit()) {
                        joinBtnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        joinBtnText.setText("快速加入");
                        joinBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quickJoinClub(data.club.id);
                            }
                        });
                    } else {
                        joinBtnText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_people_30, 0, 0, 0);
                        joinBtnText.setText("加入");
                        joinBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                joinClub(data.club.id);
                            }
                        });
                    }
                }
                clubDesc.setText(data.content);
                // The plan preview is optional, and a null or isNull() plan hides it.
                if (data.clubPlan != null && !data.clubPlan.isNull()) {
                    planView.setVisibility(VISIBLE);
                    planImage.setImageURI(TPUtil.parseImg(data.clubPlan.image, 112, 71));
                    planTitle.setText(data.clubPlan.title);
                    planDesc.setText(data.clubPlan.desc);
                    planView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPlanDetail(data.clubPlan);
                        }
                    });
                } else {
                    planView.setVisibility(GONE);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts the view's context to Activity, so this view has to live in an
                        // Activity context or the tap throws ClassCastException. The recruit id
                        // string is parsed to an int by TypeParseUtil.
                        Intent intent = RecruitDetailController.getStartIntent((Activity) RecruitBlockView.this.getContext(),
                                TypeParseUtil.parseInt(data.id));
                        RecruitBlockView.this.getContext().startActivity(intent);
                    }
                });
            }

            private void joinClub(@NonNull final String clubId) {
                // Forwards the club id only when a listener is set. Otherwise the tap is dropped.
                if (mOnJoinClubClickListener != null) {
                    mOnJoinClubClickListener.joinClub(clubId);
                }
            }

            private void quickJoinClub(@NonNull final String clubId) {
                // Same forwarding as joinClub, but the id goes to the quick-join callback used for
                // clubs whose noAudit() is true.
                if (mOnJoinClubClickListener != null) {
                    mOnJoinClubClickListener.quickJoinClub(clubId);
                }
            }

            private void openPlanDetail(@NonNull final Recruit.Plan plan) {
                // The plan's string id is parsed to an int before the project page opens.
                ComicProjectActivity.open(RecruitBlockView.this.getContext(), TypeParseUtil.parseInt(plan.id), 2);
            }

            private void openClubDetail(@NonNull final Recruit.Club club) {
                // The view's context is wrapped in a ContextProxy for this call.
                OtherComicClubMainActivity.open(new ContextProxy(RecruitBlockView.this.getContext()), club.id);
            }
        }
    }

    /**
     * Implemented by the host to carry out joining. The view passes only the club id, and it never
     * changes the button state itself after a tap.
     */
    public interface OnJoinClubClickListener {
        void joinClub(@NonNull final String clubId);

        void quickJoinClub(@NonNull final String clubId);
    }
}
