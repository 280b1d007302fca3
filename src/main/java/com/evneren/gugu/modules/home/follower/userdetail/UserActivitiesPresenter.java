/*
 * Drives the user-detail screen. It asks the activities API for a user's profile and activity
 * list, follows or unfollows that user through the follow API, and forwards navigation requests
 * straight to the view. The view and both APIs are fixed at construction and shared by every call.
 * Results reach the view only through asynchronous callbacks. Follow and unfollow first require a
 * registered session and otherwise open the login page.
 */
package com.evneren.gugu.modules.home.follower.userdetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivitiesApi;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivityVO;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserInfoVO;

import java.util.List;

public class UserActivitiesPresenter implements UserActivitiesContract.Presenter {
    public static final String USER_FOLLOW = "USER_FOLLOW";
    public static final String USER_UNFOLLOW = "USER_UNFOLLOW";
    private final UserActivitiesContract.View mView;
    private final UserActivitiesApi mApi;
    private final UserFollowUserApi userFollowUserApi;

    public UserActivitiesPresenter(UserActivitiesContract.View view, UserActivitiesApi api,UserFollowUserApi userFollowUserApi) {
        mView = view;
        mApi = api;
        this.userFollowUserApi = userFollowUserApi;
    }

    @Override
    public void loadData(@NonNull String idUser) {
        // The loading indicator is shown before the request and hidden only on the bind path
        // below; the empty and error paths hand the screen to their own view states.
        mView.showLoadingView(true);

        mApi.loadUserActivities(idUser, new UserActivitiesApi.LoadCallback() {
            @Override
            public void onSuccess(@Nullable UserInfoVO userInfo, @Nullable List<UserActivityVO> datas) {
                // Both parts must be non-null to bind, so a non-null but empty list still takes
                // the bind path, while a null user info or a null list selects the empty state.
                if (userInfo != null && datas != null) {
                    mView.showLoadingView(false);

                    mView.bindUserInfoView(userInfo);
                    mView.bindUserActivitiesListView(datas);
                } else {
                    mView.showLoadingEmpty();
                }
            }

            @Override
            public void onFailed(@NonNull String message) {
                mView.showLoadingError(message);
            }
        });
    }

    @Override
    public void followUser(@NonNull String id) {
        if (!Settings.isRegistered()) {
            mView.showLoginPage();
        } else {
            // followUser sends "0" here, while unFollowUser sends "1". Only onFollow updates the
            // view, so onUnFollow or alerts arriving here leave the follow state unchanged.
            userFollowUserApi.followOne(id, "0", new UserFollowUserApi.iUserFollowUserCallback() {
                @Override
                public void onUnFollow() {

                }

                @Override
                public void onFollow() {
                    mView.showFollowState(true);
                }

                @Override
                public void onFollowUserAlerts(Alerts alerts) {

                }
            });
        }
    }

    @Override
    public void unFollowUser(@NonNull String id) {
        if (!Settings.isRegistered()) {
            mView.showLoginPage();
        } else {
            // Mirror of followUser with "1": only onUnFollow sets the view's follow state to
            // false, and the other callbacks are ignored.
            userFollowUserApi.followOne(id, "1", new UserFollowUserApi.iUserFollowUserCallback() {
                @Override
                public void onUnFollow() {
                    mView.showFollowState(false);

                }

                @Override
                public void onFollow() {

                }

                @Override
                public void onFollowUserAlerts(Alerts alerts) {

                }
            });
        }
    }

    /**
     * The open methods hold no logic of their own; each forwards its id unchanged to the matching
     * view method.
     */
    @Override
    public void openComicPage(@NonNull String worksId) {
        mView.showComicPage(worksId);
    }

    @Override
    public void openComicSerialPage(@NonNull String sectionId) {
        mView.showComicSerialPage(sectionId);
    }

    @Override
    public void openDramaPage(@NonNull String worksId) {
        mView.showDramaPage(worksId);
    }

    @Override
    public void openDramaSerialPage(@NonNull String sectionId) {
        mView.showDramaSerialPage(sectionId);
    }

    @Override
    public void openUserProfilePage(@NonNull String userId) {
        mView.showUserProfilePage(userId);
    }

    @Override
    public void updateActivityState(@NonNull String id) {
    }
}
