/*
 * Contract for the user's own club home page. The View receives the club header, including a
 * contribution value, and manages several unread badges: plan, message, chat, sign-in and club.
 * The Presenter handles refresh, back press and one click handler per entry point.
 */
package com.evneren.gugu.module.club.contract;

/**
 * 漫社首页
 */

public interface ComicClubMainActivityContract {

    interface View {
        void setClubInfo(String icon, String bg, boolean isFrame, int level, String name, int rank, int currMember, int totalMember, int contributioning);
        void showLoading();
        void closeLoading();
        void showLoadingFail();
        void hidePlanUnReadDot();
        void hideMsgUnReadDot();
        void setChatUnReadCount(int unReadCount);
        void hideChatUnReadDot();
        void hideSignInUnReadDot();
        /**
         * Plan unread arrives as ready-made text, whereas chat unread is passed as a count.
         */
        void setPlanUnReadCount(String pos1Text);
        /**
         * A single call both toggles the club badge and supplies its text.
         */
        void showClubUnReadDot(boolean show, String text);
    }

    interface Presenter {
        void onClickIcon();
        void refresh();
        void onClickMsg();
        void onClickTask();
        void onClickChat();
        void onClickSignIn();
        void onClickShop();
        void onClickRank();
        void onClickStyle();
        void onClickUpdate();
        void onClickRecruit();
        void onClickPlan();
        void onBackPressed();

        void onClickComicPostBar();
    }
}
