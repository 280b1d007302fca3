/*
 * Connects ClubApi calls to the club activities View. loadClubInfo shows a loading state, fetches
 * the header and, only on success, chains into the first page of activities. Later pages are
 * fetched with the last shown activity id as a cursor. Load-more stays enabled only while pages
 * come back full. Follow changes and clearing the "new" flag report a final state to the View even
 * when the server call fails.
 */
package com.evneren.gugu.modules.home.follower.clubdetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubActivitiesVO;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubApi;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubInfoVO;

import java.util.List;

public class ClubActivitiesPresenter implements ClubActivitiesContract.Presenter {
    private final ClubActivitiesContract.View mView;
    private final ClubApi                     mClubApi;

    public ClubActivitiesPresenter(ClubActivitiesContract.View view, ClubApi api) {
        mView = view;
        mClubApi = api;
    }

    @Override
    public void loadClubInfo(@NonNull final String clubId) {
        // A failed header request shows the empty placeholder, and in that case no activities are
        // requested.
        mView.showLoadingView(true);
        mClubApi.queryClubInfo(clubId, new ClubApi.QueryCallback() {
            @Override
            public void onSuccess(@NonNull ClubInfoVO info) {
                mView.showLoadingView(false);
                mView.bindClubInfoView(info);
                // The activity list is loaded only after the header is bound, so the header stays
                // at position 0.
                loadFirstPageActivities(clubId);
            }

            @Override
            public void onFailed(@NonNull String message) {
                mView.showLoadingEmpty();
            }
        });
    }

    @Override
    public void loadFirstPageActivities(@NonNull final String clubId) {
        mClubApi.queryActivitiesFirstPage(clubId, new ClubApi.LoadListCallback() {
            @Override
            public void onSuccess(@Nullable List<ClubActivitiesVO> activities) {
                // A null or empty first page disables load-more and leaves the current rows as
                // they are.
                if (activities == null || activities.size() == 0) {
                    mView.enableLoadingMoreView(false);
                } else {
                    mView.bindClubActivitiesListView(activities, false);
                    // Only a full page suggests there may be more. If activitiesPageSize() were
                    // 20, 20 results would keep load-more on and 19 would turn it off.
                    mView.enableLoadingMoreView(activities.size() >= mClubApi.activitiesPageSize() ? true : false);
                }
            }

            @Override
            public void onFailed(@NonNull String message) {
                mView.showLoadingMoreError(message);
            }
        });
    }

    @Override
    public void loadNextPageActivities(@NonNull String clubId, @NonNull String from) {
        mClubApi.queryActivitiesNextPage(clubId, from, new ClubApi.LoadListCallback() {
            @Override
            public void onSuccess(@Nullable List<ClubActivitiesVO> activities) {
                if (activities == null || activities.size() == 0) {
                    mView.enableLoadingMoreView(false);
                } else {
                    mView.bindClubActivitiesListView(activities, true);
                    mView.enableLoadingMoreView(activities.size() >= mClubApi.activitiesPageSize() ? true : false);
                }
                // Called on both paths so the adapter always leaves its loading-more state,
                // whatever the result.
                mView.onLoadingMoreFinish();
            }

            @Override
            public void onFailed(@NonNull String message) {
                mView.showLoadingMoreError(message);
                mView.onLoadingMoreFinish();
            }
        });
    }

    @Override
    public void updateFollowState(@NonNull final String clubId, final boolean toFollow) {
        if(toFollow){
            mClubApi.followClub(clubId, new ClubApi.Callback() {
                @Override
                public void onSuccess(boolean success) {
                    // On success the View shows the requested state. On failure it shows the
                    // opposite, which is the state before the click, so the header matches the
                    // server.
                    if(success)
                        mView.showFollowState(clubId, toFollow);
                    else
                        mView.showFollowState(clubId, !toFollow);
                }
            });
        } else {
            mClubApi.unFollowClub(clubId, new ClubApi.Callback() {
                @Override
                public void onSuccess(boolean success) {
                    if(success)
                        mView.showFollowState(clubId, toFollow);
                    else
                        mView.showFollowState(clubId, !toFollow);
                }
            });
        }
    }

    @Override
    public void clearNewState(@NonNull final String planId) {
        mClubApi.clearNewSate(planId, new ClubApi.Callback() {
            @Override
            public void onSuccess(boolean success) {
                // Success clears the badge. Failure passes hasNew as true, so the badge stays.
                mView.showActivitiesNewState(planId, !success);
            }
        });
    }

    @Override
    public void openPlanDetailPage(int planId) {
        mView.showPlanDetailPage(planId);
    }

    @Override
    public void openClubDetailPage(int clubId){
        mView.showClubDetailPage(clubId);
    }
}
