/*
 * Defines the contract between the nickname screen and its presenters. Presenters call the View
 * methods to update the form, and the screen calls the Presenter methods on user actions and to
 * set itself up.
 */
package com.evneren.gugu.modules.welcome.contract;

import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SettingNicknameActivityContract {
    int NICKNAME_STATUS_INIT = 0;
    int NICKNAME_STATUS_WARN = 1;

    interface View {

        void setNicknameWarning(@Status int status);

        void setNicknameSuggest(String nicknameSuggest);

        void setNickname(String nickname);

        String getNickname();

        void setClearVisibility(@Visibility int visibility);

        void showLoading();

        void closeLoading();
    }

    interface Presenter {
        void onSetNicknameClick();

        void onBtnRandomClick();

        /**
         * 获取标题栏title
         *
         * @return title对应的字符串资源
         */
        @StringRes
        int getTitleBarTitleRes();

        /**
         * 是否显示标题栏回退按钮
         */
        boolean isShowBackIcon();

        /**
         * 更新昵称成功后的下一步操作
         */
        void onUpdateNickNameSuccessNext();
    }

    /**
     * The contract's own visibility codes, separate from the android.view.View constants; the
     * screen maps them itself.
     */
    int VISIBLE = 0;
    int GONE = 1;

    /**
     * Source-retention IntDefs are checked only by lint at build time, and at run time any int
     * passes.
     */
    @IntDef({NICKNAME_STATUS_INIT, NICKNAME_STATUS_WARN})
    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    @IntDef({VISIBLE, GONE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }
}
