/*
 * Drives a view that lists package resources from an IPackageResMenuModel and relays the model's
 * load state to that view. Binding goes through restoreView and then setModel: the view is pointed
 * at this presenter, the model is attached, the view is titled and refreshed, and a first fetch
 * starts if the model is neither initialised nor updating. Model callbacks act only while the view
 * still names this presenter and the reporting model is the current one, so a view handed to
 * another presenter or a replaced model is left alone. Package-level queries return fixed empty
 * values, while resource queries forward to the model and fall back to 0 or null when none is set.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateComicPackageView;

public class PackageResMenuPresenter implements ICreatePackagePresenter<IPackageResMenuModel> {

    private IPackageResMenuModel model;
    private ICreateComicPackageView view;
    private ICreateMenuPresenter parentPresenter;

    public PackageResMenuPresenter(ICreateMenuPresenter parentPresenter) {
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
    public IPackageResMenuModel getModel() {
        return model;
    }

    @Override
    public ICreateComicPackageView getView() {
        return view;
    }

    @Override
    public void setModel(IPackageResMenuModel model) {
        this.model = model;
        // The model is stored even when binding is skipped; binding needs a non-null model and a
        // view that currently names this presenter as its own.
        if (model == null || view == null || view.getPresenter() == null || view.getPresenter() != this) {
            return;
        }
        show();
        view.setTitle(getTitle());
        // The presenter is set on the model before onBeforeBind and refresh, so callbacks raised
        // by those calls already pass the ownership checks below.
        model.setPresenter(this);
        model.onBeforeBind();
        view.refreshPackageRes();
        // A fetch starts only for a model that has never loaded and isn't already loading, which
        // prevents duplicate requests when a loaded model is bound again; the load-more state is
        // reset first.
        if (!model.isInit() && !model.isUpdating()) {
            resetViewStatus();
            model.refresh();
        }
    }

    @Override
    public void setView(ICreateComicPackageView view) {
        this.view = view;
    }

    @Override
    public boolean restoreView(IPackageResMenuModel model) {
        if (getView() == null) {
            return false;
        }
        // Claims the view if it has no presenter or another one, so the ownership check in
        // setModel passes and the model actually binds.
        if (getView().getPresenter() == null || getView().getPresenter() != this) {
            getView().setPresenter(this);
        }
        setModel(model);
        return true;
    }

    @Override
    public boolean onBack() {
        // Back is delegated to the parent presenter; with no parent it reports unhandled.
        return parentPresenter != null && parentPresenter.onBack();
    }

    @Override
    public boolean show() {
        if (view == null) {
            return false;
        }
        view.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void resetViewStatus() {
        if (view != null) {
            view.resetLoadMoreStatus();
        }
    }

    @Override
    public void onClickReload() {
        if (getModel() != null) {
            getModel().refresh();
        }
    }

    @Override
    public void onClickJumpShop() {

    }

    @Override
    public boolean hide() {
        if (view == null) {
            return false;
        }
        view.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean isShowPackage() {
        return false;
    }

    @Override
    public String getTitle() {
        return model != null ? model.getTitle() : null;
    }

    @Override
    public RecyclerView.Adapter getPackageAdapter() {
        return null;
    }

    @Override
    public int getPackageCount() {
        return 0;
    }

    @Override
    public String getPackageName(int i) {
        return null;
    }

    @Override
    public int getPackagePlaceImg(int i) {
        return 0;
    }

    @Override
    public Drawable getPackageDrawable(int i) {
        return null;
    }

    @Override
    public Uri getPackageUri(int i) {
        return null;
    }

    @Override
    public boolean hasPackageNewTag(int i) {
        return false;
    }

    @Override
    public boolean isPackageParent(int i) {
        return false;
    }

    @Override
    public boolean hasPackageChildren(int i) {
        return false;
    }

    @Override
    public boolean isPackageSelect(int i) {
        return false;
    }

    @Override
    public int getPackageResCount() {
        return model != null ? model.getPackageResCount() : 0;
    }

    @Override
    public int getPackageResPlaceImage(int i) {
        return model != null ? model.getPackageResPlaceImage(i) : 0;
    }

    @Override
    public Uri getPackageResImage(int i) {
        return model != null ? model.getPackageResImage(i) : null;
    }

    @Override
    public String getPackageResName(int i) {
        return model != null ? model.getPackageResName(i) : null;
    }

    @Override
    public int getPackageResImageRes(int i) {
        return model != null ? model.getPackageResImageRes(i) : 0;
    }

    @Override
    public void loadMorePackageRes() {
        if (model != null) {
            model.loadMore();
        }
    }

    @Override
    public void onClickPackage(int i) {

    }

    @Override
    public void onClickPackageRes(int i) {
        // Clicks are ignored until the model has loaded once, and while it is updating.
        if (model != null && model.isInit() && !model.isUpdating()) {
            model.onClickPackageRes(i);
        }
    }

    @Override
    public void onRefreshPackage(IPackageResMenuModel model) {

    }

    @Override
    public void onRefreshPackageRes(IMenuModel model) {
        if (view != null && view.getPresenter() == this && this.model == model) {
            view.setTitle(getTitle());
            view.refreshPackageRes();
            if (model != null && model instanceof IPackageResMenuModel) {
                IPackageResMenuModel packageModel = (IPackageResMenuModel) model;
                // Example: with a shop and exactly 1 resource the view jumps to the shop; with no
                // shop and 0 resources it shows the empty image and text; any other count, such as
                // a shop with 0 resources, just finishes loading.
                if (packageModel.needHandleEmpty()) {
                    if (packageModel.hasShop() && packageModel.getPackageResCount() == 1) {
                        view.onJumpShop();
                    } else if (!packageModel.hasShop() && packageModel.getPackageResCount() <= 0) {
                        view.onLoadingEmpty(R.drawable.create_menu_empty, R.string.comic_empty);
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

    @Override
    public void loading(IMenuModel model) {
        if (view != null && view.getPresenter() == this && this.model == model) {
            view.onLoading();
        }
    }

    @Override
    public void loadFail(IMenuModel model) {
        if (view == null || view.getPresenter() != this || this.model != model) {
            return;
        }
        // A failure is shown only when the list would otherwise be empty: with a shop at most 1
        // resource, without a shop at most 0; if needHandleEmpty is false nothing changes.
        if (model != null && model instanceof IPackageResMenuModel) {
            IPackageResMenuModel m = (IPackageResMenuModel) model;
            if (m.needHandleEmpty()) {
                if (m.hasShop() && m.getPackageResCount() <= 1) {
                    view.onLoadingFail();
                } else if (!m.hasShop() && m.getPackageResCount() <= 0) {
                    view.onLoadingFail();
                }
            }
        } else if (model == null) {
            view.onLoadingFail();
        }
    }

    @Override
    public boolean hasItemNewTag(int position) {
        return false;
    }
}
