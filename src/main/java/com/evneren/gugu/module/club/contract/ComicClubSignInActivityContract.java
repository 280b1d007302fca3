/*
 * Contract for club sign-in. The View shows sign-in data, a result dialog with call status and
 * reward, and loading states. The Presenter refreshes and handles a tap that carries the current
 * call status.
 */
package com.evneren.gugu.module.club.contract;

import com.evneren.gugu.data.model.club.SignInData;

/**
 * 漫社签到
 */

public interface ComicClubSignInActivityContract {

    interface View {
        void resetData(SignInData data);
        void showComicClubSignInDialog(String callStatus, int reward);
        void showLoading();
        void closeLoading();
        void showLoadingFail();
    }

    interface Presenter {
        void refresh();
        void onClickIcon(String callStatus);
    }
}
