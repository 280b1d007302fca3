/*
 * Drives the movie editor's bottom action menu. It opens category menus (dialogue, subtitles,
 * chat, video, character, scene), operation panels and text-input dialogs, and turns what the user
 * picks or types into edits of the bound scene's action list. Every edit goes through putAction
 * and putActionOp, which run an ActionOp against `scene`, report the change through
 * ActionListenerAdapter, and then recompute currentActionOp so the next choice either inserts at a
 * position or replaces the action just placed. bindData must be called before any edit; with no
 * scene bound, putAction and putActionOp do nothing. It also routes image-picker and crop results
 * to uploads or new actions, and polls playback once a second to keep the music player's seek bar
 * current.
 */
package com.evneren.gugu.module.movie.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnCancelListener;
import com.evneren.gugu.common.interfaces.OnDismissListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.chat.ChatInputDialog;
import com.evneren.gugu.module.movie.chat.ChatSysInputDialog;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.module.movie.data.ChatCharacter;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.editor.IMovieEditorView;
import com.evneren.gugu.module.movie.guide.MovieBottomMenuViewGuide;
import com.evneren.gugu.module.movie.listaction.ListActionView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieChatMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieDialogueMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieSceneMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieSubtitlesMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieVideoMenuView;
import com.evneren.gugu.module.movie.menu.model.CharacterPartType;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.module.movie.menu.op.ConfirmActionOp;
import com.evneren.gugu.module.movie.menu.op.DeleteActionOp;
import com.evneren.gugu.module.movie.menu.op.InsertActionOp;
import com.evneren.gugu.module.movie.menu.op.ModifyActionOp;
import com.evneren.gugu.module.movie.menu.operation.ChooseResourceAtomOperationView;
import com.evneren.gugu.module.movie.menu.operation.ChooseTemplateResourceOperationView;
import com.evneren.gugu.module.movie.menu.operation.ExpressionOperationView;
import com.evneren.gugu.module.movie.menu.operation.LabelEditTextDialog;
import com.evneren.gugu.module.movie.menu.operation.SubtitleLabelChildrenEditDialog;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.flash.menu.FlashMusicPlayView;
import com.evneren.gugu.modules.creation.menu.BaseMenuRootView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.classify.QCharacterMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IOperationView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ChooseResourceOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ColorOperationView;
import com.evneren.gugu.modules.creation.menu.operation.FontOperationView;
import com.evneren.gugu.modules.creation.menu.operation.ToggleFaceOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 影片编辑器的动作菜单根View
 */
public class MovieMenuRootView extends BaseMenuRootView implements IMovieMenuRootView {
    /**
     * Tag sent to the presenter when opening the custom background or happening editor; onInit
     * compares it with the tag on each returned result, so only results started from this view are
     * applied here.
     */
    public static final String CUSTOM_TAG = "edit_movie";

    /**
     * Request codes for crops started by this view. onActivityResult_2 starts them after a picker
     * result and matches them once the crop returns.
     */
    private static final int REQUEST_CODE_CROP_IMAGE_ACTION = 46020;      // 裁剪图片请求码 - 动作
    private static final int REQUEST_CODE_CROP_IMAGE_BACKGROUND = 46021;  // 裁剪图片请求码 - 背景
    private static final int REQUEST_CODE_CROP_IMAGE_CHAT_AVATAR = 46332; // 裁剪图片请求码 - 角色聊天头像

    /**
     * Category menus are created on first use and then reused. Their child-visibility streams are
     * subscribed only when the view is created, so showing a menu again does not add a second
     * subscription.
     */
    private MovieDialogueMenuView dialogueMenuView;
    private MovieSubtitlesMenuView subtitlesMenuView;
    private MovieVideoMenuView videoMenuView;
    private MovieSceneMenuView sceneMenuView;
    private MovieChatMenuView chatMenuView;
    private FlashMusicPlayView musicPlayView;
    /**
     * Held so that the chat image upload can call onAddImage on the open dialog and the cancel and
     * error paths can dismiss it. chatInputSysDialog is shared by the system-message editor and
     * the chat name editor; whichever opened last is stored there.
     */
    private ChatInputDialog chatInputDialog;
    private ChatSysInputDialog chatInputSysDialog;
    private ClickChatCallback mClickChatCallback;

    /**
     * Receives every add, update, delete and visibility event and passes it on to the registered
     * listeners and the bound editor view.
     */
    @NonNull
    private final ActionListenerAdapter actionListenerAdapter = new ActionListenerAdapter(this);

    /**
     * Needed by findLastMusicActionByEndScene to look back through earlier scenes, and by
     * ListActionView.bindData when the list is rebuilt.
     */
    @Nullable
    private List<BaseScene> allScenes; // 绑定的数据 - 所有场景

    /**
     * Target of all ActionOps. When it is null, putAction, putActionOp and putChangeCharacterOp
     * return without doing anything.
     */
    @Nullable
    private BaseScene scene;           // 绑定的数据 - 当前场景

    /**
     * Says where the next chosen resource goes: an InsertActionOp means insert relative to its
     * `source` index, a ModifyActionOp means replace the action at its `source` index, and null
     * means putAction builds an insert after the last action.
     */
    @Nullable
    private ActionOp currentActionOp;  // 当前动作操作
    private OnCurrentMusicChangedListener onCurrentMusicChangedListener;
    /**
     * While true, onBackPressed consumes the back key so an open text editor is not skipped.
     * setShowEditor keeps it in step with the adapter.
     */
    private boolean showEditor = false;
    /**
     * Subscription that polls the playback position once a second; setPlayMusic assigns it, and
     * the pause and stop handlers dispose it.
     */
    private Disposable playMusic; //音乐时间更新

    /**
     * Set when a chat action is opened with no text and no image URL. On cancel, an action that is
     * still empty is deleted instead of the user being told it cannot be empty.
     */
    private boolean chatTextFirst = false;        //是否为新的
    /**
     * Same rule for system messages, based on text alone.
     */
    private boolean chatSysTextFirst = false;        //是否为新的

    public MovieMenuRootView(@NonNull Context context) {
        super(context);
    }

    public MovieMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieMenuRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        if (getMoviePresenter() != null) {
            Observable<Pair<BaseAction, String>> observable = getMoviePresenter().subscribeCustomActionEditor();
            observable
                    .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<BaseAction, String>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<BaseAction, String>>() {
                        @Override
                        public void accept(Pair<BaseAction, String> pair) throws Exception {
                            // Results carrying another tag skip the edit, but update() below still
                            // runs for them.
                            if (CUSTOM_TAG.equals(pair.second)) {
                                BaseAction targetAction = pair.first;
                                // Result with an actionId: replace the action in the current scene
                                // that has the same actionId and refresh the list. If no match is
                                // found, the result is inserted as a new action.
                                if (!TextUtils.isEmpty(targetAction.actionId)) {
                                    boolean hasUpdate = false;
                                    if (scene != null && !CollectionUtils.isEmpty(scene.actions)) {
                                        for (int i = 0; i < scene.actions.size(); i++) {
                                            // Replacing the list entry in place keeps its
                                            // position, so indices stored in currentActionOp stay
                                            // valid.
                                            if (scene.actions.get(i).actionId.equals(targetAction.actionId)) {
                                                scene.actions.set(i, targetAction);
                                                hasUpdate = true;
                                                actionListenerAdapter.onUpdateAction(targetAction);
                                                if (getListActionView() != null && allScenes != null) {
                                                    getListActionView().bindData(allScenes, scene);
                                                }
                                                notifyUpdateListAction();
                                                break;
                                            }
                                        }
                                    }
                                    if (!hasUpdate) {
                                        // No existing action matched, so the operation panel is
                                        // closed and the result goes through putAction, which
                                        // places it according to currentActionOp.
                                        closeOperationView();
                                        putAction(targetAction);
                                    }
                                }
                            }
                            update();
                        }
                    });
        }
    }

    /**
     * 显示对白菜单视图
     */
    @Override
    public void showDialogueMenu() {
        // Opens the top-level dialogue menu with no child selected, then shows the bottom-menu
        // guide.
        showDialogueMenu(null);
        MovieBottomMenuViewGuide.show(this);
    }

    /**
     * 显示对白菜单视图，并显示子菜单视图
     *
     * @param targetAction 定位的动作
     */
    @Override
    public void showDialogueMenu(BaseAction targetAction) {
        // The keyboard is hidden and the action list shown before the menu is swapped in, so a
        // text dialog left open does not cover the new menu.
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        if (dialogueMenuView == null) {
            dialogueMenuView = new MovieDialogueMenuView(getContext());

            // Dialogue is the only category here that forwards the before-visible event as well as
            // the after-visible event to the adapter.
            dialogueMenuView.beforeChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onBeforeChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
            dialogueMenuView.afterChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onAfterChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
        }

        // A dialogue-type target opens only the top-level menu; any other target jumps straight to
        // the child menu that edits it.
        if (targetAction != null && ActionType.parseType(targetAction) != ActionType.Dialogue) {
            dialogueMenuView.showChildrenMenuView(targetAction);
        }

        showClassifyMenuView(dialogueMenuView);
    }

    /**
     * 显示字幕菜单视图
     */
    @Override
    public void showSubtitlesMenu() {
        // Opens the subtitles menu with no child selected, then shows the guide.
        showSubtitlesMenu(null);
        MovieBottomMenuViewGuide.show(this);
    }

    /**
     * 显示字幕菜单视图，并显示子菜单视图
     *
     * @param targetAction 定位的动作
     */
    @Override
    public void showSubtitlesMenu(BaseAction targetAction) {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        if (subtitlesMenuView == null) {
            subtitlesMenuView = new MovieSubtitlesMenuView(getContext());

            subtitlesMenuView.afterChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onAfterChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
        }

        // Unlike the dialogue menu, any non-null target opens its child menu, whatever its type.
        if (targetAction != null) {
            subtitlesMenuView.showChildrenMenuView(targetAction);
        }


        showClassifyMenuView(subtitlesMenuView);
    }

    @Override
    public void showHappeningMenu(IBlockEditorBridge iBlockEditorBridge) {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        // The bridge is used only when the scene menu is first built; later calls reuse that view
        // and ignore the bridge they pass in.
        if (sceneMenuView == null) {
            sceneMenuView = new MovieSceneMenuView(getContext(), iBlockEditorBridge);
        }

        showClassifyMenuView(sceneMenuView);
    }


    /**
     * 显示人物菜单视图
     *
     * @param targetAction 定位的动作
     */
    @Override
    public void showCharacterMenu(CharacterAction targetAction) {
        // Opens the character menu with no part selected.
        showCharacterMenu(targetAction, null);
    }

    @Override
    public void showCharacterMenu(CharacterAction targetAction, @Nullable CharacterPartType partType) {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        // A new character menu is built on each call, bound to this action and set to the
        // requested part, or to no part when partType is null.
        MovieCharacterMenuView characterMenuView = new MovieCharacterMenuView(getContext(), targetAction);
        // 设置当前选中的子菜单
        characterMenuView.showChildrenMenuView(partType);
        // 如果当前正在编辑动作，需要设置为编辑模式
        characterMenuView.setEditMode(currentActionOp != null && currentActionOp instanceof ModifyActionOp);
        characterMenuView.setListener(new MovieCharacterMenuView.Listener() {
            @Override
            public void onDataChanged(@NonNull CharacterAction action) {
                // Each change in the character menu is sent as an update of the same action
                // object.
                actionListenerAdapter.onUpdateAction(action);
            }

            @Override
            public void onCloseMenu() {
                actionListenerAdapter.closeEditorCharacter();
            }
        });


        showClassifyMenuView(characterMenuView);
    }

    /**
     * 显示操作视图 - 选中动作插图
     */
    @Override
    public void showOperationByChooseAction(PackageInfo pack, OnResultCallback<Pair<String, ResourceAtom>> onResultCallback, OnCancelListener onCancelListener) {
        // Picks an image atom for an action; setIsBackground(false) is what sets this apart from
        // showOperationByChooseResourceAtom, which leaves that flag at the view's default.
        ChooseResourceAtomOperationView chooseResourceAtomOperationView = new ChooseResourceAtomOperationView(getContext());
        chooseResourceAtomOperationView
                .setData(pack)
                .setIsBackground(false)
                .setListener(onResultCallback)
                .setOnCancelListener(onCancelListener);
        showOperation(chooseResourceAtomOperationView);
    }

    /**
     * 显示操作视图 - 选中动作插图
     */
    @Override
    public void showOperationByChooseCustomAction(int movieId, OnResultCallback<TemplateResource> onResultCallback) {
        // Lists template resources for the given movie id and hands the chosen one to the
        // callback.
        ChooseTemplateResourceOperationView chooseTemplateResourceOperationView = new ChooseTemplateResourceOperationView(getContext());
        chooseTemplateResourceOperationView
                .setData(movieId)
                .setListener(onResultCallback);
        showOperation(chooseTemplateResourceOperationView);
    }

    /**
     * 显示操作视图 - 选中背景插图
     */
    @Override
    public void showOperationByChooseResourceAtom(PackageInfo pack, OnResultCallback<Pair<String, ResourceAtom>> onResultCallback) {
        // Same as the three-argument form with no cancel listener.
        showOperationByChooseResourceAtom(pack, onResultCallback, null);
    }

    /**
     * 显示操作视图 - 选中背景插图
     */
    @Override
    public void showOperationByChooseResourceAtom(PackageInfo pack, OnResultCallback<Pair<String, ResourceAtom>> onResultCallback, OnCancelListener onCancelListener) {
        ChooseResourceAtomOperationView chooseResourceAtomOperationView = new ChooseResourceAtomOperationView(getContext());
        chooseResourceAtomOperationView
                .setData(pack)
                .setListener(onResultCallback)
                .setOnCancelListener(onCancelListener);
        showOperation(chooseResourceAtomOperationView);
    }

    /**
     * 显示操作视图 - 选中资源
     */
    @Override
    public void showOperationByChooseResource(ResourcePackageInfo pack, OnResultCallback<ResourceInfoAtom> onResultCallback) {
        // Binds the resource package with the second argument false and sends the chosen atom to
        // the callback.
        ChooseResourceOperationView chooseResourceOperationView = new ChooseResourceOperationView(getContext());
        chooseResourceOperationView
                .bindData(pack, false)
                .setUseResourceListener(onResultCallback);
        showOperation(chooseResourceOperationView);
    }

    @Override
    public void showDialogueNarratorOperationByText(final DialogueNarratorAction action) {
        // showEditor is set first so back presses are consumed while the dialog is open. The
        // dialog is shown only when the context is a FragmentActivity, but the list is hidden and
        // the cover shown in either case.
        setShowEditor(true);
        if (getContext() instanceof FragmentActivity) {
            LabelEditTextDialog dialog = LabelEditTextDialog.newInstance();
            // Narration text is limited to 50 characters and the dialog starts from the current
            // text.
            dialog.setMaxCount(50);
            dialog.setHintStr(ResourcesUtils.getString(R.string.movie_hint_input_content));
            dialog.setInitStr(action.text);
            dialog.setOnInputConfirmListener(new LabelEditTextDialog.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String s) {
                    // Both confirm and each keystroke write the text into the action and push an
                    // update, so the preview follows typing; null or empty input is stored as "".
                    action.text = TextUtils.isEmpty(s) ? "" : s;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(String str) {
                    action.text = TextUtils.isEmpty(str) ? "" : str;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), BottomEditTextDialog.class.getName());
        }
        setListActionVisible(false);
        setBottomMenuCoverVisible(true);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }

    @Override
    public void showDialogueNarratorOperationByName(final DialogueNarratorAction action) {
        // Same flow as the narration text editor, but for the name, limited to 10 characters. Any
        // open operation panel is closed first.
        setShowEditor(true);
        closeOperationView();
        if (getContext() instanceof FragmentActivity) {
            LabelEditTextDialog dialog = LabelEditTextDialog.newInstance();
            dialog.setMaxCount(10);
            dialog.setHintStr(ResourcesUtils.getString(R.string.movie_hint_input_name));
            dialog.setInitStr(action.name);
            dialog.setOnInputConfirmListener(new LabelEditTextDialog.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String s) {
                    // The confirmed name is stored as given, while live typing turns null or empty
                    // into "".
                    action.name = s;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(String str) {
                    action.name = TextUtils.isEmpty(str) ? "" : str;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), BottomEditTextDialog.class.getName());
        }
        setListActionVisible(false);
        setBottomMenuCoverVisible(true);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }


    /**
     * 显示操作视图 - 编辑 人物文字
     */
    @Override
    public void showDialogueCharacterOperationByText(final DialogueCharacterAction action) {
        // Edits a character line, limited to 50 characters. This path does not set showEditor or
        // show the bottom cover.
        closeOperationView();
        if (getContext() instanceof FragmentActivity) {
            LabelEditTextDialog dialog = LabelEditTextDialog.newInstance();
            dialog.setMaxCount(50);
            dialog.setHintStr(ResourcesUtils.getString(R.string.movie_hint_input_content));
            dialog.setInitStr(action.text);
            dialog.setOnInputConfirmListener(new LabelEditTextDialog.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String s) {
                    action.text = s;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(String str) {
                    action.text = TextUtils.isEmpty(str) ? "" : str;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            // Closing the text dialog opens the expression panel for the same action, so text
            // editing leads into choosing an expression.
            dialog.setOnDismissListener(() -> showDialogueCharacterOperationByExpression(action));
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), BottomEditTextDialog.class.getName());
        }
        setListActionVisible(false);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }

    /**
     * 显示操作视图 - 编辑 人物名字
     */
    @Override
    public void showDialogueCharacterOperationByName(final DialogueCharacterAction action) {
        // Character name editor, limited to 10 characters. Closing it also leads into the
        // expression panel.
        closeOperationView();
        if (getContext() instanceof FragmentActivity) {
            LabelEditTextDialog dialog = LabelEditTextDialog.newInstance();
            dialog.setMaxCount(10);
            dialog.setHintStr(ResourcesUtils.getString(R.string.movie_hint_input_name));
            dialog.setInitStr(action.name);
            dialog.setOnInputConfirmListener(new LabelEditTextDialog.OnInputConfirmListener() {
                @Override
                public void onInputConfirm(String s) {
                    action.name = s;
                    // On confirm, the name is also written into the linked character object, when
                    // there is one, so the character and this line show the same name.
                    if (action.character != null) {
                        action.character.setName(s);
                    }
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                @Override
                public void onTextChange(String str) {
                    action.name = TextUtils.isEmpty(str) ? "" : str;
                    actionListenerAdapter.onUpdateAction(action);
                }
            });
            dialog.setOnDismissListener(() -> showDialogueCharacterOperationByExpression(action));
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), BottomEditTextDialog.class.getName());
        }
        setListActionVisible(false);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }


    @Override
    public void showSubtitlesOperationByNarrator() {
        // With no action, submitting the dialog creates a new subtitle action instead of editing
        // one.
        showSubtitlesOperationByNarrator(null);
    }

    /**
     * 显示操作视图 - 编辑 字幕
     */
    @Override
    public void showSubtitlesOperationByNarrator(final SubtitlesDialogueNAction action) {
        setShowEditor(true);
        if (getContext() instanceof FragmentActivity) {
            // The dialog returns the text together with an ARGB colour int. The colour is
            // converted to RGBA with CreationUtil before it is stored.
            SubtitleLabelChildrenEditDialog dialog = SubtitleLabelChildrenEditDialog.newInstance(action);
            dialog.setOnTextInputListener(new SubtitleLabelChildrenEditDialog.OnTextInputListener() {
                @Override
                public void onTextInput(Pair<String, Integer> input) {
                    String s = input.first;
                    int argb = input.second;
                    // Existing action: overwrite its text and colour and push an update. No
                    // action: build a new SubtitlesDialogueNAction and put it through putAction,
                    // so currentActionOp decides where it goes.
                    if (action != null) {
                        action.text = s;
                        action.color = CreationUtil.formatARGBColorToRGBAColor(argb);
                        actionListenerAdapter.onUpdateAction(action);
                    } else {
                        putAction(new SubtitlesDialogueNAction(s, CreationUtil.formatARGBColorToRGBAColor(argb)));
                    }
                    notifyUpdateListAction();
                }
            });
            // Dismissing the dialog undoes the editor state set below: the edit-text flag goes
            // off, the list is shown again and showEditor is cleared.
            dialog.setOnDismissListener(() -> {
                actionListenerAdapter.onEditTextOperationVisible(false);
                setListActionVisible(true);
                setShowEditor(false);
            });
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), SubtitleLabelChildrenEditDialog.class.getName());
        }
        setListActionVisible(false);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }

    /**
     * 显示操作视图 - 编辑 表情
     */
    @Override
    public void showDialogueCharacterOperationByExpression(DialogueCharacterAction action) {
        // Each expression change is sent as an update of the action. Dismissing the panel turns
        // the edit-text flag off but does not show the list again.
        showOperation(new ExpressionOperationView(getContext(), action)
                .setListener(actionListenerAdapter::onUpdateAction)
                .setOnDismissListener(view -> actionListenerAdapter.onEditTextOperationVisible(false)));

        setListActionVisible(false);
        actionListenerAdapter.onEditTextOperationVisible(true);
    }

    @Override
    public void showChatOperationByText(final ChatUserAction action) {
        // Records whether the action is new. Example: text "" and img null gives true; text "hi",
        // or an image with a non-empty url, gives false.
        if (action != null) {
            chatTextFirst = TextUtils.isEmpty(action.text) && (action.img == null || TextUtils.isEmpty(action.img.url));
        }
        // The dialog is built 100 ms later on the main thread. The lifecycle binding drops the
        // emission if the view is torn down before then.
        Observable
                .just(getContext())
                .delay(100, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<Context>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Context>() {
                    @Override
                    public void accept(final Context context) throws Exception {
                        setShowEditor(true);
                        if (context instanceof FragmentActivity) {
                            chatInputDialog = new ChatInputDialog.Builder(context)
                                    .setAction(action)
                                    .setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                                        @Override
                                        public void onTextChange(String str) {
                                            // Live typing writes straight into the action, before
                                            // any content filtering.
                                            if (action != null) {
                                                action.text = TextUtils.isEmpty(str) ? "" : str;
                                                actionListenerAdapter.onUpdateAction(action);
                                            }
                                        }
                                    })
                                    .setSubmitCallback(new ChatInputDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmit(final ChatInputDialog textInputDialog, final String str) {
                                            // On submit, the text goes through the server-side
                                            // content filter, and the filtered string returned
                                            // replaces the action's text before the editor is
                                            // closed and the list refreshed.
                                            RepositoryProvider.providerCommon()
                                                    .filterContent(str)
                                                    .compose(RxUtil.<String>bindToLifecycle(MovieMenuRootView.this))
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<String>() {
                                                        @Override
                                                        public void accept(String s) throws Exception {
                                                            if (action != null) {
                                                                action.text = s;
                                                                actionListenerAdapter.onUpdateAction(action);
                                                                setShowEditor(false);
                                                                actionListenerAdapter.closeChatEditor();
                                                                actionListenerAdapter.onEditTextOperationVisible(false);
                                                                setListActionVisible(true);
                                                                notifyUpdateListAction();
                                                            }
                                                        }
                                                    }, new Consumer<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            // If filtering fails, the error is shown, the dialog
                                                            // is dismissed, and after 500 ms the action is
                                                            // opened for editing again through onEditAction so
                                                            // the user can retry.
                                                            LogUtils.e(throwable);
                                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                            // A failed dismiss is swallowed so the retry timer
                                                            // below is still scheduled.
                                                            try {
                                                                chatInputDialog.dismiss();
                                                            } catch (Throwable e) {

                                                            }
                                                            Observable.timer(500, TimeUnit.MILLISECONDS)
                                                                    .compose(RxUtil.<Long>bindToLifecycle(MovieMenuRootView.this))
                                                                    .observeOn(AndroidSchedulers.mainThread())
                                                                    .subscribe(new Consumer<Long>() {
                                                                        @Override
                                                                        public void accept(Long aLong) throws Exception {
                                                                            actionListenerAdapter.onEditAction(scene, action);
                                                                        }
                                                                    }, new Consumer<Throwable>() {
                                                                        @Override
                                                                        public void accept(Throwable throwable) throws Exception {
                                                                            LogUtils.e(throwable);
                                                                        }
                                                                    });
                                                        }
                                                    });

                                        }
                                    })
                                    .setImageChange(new ChatInputDialog.OnImageChange() {
                                        @Override
                                        public void onDelImage() {
                                            // Deleting the image only clears its url; the img
                                            // object stays, so the emptiness checks here test the
                                            // url rather than img being null.
                                            if (action != null && action.img != null) {
                                                action.img.url = "";
                                                actionListenerAdapter.onUpdateAction(action);
                                            }
                                        }
                                    })
                                    .setCancelListener(new ChatInputDialog.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            if (action != null) {
                                                // An action with no text and no image URL skips
                                                // filtering and goes straight to the cancel rules.
                                                // Otherwise its text is filtered first and the
                                                // filtered text is written back before the same
                                                // cancel rules run.
                                                if (TextUtils.isEmpty(action.text) && (action.img == null || TextUtils.isEmpty(action.img.url))) {
                                                    onCancelChatTextDialog(action);
                                                } else {
                                                    RepositoryProvider.providerCommon()
                                                            .filterContent(action.text)
                                                            .compose(RxUtil.<String>bindToLifecycle(MovieMenuRootView.this))
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Consumer<String>() {
                                                                @Override
                                                                public void accept(String s) throws Exception {
                                                                    action.text = s;
                                                                    notifyUpdateListAction();
                                                                    onCancelChatTextDialog(action);
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    LogUtils.e(throwable);
                                                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                                    try {
                                                                        chatInputDialog.dismiss();
                                                                    } catch (Throwable e) {

                                                                    }
                                                                    Observable.timer(500, TimeUnit.MILLISECONDS)
                                                                            .compose(RxUtil.<Long>bindToLifecycle(MovieMenuRootView.this))
                                                                            .observeOn(AndroidSchedulers.mainThread())
                                                                            .subscribe(new Consumer<Long>() {
                                                                                @Override
                                                                                public void accept(Long aLong) throws Exception {
                                                                                    actionListenerAdapter.onEditAction(scene, action);
                                                                                }
                                                                            }, new Consumer<Throwable>() {
                                                                                @Override
                                                                                public void accept(Throwable throwable) throws Exception {
                                                                                    LogUtils.e(throwable);
                                                                                }
                                                                            });
                                                                }
                                                            });


                                                }
                                            }
                                        }
                                    }).create((FragmentActivity) context);
                            chatInputDialog.show();
                            setListActionVisible(false);
                            setBottomMenuCoverVisible(true);
                            actionListenerAdapter.onEditTextOperationVisible(true);
                        }
                    }
                });
    }

    public void onCancelChatTextDialog(ChatUserAction action) {
        // Three outcomes. A new action that is still empty is removed with a DeleteActionOp and
        // the list is rebuilt. An existing action left empty shows a toast and returns, so the
        // dialog stays open. Anything else closes the editor state and cancels the dialog.
        // Example: chatTextFirst true, text "" and no image URL, so the action is deleted;
        // chatTextFirst false with the same content, so only the toast is shown.
        if (chatTextFirst && TextUtils.isEmpty(action.text)
                && (action.img == null || TextUtils.isEmpty(action.img.url))) { //本次新增
            if (scene != null) {
                putActionOp(new DeleteActionOp(action));//删除本次新增的
                if (getListActionView() != null && allScenes != null && scene != null) {
                    getListActionView().bindData(allScenes, scene);
                }
            }
        } else if (action != null && TextUtils.isEmpty(action.text)
                && (action.img == null || TextUtils.isEmpty(action.img.url))) {
            ToastUtils.show("不能输入空对话哦！");
            return;
        }
        // Reached after a delete or for non-empty content: clears the chat editor and edit-text
        // state, shows the list again and clears showEditor before the dialog is cancelled.
        actionListenerAdapter.closeChatEditor();
        actionListenerAdapter.onEditTextOperationVisible(false);
        setListActionVisible(true);
        setShowEditor(false);
        if (chatInputDialog != null) {
            chatInputDialog.cancel();
        }

    }

    @Override
    public void showChatSysOperationByText(final ChatSysAction action) {
        if (action != null) {
            // A system message counts as new when its text is empty; images play no part here.
            chatSysTextFirst = TextUtils.isEmpty(action.text);
        }
        Observable
                .just(getContext())
                .delay(100, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<Context>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Context>() {
                    @Override
                    public void accept(Context context) throws Exception {
                        setShowEditor(true);
                        if (context instanceof FragmentActivity) {
                            // Built 100 ms later like the user chat dialog, with messages limited
                            // to 50 characters.
                            chatInputSysDialog = new ChatSysInputDialog.Builder(context)
                                    .setAction(action)
                                    .setMaxCount(50)
                                    .setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                                        @Override
                                        public void onTextChange(String str) {
                                            if (action != null) {
                                                action.text = TextUtils.isEmpty(str) ? "" : str;
                                                actionListenerAdapter.onUpdateAction(action);
                                            }
                                        }
                                    })
                                    .setSubmitCallback(new ChatSysInputDialog.OnSubmitClickListener() {
                                        @Override
                                        public void onSubmit(ChatSysInputDialog textInputDialog, String str) {
                                            if (action != null) {
                                                action.text = TextUtils.isEmpty(str) ? "" : str;
                                                actionListenerAdapter.onUpdateAction(action);
                                            }
                                            actionListenerAdapter.closeChatEditor();
                                            actionListenerAdapter.onEditTextOperationVisible(false);
                                            setListActionVisible(true);
                                        }
                                    })
                                    .setCancelListener(new ChatSysInputDialog.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            // Non-empty text is filtered, written back and then
                                            // handed to onCancelChatSysTextDialog. Empty text goes
                                            // there directly, where a new message is deleted and
                                            // an existing one is refused.
                                            if (action != null && !TextUtils.isEmpty(action.text)) {
                                                RepositoryProvider.providerCommon()
                                                        .filterContent(action.text)
                                                        .compose(RxUtil.<String>bindToLifecycle(MovieMenuRootView.this))
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Consumer<String>() {
                                                            @Override
                                                            public void accept(String s) throws Exception {
                                                                action.text = s;
                                                                notifyUpdateListAction();
                                                                onCancelChatSysTextDialog(action);
                                                            }
                                                        }, new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable throwable) throws Exception {
                                                                LogUtils.e(throwable);
                                                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                                try {
                                                                    chatInputSysDialog.dismiss();
                                                                } catch (Throwable e) {

                                                                }
                                                                Observable.timer(500, TimeUnit.MILLISECONDS)
                                                                        .compose(RxUtil.<Long>bindToLifecycle(MovieMenuRootView.this))
                                                                        .observeOn(AndroidSchedulers.mainThread())
                                                                        .subscribe(new Consumer<Long>() {
                                                                            @Override
                                                                            public void accept(Long aLong) throws Exception {
                                                                                actionListenerAdapter.onEditAction(scene, action);
                                                                            }
                                                                        }, new Consumer<Throwable>() {
                                                                            @Override
                                                                            public void accept(Throwable throwable) throws Exception {
                                                                                LogUtils.e(throwable);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            } else {
                                                onCancelChatSysTextDialog(action);
                                            }

                                        }
                                    })
                                    .create(((FragmentActivity) context).getSupportFragmentManager());

                            chatInputSysDialog.show();
                            setListActionVisible(false);
                            setBottomMenuCoverVisible(true);
                            actionListenerAdapter.onEditTextOperationVisible(true);
                        }

                    }
                });

    }

    public void onCancelChatSysTextDialog(BaseAction action) {
        // Handles both users of chatInputSysDialog: system messages, and chat user actions whose
        // name is being edited through showChatNameOperationByText.
        if (action instanceof ChatSysAction) {
            // Same rule as onCancelChatTextDialog, tested on text only: a new, still-empty message
            // is deleted; an existing message left empty is refused with a toast and the method
            // returns.
            if (chatSysTextFirst && TextUtils.isEmpty(((ChatSysAction) action).text)) { //本次新增
                if (scene != null) {
                    putActionOp(new DeleteActionOp(action));//删除本次新增的
                    if (getListActionView() != null && allScenes != null && scene != null) {
                        getListActionView().bindData(allScenes, scene);
                    }
                }
            } else if (TextUtils.isEmpty(((ChatSysAction) action).text)) {
                ToastUtils.show("不能输入空消息哦！");
                return;
            }
            actionListenerAdapter.closeChatEditor();
            actionListenerAdapter.onEditTextOperationVisible(false);
            setListActionVisible(true);
            setShowEditor(false);
        } else if (action instanceof ChatUserAction) {
            // An empty name is refused with a toast, and the method returns before the dialog is
            // cancelled.
            if (TextUtils.isEmpty(action.name)) {
                ToastUtils.show("不能输入空名字哦！");
                return;
            }
            // The new name is copied to the left-side character whose idCopy matches the action's
            // charCopyId and to every chat user action with that charCopyId, so all lines of one
            // character show the same name. Only leftCharacters is searched here.
            if (scene != null && scene instanceof ChatScene) {
                //重置 左侧角色 名字
                for (ChatCharacter character : ((ChatScene) scene).leftCharacters) {
                    if (character.idCopy.equals(((ChatUserAction) action).charCopyId)) {
                        character.name = action.name;
                        break;
                    }
                }
                //重置 聊天内容 名字
                for (BaseAction baseAction : scene.actions) {
                    if (baseAction instanceof ChatUserAction && ((ChatUserAction) baseAction).charCopyId.equals(((ChatUserAction) action).charCopyId)) {
                        baseAction.name = action.name;
                    }
                }
                actionListenerAdapter.onActionListChanged(scene);
            }
            // After the name is saved, the text editor for the same action is reopened 100 ms
            // later by showChatOperationByText, while the name dialog is cancelled below straight
            // away.
            showChatOperationByText((ChatUserAction) action);
            setShowEditor(false);
        }
        if (chatInputSysDialog != null) {
            chatInputSysDialog.cancel();
        }
    }

    @Override
    public void showChatNameOperationByText(final ChatUserAction action) {
        // Opens the name editor for a chat user action, limited to 10 characters. The text dialog
        // is dismissed first so the two do not overlap.
        Observable
                .just(getContext())
                .delay(100, TimeUnit.MILLISECONDS)
                .compose(RxUtil.<Context>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Context>() {
                    @Override
                    public void accept(Context context) throws Exception {
                        setShowEditor(true);
                        //隐藏上一个对话框
                        if (chatInputDialog != null) {
                            chatInputDialog.dismiss();
                        }
                        if (context instanceof FragmentActivity) {
                            chatInputSysDialog = new ChatSysInputDialog.Builder(context)
                                    .setAction(action)
                                    .setMaxCount(10)
                                    .setOnTextChangeListener(new BottomEditTextDialog.OnTextChangeListener() {
                                        @Override
                                        public void onTextChange(String str) {
                                            if (action != null) {
                                                action.name = TextUtils.isEmpty(str) ? "" : str;
                                                actionListenerAdapter.onUpdateAction(action);
                                            }
                                        }
                                    })
                                    .setCancelListener(new ChatSysInputDialog.OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            onCancelChatSysTextDialog(action);
                                        }
                                    })
                                    .create(((FragmentActivity) context).getSupportFragmentManager());

                            chatInputSysDialog.show();
                            setListActionVisible(false);
                            setBottomMenuCoverVisible(true);
                            actionListenerAdapter.onEditTextOperationVisible(true);
                        }
                    }
                });
    }

    /**
     * 显示操作视图 - 拾色器
     */
    @Override
    public void showOperationByColor(OnResultCallback<Integer> onColorChangedListener) {
        // Opens the colour picker with an initial value of 0 and sends each chosen colour to the
        // callback.
        showOperation(new ColorOperationView(getContext(), 0)
                .listener(onColorChangedListener));
    }

    /**
     * 显示操作视图 - 服装或脸型 拼装（不带布料）
     *
     * @param data                     角色数据
     * @param figuresByClothCategoryId categoryId
     */
    @Override
    public void showOperationByToggleFace(CharacterEntityData data, String figuresByClothCategoryId, @Nullable OnResultCallback<List<CharacterPartBean>> listener, OnDismissListener<BaseOperationView> operationViewOnDismissListener) {
        // Gender comes from the character data and, together with the category id, decides which
        // face or clothing parts the panel offers.
        showOperation(new ToggleFaceOperationView(getContext(), data.getIntGender(), figuresByClothCategoryId)
                .setCharacterData(data)
                .listener(listener)
                .setOnDismissListener(operationViewOnDismissListener));
    }

    /**
     * 显示事件编辑器 - 选择对象
     */
    @Override
    public void showHappeningMenu(MetaData metaData, @Nullable IBlockEditorBridge iBlockEditorBridge) {
        // A null metaData, or a type that is neither character nor dialogue, opens the plain scene
        // menu.
        if (metaData == null) {
            showHappeningMenu(iBlockEditorBridge);
            return;
        }
        closeOperationView();
        if (metaData instanceof CharacterEntityData) {
            showCharacterMenu((CharacterEntityData) metaData, iBlockEditorBridge);
        } else if (metaData instanceof DialogueEntityData) {
            showOperationByFont((DialogueEntityData) metaData, iBlockEditorBridge);
        } else {
            showHappeningMenu(iBlockEditorBridge);
        }
    }

    @Override
    public void cancelSelectEntity() {
        // do nothing
    }

    @Nullable
    public BaseScene getScene() {
        return scene;
    }

    /**
     * 显示人物编辑器
     */
    private void showCharacterMenu(CharacterEntityData characterEntityData, @Nullable IBlockEditorBridge iBlockEditorBridge) {
        // Returns early when the character menu already on screen is bound to this same object
        // (reference equality), so tapping the same entity again does not rebuild the menu.
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView() instanceof CharacterMenuView) {
                if (((CharacterMenuView) getCurrentClassifyMenuView()).getData() == characterEntityData) {
                    return;
                }
            }
            if (getCurrentClassifyMenuView() instanceof QCharacterMenuView) {
                if (((QCharacterMenuView) getCurrentClassifyMenuView()).getData() == characterEntityData) {
                    return;
                }
            }
        }
        // SpCharacterData opens CharacterMenuView and QCharacterData opens QCharacterMenuView; any
        // other character type opens nothing.
        if (characterEntityData instanceof SpCharacterData) {
            showClassifyMenuView(new CharacterMenuView(getContext(), (SpCharacterData) characterEntityData)
                    .setBridge(iBlockEditorBridge));
        } else if (characterEntityData instanceof QCharacterData) {
            showClassifyMenuView(new QCharacterMenuView(getContext(), (QCharacterData) characterEntityData)
                    .setBridge(iBlockEditorBridge));
        }
    }

    /**
     * 显示对白编辑器 - 字体
     */
    private void showOperationByFont(DialogueEntityData dialogueEntityData, @Nullable IBlockEditorBridge iBlockEditorBridge) {
        // A dialogue entity opens the font panel, with the bridge attached so changes reach the
        // block editor.
        FontOperationView fontOperationView = new FontOperationView(getContext(), dialogueEntityData);
        showOperation(fontOperationView.setBridge(iBlockEditorBridge));
    }

    /**
     * 暂时隐藏所有菜单
     */
    @Override
    public void hideChildrenMenuTemp() {
        // Hides the child menu, node view, category menu and operation panel without discarding
        // them, so restoreChildrenMenuTemp can show the same views again.
        if (getCurrentClassifyMenuView() != null) {
            if (getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
                getCurrentClassifyMenuView().getCurrentChildrenMenuView().setVisible(false);
            }
            if (getCurrentClassifyMenuView().getCurrentNodeView() != null) {
                getCurrentClassifyMenuView().getCurrentNodeView().setVisible(false);
            }
            getCurrentClassifyMenuView().setVisible(false);
        }
        if (getCurrentOperationView() != null) {
            getCurrentOperationView().setVisible(false);
        }
    }

    /**
     * 恢复子菜单显示
     */
    @Override
    public void restoreChildrenMenuTemp() {
        // Shows the category menu again before its child and node views, then the operation panel.
        if (getCurrentClassifyMenuView() != null) {
            getCurrentClassifyMenuView().setVisible(true);
            if (getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null) {
                getCurrentClassifyMenuView().getCurrentChildrenMenuView().setVisible(true);
            }
            if (getCurrentClassifyMenuView().getCurrentNodeView() != null) {
                getCurrentClassifyMenuView().getCurrentNodeView().setVisible(true);
            }
        }
        if (getCurrentOperationView() != null) {
            getCurrentOperationView().setVisible(true);
        }
    }

    @Override
    public void gotoHandmadeBackground() {
        // The new background comes back through the presenter stream subscribed in onInit, tagged
        // with CUSTOM_TAG, and is inserted there.
        if (getMoviePresenter() != null) {
            getMoviePresenter().createCustomBg(CUSTOM_TAG);
        }
    }

    @Override
    public void gotoEditHandmadeBackground(TemplateResource data) {
        if (getMoviePresenter() != null) {
            // Uses dataJson when it is non-empty and falls back to motionJson otherwise; the
            // edited result returns through the same onInit stream.
            if (!TextUtils.isEmpty(data.dataJson)) {
                getMoviePresenter().editCustomBg(data.id, data.name, data.dataJson, CUSTOM_TAG);
            } else {
                getMoviePresenter().editCustomBg(data.id, data.name, data.motionJson, CUSTOM_TAG);
            }
        }
    }

    @Override
    public void gotoHandmadeHappening() {
        if (getMoviePresenter() != null) {
            // Same round trip as the background editors, for a custom happening.
            getMoviePresenter().createCustomHappening(CUSTOM_TAG);
        }
    }

    @Override
    public void gotoEditHandmadeHappening(TemplateResource data) {
        if (getMoviePresenter() != null) {
            if (!TextUtils.isEmpty(data.dataJson)) {
                getMoviePresenter().editCustomHappening(data.id, data.name, data.dataJson, CUSTOM_TAG);
            } else {
                getMoviePresenter().editCustomHappening(data.id, data.name, data.motionJson, CUSTOM_TAG);
            }
        }
    }

    @Nullable
    private MoviePresenter getMoviePresenter() {
        // Returns null unless the context is a MovieActivity, which turns every presenter-based
        // path in this view into a no-op.
        Context context = getContext();
        if (context instanceof MovieActivity) {
            return ((MovieActivity) context).getPresenter();
        }
        return null;
    }

    @Nullable
    private ListActionView getListActionView() {
        // Only the direct parent counts. If it is not a ListActionView, every list helper below
        // does nothing.
        View parent = (View) getParent();
        return parent instanceof ListActionView ? (ListActionView) parent : null;
    }

    public void setListActionVisible(boolean visible) {
        if (getListActionView() != null) {
            getListActionView().setListActionVisible(visible);
        }
    }

    private void setBottomMenuCoverVisible(boolean visible) {
        if (getListActionView() != null) {
            getListActionView().setBottomMenuCoverVisible(visible);
        }
    }

    public void notifyUpdateListAction() {
        if (getListActionView() != null) {
            getListActionView().notifyUpdateListAction();
        }
    }

    @Override
    public void addOnActionChangedListener(OnActionChangedListener onActionChangedListener) {
        actionListenerAdapter.addListener(onActionChangedListener);
    }

    @Override
    public void bindMovieEditorView(@NonNull IMovieEditorView editorView) {
        actionListenerAdapter.setMovieEditorView(editorView);
    }

    /**
     * 选择资源（直接选择、不点击左列表调用此方法）
     *
     * @param resourceType 资源类型
     * @param resourceData 资源信息
     */
    @Override
    public void selectResourceNotCollapsed(ResourceType resourceType, Object resourceData) {
        // Fire-and-forget form of useResource: subscribing starts the conversion, and the chain
        // itself inserts the result.
        useResource(resourceType, resourceData).subscribe();
    }

    /**
     * 选择资源
     */
    @NonNull
    @Override
    public Observable<? extends BaseAction> useResource(@NonNull ResourceType resourceType, @NonNull Object resourceData) {
        // Nothing happens until the returned Observable is subscribed. The resource is converted
        // by SelectResourceProcess.covert on the main thread, a loading dialog is shown from
        // subscription until the stream finishes, and each action produced goes through putAction.
        // Null arguments give an empty stream, so no loading dialog appears.
        if (resourceType == null || resourceData == null) {
            return Observable.empty();
        }
        return Observable.just(0).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Integer, ObservableSource<? extends BaseAction>>() {
                    @Override
                    public ObservableSource<? extends BaseAction> apply(Integer integer) throws Exception {
                        return SelectResourceProcess.covert(MovieMenuRootView.this, resourceType, resourceData);
                    }
                })
                .compose(RxUtil.<BaseAction>bindToLifecycle(MovieMenuRootView.this))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoading();
                    }
                })
                .doOnNext(new Consumer<BaseAction>() {
                    @Override
                    public void accept(BaseAction baseAction) throws Exception {
                        putAction(baseAction);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        // Errors are logged and shown as a toast here; they still reach the
                        // subscriber afterwards.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    public void bindData(@NonNull BaseScene scene) {
        // Later edits target this scene's action list; nothing is redrawn here.
        this.scene = scene;
    }

    public void bindAllScenes(@NonNull List<BaseScene> allScenes) {
        this.allScenes = allScenes;
    }

    int indexOfActions(@Nullable BaseAction action) {
        // Returns -1 when no scene is bound or the list is empty; otherwise List.indexOf, which
        // also gives -1 when the action is absent.
        return (scene == null || CollectionUtils.isEmpty(scene.actions)) ? -1 : scene.actions.indexOf(action);
    }

    @Nullable
    BaseAction getAction(int i) {
        // Returns null for no scene, an empty list, or an index outside 0 to size-1, so callers
        // can pass source+1 or source-1 without a bounds check.
        return scene == null || CollectionUtils.isEmpty(scene.actions) || i < 0 || i >= scene.actions.size() ? null : scene.actions.get(i);
    }

    //获取上一次音乐（用于加载场景设置音乐）
    @Override
    @Nullable
    public MusicAction findLastMusicActionByCurrentScene() {
        // The search starts one scene before the current one. Example: current scene at index 2
        // searches from index 1; a scene missing from allScenes gives indexOf -1, then -2, and the
        // result is null.
        if (!CollectionUtils.isEmpty(allScenes) && scene != null) {
            int sceneIndex = allScenes.indexOf(scene);
            return findLastMusicActionByEndScene(sceneIndex - 1);
        }
        return null;
    }

    //获取上一次音乐（用于加载场景设置音乐）
    @Override
    @Nullable
    public MusicAction findLastMusicActionByEndScene(int endSceneIndex) {
        int lastSceneIndex = endSceneIndex;
        // Walks back from endSceneIndex, capped at the last index. The first scene whose
        // lastMusicAction has an actionId decides the result: a non-empty musicUrl returns that
        // action, an empty one means silence and returns null without searching further. Example:
        // four scenes, endSceneIndex 5 is capped to 3; scene 3 has no music action and scene 2 has
        // one with an empty url, so the result is null even if scene 1 has music.
        if (allScenes == null || lastSceneIndex < 0) {
            return null;
        }
        if (lastSceneIndex >= allScenes.size()) {
            lastSceneIndex = allScenes.size() - 1;
        }
        for (int i = lastSceneIndex; i >= 0; i--) {
            BaseScene scene = allScenes.get(i);
            MusicAction musicInfo = scene.lastMusicAction;
            if (musicInfo != null && !TextUtils.isEmpty(musicInfo.actionId)) { //返回原依赖场景
                if (musicInfo.res != null && !TextUtils.isEmpty(musicInfo.res.musicUrl)) {
                    return musicInfo;
                } else {//静音
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public BaseAction findLastActionByCurrentOp(@NonNull ActionType actionType) {
        BaseAction action = null;
        if (scene != null && !CollectionUtils.isEmpty(scene.actions)) {
            // The search covers indices 0 up to sourceIndex, which is the last index by default.
            // During an insert or a modify it stops at the op's source, so only actions before the
            // edit point count.
            int sourceIndex = scene.actions.size() - 1;
            if (currentActionOp != null) {
                if (currentActionOp instanceof InsertActionOp) {
                    sourceIndex = ((InsertActionOp) currentActionOp).source;
                }
                if (currentActionOp instanceof ModifyActionOp) {
                    sourceIndex = ((ModifyActionOp) currentActionOp).source;
                }
            }
            action = ActionOp.findLastActionByType(scene.actions, actionType, 0, sourceIndex);
        }
        //如果在当前列表找不到，则向上查找最近的有效音乐
        if (actionType == ActionType.Music && (!(action instanceof MusicAction) || TextUtils.isEmpty(action.actionId)) && allScenes != null) {
            Integer sceneIndex = allScenes.indexOf(scene);
            action = findLastMusicActionByEndScene(sceneIndex - 1);
        }
        return action;
    }

    private void putAction(@NonNull BaseAction action) {
        // Default form: the editor scrolls to the placed action.
        putAction(action, true);
    }

    public void putAction(@NonNull BaseAction action, boolean shouldScroll) {
        if (scene == null) {
            return;
        }
        // With no pending op, a fresh insert after the last index is created. Example: three
        // actions gives InsertActionOp(2); an empty list gives source -1.
        if (currentActionOp == null) {
            if (scene.actions == null) {
                scene.actions = new ArrayList<>();
            }
            currentActionOp = new InsertActionOp(scene.actions.size() - 1);
        }
        if (currentActionOp instanceof InsertActionOp) {
            ((InsertActionOp) currentActionOp).target = action;
        }
        if (currentActionOp instanceof ModifyActionOp) {
            // The first action of a dialogue scene can only be replaced by a background. Any other
            // type chosen while modifying index 0 is turned into an insert after the last action.
            if (((ModifyActionOp) currentActionOp).source == 0 && scene instanceof DialogueScene) {
                if (ActionType.parseType(action) != ActionType.Background) {
                    currentActionOp = new InsertActionOp(scene.actions.size() - 1);
                    ((InsertActionOp) currentActionOp).target = action;
                } else {
                    ((ModifyActionOp) currentActionOp).target = action;
                }
            } else {
                ((ModifyActionOp) currentActionOp).target = action;
            }
        }
        // The op now carries the action as its target; putActionOp runs it and recomputes
        // currentActionOp.
        putActionOp(currentActionOp, shouldScroll);
    }

    public void putActionOp(ActionOp op) {
        putActionOp(op, true);
    }

    public void copyActionOp(ActionOp op){
        // Runs like putActionOp but updates currentActionOp through copyCurrentActionOp, so a
        // copied chat or subtitle action raises onCopyAction instead of scrolling the editor.
        if (scene != null && op != null) {
            if (this.scene.actions == null) {
                this.scene.actions = new ArrayList<>();
            }
            boolean updated = op.execute(this.scene);
            if (updated) {
                if (op instanceof DeleteActionOp) {
                    actionListenerAdapter.onDeleteAction(this.scene, ((DeleteActionOp) op).action);
                } else {
                    actionListenerAdapter.onActionListChanged(this.scene);
                }
            }
            copyCurrentActionOp(op);
        }
    }


    /**
     * 添加动作操作
     */
    public void putActionOp(ActionOp op, boolean shouldScroll) {
        // Runs the op on the scene's list, creating the list if needed. A delete is reported as
        // onDeleteAction with the removed action; any other change as onActionListChanged.
        // currentActionOp is recomputed even when execute reports no change.
        if (scene != null && op != null) {
            if (this.scene.actions == null) {
                this.scene.actions = new ArrayList<>();
            }
            boolean updated = op.execute(this.scene);
            if (updated) {
                if (op instanceof DeleteActionOp) {
                    actionListenerAdapter.onDeleteAction(this.scene, ((DeleteActionOp) op).action);
                } else {
                    actionListenerAdapter.onActionListChanged(this.scene);
                }
            }
            updateCurrentActionOp(op, shouldScroll);
        }
    }

    public void putChangeCharacterOp(@NonNull ActionOp actionOp) {
        // Used for character changes. Any change is reported as onActionListChanged, deletes
        // included. Only an InsertActionOp leaves a current op behind: a pending insert, or a
        // ModifyActionOp on the placed action. Every other op type leaves currentActionOp null.
        if (scene == null) {
            return;
        }
        if (scene.actions == null) {
            scene.actions = new ArrayList<>();
        }
        boolean updated = actionOp.execute(scene);
        if (updated) {
            actionListenerAdapter.onActionListChanged(scene);
        }
        currentActionOp = null;
        if (actionOp instanceof InsertActionOp) {
            final InsertActionOp insertActionOp = (InsertActionOp) actionOp;
            if (insertActionOp.target == null) {
                currentActionOp = actionOp;
            } else {
                final int targetIndex = indexOfActions(insertActionOp.target);
                if (targetIndex >= 0) {
                    currentActionOp = new ModifyActionOp(targetIndex);
                } else {
                    currentActionOp = actionOp;
                }
            }
        }
        if (currentActionOp != null && currentActionOp instanceof ModifyActionOp) {
            // Animates the action at source+1, the entry after the one now being modified;
            // getAction returns null when that index is past the end.
            BaseAction targetAction = getAction(((ModifyActionOp) currentActionOp).source + 1);
            if (targetAction != null && ((InsertActionOp) actionOp).target != null && getListActionView() != null) {
                getListActionView().startUpdateAnimator(targetAction);
            }
        }
    }

    /**
     * 更新操作历史
     * <p>
     * insert（一次）
     * insert（后续）
     * modify（一次）
     * modify（后续）
     */
    private void updateCurrentActionOp(@NonNull ActionOp actionOp, boolean shouldScroll) {
        // Starts from null, so ops that are neither insert nor modify (confirm, delete) end any
        // insert or modify in progress. The next putAction then appends after the last action.
        currentActionOp = null;
        if (actionOp instanceof InsertActionOp) {
            final InsertActionOp insertActionOp = (InsertActionOp) actionOp;
            // An insert with no target stays pending. An insert whose target is now in the list
            // becomes a ModifyActionOp on that index, so the next choice replaces the action just
            // placed instead of adding another. Example: list [A, B, C], insert D, D found at 3,
            // so ModifyActionOp(3), and the editor scrolls to D when shouldScroll is set.
            if (insertActionOp.target == null) {
                currentActionOp = actionOp;
            } else {
                final int targetIndex = indexOfActions(insertActionOp.target);
                if (targetIndex >= 0) {
                    currentActionOp = new ModifyActionOp(targetIndex);
                    if (shouldScroll && scene != null) {
                        actionListenerAdapter.onEditAction(scene, insertActionOp.target);
                    }
                } else {
                    currentActionOp = actionOp;
                }
            }
        }
        if (actionOp instanceof ModifyActionOp) {
            final ModifyActionOp modifyActionOp = (ModifyActionOp) actionOp;
            if (modifyActionOp.target == null) {
                currentActionOp = actionOp;
            } else {
                // The target is looked up by value again because execute may have moved it. If it
                // is no longer in the list, editing falls back to an insert at source-1, and the
                // list, screen data and editor buttons are refreshed.
                final int targetIndex = indexOfActions(modifyActionOp.target);
                if (targetIndex >= 0) {
                    currentActionOp = new ModifyActionOp(targetIndex);
                } else {
                    currentActionOp = new InsertActionOp(modifyActionOp.source - 1);
                    notifyUpdateListAction();
                    if (scene != null) {
                        actionListenerAdapter.setScreenData(scene.actions);
                    }
                    actionListenerAdapter.checkEditorButtonVisible();
                }
            }
        }
        if (currentActionOp != null && currentActionOp instanceof ModifyActionOp) {
            BaseAction targetAction = getAction(((ModifyActionOp) currentActionOp).source);
            if (targetAction != null) {
                // A dialogue action is never kept as the modify target, so the next choice starts
                // a new insert; the update and animation below still run for it.
                if (ActionType.parseType(targetAction) == ActionType.Dialogue) {
                    // Dialogue不支持修改
                    currentActionOp = null;
                }
                // Music and sound replacements do not raise onUpdateAction; other modified actions
                // do, so the preview redraws them.
                boolean shouldUseResourceAction = !(targetAction instanceof MusicAction);
                shouldUseResourceAction = shouldUseResourceAction && !(targetAction instanceof SoundAction);
                if (!(actionOp instanceof InsertActionOp) && ((ModifyActionOp) actionOp).target != null && shouldUseResourceAction) {
                    actionListenerAdapter.onUpdateAction(targetAction);
                }
                // The row is animated only when the op actually placed an action; a target-less op
                // just sets the edit position.
                if (((actionOp instanceof ModifyActionOp) && ((ModifyActionOp) actionOp).target != null) || ((actionOp instanceof InsertActionOp) && ((InsertActionOp) actionOp).target != null)) {
                    if(getListActionView() != null){
                        getListActionView().startUpdateAnimator(targetAction);
                    }
                }
            }
        }
    }

    private void copyCurrentActionOp(@NonNull ActionOp actionOp) {
        // Same state rules as updateCurrentActionOp, except that an inserted copy never scrolls
        // the editor; chat user, system and subtitle copies raise onCopyAction instead.
        currentActionOp = null;
        if (actionOp instanceof InsertActionOp) {
            final InsertActionOp insertActionOp = (InsertActionOp) actionOp;
            if (insertActionOp.target == null) {
                currentActionOp = actionOp;
            } else {
                final int targetIndex = indexOfActions(insertActionOp.target);
                if (targetIndex >= 0) {
                    currentActionOp = new ModifyActionOp(targetIndex);
                    if (scene != null && (insertActionOp.target instanceof ChatUserAction || insertActionOp.target instanceof ChatSysAction || insertActionOp.target instanceof SubtitlesDialogueNAction)) {
                        actionListenerAdapter.onCopyAction(scene, insertActionOp.target);
                    }
                } else {
                    currentActionOp = actionOp;
                }
            }
        }
        if (actionOp instanceof ModifyActionOp) {
            final ModifyActionOp modifyActionOp = (ModifyActionOp) actionOp;
            if (modifyActionOp.target == null) {
                currentActionOp = actionOp;
            } else {
                final int targetIndex = indexOfActions(modifyActionOp.target);
                if (targetIndex >= 0) {
                    currentActionOp = new ModifyActionOp(targetIndex);
                } else {
                    currentActionOp = new InsertActionOp(modifyActionOp.source - 1);
                    notifyUpdateListAction();
                    if (scene != null) {
                        actionListenerAdapter.setScreenData(scene.actions);
                    }
                    actionListenerAdapter.checkEditorButtonVisible();
                }
            }
        }
        if (currentActionOp != null && currentActionOp instanceof ModifyActionOp) {
            BaseAction targetAction = getAction(((ModifyActionOp) currentActionOp).source);
            if (targetAction != null) {
                if (ActionType.parseType(targetAction) == ActionType.Dialogue) {
                    // Dialogue不支持修改
                    currentActionOp = null;
                }
                boolean shouldUseResourceAction = !(targetAction instanceof MusicAction);
                shouldUseResourceAction = shouldUseResourceAction && !(targetAction instanceof SoundAction);
                if (!(actionOp instanceof InsertActionOp) && ((ModifyActionOp) actionOp).target != null && shouldUseResourceAction) {
                    actionListenerAdapter.onUpdateAction(targetAction);
                }
                if (((actionOp instanceof ModifyActionOp) && ((ModifyActionOp) actionOp).target != null) || ((actionOp instanceof InsertActionOp) && ((InsertActionOp) actionOp).target != null)) {
                    if(getListActionView() != null){
                        getListActionView().startUpdateAnimator(targetAction);
                    }
                }
            }
        }
    }

    /**
     * 手动停止编辑动作
     */
    @Override
    public void stopModifyAction() {
        // ConfirmActionOp is neither an insert nor a modify, so running it through putActionOp
        // clears currentActionOp and ends the current edit.
        putActionOp(ConfirmActionOp.INSTANCE);
    }

    @Override
    public void notifyChangeChildrenMenu() {
        // 如果当前组件有触发过操作选择。则新增动作，否则为初始化新增动作
        boolean shouldPut = getListActionView() != null && getListActionView().isInsertStatus();
        if (!shouldPut) {
            // 停止当前模式（初始添加或修改）
            stopModifyAction();
        }
    }

    @Nullable
    @Override
    public ActionOp getCurrentActionOp() {
        return currentActionOp;
    }

    @NonNull
    public ActionListenerAdapter getActionListenerAdapter() {
        return actionListenerAdapter;
    }

    @Override
    public void showLoading() {
        // Shown only in a BaseActivity, with an empty message; the two false flags are passed
        // through as given.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showLoadingDialog("", false, false);
        }
    }

    @Override
    public void dismissLoading() {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).dismissLoadingDialog();
        }
    }


    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // 动作菜单
        IClassifyMenuView currentClassifyMenuView = getCurrentClassifyMenuView();
        if (currentClassifyMenuView != null && currentClassifyMenuView.onActivityResult_2(requestCode, resultCode, data)) {
            return true;
        }
        // 列表编辑器
        IOperationView operationView = getCurrentOperationView();
        if (operationView != null && operationView.onActivityResult_2(requestCode, resultCode, data)) {
            return true;
        }
        // 本地图片选择请求码
        if (requestCode == 46010) {//插图
            // Only the first chosen file is used. Cropping is posted 70 ms later; action images
            // are cropped to 750 by 750 and come back under REQUEST_CODE_CROP_IMAGE_ACTION.
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> files) {
                    if (files != null && !files.isEmpty()) {
                        final File file = files.get(0); // 选中的图片文件
                        if (getContext() instanceof Activity) {
                            MovieMenuRootView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), file, 750, 750, REQUEST_CODE_CROP_IMAGE_ACTION);
                                }
                            }, 70);
                        }
                    }
                }
            });
            return true;
        }
        if (requestCode == 46011) {//背景
            // Background pictures are cropped to 750 by 1334 and come back under
            // REQUEST_CODE_CROP_IMAGE_BACKGROUND.
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> files) {
                    if (files != null && !files.isEmpty()) {
                        final File file = files.get(0); // 选中的图片文件
                        if (getContext() instanceof Activity) {
                            MovieMenuRootView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), file, 750, 1334, REQUEST_CODE_CROP_IMAGE_BACKGROUND);
                                }
                            }, 70);
                        }
                    }
                }
            });
            return true;
        }

        if (requestCode == 46330) {//聊天图片
            // Chat pictures are uploaded without cropping, with a loading dialog tied to the
            // activity's lifecycle. The uploaded URL and image size are written into the chat user
            // action at the modify position, and the open dialog is told about the image.
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(List<File> files) {
                    if (files != null && !files.isEmpty()) {
                        final File file = files.get(0); // 选中的图片文件
                        if (getContext() instanceof BaseActivity) {
                            MovieMenuRootView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ImageUploadManager.upload(file)
                                            .compose(((BaseActivity) getContext()).bindLoadingAndLife("", false))
                                            .subscribe(new Consumer<Pair<String, ImageSize>>() {
                                                @Override
                                                public void accept(Pair<String, ImageSize> sizePair) throws Exception {
                                                    String serverPath = sizePair.first;
                                                    ImageSize imageSize = sizePair.second;
                                                    // The image is applied only while a chat user action
                                                    // is being modified in a chat scene; otherwise the
                                                    // upload finishes with no effect.
                                                    if (currentActionOp != null && currentActionOp instanceof ModifyActionOp && scene != null && scene instanceof ChatScene) {
                                                        BaseAction targetAction = scene.actions.get(((ModifyActionOp) currentActionOp).source);
                                                        if (targetAction instanceof ChatUserAction) {
                                                            ChatUserAction chatAction = (ChatUserAction) targetAction;
                                                            if (chatAction.img == null) {
                                                                chatAction.img = new ChatUserAction.ImgObjList();
                                                            }
                                                            chatAction.img.url = serverPath;
                                                            chatAction.img.width = imageSize.getWidth();
                                                            chatAction.img.height = imageSize.getHeight();
                                                            actionListenerAdapter.onUpdateAction(targetAction);
                                                            chatInputDialog.onAddImage(serverPath);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }, 70);
                        }
                    }
                }
            });
            return true;
        }

        if (requestCode == 46331) {//改变聊天头像
            // Avatar pictures are cropped to 750 by 750 with an extra flag passed as true, and
            // return under REQUEST_CODE_CROP_IMAGE_CHAT_AVATAR.
            ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<List<File>>() {
                @Override
                public void onResult(final List<File> files) {
                    if (files != null && !files.isEmpty()) {
                        final File file = files.get(0); // 选中的图片文件
                        if (getContext() instanceof Activity) {
                            MovieMenuRootView.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ImageOperateHelper.openCrop(new ContextProxy((Activity) getContext()), file, 750, 750, REQUEST_CODE_CROP_IMAGE_CHAT_AVATAR, true);
                                }
                            }, 70);
                        }
                    }
                }
            });
            return true;
        }

        // 裁剪图片请求码 - 角色聊天头像
        if (requestCode == REQUEST_CODE_CROP_IMAGE_CHAT_AVATAR) {
            // The cropped file is moved under the server directory, at a path built by QiniuUtil
            // from a SecureUtil.getRandomInt value, and that file is uploaded 70 ms later.
            File outputFile = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(outputFile)) {
                String fileHash = SecureUtil.getRandomInt();
                final String fileName = QiniuUtil.newMovieChatAvatarFileName(fileHash);
                final String dirPath = QiniuUtil.newQiniuMovieChatAvatarPath(fileName);
                File dirFile = FileUtil.getFile(FileUtil.getServerDir(), dirPath);
                FileUtils.rename(outputFile, dirFile);
                if (getContext() instanceof Activity) {
                    MovieMenuRootView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageUploadManager.upload(dirFile).compose(((BaseActivity) getContext()).bindLoadingAndLife("", false))
                                    .subscribe(new Consumer<Pair<String, ImageSize>>() {
                                        @Override
                                        public void accept(Pair<String, ImageSize> sizePair) throws Exception {
                                            String serverPath = sizePair.first;
                                            // The new avatar URL replaces the thumb of every chat
                                            // user action sharing the target's charCopyId, and the
                                            // avatar of the matching character on both the left
                                            // and the right side, so one character keeps one
                                            // picture throughout the scene.
                                            if (currentActionOp != null && currentActionOp instanceof ModifyActionOp && scene != null && scene instanceof ChatScene) { //替换了头像 需要重置人物
                                                BaseAction targetAction = scene.actions.get(((ModifyActionOp) currentActionOp).source);
                                                if (targetAction instanceof ChatUserAction) {
                                                    targetAction.thumb = serverPath;
                                                    for (ChatCharacter character : ((ChatScene) scene).leftCharacters) {
                                                        if (character.idCopy.equals(((ChatUserAction) targetAction).charCopyId)) {
                                                            character.avatar = serverPath;
                                                            break;
                                                        }
                                                    }
                                                    for (ChatCharacter character : ((ChatScene) scene).rightCharacters) {
                                                        if (character.idCopy.equals(((ChatUserAction) targetAction).charCopyId)) {
                                                            character.avatar = serverPath;
                                                            break;
                                                        }
                                                    }
                                                    for (BaseAction baseAction : scene.actions) {
                                                        if (baseAction instanceof ChatUserAction && ((ChatUserAction) baseAction).charCopyId.equals(((ChatUserAction) targetAction).charCopyId)) {
                                                            baseAction.thumb = serverPath;
                                                        }
                                                    }
                                                    actionListenerAdapter.onUpdateAction(targetAction);
                                                }
                                                actionListenerAdapter.onActionListChanged(scene);
                                            }

                                        }
                                    });
                        }
                    }, 70);
                }

            }
            return true;
        }

        // 裁剪图片请求码 - 动作
        if (requestCode == REQUEST_CODE_CROP_IMAGE_ACTION) {
            // The cropped action image is moved the same way and inserted through
            // selectResourceNotCollapsed as a MOVIE_ACTION_IMAGE resource.
            File outputFile = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(outputFile)) {
                String fileHash = SecureUtil.getRandomInt();
                final String fileName = QiniuUtil.newMovieCustomResTitleFileName(fileHash);
                final String dirPath = QiniuUtil.newQiniuMovieCustomTitlePath(fileName);
                File dirFile = FileUtil.getFile(FileUtil.getServerDir(), dirPath);
                FileUtils.rename(outputFile, dirFile);
                selectResourceNotCollapsed(ResourceType.MOVIE_ACTION_IMAGE, dirFile);
            }
            return true;
        }
        // 裁剪图片请求码 - 背景
        if (requestCode == REQUEST_CODE_CROP_IMAGE_BACKGROUND) {
            // Same path for backgrounds, inserted as a MOVIE_BACKGROUND_IMAGE resource.
            File outputFile = ImageOperateHelper.getCropOutput(data);
            if (FileUtils.exists(outputFile)) {
                String fileHash = SecureUtil.getRandomInt();
                final String fileName = QiniuUtil.newMovieCustomResTitleFileName(fileHash);
                final String dirPath = QiniuUtil.newQiniuMovieCustomTitlePath(fileName);
                File dirFile = FileUtil.getFile(FileUtil.getServerDir(), dirPath);
                FileUtils.rename(outputFile, dirFile);
                selectResourceNotCollapsed(ResourceType.MOVIE_BACKGROUND_IMAGE, dirFile);
            }
            return true;
        }


        return false;
    }

    @Override
    public void playMusic(@Nullable SoundResource soundResource) {
        // A null resource pauses playback instead of starting it.
        if (soundResource == null) {
            stopMusic();
            return;
        }
        // The player view is created once and added at the bottom whenever it is detached. The
        // listener is replaced on each call so the buttons act on the newest resource.
        if (musicPlayView == null) {
            musicPlayView = new FlashMusicPlayView(getContext(), toMusicInfo(soundResource));
        }
        if (musicPlayView.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            addView(musicPlayView, lp);
        }
        musicPlayView.setListener(new FlashMusicPlayView.Listener() {
            @Override
            public void onClickPlayMusic(ResourceFlashMusicInfo musicInfo) {
                if (onCurrentMusicChangedListener != null) {
                    onCurrentMusicChangedListener.onPlayMusicChanged(soundResource);
                }
                MovieUtil.playMusic(getContext(), toMusicData(soundResource));
                setPlayMusic();
            }

            @Override
            public void onClickPauseMusic() {
                if (onCurrentMusicChangedListener != null) {
                    onCurrentMusicChangedListener.onPlayMusicChanged(null);
                }
                MovieUtil.pauseCurrentMusic(getContext());
                // Pausing disposes the position poll; playing again starts a new one through
                // setPlayMusic.
                playMusic.dispose();
            }

            @Override
            public void onClickStopMusic() {
                if (onCurrentMusicChangedListener != null) {
                    onCurrentMusicChangedListener.onPlayMusicChanged(null);
                }
                if (musicPlayView != null) {
                    // Stopping hides the player and resets its position to 0 before stopping
                    // playback.
                    musicPlayView.setVisible(false);
                    musicPlayView.setPosition(0);
                }
                MovieUtil.stopCurrentMusic(getContext());
                playMusic.dispose();
            }

            @Override
            public void changeMusicPosition(int position) {
                // Seeking restarts the current resource and then moves to the new position.
                onClickPlayMusic(toMusicInfo(soundResource));
                MovieUtil.setCurrentMusicPosition(getContext(), position);
            }
        });
        musicPlayView.setVisible(true);
        musicPlayView.setInfo(toMusicInfo(soundResource));
        if (onCurrentMusicChangedListener != null) {
            onCurrentMusicChangedListener.onPlayMusicChanged(soundResource);
        }
        // The listener is told first, then playback starts and the position poll begins.
        MovieUtil.playMusic(getContext(), toMusicData(soundResource));
        setPlayMusic();
    }

    public void setPlayMusic() {
        // Once a second the rounded-up playback position is pushed to the seek bar, e.g. 12.3 s
        // shows as 13. The poll disposes itself as soon as MovieUtil reports that nothing is
        // playing.
        playMusic = Observable.interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Long>bindToLifecycle(MovieMenuRootView.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        double currentMusicPosition = Math.ceil(MovieUtil.getCurrentMusicPosition(getContext()));
                        musicPlayView.setPosition((int) currentMusicPosition);
                        boolean isPlay = MovieUtil.isPlayMusic(getContext());
                        if (!isPlay) {
                            playMusic.dispose();
                        }
                    }
                });
    }

    @Override
    public void stopMusic() {
        // Pauses rather than stops, so playback can resume from the same position.
        if (musicPlayView != null) {
            musicPlayView.pauseMusicSeekBar();
        }
        MovieUtil.pauseCurrentMusic(getContext());
    }

    public void closeMusic() {
        // Closes the player view and stops playback completely; onBackPressed uses this when the
        // player is showing.
        if (musicPlayView != null) {
            musicPlayView.close();
        }
        MovieUtil.stopCurrentMusic(getContext());
    }

    /**
     * Copies id, title, url and duration into the form MovieUtil plays.
     */
    private static MovieMusicData toMusicData(@NonNull SoundResource soundResource) {
        MovieMusicData info = new MovieMusicData();
        info.musicId = soundResource.id;
        info.musicName = soundResource.title;
        info.musicUrl = soundResource.url;
        info.musicDuration = soundResource.duration;
        return info;
    }

    /**
     * Same four fields mapped into the form FlashMusicPlayView displays.
     */
    private static ResourceFlashMusicInfo toMusicInfo(@NonNull SoundResource soundResource) {
        ResourceFlashMusicInfo info = new ResourceFlashMusicInfo();
        info.music_id = soundResource.id;
        info.title = soundResource.title;
        info.url = soundResource.url;
        info.length = soundResource.duration;
        return info;
    }

    @Override
    public void setOnCurrentMusicChangedListener(OnCurrentMusicChangedListener onCurrentMusicChangedListener) {
        this.onCurrentMusicChangedListener = onCurrentMusicChangedListener;
    }

    @Override
    public boolean onBackPressed() {
        // An open text editor takes the back key without doing anything; otherwise a visible
        // player is closed; only after that does the base class handle it.
        if (showEditor) {
            return true;
        }
        if (musicPlayView != null && musicPlayView.isShown()) {
            closeMusic();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void showChatMenu(ChatScene scene) {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        // The chat menu is built with the first scene it is given; setScene is called on each call
        // so later scenes replace it.
        if (chatMenuView == null) {
            chatMenuView = new MovieChatMenuView(getContext(), scene);
            chatMenuView.afterChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onAfterChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
        }
        chatMenuView.setScene(scene);
        showClassifyMenuView(chatMenuView);
    }

    public void showChatMenu(BaseAction targetAction, ChatScene scene) {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        if (chatMenuView == null) {
            chatMenuView = new MovieChatMenuView(getContext(), scene);
            chatMenuView.afterChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onAfterChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
        }
        chatMenuView.setScene(scene);
        // Chat user and chat system targets open only the top-level chat menu; other targets open
        // their child menu.
        if (targetAction != null && (ActionType.parseType(targetAction) != ActionType.ChatUser && ActionType.parseType(targetAction) != ActionType.ChatSys)) {
            chatMenuView.showChildrenMenuView(targetAction);
        }
        showClassifyMenuView(chatMenuView);
    }


    @Override
    public void showVideoMenu() {
        KeyboardUtils.hide(MovieMenuRootView.this);
        setListActionVisible(true);
        // Created once and reused; only the after-visible event is forwarded to the adapter.
        if (videoMenuView == null) {
            videoMenuView = new MovieVideoMenuView(getContext());
            videoMenuView.afterChildrenVisible().observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<Pair<IChildrenMenuView, Boolean>>bindToLifecycle(this))
                    .subscribe(new Consumer<Pair<IChildrenMenuView, Boolean>>() {
                        @Override
                        public void accept(Pair<IChildrenMenuView, Boolean> viewBooleanPair) throws Exception {
                            actionListenerAdapter.onAfterChildrenMenuVisible(viewBooleanPair.first, viewBooleanPair.second);
                        }
                    });
        }

        showClassifyMenuView(videoMenuView);
    }


    public interface ClickChatCallback {
        void onClickChatSetting(ChatScene scene);
    }


    public void setClickChatCallback(ClickChatCallback mClickChatCallback) {
        this.mClickChatCallback = mClickChatCallback;
    }

    public void onClickChatSetting(ChatScene scene) {
        // Forwarded only when a callback is set; otherwise the tap does nothing.
        if (mClickChatCallback != null) {
            mClickChatCallback.onClickChatSetting(scene);
        }
    }

    public void setShowEditor(boolean showEditor) {
        // Mirrored into the adapter so components listening there see the same editor-open state
        // as onBackPressed.
        this.showEditor = showEditor;
        actionListenerAdapter.setShowEditor(showEditor);
    }

    public interface MediaCallback {
        void onChooseVideo();

        void onChooseVoice(BaseAction action);
    }

    private MediaCallback mediaCallback;

    public void setMediaCallback(MediaCallback mediaCallback) {
        this.mediaCallback = mediaCallback;
    }

    public void onChooseVoice(BaseAction action) {
        // Both media requests go to the registered MediaCallback and are dropped when none is set.
        if (mediaCallback != null) {
            mediaCallback.onChooseVoice(action);
        }
    }

    public void onChooseVideo() {
        if (mediaCallback != null) {
            mediaCallback.onChooseVideo();
        }
    }
}
