/*
 * Shared state for the resource grid of a category menu: presenter and parent links, load and
 * paging flags, and dataList, whose size is the resource count. Like the category model, it
 * reaches the editor view through the presenter's parent presenter and derives a block size from
 * it. It also records a click on the first cell and gives default new-tag and placeholder answers.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.util.SparseArray;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCreateCategoryResModel<T> implements ICreateCategoryResModel, IRefreshAndLoadMoreList<T> {
    protected ICreateCategoryMenuPresenter presenter;
    protected IMenuModel parentModel;
    protected boolean isInit;
    protected boolean isUpdating;
    /**
     * Whether more pages remain; only declared here, so subclasses set it.
     */
    protected boolean isMore;
    protected List<T> dataList = new ArrayList<>();

    /**
     * Keyed by int; this class neither reads nor writes it.
     */
    protected SparseArray<IPackageResMenuModel> cache = new SparseArray<>();

    @Override
    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ICreateCategoryMenuPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public IMenuModel getParentModel() {
        return this.parentModel;
    }

    @Override
    public void setParentModel(IMenuModel model) {
        parentModel = model;
    }

    @Override
    public int getResCount() {
        return dataList.size();
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public boolean isUpdating() {
        return isUpdating;
    }

    @Override
    public boolean refresh() {
        // Starts nothing; true only when the model is neither loaded nor loading.
        return !isInit() && !isUpdating();
    }

    @Override
    public EditorView getEditorView() {
        EditorView editorView = null;
        // A missing presenter or parent presenter leaves the result null.
        if (getPresenter() != null && getPresenter().getParentPresenter() != null) {
            ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
            editorView = presenter.getEditorView();
        }

        return editorView;
    }

    public boolean isBigBlock() {
        EditorView editorView = getEditorView();
        return editorView != null && editorView.getModel() != null && editorView.getModel().isBigBlock();
    }

    public String getBlockSize() {
        // Gives "3" for a big-block editor model and "2" otherwise, also when the editor view is
        // unreachable.
        return isBigBlock() ? String.valueOf(3) : String.valueOf(2);
    }

    @Override
    public void onClickPackageRes(int position) {
        // Only the first cell records the cloud-shop click event through CreateUmengUtil; other
        // positions do nothing here.
        if (position == 0) {
            CreateUmengUtil.clickCloudShop();
        }
    }

    @Override
    public boolean getIsNewTab(int position) {
        return false;
    }

    @Override
    public int getResPlaceImage(int position) {
        return R.drawable.create_comic_default;
    }
}
