/*
 * Shared state for a category menu model: presenter and parent links, load flags, and the column
 * data list whose size is the column count. The editor view is found through the presenter's
 * parent presenter. The block size string is derived from that view's model.
 */
package com.evneren.gugu.modules.create.views.android.model;

import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCreateCategoryMenuModel<T> implements ICreateCategoryMenuModel {
    protected ICreateCategoryMenuPresenter presenter;
    protected boolean isInit;
    protected boolean isUpdating;
    protected IMenuModel parent;

    protected List<T> dataList = new ArrayList<>();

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
        // Only reports whether a load is due: true when the model is neither loaded nor loading,
        // false otherwise. It starts no fetch itself.
        return !isInit() && !isUpdating();
    }

    @Override
    public int getCategoryColumnCount() {
        return dataList.size();
    }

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
        return parent;
    }

    @Override
    public void setParentModel(IMenuModel model) {
        this.parent = model;
    }

    @Override
    public EditorView getEditorView() {
        EditorView editorView = null;
        // Returns null when either the presenter or its parent presenter is missing.
        if (getPresenter() != null && getPresenter().getParentPresenter() != null) {
            ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
            editorView = presenter.getEditorView();
        }

        return editorView;
    }

    public boolean isBigBlock() {
        EditorView editorView = getEditorView();
        // False when no editor view or no editor model is reachable.
        return editorView != null && editorView.getModel() != null && editorView.getModel().isBigBlock();
    }

    public String getBlockSize() {
        // Gives "3" when the editor model says big block, and "2" otherwise, including when no
        // editor view or model is reachable.
        return isBigBlock() ? String.valueOf(3) : String.valueOf(2);
    }
}
