/*
 * Defines how the nickname edit screen and its presenter talk. Int states for the hint and the
 * clear button are checked at compile time by IntDef annotations. The View calls let the presenter
 * update the screen, and the Presenter calls are what the screen makes on user actions.
 */
package com.evneren.gugu.modules.welcome.setting.nickname;

import android.support.annotation.IntDef;

import com.trello.rxlifecycle2.LifecycleTransformer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface ModifyNicknameContract {

    int NICKNAME_STATUS_INIT = 0;
    int NICKNAME_STATUS_WARN = 1;

    @IntDef({NICKNAME_STATUS_INIT, NICKNAME_STATUS_WARN})
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {}

    /**
     * These are the contract's own values, not Android's View constants; the activity maps them to
     * View.VISIBLE and View.GONE.
     */
    int VISIBLE = 0;
    int GONE = 1;

    @IntDef({VISIBLE, GONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {}

    interface View {
        void setNicknameWarning(@Status int status);

        void setNicknameSuggest(String nicknameSuggest);

        void setNickname(String name);

        String getNickname();

        void setClearVisibility(@Visibility int visibility);

        void showLoading();

        void closeLoading();

        void onIllegalNickname();

        <T> LifecycleTransformer<T> bindToLifeCycle();
    }

    interface Presenter {
        void onSetNicknameClick();

        void onBtnRandomClick();

        void onUpdateNickNameSuccessNext();
    }
}
