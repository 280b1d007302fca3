/*
 * Contract for a category's resource grid. Each position below getResCount has an image, a
 * placeholder, a name and its placement, a new tag and a click hook.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.net.Uri;

import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public interface ICreateCategoryResModel extends IMenuModel<ICreateCategoryMenuPresenter> {
    int getResCount();

    boolean isNameShowInside(int position);

    Uri getResImageUrl(int position);

    int getResPlaceImage(int position);

    boolean isShowResName(int position);

    String getResName(int position);

    void onClickPackageRes(int position);

    boolean getIsNewTab(int position);
}
