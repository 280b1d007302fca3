/*
 * Declares the two halves of the club activities screen. The View side shows loading, error and
 * empty states, the club header, the activity list, the follow state, and opens other pages. The
 * Presenter side reacts to user actions and server results and reports back only through these
 * View methods. Ids are passed as strings for network calls and as ints when opening pages.
 */
package com.evneren.gugu.modules.home.follower.clubdetail;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubActivitiesVO;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubInfoVO;

import java.util.List;

public interface ClubActivitiesContract {

    interface View {
        void showLoadingView(boolean loading);

        void showLoadingEmpty();

        void showLoadingError(@NonNull String msg);

        void enableLoadingMoreView(boolean enable);

        void showLoadingMoreError(@NonNull String msg);

        void onLoadingMoreFinish();

        void bindClubInfoView(@NonNull ClubInfoVO info);

        /**
         * When append is true the list is added after the current items; when false it replaces
         * them.
         */
        void bindClubActivitiesListView(@NonNull List<ClubActivitiesVO> list, boolean append);

        void showActivitiesNewState(@NonNull String planId, boolean hasNew);

        void showFollowState(@NonNull String clubId, boolean hasFollow);

        void showPlanDetailPage(int planId);

        void showClubDetailPage(int clubId);
    }

    interface Presenter {
        void loadClubInfo(@NonNull String clubId);

        void loadFirstPageActivities(@NonNull String clubId);

        /**
         * from is the id of the last activity already shown. It acts as the paging cursor for the
         * next page.
         */
        void loadNextPageActivities(@NonNull String clubId, @NonNull String from);

        void updateFollowState(@NonNull String clubId, boolean toFollow);

        void clearNewState(@NonNull String planId);

        void openPlanDetailPage(int planId);

        void openClubDetailPage(int clubId);
    }
}
