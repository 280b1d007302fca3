/*
 * Contract between a category menu view and its presenter. Views read the position-indexed column
 * and resource accessors to draw, and report user actions such as column or resource clicks, load
 * more, reload and jump to shop. Models report refresh, loading and failure through the callbacks.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateCategoryMenuView;

public interface ICreateCategoryMenuPresenter extends IMenuPresenter<ICreateMenuPresenter, ICreateCategoryMenuModel, ICreateCategoryMenuView> {
    int getCategoryColumnCount();

    String getCategoryColumnName(int pos);

    boolean isCategoryColumnSelect(int pos);

    int getResCount();

    /**
     * Returns a drawable resource id, as the annotation requires.
     */
    @DrawableRes
    int getResPlaceImage(int pos);

    Uri getResImageUrl(int pos);

    String getResName(int pos);

    boolean isShowResName(int pos);

    boolean isResNameShowInside(int pos);

    void loadMoreCategoryRes();

    boolean getIsNewTab(int pos);

    void onClickCategoryColumn(int pos);

    void onClickCategoryRes(int pos);

    /**
     * Callbacks take the reporting model; the shown implementation ignores any model other than
     * its current one.
     */
    void onRefreshCategoryColumn(ICreateCategoryMenuModel model);

    void onRefreshCategoryRes(ICreateCategoryResModel model);

    void loading(ICreateCategoryResModel model);

    void loadFail(ICreateCategoryResModel model);

    void onClickReload();

    void onClickJumpShop();
}
