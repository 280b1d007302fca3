/*
 * Contract between the other-club page and its presenter. OtherComicClubMainActivity implements
 * View. The Presenter is driven by that activity's clicks and by its requestData calls on create
 * and on retry.
 */
package com.evneren.gugu.module.club.contract;

public interface OtherComicClubMainActivityContract {
    interface View {
        /**
         * isFrame picks the icon frame drawable; in the activity this parameter is named isHair.
         */
        void setClubInfo(String icon, String bg, boolean isFrame, int level, String name, String intro, int rank, int currMember, int totalMember);

        /**
         * status takes the activity's STATE_* codes. Codes without a case fall to its default
         * branch.
         */
        void setApplyStatus(int status);

        void setClubFollowStatus(boolean isFollow);

        void followSuccess();

        void followFail();

        void unFollowSuccess();

        void unFollowFail();

        void hidePlanUnReadDot();

        void showLoading();

        void closeLoading();

        void showLoadingFail();

        void showFollowBtn();

        void showClubUnReadCount(int count);

        void toastJoinClubError(String msg);
    }

    interface Presenter {
        void requestData(String clubId);

        void onClickApply();

        void onClickPlan();

        void onClickFollow();

        void onClickMember();

        void onClickHonor();

        void onClickComicPostBar();

        /**
         * The activity's back arrow calls finish directly rather than this method.
         */
        void onBackPressed();

        void onClickRank();
    }
}
