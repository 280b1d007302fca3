/*
 * Shows the list of users that the signed-in user follows. A refresh asks UserGetMyFollowsApi for
 * the first page and a load-more asks for the next one. The API answers through the callback
 * methods, which replace or append to mDataList and then notify the adapter. Between onStart and
 * onStop the controller also takes sticky CircleOfConcernEvent events on the main thread: type 1
 * refetches the whole list, and type 2 removes the unfollowed user locally. Tapping a row opens
 * that user's page.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.UserGetMyFollowsApi;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注列表
 */
public class NewFollowController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<UserProfile> implements UserGetMyFollowsApi.IUserGetMyFollowsCallback {

    private UserGetMyFollowsApi userGetMyFollowsApi;

    public NewFollowController(Fragment fragment) {
        super(fragment);
        // One API instance is built from the fragment's activity and is reused for every refresh
        // and load-more call during the controller's life.
        userGetMyFollowsApi = new UserGetMyFollowsApi(fragment.getActivity());
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new FollowHolder(itemView);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_follow_or_fans_item;
    }

    @Override
    public void onRefresh() {
        // With no stored profile, nothing is requested and the list keeps its current contents.
        UserProfile profile = Settings.getUserProfile();
        if (profile != null){
            mViewHandler.setEmptyViewLoading(0,0);
            // The user id and this callback are handed to the API first, and refreshList is called
            // after that.
            userGetMyFollowsApi.getMyFollows(profile.userId, this);
            userGetMyFollowsApi.refreshList();
        }
    }

    @Override
    public void onLoadMore() {
        userGetMyFollowsApi.loadMoreList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so the isRegistered guard
        // keeps repeated onStart calls safe.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, an event posted while the screen was stopped is still
     * delivered on the next register. Each handled branch removes it, so it is not delivered again
     * on a later onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowUpdateEvent(CircleOfConcernEvent event) {
        // Types other than 1 and 2 are ignored and stay sticky.
        switch (event.getType()) {
            case 1://关注
                // Only the type of the data is checked here; its value is not used, because the
                // whole list is fetched again.
                if (event.getData() instanceof String) {
                    onRefresh();
                }
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case 2://取消关注
                if (event.getData() instanceof String) {
                    String unfollowUserId = (String) event.getData();
                    // The loop removes only the first matching entry and breaks right away, so the
                    // for-each iterator is never advanced after the list has changed. For example,
                    // with [a, b, c] and id b, the list becomes [a, c].
                    for (UserProfile userProfile : mDataList) {
                        if (unfollowUserId.equals(userProfile.userId)) {
                            mDataList.remove(userProfile);
                            mAdapter.notifyDataSetChanged();
                            // Removing the last followed user switches the screen to the
                            // empty-follow state.
                            if (mDataList.size() <= 0) {
                                mViewHandler.emptyData(0, R.string.empty_follow);
                            }
                            break;
                        }
                    }
                }
                EventBus.getDefault().removeStickyEvent(event);
                break;
        }
    }

    @Override
    public void onGetMyFollowsFailure(String message) {
        // Either a refresh or a load-more may have failed, so both indicators are ended before the
        // failure state is shown.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onGetMyFollowsUserListRefreshSuccess(List<UserProfile> userList) {
        // A refresh replaces the whole list. The adapter is still notified on an empty result, so
        // old rows disappear behind the empty state.
        mDataList.clear();
        mDataList.addAll(userList);
        if (mDataList.size() <= 0) {
            mViewHandler.emptyData(0, R.string.empty_follow);
        }
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onGetMyFansUserListLoadMoreSuccess(List<UserProfile> userList) {
        // Each new page is appended in arrival order, and nothing removes duplicates.
        mDataList.addAll(userList);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onGetMyFansUserListNoMoreData() {
        CreateUtils.trace(this, "onGetMyFansUserListNoMoreData");
        mViewHandler.setLoadMoreEnable(false);
    }

    public class FollowHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<UserProfile> implements View.OnClickListener {

        private View itemView;
        private UserAvatar authorIcon;
        private TextView authorName;
        private UserLevelView ulvLevel;

        public FollowHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.authorIcon = (UserAvatar) itemView.findViewById(R.id.lapiRLIVIcon);
            this.authorName = (TextView) itemView.findViewById(R.id.lapiLLTVTitle);
            this.ulvLevel = (UserLevelView) itemView.findViewById(R.id.ulv_level);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(UserProfile data) {
            // The profile is stored as the row's tag so onClick can read it back.
            itemView.setTag(data);
            // The VIP frame depends on isVip being exactly 1, and the avatar URL is sized through
            // parseAvatarForSize45.
            authorIcon.setUserAvatar(data.isVip == 1,
                    TPUtil.parseAvatarForSize45(data.avatar));
            authorIcon.setIdentity(data.identityLevel);
            authorName.setText(data.nickname);
            ulvLevel.setLevel(data.userLevel);
        }

        @Override
        public void onClick(View v) {
            // A row with no tag, or with a tag that is not a UserProfile, ignores the tap. This
            // guards the cast below.
            if (v.getTag() == null) return;
            if (!(v.getTag() instanceof UserProfile)) return;
            // The analytics event is recorded before the other user's page is opened.
            AnalyticsUtil.trackEvent("w37");
            UserProfile userData = (UserProfile) v.getTag();
            AnotherNewActivity.open(mViewHandler.getActivity(), userData.userId);
        }

    }

}
