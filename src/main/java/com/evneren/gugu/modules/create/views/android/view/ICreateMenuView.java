/*
 * Top-level menu contract: it shows and closes a dialog menu tied to a dialog's data and an editor
 * view, and reports whether one is open. It also exposes the package and category sub-views so the
 * presenter can reach them.
 */
package com.evneren.gugu.modules.create.views.android.view;

import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

public interface ICreateMenuView extends IMenuView<ICreateMenuPresenter>{
	void showDialogMenu(DialogData dialogData, EditorView editorView);
	boolean isShowingDialogMenu();
	void closeDialogMenu();
	void setHasStoryboard(boolean hasStoryboard);
	ICreateComicPackageView getCreateComicPackageView();
	ICreateCategoryMenuView getCreateCategoryMenuView();
}
