/*
 * Contract for a category menu: a title, named columns that can be queried for selection and
 * selected by position, and the resource model that goes with them.
 */
package com.evneren.gugu.modules.create.views.android.model;

import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public interface ICreateCategoryMenuModel extends IMenuModel<ICreateCategoryMenuPresenter> {
    String getTitle();

    int getCategoryColumnCount();

    String getCategoryColumnName(int position);

    boolean isCategoryColumnSelect(int position);

    void setSelectCategoryColumn(int position);

    ICreateCategoryResModel getCreateCategoryResModel();
}
