/*
 * Defines the view and presenter roles of the achievement screen. The view forwards user actions
 * to the presenter, and the presenter answers by calling view methods. For example,
 * openMedalInfoCard leads to showMedalDialog, notifyShareSuccess to showShareSuccess, and
 * clearTabNotify to updateTabDots.
 */
package com.evneren.gugu.modules.achievement;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.modules.user.domain.GetMedalInfo;
import com.evneren.gugu.modules.user.domain.GetMedalList;
import com.evneren.gugu.modules.user.domain.Medal;

public interface MyAchievementContract {
    interface View {
        void setAchievementData(GetMedalList result);
        void showMedalDialog(@NonNull Medal medal);
        void navigateToMyHonorPage();
        void navigateToGetExperiencePage();
        void navigateToExperienceDetailPage();
        void showLoading(boolean isShow);
        void showError(String errorMessage);
        void updateTabDots(int index, boolean isShow, String text);
        void showShareSuccess(@NonNull Medal medal);
        /**
         * Gives the presenter the Activity it passes to the API clients it creates.
         */
        Activity getHostActivity();
    }

    interface Presenter {
        void loadData();
        void openMyHonor();
        void openHowToGetExperience();
        void openExperienceDetail();
        /**
         * index is the tab position and is echoed back to updateTabDots.
         */
        void clearTabNotify(int index, @NonNull GetMedalInfo info);
        void openMedalInfoCard(@NonNull Medal medal);
        void notifyShareSuccess(@NonNull Medal medal);
    }
}
