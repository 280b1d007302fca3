/*
 * Presents a category menu made of a row of category columns from an ICreateCategoryMenuModel.
 * Beside it is a resource list from the ICreateCategoryResModel that the menu model returns for
 * the selected column. setModel binds both models to this presenter, redraws, then refreshes the
 * menu model if it is not loaded, or else the res model if that is not loaded. Selecting a column
 * swaps createCategoryResModel. Model callbacks are ignored unless the reporting model is the
 * current one.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.net.Uri;
import android.view.View;

import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.AbsCategoryHistoryResModel;
import com.evneren.gugu.modules.create.views.android.model.sp.SpClothingHistoryCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateCategoryMenuView;

public class CreateCategoryMenuPresenter implements ICreateCategoryMenuPresenter {
    private ICreateCategoryMenuView createCategoryMenuView;
    private ICreateCategoryMenuModel createCategoryMenuModel;
    /**
     * Resource list for the selected column. It is re-read from the menu model in setModel and
     * onClickCategoryColumn and compared by identity in callbacks.
     */
    private ICreateCategoryResModel createCategoryResModel;
    private ICreateMenuPresenter parentPresenter;

    public CreateCategoryMenuPresenter(ICreateMenuPresenter parentPresenter) {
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
    public ICreateCategoryMenuModel getModel() {
        return createCategoryMenuModel;
    }

    @Override
    public ICreateCategoryMenuView getView() {
        return createCategoryMenuView;
    }

    @Override
    public void setView(ICreateCategoryMenuView createSelectMenuView) {
        this.createCategoryMenuView = createSelectMenuView;
    }

    /**
     * Returns false without a view. Otherwise it makes the view point at this presenter before
     * rebinding the model.
     */
    @Override
    public boolean restoreView(ICreateCategoryMenuModel model) {
        if (getView() == null) {
            return false;
        }
        if (getView().getPresenter() != this) {
            getView().setPresenter(this);
        }
        setModel(model);
        return true;
    }

    @Override
    public boolean onBack() {
        return parentPresenter != null && parentPresenter.onBack();
    }

    /**
     * Expects a view to be set; there is no null check here, and the result is always true.
     */
    @Override
    public boolean show() {
        createCategoryMenuView.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean hide() {
        createCategoryMenuView.setVisibility(View.GONE);
        return true;
    }

    public ICreateCategoryMenuModel getCreateCategoryMenuModel() {
        return createCategoryMenuModel;
    }

    /**
     * The res model is derived before the null checks, so a model set without a view still caches
     * its res list. Unlike the package presenter, binding does not check which presenter the view
     * points at. At most one refresh starts: if the menu model is uninitialised and idle, only it
     * refreshes, even when the res list is also unloaded.
     */
    @Override
    public void setModel(ICreateCategoryMenuModel createCategoryMenuModel) {
        this.createCategoryMenuModel = createCategoryMenuModel;
        this.createCategoryResModel = createCategoryMenuModel != null ? createCategoryMenuModel.getCreateCategoryResModel() : null;
        if (this.createCategoryMenuModel == null || this.createCategoryMenuView == null) return;
        this.createCategoryMenuModel.setPresenter(this);
        show();
        createCategoryMenuView.setTitle(createCategoryMenuModel.getTitle());
        createCategoryMenuModel.onBeforeBind();
        if (createCategoryResModel != null) {
            createCategoryResModel.setPresenter(this);
            createCategoryResModel.onBeforeBind();
        }
        createCategoryMenuView.refreshCategoryColumn();
        createCategoryMenuView.refreshCategoryRes();
        if (!createCategoryMenuModel.isInit() && !createCategoryMenuModel.isUpdating()) {
            createCategoryMenuModel.refresh();
        } else if (createCategoryResModel != null && !createCategoryResModel.isInit() && !createCategoryResModel.isUpdating()){
            createCategoryResModel.refresh();
        }

    }

    public ICreateCategoryResModel getCreateCategoryResModel() {
        return createCategoryResModel;
    }

    @Override
    public int getCategoryColumnCount() {
        return createCategoryMenuModel != null ? createCategoryMenuModel.getCategoryColumnCount() : 0;
    }

    @Override
    public String getCategoryColumnName(int pos) {
        return createCategoryMenuModel != null ? createCategoryMenuModel.getCategoryColumnName(pos) : null;
    }

    @Override
    public boolean isCategoryColumnSelect(int pos) {
        return createCategoryMenuModel != null && createCategoryMenuModel.isCategoryColumnSelect(pos);
    }

    @Override
    public int getResCount() {
        return createCategoryResModel != null ? createCategoryResModel.getResCount() : 0;
    }

    /**
     * Unlike the other accessors, this one expects a res model to be present.
     */
    @Override
    public int getResPlaceImage(int pos) {
        return createCategoryResModel.getResPlaceImage(pos);
    }

    @Override
    public Uri getResImageUrl(int pos) {
        return createCategoryResModel != null ? createCategoryResModel.getResImageUrl(pos) : null;
    }

    @Override
    public String getResName(int pos) {
        return createCategoryResModel != null ? createCategoryResModel.getResName(pos) : null;
    }

    @Override
    public boolean isShowResName(int pos) {
        return createCategoryResModel != null && createCategoryResModel.isShowResName(pos);
    }

    @Override
    public boolean isResNameShowInside(int pos) {
        return createCategoryResModel != null && createCategoryResModel.isNameShowInside(pos);
    }

    @Override
    public void loadMoreCategoryRes() {
        CreateUtils.trace(this, "loadMoreCategoryRes");
        if (createCategoryResModel != null) {
            createCategoryResModel.loadMore();
        }
    }

    /**
     * Column clicks are ignored while the menu model is unloaded or updating, so the selection
     * cannot change mid-load. After selecting, the new res list is bound and drawn, and it is
     * refreshed only if it is neither initialised nor updating.
     */
    @Override
    public void onClickCategoryColumn(int pos) {
        if (createCategoryMenuModel == null || createCategoryMenuView == null) return;
        if (!createCategoryMenuModel.isInit() || createCategoryMenuModel.isUpdating()) return;
        createCategoryMenuModel.setSelectCategoryColumn(pos);
        createCategoryResModel = createCategoryMenuModel.getCreateCategoryResModel();
        if (createCategoryResModel != null) {
            createCategoryResModel.setPresenter(this);
            createCategoryResModel.onBeforeBind();
        }
        onRefreshCategoryColumn(createCategoryMenuModel);
        onRefreshCategoryRes(createCategoryResModel);
        if (createCategoryResModel != null && !createCategoryResModel.isInit() && !createCategoryResModel.isUpdating()) {
            createCategoryResModel.refresh();
        }
    }

    /**
     * History res lists take clicks at any time; other lists only once loaded and idle.
     */
    @Override
    public void onClickCategoryRes(int pos) {
        if (createCategoryResModel == null || createCategoryMenuView == null) return;
        if ((createCategoryResModel instanceof AbsCategoryHistoryResModel) ||
                (createCategoryResModel.isInit() && !createCategoryResModel.isUpdating())) {
            createCategoryResModel.onClickPackageRes(pos);
        }
    }

    @Override
    public void onRefreshCategoryColumn(ICreateCategoryMenuModel model) {
        if (createCategoryMenuModel != model) return;
        if (createCategoryMenuView != null) {
            createCategoryMenuView.refreshCategoryColumn();
        }
    }

    /**
     * A count of 0 or 1 is treated as empty: history models show the empty state, and any other
     * model jumps to the shop. Example: a non-history list with 1 item calls onJumpShop. With 2 or
     * more items, or a null model, loading finishes.
     */
    @Override
    public void onRefreshCategoryRes(ICreateCategoryResModel model) {
        if (createCategoryResModel != model) return;
        if (createCategoryMenuView != null) {
            createCategoryMenuView.refreshCategoryRes();
            if (model != null && model.getResCount() <= 1) {
                if (model instanceof AbsCategoryHistoryResModel ||
                        model instanceof SpClothingHistoryCategoryMenuModel) {
                    createCategoryMenuView.onLoadingEmpty();
                } else {
                    createCategoryMenuView.onJumpShop();
                }
            } else {
                createCategoryMenuView.onLoadingFinish();
            }
        }
    }

    @Override
    public void loading(ICreateCategoryResModel model) {
        if (createCategoryResModel != model) return;
        if (createCategoryMenuView != null) {
            createCategoryMenuView.onLoading();
        }
    }

    /**
     * Failure is shown only when the current list holds at most 1 item; longer lists keep their
     * content without a failure state.
     */
    @Override
    public void loadFail(ICreateCategoryResModel model) {
        if (createCategoryResModel != model) return;
        if (createCategoryMenuView != null && model != null && model.getResCount() <= 1) {
            createCategoryMenuView.onLoadingFail();
        }
    }

    @Override
    public void onClickReload() {
        if (createCategoryResModel != null) {
            createCategoryResModel.refresh();
        }
    }

    /**
     * Routes a click on position 0 of the current res list, skipping the readiness checks of
     * onClickCategoryRes.
     */
    @Override
    public void onClickJumpShop() {
        if (createCategoryResModel != null) {
            createCategoryResModel.onClickPackageRes(0);
        }
    }

    /**
     * Returns false while no res list is selected.
     */
    @Override
    public boolean getIsNewTab(int position) {
        return createCategoryResModel != null ? createCategoryResModel.getIsNewTab(position) : false;
    }
}
