/*
 * Contract for the top-level create menu presenter. It is a menu presenter whose parent type is
 * its own kind, and it listens for resource-type menu clicks. It also holds the EditorView,
 * handles intents, receives storyboard, character, entity, group and dialog selections, and binds
 * child menu presenters to their models. The shown child presenters delegate onBack to it.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.content.Intent;

import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateComicPackageModel;
import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateMenuView;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateResTypeMenuView;

public interface ICreateMenuPresenter extends IMenuPresenter<ICreateMenuPresenter, IMenuModel, ICreateMenuView>, CreateResTypeMenuView.IOnClickResTypeMenuListener {
    EditorView getEditorView();

    void closeChildrenMenu();

    void setEditorView(EditorView editorView);

    void handleIntent(Intent actionIntent);

    void onStoryBoardSelected(String storyBoardId);

    void onCharacterSelected(CharacterData characterData, boolean isNew);

    void onEntitySelected(ResData res);

    void onGroupSelected();

    void onDialogSelected(DialogData data);

    /**
     * Each bind method takes a model and returns one of the same type, for the child presenter it
     * names.
     */
    ICreateComicPackageModel bindFoldPackageMenuPresenter(ICreateComicPackageModel model);

    ICreateCategoryMenuModel bindCategoryMenuPresenter(ICreateCategoryMenuModel model);

    /**
     * Gives access to the category child presenter; the shown category presenter keeps this
     * interface as its parent.
     */
    ICreateCategoryMenuPresenter getCreateCategoryMenuPresenter();

    ICreateComicPackageModel bindPackageMenuPresenter(ICreateComicPackageModel model);

    IPackageResMenuModel bindPackageResMenuPresenter(IPackageResMenuModel resPresenter);
}
