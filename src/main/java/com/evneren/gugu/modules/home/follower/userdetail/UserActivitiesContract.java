/*
 * Pairs a view and a presenter for the page that shows one user's profile header and activity
 * list. The presenter takes user, activity or section ids as strings and reports back through the
 * view's loading, binding, follow-state and navigation callbacks.
 */
package com.evneren.gugu.modules.home.follower.userdetail;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivityVO;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserInfoVO;

import java.util.List;

public interface UserActivitiesContract {
    interface View {
        void showLoadingView(boolean b);
        void showLoadingEmpty();
        void showLoadingError(@NonNull String emptyDesc);
        void bindUserInfoView(@NonNull UserInfoVO data);
        void bindUserActivitiesListView(@NonNull List<UserActivityVO> data);
        void showFollowState(boolean isFollowed);
        /**
         * Sets the "new" flag on the listed activity whose id matches `activityId`.
         */
        void showActivityState(@NonNull String activityId, boolean curTag);

        void showComicSerialPage(@NonNull String activityId);
        void showComicPage(@NonNull String sectionId);
        void showDramaPage(@NonNull String sectionId);
        void showDramaSerialPage(@NonNull String activityId);
        void showLoginPage();
        void showUserProfilePage(@NonNull String id);
    }

    interface Presenter {
        void loadData(@NonNull String userId);
        void followUser(@NonNull String userId);
        void unFollowUser(@NonNull String userId);
        /**
         * Takes the same activity id the view later passes back to `showActivityState`.
         */
        void updateActivityState(@NonNull String activityId);
        void openComicSerialPage(@NonNull String activityId);
        void openComicPage(@NonNull String sectionId);
        void openDramaPage(@NonNull String sectionId);
        void openDramaSerialPage(@NonNull String activityId);
        void openUserProfilePage(@NonNull String userId);
    }
}
