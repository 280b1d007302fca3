/*
 * Common contract for menu models. P ties each model to its presenter type, and parent links build
 * a model tree. refresh, loadMore and the two flags drive loading.
 */
package com.evneren.gugu.modules.create.views.android.model;

import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.IMenuPresenter;

public interface IMenuModel<P extends IMenuPresenter> {
    void setPresenter(P presenter);

    P getPresenter();

    void onBeforeBind();

    IMenuModel getParentModel();

    void setParentModel(IMenuModel model);

    EditorView getEditorView();

    boolean loadMore();

    boolean refresh();

    boolean isInit();

    boolean isUpdating();
}
