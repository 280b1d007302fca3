/*
 * The presenter's handle on the category picker: it sets the title, redraws the column list or
 * resource grid, and switches the loading widget's states.
 */
package com.evneren.gugu.modules.create.views.android.view;

import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public interface ICreateCategoryMenuView extends IMenuView<ICreateCategoryMenuPresenter>{
	void setTitle(String title);
	void refreshCategoryColumn();
	void refreshCategoryRes();
	void onLoading();
	void onLoadingFail();
	void onLoadingFinish();
	void onJumpShop();
	void onLoadingEmpty();
}
