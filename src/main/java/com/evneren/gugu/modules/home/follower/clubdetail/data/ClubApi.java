/*
 * Declares asynchronous club operations: following, unfollowing, clearing a new state, loading
 * club info and paging club activities. Each operation reports back through one of the nested
 * callback interfaces instead of returning a value.
 */
package com.evneren.gugu.modules.home.follower.clubdetail.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface ClubApi {
    void followClub(@NonNull String clubId, @NonNull Callback callback);

    void unFollowClub(@NonNull String clubId, @NonNull Callback callback);

    void clearNewSate(@NonNull String planId, @NonNull Callback callback);

    void queryClubInfo(@NonNull String clubId, @NonNull QueryCallback callback);

    void queryActivitiesFirstPage(@NonNull String clubId, @NonNull LoadListCallback callback);

    void queryActivitiesNextPage(@NonNull String clubId, @NonNull String lastId, @NonNull LoadListCallback callback);

    /**
     * Number of activities requested per page.
     */
    int activitiesPageSize();

    /**
     * Carries only a boolean outcome, so unlike QueryCallback and LoadListCallback no failure
     * message reaches the caller.
     */
    interface Callback {
        void onSuccess(boolean success);
    }

    interface QueryCallback {
        void onSuccess(@NonNull ClubInfoVO userInfo);

        void onFailed(@NonNull String msg);
    }

    interface LoadListCallback {
        void onSuccess(@Nullable List<ClubActivitiesVO> works);

        void onFailed(@NonNull String msg);
    }
}
