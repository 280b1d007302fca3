/*
 * Shared base for package resource grids: presenter and parent links, the public resList whose
 * size is the item count, public load and paging flags, and a cell width w. Like the other bases,
 * it reaches the editor view through the parent presenter. It turns that view's big-block flag
 * into a block size string.
 */
package com.evneren.gugu.modules.create.views.android.model;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsPackageResMenuModel<T> implements IPackageResMenuModel {
    protected ICreatePackagePresenter presenter;
    protected IMenuModel parent;
    /**
     * Screen width minus 64 dp, split into five cells. With a 1080 px screen and 64 dp at 192 px,
     * w is 888 / 5 = 177 after integer division.
     */
    protected int w = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(64)) / 5;

    public List<T> resList = new ArrayList<>();

    /**
     * Public, so callers may set these flags directly.
     */
    public boolean isInit;
    public boolean isMore;

    public boolean isUpdating;


    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public boolean isUpdating() {
        return isUpdating;
    }

    public boolean isMore() {
        return isMore;
    }

    @Override
    public void setPresenter(ICreatePackagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ICreatePackagePresenter getPresenter() {
        return presenter;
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
    public int getPackageResCount() {
        return resList.size();
    }

    @Override
    public EditorView getEditorView() {
        EditorView editorView = null;
        // A parent presenter that is not an ICreateMenuPresenter yields null instead of a failed
        // cast.
        if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
            ICreateMenuPresenter p = (ICreateMenuPresenter) getPresenter().getParentPresenter();
            editorView = p.getEditorView();
        }

        return editorView;
    }

    public boolean isBigBlock() {
        EditorView editorView = getEditorView();
        return editorView != null && editorView.getModel() != null && editorView.getModel().isBigBlock();
    }

    public String getBlockSize() {
        // Gives "3" for a big-block editor model and "2" otherwise.
        return isBigBlock() ? String.valueOf(3) : String.valueOf(2);
    }

    @Override
    public boolean hasItemNewTag(int position) {
        return false;
    }

    @Override
    public int getPackageResPlaceImage(int position) {
        return R.drawable.create_comic_default;
    }
}
