/*
 * Shows the members of one club in a refreshable list, using the club id from the fragment
 * argument "clubId". Each refresh replaces the whole list with the server result and then turns
 * load-more off, because this list is fetched in a single call. Each row shows the avatar, name,
 * level and a role badge picked from the member type id. It also shows featured and award counts,
 * each hidden at zero. Tapping a row opens AnotherNewActivity for that member's user id.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleListTypeCallback;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.ClubApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

public class ClubMemberController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubMember> {
    /**
     * Stays null when the fragment has no arguments or no "clubId" entry; it is passed to ClubApi
     * as is.
     */
    private String clubId;
    private Context context;

    public ClubMemberController(Fragment fragment) {
        super(fragment);
        // Captured once from the fragment's activity; used for the role strings and for opening
        // the member page.
        context = fragment.getActivity();
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            clubId = arguments.getString("clubId");
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View convertView, int viewType) {
        return new ClubMemberHolder(convertView);
    }

    @Override
    public void onRefresh() {
        ClubApi.getClubMemberList(clubId, new SingleListTypeCallback<List<ComicClubMember>>(null, null) {
            @Override
            public void onSuccess(List<ComicClubMember> comicClubList) {
                // Clearing before adding makes each refresh replace the list instead of appending
                // to it.
                mDataList.clear();
                mDataList.addAll(comicClubList);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                //这里没有加载更多所以直接关掉
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(String msg) {
                // On failure, both the refresh and load-more indicators are stopped and the
                // failure state is shown; the rows already loaded are kept.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });
    }


    @Override
    public int getItemLayoutRes(int pos) {
        return R.layout.view_club_member_item;
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Binds one member row and opens that member's page when the row is tapped.
     */
    private class ClubMemberHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubMember> implements View.OnClickListener {
        private UserAvatar memberIcon;
        private UserLevelView ulvLevel;
        private TextView memberName;
        private TextView memberPost;
        private TextView cupCount;
        private TextView selectionCount;

        public ClubMemberHolder(View root) {
            super(root);

            memberIcon = (UserAvatar) root.findViewById(R.id.ua_avatar);
            memberName = (TextView) root.findViewById(R.id.comic_club_member_name);
            ulvLevel = (UserLevelView) root.findViewById(R.id.ulv_level);
            memberPost = (TextView) root.findViewById(R.id.comic_club_member_post);
            cupCount = (TextView) root.findViewById(R.id.cup_count);
            selectionCount = (TextView) root.findViewById(R.id.selection_count);

            root.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubMember data) {
            mData = data;
            // The avatar gets its VIP look only when is_vip equals 1.
            memberIcon.setUserAvatar(mData.getIs_vip()==1, TPUtil.parseAvatarForSize30(mData.getTitle_img()));
            memberIcon.setIdentity(mData.getIdentityLevel());
            // Falls back to the app's no-name string when the member has no name.
            memberName.setText(TPUtil.isStrEmpty(mData.getName()) ?
                    GuGuContextUtil.getApplication().getString(R.string.gugu_noname) : mData.getName());
            ulvLevel.setLevel(mData.getUserLevel());

            String name = "";
            int bgRes = R.drawable.bg_comic_club_normal;
            // Type 1 gets the president badge and text, and type 2 gets the administrator badge.
            // Any other value gets the normal-member badge, so every branch overwrites both
            // initial values.
            switch (mData.getType().getMember_type_id()) {
                case 1: //社长
                    bgRes = R.drawable.bg_comic_club_president;
                    name = getContext().getResources().getString(R.string.comic_club_member_post_president);
                    break;
                case 2: //管理员
                    bgRes = R.drawable.bg_comic_club_administrator;
                    name = getContext().getResources().getString(R.string.comic_club_member_post_administrator);
                    break;
                default: //普通成员
                    bgRes = R.drawable.bg_comic_club_normal;
                    name = getContext().getResources().getString(R.string.comic_club_member_post_normal);
                    break;
            }
            memberPost.setText(name);
            memberPost.setBackgroundResource(bgRes);
            setCupAndSelectionCount(mData.getFeatured_num(), mData.getAward_count());
        }

        /**
         * A count of zero hides its view; for example, featured 5 and award 0 shows "5" and hides
         * the cup count.
         */
        private void setCupAndSelectionCount(int featuredNum, int awardCount) {
            if (featuredNum == 0) {
                selectionCount.setVisibility(View.GONE);
            } else {
                selectionCount.setVisibility(View.VISIBLE);
                selectionCount.setText(String.valueOf(featuredNum));
            }

            if (awardCount == 0) {
                cupCount.setVisibility(View.GONE);
            } else {
                cupCount.setVisibility(View.VISIBLE);
                cupCount.setText(String.valueOf(awardCount));
            }
        }

        @Override
        public void onClick(View v) {
            // mData is null until setData runs, so taps before binding are ignored.
            if (mData != null) {
                AnotherNewActivity.open(getContext(), String.valueOf(mData.getUserId()));
            }
        }
    }
}
