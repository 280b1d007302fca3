/*
 * Presents a two-level package menu. It shows a list of packages from an ICreateComicPackageModel
 * and, for the selected package, a list of resources from the IPackageResMenuModel that the
 * package model currently returns. setModel binds both models, redraws them and starts a refresh
 * for any model that is neither initialised nor updating; restoreView first claims the view's
 * presenter slot. Model callbacks act only when the view still points at this presenter and the
 * reporting model is the current one, so results from a replaced model are dropped. Read accessors
 * return 0, null or false while a model is absent, and subclasses supply the package adapter.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.views.android.model.AbsHistoryPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateComicPackageModel;
import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DIYCharacterHistoryPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.PlanPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StoryboardHistoryPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateComicPackageView;

public abstract class AbsPackageMenuPresenter implements ICreatePackagePresenter<ICreateComicPackageModel> {
    protected ICreateMenuPresenter parentPresenter;
    protected ICreateComicPackageModel model;
    protected ICreateComicPackageView view;
    /**
     * Resource list of the currently selected package. It is re-read from
     * model.getCurrentPackageResMenuModel() in setModel and onClickPackage, and callbacks compare
     * against it by identity.
     */
    protected IPackageResMenuModel packageResModel;

    public AbsPackageMenuPresenter(ICreateMenuPresenter parentPresenter) {
        this.parentPresenter = parentPresenter;
    }

    @Override
    public void setParentPresenter(ICreateMenuPresenter parentPresenter) {
        this.parentPresenter = parentPresenter;
    }

    @Override
    public ICreateMenuPresenter getParentPresenter() {
        return parentPresenter;
    }

    @Override
    public ICreateComicPackageModel getModel() {
        return model;
    }

    @Override
    public ICreateComicPackageView getView() {
        return view;
    }

    /**
     * The model is stored even when no view is set or the view belongs to another presenter, so
     * restoreView can bind it later. Binding runs in this order: show, fetch the res model, call
     * onBeforeBind on both models, then draw with whatever data they hold. Only after that are
     * models refreshed, and only when neither initialised nor updating, so a load already in
     * progress is not restarted.
     */
    @Override
    public void setModel(ICreateComicPackageModel model) {
        this.model = model;
        if(this.model == null || this.view == null) return;
        if (this.view.getPresenter() == null || this.view.getPresenter() != this) return;
        show();
        packageResModel = model.getCurrentPackageResMenuModel();
        model.onBeforeBind();
        if (packageResModel != null) {
            packageResModel.setPresenter(this);
            packageResModel.onBeforeBind();
        }
        onRefreshPackage(model);
        onRefreshPackageRes(packageResModel);
        if (!model.isInit() && !model.isUpdating()) {
            model.refresh();
        }
        if (packageResModel != null && !packageResModel.isInit() && !packageResModel.isUpdating()) {
            // Clears the view's load-more state before the new list loads, so paging state from an
            // earlier list is not kept.
            resetViewStatus();
            packageResModel.refresh();
        }
    }

    @Override
    public void setView(ICreateComicPackageView view) {
        this.view = view;
    }

    /**
     * Returns false when there is no view. Otherwise it takes the view's presenter slot before
     * setModel, because setModel binds only when view.getPresenter() is this.
     */
    @Override
    public boolean restoreView(ICreateComicPackageModel model) {
        if (getView() == null) {
            return false;
        }
        if (getView().getPresenter() == null || getView().getPresenter() != this) {
            getView().setPresenter(this);
        }
        setModel(model);
        return true;
    }

    /**
     * Back handling is left to the parent; without a parent it returns false.
     */
    @Override
    public boolean onBack() {
        return parentPresenter != null && parentPresenter.onBack();
    }

    /**
     * Returns whether a view existed to make visible.
     */
    @Override
    public boolean show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public boolean hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void resetViewStatus() {
        if (view != null) {
            view.resetLoadMoreStatus();
        }
    }

    @Override
    public boolean isShowPackage() {
        return true;
    }

    /**
     * Yields an empty string, not null, while no resource list is selected.
     */
    @Override
    public String getTitle() {
        return packageResModel != null ? packageResModel.getTitle() : "";
    }

    @Override
    public int getPackageCount() {
        return model != null ? model.getPackageCount() : 0;
    }

    @Override
    public String getPackageName(int pos) {
        return model != null ? model.getPackageName(pos) : null;
    }

    @Override
    public int getPackagePlaceImg(int pos) {
        return model != null ? model.getPackagePlaceImage(pos) : 0;
    }

    @Override
    public Drawable getPackageDrawable(int pos) {
        return model != null ? model.getPackageDrawable(pos) : null;
    }

    @Override
    public Uri getPackageUri(int pos) {
        return model != null ? model.getPackageUri(pos) : null;
    }

    @Override
    public boolean isPackageParent(int pos) {
        return model != null && model.isParent(pos);
    }

    @Override
    public boolean hasPackageChildren(int pos) {
        return model != null && model.hasChildren(pos);
    }

    @Override
    public boolean hasPackageNewTag(int pos) {
        return model != null && model.hasNewTag(pos);
    }

    @Override
    public boolean isPackageSelect(int pos) {
        return model != null && model.isSelect(pos);
    }

    @Override
    public int getPackageResCount() {
        return packageResModel != null ? packageResModel.getPackageResCount() : 0;
    }

    @Override
    public int getPackageResPlaceImage(int pos) {
        return packageResModel != null ? packageResModel.getPackageResPlaceImage(pos) : 0;
    }

    @Override
    public Uri getPackageResImage(int pos) {
        return packageResModel != null ? packageResModel.getPackageResImage(pos) : null;
    }

    @Override
    public int getPackageResImageRes(int pos) {
        return packageResModel != null ? packageResModel.getPackageResImageRes(pos) : 0;
    }

    @Override
    public String getPackageResName(int pos) {
        return packageResModel != null ? packageResModel.getPackageResName(pos) : null;
    }

    @Override
    public void loadMorePackageRes() {
        if (packageResModel != null) {
            packageResModel.loadMore();
        }
    }

    /**
     * The package model changes its selection first, and only then is the current res model
     * re-read and bound. The refresh condition has two parts: an idle, uninitialised list, or any
     * list whose title equals the history category string. For example, a history list that is
     * already initialised and still updating is refreshed again on every click.
     */
    @Override
    public void onClickPackage(int pos) {
        if (model != null) {
            model.onClickPackage(pos);
            packageResModel = model.getCurrentPackageResMenuModel();
            if (packageResModel != null) {
                packageResModel.setPresenter(this);
                packageResModel.onBeforeBind();
            }
            onRefreshPackage(model);
            onRefreshPackageRes(packageResModel);
            if ((packageResModel != null && !packageResModel.isInit() && !packageResModel.isUpdating()) ||
                    (packageResModel != null && ContextUtil.getApplication().getString(R.string.create_menu_category_history).equals(packageResModel.getTitle()))) {
                resetViewStatus();
                packageResModel.refresh();
            }
        }
    }

    /**
     * History-type lists accept clicks at any time. Other lists accept them only once initialised
     * and while the package model, not the res model, is not updating.
     */
    @Override
    public void onClickPackageRes(int pos) {
        if (packageResModel != null) {
            if (packageResModel instanceof AbsHistoryPackageInfoResListMenuModel) {
                packageResModel.onClickPackageRes(pos);
                return;
            }
            if (packageResModel.isInit() && !model.isUpdating()) {
                packageResModel.onClickPackageRes(pos);
            }
        }
    }

    /**
     * Ignores refreshes from a package model other than the current one, or when the view now
     * serves another presenter.
     */
    @Override
    public void onRefreshPackage(ICreateComicPackageModel model) {
        if (view != null && view.getPresenter() == this && AbsPackageMenuPresenter.this.model == model) {
            view.refreshPackage();
        }
    }

    /**
     * Redraws the title and list, then picks the loading end state. Only models reporting
     * needHandleEmpty get special cases; all other models finish loading.
     */
    @Override
    public void onRefreshPackageRes(IMenuModel packageResMenuModel) {
        if (view != null && view.getPresenter() == this && this.packageResModel == packageResMenuModel) {
            view.setTitle(getTitle());
            view.refreshPackageRes();
            if (packageResMenuModel != null && packageResMenuModel instanceof IPackageResMenuModel) {
                IPackageResMenuModel iPackageResMenuModel = (IPackageResMenuModel) packageResMenuModel;
                if (iPackageResMenuModel.needHandleEmpty()) {
                    // With a shop entry and exactly one item, history lists show the history empty
                    // image and other lists jump to the shop. With a shop and 3 items, the final
                    // branch finishes loading.
                    if (iPackageResMenuModel.hasShop() && iPackageResMenuModel.getPackageResCount() == 1) {
                        if (iPackageResMenuModel instanceof AbsHistoryPackageInfoResListMenuModel) {
                            view.onLoadingEmpty(R.drawable.create_comic_history_empty, 0);
                        } else {
                            view.onJumpShop();
                        }
                    } else if (!iPackageResMenuModel.hasShop() && iPackageResMenuModel.getPackageResCount() <= 0) {
                        // With no shop and no items, the two history list types and the plan list
                        // get an empty state. Any other type gets no state call at all.
                        if (iPackageResMenuModel instanceof DIYCharacterHistoryPackageResMenuModel ||
                                iPackageResMenuModel instanceof StoryboardHistoryPackageInfoResListMenuModel) {
                            view.onLoadingEmpty(R.drawable.create_comic_history_empty, 0);
                        } else if (iPackageResMenuModel instanceof PlanPackageResMenuModel) {
                            view.onLoadingEmpty(R.drawable.create_menu_empty, R.string.create_empty_plan);
                        }
                    } else {
                        view.onLoadingFinish();
                    }
                } else {
                    view.onLoadingFinish();
                }
            } else {
                view.onLoadingFinish();
            }
        }
    }

    /**
     * Shows the loading state only for the current res model on a view this presenter still owns.
     */
    @Override
    public void loading(IMenuModel packageResMenuModel) {
        if (view != null && view.getPresenter() == this && this.packageResModel == packageResMenuModel) {
            view.onLoading();
        }
    }

    /**
     * Failure is shown only when the list is effectively empty: at most 1 item with a shop, or 0
     * without. A null current model reported as null also fails. Example: with a shop and 2 items,
     * nothing is shown, so the loaded items stay visible.
     */
    @Override
    public void loadFail(IMenuModel packageResMenuModel) {
        if (view != null && view.getPresenter() == this && this.packageResModel == packageResMenuModel) {
            if (packageResMenuModel != null && packageResMenuModel instanceof IPackageResMenuModel) {
                IPackageResMenuModel iPackageResMenuModel = (IPackageResMenuModel) packageResMenuModel;
                if (iPackageResMenuModel.needHandleEmpty()) {
                    if (iPackageResMenuModel.hasShop() && iPackageResMenuModel.getPackageResCount() <= 1) {
                        view.onLoadingFail();
                    } else if (!iPackageResMenuModel.hasShop() && iPackageResMenuModel.getPackageResCount() <= 0) {
                        view.onLoadingFail();
                    }
                }
            } else if (packageResMenuModel == null) {
                view.onLoadingFail();
            }
        }
    }

    /**
     * Reloads only the current resource list; the package list is not refreshed.
     */
    @Override
    public void onClickReload() {
        if (packageResModel != null) {
            packageResModel.refresh();
        }
    }

    /**
     * Routes through the same click handler as position 0 of the current resource list, bypassing
     * the init and updating checks in onClickPackageRes.
     */
    @Override
    public void onClickJumpShop() {
        if (packageResModel != null) {
            packageResModel.onClickPackageRes(0);
        }
    }

    /**
     * Returns false while no resource list is selected.
     */
    @Override
    public boolean hasItemNewTag(int position) {
        return packageResModel != null ? packageResModel.hasItemNewTag(position) : false;
    }

}
