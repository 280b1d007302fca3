/*
 * Contract for a club members' activity ranking screen. The View shows the caller's rank, the
 * ranking data and loading states. The Presenter fetches today's or the history ranking, retries,
 * and handles a tap on a member's avatar by uid.
 */
package com.evneren.gugu.module.club.contract;

import com.evneren.gugu.data.model.club.ComicClubContribution;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 漫社成员活动排行
 */

public interface ComicClubActiveRankingActivityContract {

    int TYPE_TODAY = 0;
    int TYPE_HISTORY = 1;

    /**
     * Source retention only: the annotation is dropped at compile time and cannot be read at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Type{}

    interface View {
        void setTitleBar(String myRank, String days);
        void resetData(ComicClubContribution activeRanking);
        void showLoading();
        void closeLoading();
        void showLoadingFail();
        void showPlaceholderView();
    }

    interface Presenter {
        void getTodayActiveRanking();
        void getHistoryActiveRanking();
        void onLoadingAgain();
        void onClickIcon(String uid);
    }
}
