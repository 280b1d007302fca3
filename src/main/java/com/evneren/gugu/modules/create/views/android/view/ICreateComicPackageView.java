/*
 * The presenter's handle on the package picker. Beyond the title and loading states, it can redraw
 * the package strip and the resource grid and supply its own empty-state image and text.
 */
package com.evneren.gugu.modules.create.views.android.view;

import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

public interface ICreateComicPackageView extends IMenuView<ICreatePackagePresenter>{
	void setTitle(String title);
	void refreshPackage();
	void refreshPackageRes();
	void resetLoadMoreStatus();
	void onLoading();
	void onLoadingFail();
	void onLoadingFinish();
	void onJumpShop();
	void onLoadingEmpty(int drawableRes,int stringRes);
}
