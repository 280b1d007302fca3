/*
 * Shared base for package strips. It holds the presenter and parent links, the package list whose
 * size is the package count, the load flags and the currently shown resource model. It gives
 * defaults for name, drawable, placeholder and the parent and children flags. The editor view is
 * found by walking to the presenter's parent presenter.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPackageMenuModel<T> implements ICreateComicPackageModel {
    protected ICreatePackagePresenter presenter;
    protected IMenuModel parent;
    /**
     * Returned by getCurrentPackageResMenuModel; nothing here assigns it, so it stays null until a
     * subclass does.
     */
    protected IPackageResMenuModel currentPackageResMode;
    /**
     * Icon edge in px for package thumbnails: 40 dp, converted once when the object is built.
     */
    protected int w = ScreenUtil.dpToPx(40);

    /**
     * Public, so code outside the class may change it directly.
     */
    public List<T> packageList = new ArrayList<>();

    /**
     * Keyed by int and unused in this class, so subclasses decide what each key means.
     */
    protected SparseArray<IPackageResMenuModel> packageResMenuModelCache = new SparseArray<>();

    protected boolean isInit;
    protected boolean isUpdating;

    @Override
    public boolean isInit() {
        return this.isInit;
    }

    @Override
    public boolean isUpdating() {
        return this.isUpdating;
    }

    @Override
    public void setPresenter(ICreatePackagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ICreatePackagePresenter getPresenter() {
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
    public int getPackageCount() {
        return packageList.size();
    }

    @Override
    public String getPackageName(int position) {
        return null;
    }

    @Override
    public Drawable getPackageDrawable(int position) {
        return null;
    }

    @Override
    public int getPackagePlaceImage(int position) {
        return R.drawable.create_comic_default;
    }

    @Override
    public boolean isParent(int position) {
        return false;
    }

    @Override
    public boolean hasChildren(int position) {
        return false;
    }

    @Override
    public IPackageResMenuModel getCurrentPackageResMenuModel() {
        return currentPackageResMode;
    }

    @Override
    public EditorView getEditorView() {
        EditorView editorView = null;
        if (getPresenter() != null &&
                getPresenter().getParentPresenter() != null &&
                getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
            // The instanceof check guards the cast; a parent presenter of another type leaves the
            // result null.
            ICreateMenuPresenter presenter = (ICreateMenuPresenter) getPresenter().getParentPresenter();
            editorView = presenter.getEditorView();
        }

        return editorView;
    }
}
