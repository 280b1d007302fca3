package com.evneren.gugu.modules.create.views.android.view;

import com.evneren.gugu.modules.create.views.android.presenter.IMenuPresenter;

/**
 * Pairs a view with its presenter type. setVisibility and getVisibility match android View's
 * signatures, so a View subclass satisfies them without extra code.
 */
public interface IMenuView<P extends IMenuPresenter>{
	void setPresenter(P presenter);
	P getPresenter();
	void setVisibility(int visibility);
	int getVisibility();
}
