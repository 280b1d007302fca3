/*
 * Relays movie-menu events to the bound editor view and to registered listeners, and decides what
 * the preview screen shows for each action. The menu root view is fixed at construction and
 * supplies the current scene, the current action op and the active classify menu. The editor view
 * is attached later through setMovieEditorView, and until then calls leave the screen untouched.
 * Update and visibility events reach the listeners added with addListener before the editor
 * reacts. Whether editing is blocked depends on two flags: the children-menu visibility recorded
 * by onAfterChildrenMenuVisible, and the value given to setShowEditor.
 */
package com.evneren.gugu.module.movie.menu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.DismissAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.enums.PassEffectType;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.editor.IMovieEditorView;
import com.evneren.gugu.module.movie.menu.children.BackgroundChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.MusicChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.TableauChildrenMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.module.movie.menu.op.InsertActionOp;
import com.evneren.gugu.module.movie.menu.op.ModifyActionOp;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class ActionListenerAdapter implements OnActionChangedListener {
    /**
     * Supplies the current scene, the current action op and the current classify menu, and
     * receives the operation-panel calls made while editing.
     */
    @NonNull
    private final MovieMenuRootView menuRootView;
    /**
     * Null until setMovieEditorView runs; every use below checks it first, so events that arrive
     * before binding change nothing on screen.
     */
    @Nullable
    private IMovieEditorView movieEditorView;
    /**
     * Being a set, it registers a listener added twice only once; HashSet gives no notification
     * order.
     */
    @NonNull
    private final Set<OnActionChangedListener> notifyRefreshListeners = new HashSet<>();

    /**
     * Mirrors the last visibility passed to onAfterChildrenMenuVisible; while it is true the
     * editor stays blocked and the button check is passed true.
     */
    private boolean isChildrenMenuVisible = false;

    /**
     * Block state that checkEditorBlock uses when no children menu is open.
     */
    private boolean isShowEditor = false;

    /**
     * Package-private, so only classes in this menu package can create the adapter.
     */
    ActionListenerAdapter(@NonNull MovieMenuRootView menuRootView) {
        this.menuRootView = menuRootView;
    }

    public void addListener(@NonNull OnActionChangedListener l) {
        notifyRefreshListeners.add(l);
    }

    public void setMovieEditorView(@NonNull IMovieEditorView movieEditorView) {
        this.movieEditorView = movieEditorView;
    }

    /**
     * Previews the scene up to and including the selected action. Actions are copied in order
     * until one has a matching actionId: for A, B, C with B selected the screen gets [A, B]. If no
     * id matches, every action is copied, and with no scene an empty list is passed.
     */
    public void onItemSelected(@NonNull BaseAction action) {
        // 截取当前点击坐标前的actions
        List<BaseAction> actions = new ArrayList<>();
        if (menuRootView.getScene() != null) {
            for (BaseAction a : menuRootView.getScene().actions) {
                actions.add(a);
                if (a.actionId.equals(action.actionId)) {
                    break;
                }
            }
        }
        setScreenData(actions);
        // Closing the character editor also re-applies the block state.
        closeEditorCharacter();
    }

    /**
     * Restores the full action list after a selection is cancelled; does nothing without a scene.
     */
    public void onCancelItemSelected() {
        if (menuRootView.getScene() != null) {
            setScreenData(menuRootView.getScene().actions);
        }
    }

    /**
     * Only forwards to the listeners; the editor is not touched for list changes.
     */
    @Override
    public void onActionListChanged(@NonNull BaseScene scene) {
        for (OnActionChangedListener l : notifyRefreshListeners) {
            if (l != null) {
                l.onActionListChanged(scene);
            }
        }
    }

    /**
     * Previews the scene up to the copied action and hands that action to the screen as its custom
     * action.
     */
    public void onCopyAction(@NonNull BaseScene scene, @NonNull BaseAction action) {
        closeEditorCharacter();

        if (movieEditorView != null) {
            // Passes the position just after the action, so an action at index 2 gives 3; an
            // action absent from the list gives -1 + 1 = 0.
            movieEditorView.setScreenData(ActionOp.findPreviewActions(scene.actions, scene.actions.indexOf(action) + 1));
            movieEditorView.getScreen().setCustom(action);
        }
    }

    /**
     * Prepares an existing action for editing. It shows its name, previews the scene up to it and
     * sets it as the screen's custom action. Then it opens the operation panel or screen editor
     * matching its type string.
     */
    public void onEditAction(@NonNull BaseScene scene, @NonNull BaseAction action) {
        closeEditorCharacter();

        if (movieEditorView != null) {
            // Music and sound actions get no name banner when edit starts.
            if (!(action instanceof MusicAction) && !(action instanceof SoundAction)) {
                movieEditorView.showCurrentActionName(getActionDescribe(action));
            }

            movieEditorView.setScreenData(ActionOp.findPreviewActions(scene.actions, scene.actions.indexOf(action) + 1));
            movieEditorView.getScreen().setCustom(action);

            // Type strings not listed here get only the preview and custom action. Each cast
            // assumes the type string matches the action's class; otherwise a ClassCastException
            // is thrown.
            switch (action.type) {
                case "dialogue_n":
                    menuRootView.showDialogueNarratorOperationByText((DialogueNarratorAction) action);
                    movieEditorView.getScreen().showDialogEditor(action);
                    break;
                case "dialogue_c":
                    menuRootView.showDialogueCharacterOperationByExpression((DialogueCharacterAction) action);
                    movieEditorView.getScreen().showDialogEditor(action);
                    break;
                case "chat_user":
                    menuRootView.showChatOperationByText((ChatUserAction) action);
                    movieEditorView.getScreen().showChatEditor(action);
                    break;
                case "chat_sys":
                    menuRootView.showChatSysOperationByText((ChatSysAction) action);
                    movieEditorView.getScreen().showChatEditor(action);
                    break;
                case "character":
                    // The on-screen character editor is switched on only when the character
                    // classify menu is not already the current one.
                    if (!(menuRootView.getCurrentClassifyMenuView() instanceof MovieCharacterMenuView)) {
                        movieEditorView.getScreen().setEditorCharacter(true);
                    }
                    break;
                case "video":
                    menuRootView.onChooseVideo();
                    break;
                case "bg_block":
                    BgBlockAction bgBlockAction = (BgBlockAction) action;
                    // The custom background guide shows only when the block has a non-empty JSON
                    // url.
                    if (!TPUtil.isStrEmpty(bgBlockAction.blockJsonUrl)) {
                        movieEditorView.showAlterCustomBgGuide();
                    }
                    break;
                case "dismiss":
                    // Only a dismiss of character type turns the character editor off; other
                    // dismiss types, and strings that parse to null, do nothing here.
                    ActionType type = ActionType.parseType(((DismissAction) action).dismissType);
                    if (type != null) {
                        switch (type) {
                            case Character:
                                movieEditorView.getScreen().setEditorCharacter(false);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs after an action changes: listeners are told first, then the editor refreshes the
     * banner, updates its data for that one action and sets it as custom.
     */
    @Override
    public void onUpdateAction(@NonNull final BaseAction action) {
        for (OnActionChangedListener l : notifyRefreshListeners) {
            if (l != null) {
                l.onUpdateAction(action);
            }
        }

        if (movieEditorView != null) {
            movieEditorView.showCurrentActionName(getActionDescribe(action));
            movieEditorView.updateScreenData(action);
            movieEditorView.getScreen().setCustom(action);

            // Unlike onEditAction, this switch opens no operation panels and has no video case.
            // Dialogue and chat types share their editors, and a music dismiss stops playback in
            // both the menu and the screen.
            switch (action.type) {
                case "dialogue_n":
                case "dialogue_c":
                    movieEditorView.getScreen().showDialogEditor(action);
                    break;
                case "chat_user":
                case "chat_sys":
                    movieEditorView.getScreen().showChatEditor(action);
                    break;
                case "character":
                    if (!(menuRootView.getCurrentClassifyMenuView() instanceof MovieCharacterMenuView)) {
                        movieEditorView.getScreen().setEditorCharacter(true);
                    }
                    break;
                case "bg_block":
                    BgBlockAction bgBlockAction = (BgBlockAction) action;
                    if (!TPUtil.isStrEmpty(bgBlockAction.blockJsonUrl)) {
                        movieEditorView.showAlterCustomBgGuide();
                    }
                    break;
                case "dismiss":
                    ActionType type = ActionType.parseType(((DismissAction) action).dismissType);
                    if (type != null) {
                        switch (type) {
                            case Character:
                                movieEditorView.getScreen().setEditorCharacter(false);
                                break;
                            case Music:
                                menuRootView.closeMusic();
                                movieEditorView.getScreen().stopMusic();
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Same listener notification and screen refresh as onUpdateAction, but no type-specific editor
     * is opened.
     */
    public void onUpdateWithVoice(@NonNull final BaseAction action) {
        for (OnActionChangedListener l : notifyRefreshListeners) {
            if (l != null) {
                l.onUpdateAction(action);
            }
        }

        if (movieEditorView != null) {
            movieEditorView.showCurrentActionName(getActionDescribe(action));
            movieEditorView.updateScreenData(action);
            movieEditorView.getScreen().setCustom(action);
        }
    }

    /**
     * Sets the background effect from the action's pass effect. NONE shows the normal effect and
     * DARK_CURTAIN the curtain; null or any other value leaves it unchanged.
     */
    public void onChangedPassEffectType(@NonNull BaseAction action) {
        if (movieEditorView == null) return;

        closeEditorCharacter();
        PassEffectType effectType = ActionType.getPassEffectType(action);

        if (effectType != null) {
            if (effectType == PassEffectType.NONE) {
                movieEditorView.getScreen().showNormalBgEffect();
            } else if (effectType == PassEffectType.DARK_CURTAIN) {
                movieEditorView.getScreen().showCurtainBgEffect();
            }
        }
    }

    public void onCloseEditAction(@NonNull BaseAction action) {
        if (movieEditorView != null) {
            movieEditorView.closeEditAction(action);
        }
    }

    /**
     * Refreshes the preview from the scene's current list, then re-applies the block state.
     */
    public void onDeleteAction(@NonNull BaseScene scene, @NonNull final BaseAction action) {
        setScreenData(scene.actions);
        checkEditorBlock();
    }

    /**
     * Results from the menu root's resource stream are handled on the Android main thread. Only a
     * DismissAction result triggers a menu update; other actions are ignored here.
     */
    public void useResource(@NonNull final ResourceType type, @NonNull Object tag) {
        menuRootView.useResource(type, tag)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseAction>() {
                    @Override
                    public void accept(BaseAction baseAction) {
                        if (baseAction instanceof DismissAction) {
                            menuRootView.update();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * Before a children menu hides, pending character changes are submitted to the editor; showing
     * a menu does nothing here.
     */
    public void onBeforeChildrenMenuVisible(IChildrenMenuView menuView, boolean visible) {
        if (!visible) {
            if (movieEditorView != null) {
                movieEditorView.submitCharacterChange();
            }
        }
    }

    @Override
    public void onAfterChildrenMenuVisible(IChildrenMenuView menuView, boolean visible) {
        // Recorded first, so that checkEditorButtonVisible below reads the new value.
        this.isChildrenMenuVisible = visible;

        for (OnActionChangedListener l : notifyRefreshListeners) {
            if (l != null) {
                l.onAfterChildrenMenuVisible(menuView, visible);
            }
        }

        if (movieEditorView == null) return;

        // A menu opened with no current op shows the full scene and reruns the editor button
        // check.
        if (visible && menuRootView.getCurrentActionOp() == null) {
            if (menuRootView.getScene() != null) {
                setScreenData(menuRootView.getScene().actions);
            }
            checkEditorButtonVisible();
        }

        // Screen editing is blocked exactly while a children menu is shown.
        movieEditorView.setEditorBlock(visible);

        // The banner names the last background, picture or music still in effect for the open
        // menu. The preview list is cut at source + 1 for an insert or modify op; otherwise the
        // single-argument findPreviewActions is used.
        if (visible) {
            String actionName = "";
            if (menuRootView.getScene() != null) {
                List<BaseAction> previewActions = ActionOp.findPreviewActions(menuRootView.getScene().actions);
                if (menuRootView.getCurrentActionOp() instanceof InsertActionOp) {
                    previewActions = ActionOp.findPreviewActions(menuRootView.getScene().actions, ((InsertActionOp) menuRootView.getCurrentActionOp()).source + 1);
                } else if (menuRootView.getCurrentActionOp() instanceof ModifyActionOp) {
                    previewActions = ActionOp.findPreviewActions(menuRootView.getScene().actions, ((ModifyActionOp) menuRootView.getCurrentActionOp()).source + 1);
                }
                // Other menu types, or no menu view, leave the banner text empty.
                if (menuView != null) {
                    if (menuView instanceof BackgroundChildrenMenuView) {
                        actionName = findLastActionName(previewActions, ActionType.Background);
                    } else if (menuView instanceof TableauChildrenMenuView) {
                        actionName = findLastActionName(previewActions, ActionType.Pic);
                    } else if (menuView instanceof MusicChildrenMenuView) {
                        actionName = findLastActionName(previewActions, ActionType.Music);
                    }
                }
            }
            movieEditorView.showCurrentActionName(actionName);
        } else {
            movieEditorView.hideCurrentActionName();
        }

        showPreviewGuide();
    }

    /**
     * Scans in order, keeping the latest action of the type and dropping it when a dismiss of that
     * type follows. For [bg A, bg B, dismiss background] nothing remains, so the result is empty.
     * For [bg A, dismiss background, bg C] it describes C.
     */
    private String findLastActionName(List<BaseAction> actions, ActionType type) {
        BaseAction lastAction = null;
        mainFor:
        for (BaseAction action : actions) {
            ActionType at = ActionType.parseType(action);
            if (at != null && at == type) {
                lastAction = action;
            }
            if (action instanceof DismissAction) {
                DismissAction dismissAction = (DismissAction) action;
                ActionType at2 = ActionType.parseType(dismissAction.dismissType);
                if (at2 != null && at2 == type) {
                    lastAction = null;
                    continue mainFor;
                }
            }
        }
        // For music only, when nothing is active in the list, falls back to the menu root's last
        // music action for the current scene.
        if (type == ActionType.Music && lastAction == null) {
            lastAction = menuRootView.findLastMusicActionByCurrentScene();
        }
        return getActionDescribe(lastAction);
    }

    /**
     * Builds the banner text: a fixed Chinese prefix plus the action's name for background,
     * picture and music types. Music needs a MusicAction whose res is not null; null or any other
     * type gives an empty string.
     */
    @NonNull
    private String getActionDescribe(@Nullable BaseAction action) {
        if (action == null) return "";
        String actionName = "";
        ActionType actionType = ActionType.parseType(action);
        if (actionType != null) {
            switch (actionType) {
                case Background:
                    actionName = "使用背景:" + action.name;
                    break;
                case Pic:
                    actionName = "目前效果:" + action.name;
                    break;
                case Music:
                    if (action instanceof MusicAction && ((MusicAction) action).res != null) {
                        actionName = "播放背景音乐:" + action.name;
                    }
                    break;
            }
        }
        return actionName;
    }

    /**
     * While a text operation panel is visible, the screen is blocked, the title bar is disabled
     * and an empty banner is shown. Hiding the panel unblocks, enables the title bar and hides the
     * banner.
     */
    public void onEditTextOperationVisible(boolean visible) {
        if (movieEditorView != null) {
            movieEditorView.setEditorBlock(visible);
            movieEditorView.setTitleBarEnabled(!visible);

            if (visible) {
                movieEditorView.showCurrentActionName("");
            } else {
                movieEditorView.hideCurrentActionName();
            }

            showPreviewGuide();
        }
    }

    /**
     * Re-applies the block state before hiding the character turnaround view.
     */
    public void closeEditorCharacter() {
        if (movieEditorView != null) {
            checkEditorBlock();
            movieEditorView.hideCharacterTurnAroundView();
        }
    }

    public void setScreenData(@NonNull List<BaseAction> actions) {
        if (movieEditorView != null) {
            movieEditorView.setScreenData(actions);
        }
    }

    public void showCharacterTurnAroundView(@NonNull CharacterAction characterAction) {
        if (movieEditorView != null) {
            movieEditorView.showCharacterTurnAroundView(characterAction);
        }
    }

    /**
     * Passes the children-menu flag straight to the editor's button check.
     */
    public void checkEditorButtonVisible() {
        if (movieEditorView != null) {
            if (isChildrenMenuVisible) {
                movieEditorView.checkEditorButtonVisible(true);
            } else {
                movieEditorView.checkEditorButtonVisible(false);
            }
        }
    }

    /**
     * An open children menu always blocks editing; otherwise isShowEditor decides.
     */
    private void checkEditorBlock() {
        if (movieEditorView != null) {
            if (isChildrenMenuVisible) {
                movieEditorView.setEditorBlock(true);
            } else {
                movieEditorView.setEditorBlock(isShowEditor);
            }
        }
    }

    /**
     * Needs both a bound editor and a current scene.
     */
    private void showPreviewGuide() {
        if (movieEditorView != null && menuRootView.getScene() != null) {
            movieEditorView.showPreviewGuide(menuRootView.getScene());
        }
    }

    public void closeChatEditor() {
        if (movieEditorView != null) {
            movieEditorView.getScreen().dismissChatEditor();
        }
    }

    /**
     * Takes effect only at the next checkEditorBlock call, not immediately.
     */
    public void setShowEditor(boolean showEditor) {
        isShowEditor = showEditor;
    }
}
