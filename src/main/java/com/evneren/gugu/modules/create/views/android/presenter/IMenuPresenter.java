/*
 * Contract for a presenter tied by its type parameters to its own model, view and parent presenter
 * types, with model restore, back handling and show/hide operations that each report success as a
 * boolean.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.view.IMenuView;

public interface IMenuPresenter<P extends IMenuPresenter, M extends IMenuModel, V extends IMenuView> {

    M getModel();
    void setModel(M model);
    V getView();
    void setView(V view);
    P getParentPresenter();
    void setParentPresenter(P presenter);
    boolean restoreView(M model);
    boolean onBack();
    boolean show();
    boolean hide();
}
