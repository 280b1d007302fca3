/*
 * Shows the logged-in user's fans as a paged list and opens a fan's profile on tap. The
 * constructor creates one UserGetMyFansApi. onRefresh reads the stored profile from Settings; when
 * one exists, it hands the user id and this controller to the API and asks for the first page.
 * onLoadMore asks for the next page. The API reports through the IUserGetMyFansCallback methods,
 * which replace or extend mDataList, notify mAdapter and close the indicators, while FansHolder
 * stores each UserProfile as its row's tag for the click handler.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserGetMyFansApi;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

public class NewFansController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<UserProfile> implements UserGetMyFansApi.IUserGetMyFansCallback {
    public NewFansController(Fragment fragment) {
        super(fragment);

        // The field declared below is assigned here, once per controller, and onRefresh and
        // onLoadMore reuse it.
        userGetMyFansApi = new UserGetMyFansApi(fragment.getActivity());
    }

    private UserGetMyFansApi userGetMyFansApi;

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int type) {
        return new FansHolder(itemView);
    }

    @Override
    public void onRefresh() {
        UserProfile user = Settings.getUserProfile();
        // Without a stored user profile, the refresh requests nothing.
        if(null != user){
            mViewHandler.setEmptyViewLoading(0, 0);
            // On every refresh this call comes before refreshList and gives the API the user id
            // and this callback.
            userGetMyFansApi.getMyFans(
                    user.userId, this);
            userGetMyFansApi.refreshList();
        }
    }

    @Override
    public void onLoadMore() {
        userGetMyFansApi.loadMoreList();
    }

    @Override
    public void onGetMyFansUserListRefreshSuccess(List<UserProfile> result) {
        mDataList.clear();
        mDataList.addAll(result);

        // An empty first page shows the empty_fans message, and the adapter is still notified so
        // the old rows disappear.
        if(mDataList.size() <= 0){
            mViewHandler.emptyData(0, R.string.empty_fans);
        }
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // Both indicators are closed on each success, as the load-more callback also does,
        // whichever request is finishing.
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onGetMyFansUserListLoadMoreSuccess(List<UserProfile> result) {
        mDataList.addAll(result);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onGetMyFansUserListNoMoreData() {
        // Logs the event with CreateUtils.trace and switches load more off; the success callbacks
        // close the indicators.
        CreateUtils.trace(this, "onGetMyFansUserListNoMoreData");
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onGetMyFansFailure(String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public int getItemLayoutRes(int type) {
        return R.layout.recyclerview_follow_or_fans_item;
    }

    public class FansHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<UserProfile> implements View.OnClickListener {

        private View itemView;
        private UserAvatar authorIcon;
        private TextView  authorName;
        private UserLevelView ulvLevel;

        public FansHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            authorIcon = (UserAvatar) itemView.findViewById(R.id.lapiRLIVIcon);
            authorName = (TextView) itemView.findViewById(R.id.lapiLLTVTitle);
            ulvLevel = (UserLevelView) itemView.findViewById(R.id.ulv_level);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(UserProfile data) {
            // The tag holds the bound profile for onClick, and it is replaced on every bind
            // because rows are recycled.
            itemView.setTag(data);
            // A VIP badge is shown when isVip equals 1, and the avatar address goes through
            // TPUtil.parseAvatarForSize45 first.
            authorIcon.setUserAvatar(data.isVip == 1, TPUtil.parseAvatarForSize45(data.avatar));
            authorIcon.setIdentity(data.identityLevel);
            authorName.setText(data.nickname);
            ulvLevel.setLevel(data.userLevel);
        }

        @Override
        public void onClick(View v) {
            // Only a UserProfile tag set by setData opens a profile, and the tap is recorded as
            // analytics event "w38" before the profile activity starts.
            if (v.getTag() != null && v.getTag() instanceof UserProfile) {
                AnalyticsUtil.trackEvent("w38");
                UserProfile userProfile = (UserProfile) v.getTag();
                AnotherNewActivity.open(mViewHandler.getActivity(), userProfile.userId);
            }
        }
    }
}
