/*
 * Declares the two sides of a view–presenter pair for a dialog with a length-limited text field
 * and up to three buttons. The presenter supplies the title, the message, the button texts,
 * backgrounds and colours, and the limits, and it receives the button clicks. The view reports the
 * typed message and shows loading and the count indicator. Each side is handed the other through
 * setPresenter and setView.
 */
package com.evneren.gugu.common.widget.contract;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public interface LimitEditTextTwoBtnDialogContract {
    interface View {
        void setPresenter(Presenter presenter);

        boolean isMessageEmpty();

        String getMessage();

        void loading();
        void loadFinish();
        void setHint(@StringRes int resId);
        void setHint(String hint);
        void setMaxCountFormatter(@StringRes int id);
        void setMaxCountFormatter(String formatter);
        void setCountIndicatorColor(@ColorRes int id);
        void setCenterBtnWidthAndHeight(int width, int height);
        void setCountIndicatorMargin(int left, int top, int right, int bottom);
    }

    interface Presenter {
        void onClickLeftBtn();

        void onClickCenterBtn();

        void onClickRightBtn();

        /**
         * Gives the presenter the view it can query, for example through isMessageEmpty and
         * getMessage, together with a context.
         */
        void setView(View view, Context context);

        CharSequence getTitle();

        String getAlterMessage();

        boolean isOnlyBtn();

        @StringRes
        int getLeftBtnTextRes();

        @DrawableRes
        int getLeftBtnBgRes();

        @ColorRes
        int getLeftBtnTextColorRes();

        @StringRes
        int getCenterBtnTextRes();

        @DrawableRes
        int getCenterBtnBgRes();

        @ColorRes
        int getCenterBtnTextColorRes();

        @StringRes
        int getRightBtnTextRes();

        @DrawableRes
        int getRightBtnBgRes();

        @ColorRes
        int getRightBtnTextColorRes();

        int getLimitMode();

        /**
         * Together with getMinCount, gives the bounds of the limited text field. The view's count
         * indicator formats these values with the string from getMaxCountFormatter.
         */
        int getMaxCount();

        int getMinCount();

        int getLimitEditTextMinHeightDp();

        boolean showCountIndicator();

        /**
         * The presenter's way to close the dialog, for example after handling a button click.
         */
        void dismiss();

        @StringRes
        int getMaxCountFormatter();
    }
}
