/*
 * Defines the view and presenter roles of the search screen. The view exposes keyboard, text,
 * fragment-switch and button hooks. The presenter handles back, search and clear actions and
 * supplies the input hint and the keyword.
 */
package com.evneren.gugu.modules.home.contract;

import android.support.annotation.StringRes;

import com.evneren.gugu.common.base.BaseFragment;

public interface SearchActivityContract {

    interface View{
        /**
         * Lets code that holds only the view reach its presenter.
         */
        Presenter getPresenter();
        // 关闭键盘
        void closeKeyboard();
        // 文本输入框设置文本
        void setSearchText(String text);
        // 切换Fragment
        void switchFragment(BaseFragment hideFragment, BaseFragment showFragment);
        // 修改"搜索"/"返回"按钮
        void setSearch();
    }

    interface Presenter{
        // 用以获取Activity传递或自己重写获取文本输入框的提示字符
        @StringRes
        int getEditTextHitStrRes();
        void onBackPressed();
        void onSearchClick(String keywords);
        void onClearTextClick();
        // 用以获取Activity传递或自己重写获取搜索关键字
        String getKeywords();
    }
}
