/*
 * Declares what the movie menu root must add to IMenuRootView. It turns a chosen resource into an
 * action stream and opens the menus and operation panels for each kind of action. It also plays
 * and stops music and answers queries about the current scene and action op. Operation panels
 * return their result through OnResultCallback and report cancel or dismiss through separate
 * listeners. The editor view is attached with bindMovieEditorView and change listeners with
 * addOnActionChangedListener.
 */
package com.evneren.gugu.module.movie.menu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evneren.gugu.common.interfaces.OnCancelListener;
import com.evneren.gugu.common.interfaces.OnDismissListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.editor.IMovieEditorView;
import com.evneren.gugu.module.movie.menu.model.CharacterPartType;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;

import io.reactivex.Observable;

import java.util.List;

@SuppressWarnings("unused")
public interface IMovieMenuRootView extends IMenuRootView {
    /**
     * Emits the action built from the resource; ActionListenerAdapter observes it on the main
     * thread and updates the menu when a dismiss action arrives.
     */
    @NonNull
    Observable<? extends BaseAction> useResource(@NonNull ResourceType type, @NonNull Object tag);

    void showChatSysOperationByText(ChatSysAction action);

    void showDialogueMenu();

    void showSubtitlesMenu();

    void showSubtitlesMenu(BaseAction action);

    void showSubtitlesOperationByNarrator();

    void showSubtitlesOperationByNarrator(SubtitlesDialogueNAction action);

    void showDialogueMenu(BaseAction action);

    void showVideoMenu();

    void showHappeningMenu(MetaData metaData, IBlockEditorBridge bridge);

    void showHappeningMenu(IBlockEditorBridge bridge);

    void gotoEditHandmadeBackground(TemplateResource resource);

    void gotoEditHandmadeHappening(TemplateResource resource);

    void gotoHandmadeBackground();

    void gotoHandmadeHappening();

    void addOnActionChangedListener(OnActionChangedListener l);

    void bindMovieEditorView(@NonNull IMovieEditorView movieEditorView);

    void notifyChangeChildrenMenu();

    void hideChildrenMenuTemp();

    void restoreChildrenMenuTemp();

    /**
     * The chosen result arrives as a pair of a string and a resource atom; cancelListener reports
     * cancellation instead.
     */
    void showOperationByChooseAction(PackageInfo packageInfo, OnResultCallback<Pair<String, ResourceAtom>> callback, OnCancelListener cancelListener);

    void showOperationByChooseResource(ResourcePackageInfo packageInfo, OnResultCallback<ResourceInfoAtom> callback);

    /**
     * Without cancelListener, this overload reports only the chosen result.
     */
    void showOperationByChooseResourceAtom(PackageInfo packageInfo, OnResultCallback<Pair<String, ResourceAtom>> callback, OnCancelListener cancelListener);

    void showOperationByChooseResourceAtom(PackageInfo packageInfo, OnResultCallback<Pair<String, ResourceAtom>> callback);

    void showOperationByColor(OnResultCallback<Integer> callback);

    /**
     * actionType is an int code rather than an ActionType value.
     */
    void showOperationByChooseCustomAction(int actionType, OnResultCallback<TemplateResource> callback);

    /**
     * The callback may be null and receives a list of character parts; dismissCallback is called
     * with the operation view.
     */
    void showOperationByToggleFace(CharacterEntityData data, String faceKey, @Nullable OnResultCallback<List<CharacterPartBean>> callback, OnDismissListener<BaseOperationView> dismissCallback);

    void showDialogueCharacterOperationByName(DialogueCharacterAction action);

    void showDialogueCharacterOperationByText(DialogueCharacterAction action);

    void showDialogueCharacterOperationByExpression(DialogueCharacterAction action);

    void showDialogueNarratorOperationByName(DialogueNarratorAction action);

    void showDialogueNarratorOperationByText(DialogueNarratorAction action);

    void showChatNameOperationByText(ChatUserAction action);

    void showChatOperationByText(ChatUserAction action);

    /**
     * Accepts a null resource.
     */
    void playMusic(@Nullable SoundResource res);

    void setOnCurrentMusicChangedListener(OnCurrentMusicChangedListener l);

    void showCharacterMenu(CharacterAction action);

    void showCharacterMenu(CharacterAction action, CharacterPartType partType);

    void showChatMenu(ChatScene chatScene);

    void stopMusic();

    @Nullable
    BaseAction findLastActionByCurrentOp(@NonNull ActionType type);

    /**
     * ActionListenerAdapter uses it as the music fallback when its preview list holds no active
     * music.
     */
    @Nullable
    MusicAction findLastMusicActionByCurrentScene();

    /**
     * Takes a scene index instead of using the current scene.
     */
    @Nullable
    MusicAction findLastMusicActionByEndScene(int endSceneIndex);

    /**
     * ActionListenerAdapter previews the whole scene when this is null. For InsertActionOp and
     * ModifyActionOp it cuts the preview at the op's source index plus one.
     */
    @Nullable
    ActionOp getCurrentActionOp();

    void stopModifyAction();
}
