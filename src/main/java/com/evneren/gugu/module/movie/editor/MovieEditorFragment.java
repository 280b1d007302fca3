/*
 * Hosts the editor screen for one movie project: it loads or restores an EditMovieModel, shows a
 * chooser for the first scene when the movie has none, and otherwise shows the scene list, the
 * action menu and a preview stage. Scene creation and several media choices go out to the
 * MoviePresenter, and come back through presenter subjects that onCreate subscribes to; those
 * handlers append or refresh scenes in the model's scene list. The stage (MovieEditorScreen), the
 * list view and the menu root all read that same list. State survives recreation through the saved
 * bundle, and through a snapshot that quitting without saving clears.
 */
package com.evneren.gugu.module.movie.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.CharacterTurnAroundView;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.actor.MovieDialogEditor;
import com.evneren.gugu.module.movie.data.MovieJson;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.guide.MovieAlterCustomBgGuide;
import com.evneren.gugu.module.movie.guide.MovieSceneManageGuide;
import com.evneren.gugu.module.movie.guide.MovieScenePreviewGuide;
import com.evneren.gugu.module.movie.listaction.ListActionView;
import com.evneren.gugu.module.movie.media.MovieVideoChooseFragment;
import com.evneren.gugu.module.movie.media.MovieVoiceChooseFragment;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.model.CharacterPartType;
import com.evneren.gugu.module.movie.menu.op.InsertActionOp;
import com.evneren.gugu.module.movie.menu.op.ModifyActionOp;
import com.evneren.gugu.module.movie.menu.operation.ExpressionOperationView;
import com.evneren.gugu.module.movie.read.PreviewMovieModel;
import com.evneren.gugu.module.movie.scene.ChooseCreateMovieSceneView;
import com.evneren.gugu.module.movie.scene.CreateChatSceneFragment;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.module.movie.views.MovieSceneViewer;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.exception.UnsupportedVersionException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives calls from the menu and stage through IMovieEditorView, and from the screen through the
 * MovieEditorScreenCallBack set in initUI. Nearly every UI reaction is routed through an Rx chain
 * that is bound to this fragment's lifecycle, so a handler stops firing once the fragment is torn
 * down.
 */
public class MovieEditorFragment extends BaseFragment implements IMovieEditorView {
    /**
     * Tag passed to createFreeSceneBg in gotoCreateScene and checked again in the custom-action
     * subscription in onCreate. A BgBlockAction that comes back with this tag becomes the
     * background of a new free scene; results with any other tag are ignored there.
     */
    private static final String CUSTOM_ACTION_TAG_CREATE_FREE_SCENE = "create_free_scene";
    /**
     * Mode values stored under "extra_mode". MODE_CREATE and MODE_EDIT both need a non-empty movie
     * id. MODE_RESTORE takes the id and the model from the saved snapshot, so it can start with no
     * id at all.
     */
    private static final int MODE_CREATE = 2;
    private static final int MODE_EDIT = 0;
    private static final int MODE_RESTORE = 1;

    /**
     * One stage instance for the fragment's whole life. onCreate and onHiddenChanged register it
     * with the activity through MovieUtil.setScreen, and onDestroy disposes it.
     */
    @NonNull
    final MovieEditorScreen screen = new MovieEditorScreen();
    private View addFirstSceneContainer;
    private CommandDialog commandDialog;

    /**
     * Working copy of the movie being edited. It is assigned in onActivityCreated, possibly
     * replaced there by the presenter's model when the movie id matches, and it is written to the
     * bundle and to the snapshot on save. Most handlers check both that it is non-null and
     * isInit() before they read getMovieJson().
     */
    EditMovieModel editMovieModel;
    private View ivBack;
    private ImageView ivFinish;
    private ImageView ivMovieSceneManager;
    private ImageView ivMovieScenePreview;
    private ListActionView listActionView;
    /**
     * Defaults to MODE_EDIT. onActivityCreated overwrites it from the saved state or the arguments
     * before it is used.
     */
    private int mode = MODE_EDIT;
    private LinearLayout llMovieManager;
    /**
     * Character whose turn-around control is showing. showCharacterTurnAroundView sets it and
     * hideCharacterTurnAroundView clears it. onCloseMenuView also reads and clears it. The
     * direction listener does nothing while it is null.
     */
    private CharacterAction mAttachCharacter;
    private MovieMenuRootView menuRootView;
    private String movieId;
    private RelativeLayout rlTitleBar;
    private String serialId;
    private TextView tvCurrentAction;
    private CharacterTurnAroundView vCharacterTurnAround;
    private ChooseCreateMovieSceneView vChooseCreateMovieSceneView;
    private MovieSceneViewer vMovieSceneViewer;
    private TextView tvStyle;

    /**
     * Reused by setStyle, which clears it before each rebuild, so the style label never carries
     * over spans from an earlier style.
     */
    private SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    /**
     * Carried through the arguments and the saved state, and handed to publishMovieSingle in
     * goPublish.
     */
    private boolean isAutoOpenSerialize;

    /**
     * Edit mode for an existing movie. No serial id is put in the arguments, so serialId stays
     * null unless a saved state supplies one.
     */
    public static MovieEditorFragment newInstance(String movieId) {
        MovieEditorFragment fragment = new MovieEditorFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_EDIT);
        args.putString("extra_id", movieId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create mode for a new movie. The id "0" is stored so that the non-empty id check in
     * onActivityCreated passes. The serial id and the auto-open flag are kept for the model and
     * for publishing.
     */
    public static MovieEditorFragment newInstanceToCreate(String serialId, boolean isAutoOpenSerialize) {
        MovieEditorFragment fragment = new MovieEditorFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_CREATE);
        args.putString("extra_id", "0");
        args.putString("extra_serial_id", serialId);
        args.putBoolean("extra_boolean", isAutoOpenSerialize);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restore mode. Only the mode is stored; the movie id, the serial id and the model all come
     * from EditMovieModel.getSnapshot() in onActivityCreated.
     */
    public static MovieEditorFragment newInstance() {
        MovieEditorFragment fragment = new MovieEditorFragment();
        Bundle args = new Bundle();
        args.putInt("extra_mode", MODE_RESTORE);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the stage before any presenter subscription is made, so that code reaching the
        // screen through MovieUtil can find it while the fragment exists.
        MovieUtil.setScreen(getActivity(), screen);
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(this);
        if (moviePresenter != null) {
            // Scenes created or re-emitted by the presenter arrive here. A scene with a negative
            // order is new and is appended. A scene with order 0 or more is already in the list,
            // so the handler only reopens its menu and scrolls the stage to it.
            moviePresenter.subjectCreateScene()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(baseScene -> {
                        // Events that arrive before the model has loaded are dropped. The scenes
                        // list is created on first use, so the append further down never meets a
                        // null list.
                        if (editMovieModel != null && editMovieModel.isInit()) {
                            if (editMovieModel.getMovieJson().scenes == null) {
                                editMovieModel.getMovieJson().scenes = new ArrayList<>();
                            }
                            if (menuRootView != null) {
                                // Picks the menu that matches the concrete scene type. A scene of
                                // any other type gets no menu change but can still be appended
                                // below.
                                if (baseScene instanceof SubtitleScene) {
                                    menuRootView.showSubtitlesMenu();
                                } else if (baseScene instanceof DialogueScene) {
                                    menuRootView.showDialogueMenu();
                                } else if (baseScene instanceof ChatScene) {
                                    menuRootView.showChatMenu((ChatScene) baseScene);
                                    // A chat scene with order 0 or more is one edited through
                                    // CreateChatSceneFragment, so the handler only scrolls to it
                                    // instead of appending it.
                                    if (baseScene.order >= 0) {
                                        screen.scrollToActorByOrder(editMovieModel.getMovieJson().scenes, baseScene.order);
                                    }
                                } else if (baseScene instanceof VideoScene) {
                                    // Gives a video scene a placeholder music action with a fresh
                                    // random id when it has none, so later lookups of
                                    // lastMusicAction on this scene find an object.
                                    if (baseScene.lastMusicAction == null) {
                                        baseScene.lastMusicAction = new MusicAction();
                                        baseScene.lastMusicAction.actionId = SecureUtil.getRandomInt();
                                    }
                                    if (menuRootView != null) {
                                        // When a scene is attached on the stage, the text editor
                                        // is closed, the action list is shown and the editor block
                                        // is lifted before switching to the video menu. This is
                                        // the same sequence the back-video subscription uses.
                                        if (screen.getAttachActor() != null) {
                                            // 退回视频选择时直接关闭列表和文本编辑并切换视频选择
                                            menuRootView.getActionListenerAdapter().onEditTextOperationVisible(false);
                                            menuRootView.setListActionVisible(true);
                                            menuRootView.setShowEditor(false);
                                            setEditorBlock(false);
                                        }
                                        menuRootView.showVideoMenu();
                                    }
                                    // For an existing video scene, the list is rebound to it
                                    // before the scroll, so the list view and the stage point at
                                    // the same scene.
                                    if (baseScene.order >= 0) {
                                        listActionView.bindData(getAllScenes(), baseScene);
                                        screen.scrollToActorByOrder(editMovieModel.getMovieJson().scenes, baseScene.order);
                                    }
                                }
                            }
                            // First scene or any new scene: switches from the empty-state layout
                            // to the editing layout. This matters when the scene list was empty
                            // and initUI had hidden the list, the menu and the finish button.
                            if (baseScene.order < 0) {
                                // 创建新的场景
                                addFirstSceneContainer.setVisibility(View.GONE);
                                ivFinish.setVisibility(View.VISIBLE);
                                listActionView.setVisibility(View.VISIBLE);
                                menuRootView.setVisibility(View.VISIBLE);
                                llMovieManager.setVisibility(View.VISIBLE);
                                tvCurrentAction.setVisibility(View.GONE);
                                tvStyle.setVisibility(View.GONE);

                                // The new scene's order is the list size before the add, so orders
                                // stay equal to list positions. Example: with 3 scenes (orders 0
                                // to 2) the new scene gets order 3 and the list grows to 4.
                                // isFirstCreate marks the scene as just created for the code that
                                // reads it.
                                baseScene.order = editMovieModel.getMovieJson().scenes.size();
                                baseScene.isFirstCreate = true;
                                editMovieModel.getMovieJson().scenes.add(baseScene);
                                listActionView.bindData(getAllScenes(), baseScene);
                                screen.scrollToActorByOrder(editMovieModel.getMovieJson().scenes, baseScene.order);
                            }
                            // The scene-manager guide only makes sense once there are two scenes
                            // to reorder, and it is shown only while the manager bar is visible.
                            if (editMovieModel.getMovieJson().scenes.size() >= 2) {
                                if (llMovieManager.getVisibility() == View.VISIBLE)
                                MovieSceneManageGuide.show(ivMovieSceneManager);
                            }
                        }
                    });
            // Receives the result of custom-action editing as a pair of action and tag. Only the
            // free-scene flow started in gotoCreateScene is handled here.
            moviePresenter.subscribeCustomActionEditor()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(baseActionAndTagPair -> {
                        // 主要用于创建自由场景时的交互
                        MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
                        // All four checks must hold: the tag matches, the action is a background
                        // block, and a presenter with a live view exists. Any other pair passes
                        // through without effect.
                        if (CUSTOM_ACTION_TAG_CREATE_FREE_SCENE.equals(baseActionAndTagPair.second)
                                && baseActionAndTagPair.first instanceof BgBlockAction
                                && presenter != null
                                && presenter.getView() != null) {
                            if (menuRootView != null) {
                                menuRootView.bindAllScenes(getAllScenes());
                                // Music carried forward from the end of the existing scenes.
                                // Passing the current scene count asks for the music in effect
                                // after the last scene. An action with no resource or an empty
                                // music URL is discarded, so the new scene does not copy silence.
                                MusicAction lastMusicAction = menuRootView.findLastMusicActionByEndScene(getAllScenes().size());
                                if (lastMusicAction != null && (lastMusicAction.res == null || TextUtils.isEmpty(lastMusicAction.res.musicUrl))) {
                                    lastMusicAction = null;
                                }
                                // The free scene is built as a DialogueScene whose first action is
                                // the returned background block. The carried music, if any,
                                // follows it as the second action.
                                BaseScene baseScene = new DialogueScene();
                                baseScene.actions = new ArrayList<>();
                                baseScene.actions.add(baseActionAndTagPair.first);
                                if (lastMusicAction != null) {
                                    baseScene.actions.add(lastMusicAction);
                                }
                                // Sent back through the same presenter call that gotoCreateScene
                                // uses for dialogue and subtitle scenes.
                                moviePresenter.doneCreateScene(baseScene);
                            }
                        }
                    });
            // After a voice is chosen, the chosen action is updated and the UI goes back to list
            // mode: text editor hidden, action list shown, editor unblocked. setEditorBlock(false)
            // runs even when menuRootView is null. Errors are only printed.
            moviePresenter.subscribeChooseVoice()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseAction -> {
                        if (menuRootView != null) {
                            menuRootView.getActionListenerAdapter().onUpdateWithVoice(baseAction);
                            menuRootView.getActionListenerAdapter().onEditTextOperationVisible(false);
                            menuRootView.setListActionVisible(true);
                            menuRootView.setShowEditor(false);
                        }
                        setEditorBlock(false);
                    }, Throwable::printStackTrace);
            // Runs when the user steps back to video selection. This chain has no observeOn, so it
            // runs on whatever thread the presenter emits on.
            moviePresenter.subscribeBackVideoSubject()
                    .compose(bindToLifecycle())
                    .subscribe(baseScene -> {
                        if (menuRootView != null) {
                            if (screen.getAttachActor() != null) {
                                // 退回视频选择时直接关闭列表和文本编辑并切换视频选择
                                menuRootView.getActionListenerAdapter().onEditTextOperationVisible(false);
                                menuRootView.setListActionVisible(true);
                                menuRootView.setShowEditor(false);
                                setEditorBlock(false);
                            }
                            menuRootView.showVideoMenu();
                        }
                    }, Throwable::printStackTrace);
            // Applies a chosen style to the movie and refreshes the style label. A null style, or
            // a model that has not loaded yet, is ignored.
            moviePresenter.subscribeChooseMovieStyle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(styleDetail -> {
                        if (styleDetail != null) {
                            if (editMovieModel != null && editMovieModel.isInit()) {
                                editMovieModel.getMovie().setStyleDetail(styleDetail);
                                setStyle(styleDetail.getTitle());
                            }
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones onActivityCreated reads. The order of the attached scene is saved
        // only when a scene is attached; otherwise the restore path reads the default 0.
        outState.putInt("extra_mode", mode);
        outState.putString("extra_serial_id", serialId);
        outState.putString("extra_id", movieId);
        outState.putBoolean("extra_boolean", isAutoOpenSerialize);
        if (screen.getAttachActor() != null && screen.getAttachActor().getData() != null) {
            outState.putInt("extra_order", screen.getAttachActor().getData().order);
        }
        // The model goes into the bundle and into the persisted snapshot, so both recreation and a
        // later MODE_RESTORE start can bring the edit back.
        if (editMovieModel != null) {
            outState.putSerializable("extra_data", editMovieModel);
            editMovieModel.saveAsSnapshot();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records in user settings that a creation action has taken place.
        SettingsManagement.user().setHaveCreationAction(true);

        vMovieSceneViewer = view.findViewById(R.id.v_scene_view);
        vMovieSceneViewer.setVisibility(View.GONE);
        // The scene manager overlay starts hidden. Both callbacks hide it again and take a
        // snapshot, so reordering or picking a scene there persists right away.
        vMovieSceneViewer.setOnActionListener(new MovieSceneViewer.OnActionListener() {
            @Override
            public void onItemEdit(View view, @Nullable BaseScene data, @Nullable MovieJson movieJson) {
                vMovieSceneViewer.setVisibility(View.GONE);
                if (data != null && movieJson != null) {
                    // Scrolls the stage to the scene picked in the manager, using the manager's
                    // scene list to find it.
                    screen.scrollToActorByData(data, movieJson.scenes);
                }
                if (editMovieModel != null) {
                    editMovieModel.saveAsSnapshot();
                }
            }

            @Override
            public void onComplete(View view, @Nullable MovieJson movieJson) {
                vMovieSceneViewer.setVisibility(View.GONE);
                if (movieJson != null) {
                    // Reloads the stage with the scene list that the manager returns, which may
                    // have been reordered.
                    screen.setSceneData(movieJson.scenes);
                }
                if (editMovieModel != null) {
                    editMovieModel.saveAsSnapshot();
                }
            }
        });

        rlTitleBar = view.findViewById(R.id.rl_title_bar);
        ivFinish = rlTitleBar.findViewById(R.id.iv_finish);
        ivBack = view.findViewById(R.id.iv_back);
        ivMovieSceneManager = view.findViewById(R.id.iv_movie_scene_manager);
        ivMovieScenePreview = view.findViewById(R.id.iv_movie_scene_preview);
        RxView.clicks(ivBack)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> onBackPress());
        // Finish saves and then publishes with goPublish true. The back dialog uses the same save
        // path with false.
        RxView.clicks(ivFinish)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb106");
                    goPublish(true);
                });

        llMovieManager = view.findViewById(R.id.ll_movie_manager);

        // Opening the scene manager hands it the live movie JSON, takes a snapshot and stops all
        // music, sound and voice playback, so nothing keeps playing behind the overlay.
        RxView.clicks(ivMovieSceneManager)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    if (editMovieModel != null && editMovieModel.isInit()) {
                        vMovieSceneViewer.setUiData(editMovieModel.getMovieJson());
                        vMovieSceneViewer.setVisibility(View.VISIBLE);
                        editMovieModel.saveAsSnapshot();
                        // 停止当前音乐播放
                        MovieUtil.stopCurrentMusic(getContext());
                        MovieUtil.stopCurrentSound(getContext());
                        MovieUtil.stopCurrentVoice(getContext());
                        if (listActionView != null) {
                            listActionView.stopMusic();
                        }
                    }
                });
        // Preview opens a two-item sheet. Item 0 previews the attached scene, item 1 previews
        // every scene. Playback is stopped and a snapshot is taken before the sheet appears.
        RxView.clicks(ivMovieScenePreview)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("xqb97");
                    if (listActionView != null) {
                        listActionView.stopMusic();
                    }
                    if (editMovieModel != null) {
                        editMovieModel.saveAsSnapshot();
                    }
                    if (getActivity() != null) {
                        // Label order fixes the positions checked in onActionClick: position 0 is
                        // a single scene, position 1 is all scenes.
                        String[] actions = new String[]{
                                ResourcesUtils.getString(R.string.movie_preview_single_scene),
                                ResourcesUtils.getString(R.string.movie_preview_all_scenes)
                        };
                        new ActionSheet.Builder(getActivity())
                                .setAction(actions)
                                .setCancelText(ResourcesUtils.getString(R.string.cancel))
                                .setActionListener(new ActionSheet.ActionListener() {
                                    @Override
                                    public void onActionClick(ActionSheet sheet, int position) {
                                        sheet.hide();
                                        final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                                        // Nothing happens unless a presenter exists and the model
                                        // has loaded.
                                        if (moviePresenter != null && editMovieModel.isInit()) {
                                            if (position == 0) {
                                                if (screen.getAttachActor() != null && screen.getAttachActor().getData() != null) {
                                                    // The attached scene is duplicated off the main
                                                    // thread, and all later work uses the copy, so
                                                    // preparing the preview never changes the scene
                                                    // being edited.
                                                    Observable.just(screen.getAttachActor().getData())
                                                            .observeOn(Schedulers.io())
                                                            .map(BaseScene::duplicate)
                                                            .map(baseScene -> {
                                                                // 当前拍摄场景预览
                                                                boolean hasMusic;
                                                                // A scene already has its own music when action 1 is
                                                                // Music, or when action 1 is Pic and action 2 is
                                                                // Music. Example: Bg, Pic, Music gives true; Bg,
                                                                // Text, Music gives false; fewer than two actions
                                                                // gives false.
                                                                if (baseScene.actions != null && baseScene.actions.size() >= 2) {
                                                                    if (ActionType.parseType(baseScene.actions.get(1)) == ActionType.Music) {
                                                                        hasMusic = true;
                                                                    } else {
                                                                        if (baseScene.actions.size() >= 3) {
                                                                            if (ActionType.parseType(baseScene.actions.get(1)) == ActionType.Pic) {
                                                                                if (ActionType.parseType(baseScene.actions.get(2)) == ActionType.Music) {
                                                                                    hasMusic = true;
                                                                                } else {
                                                                                    hasMusic = false;
                                                                                }
                                                                            } else {
                                                                                hasMusic = false;
                                                                            }
                                                                        } else {
                                                                            hasMusic = false;
                                                                        }
                                                                    }
                                                                } else {
                                                                    hasMusic = false;
                                                                }
                                                                MusicAction primaryMusicAction;
                                                                if (hasMusic) {
                                                                    primaryMusicAction = null;
                                                                } else {
                                                                    // Without its own music the preview inherits music
                                                                    // from earlier scenes. The loop walks the list until
                                                                    // it reaches the scene whose order equals this
                                                                    // one's.
                                                                    int currentSceneOrder = baseScene.order;
                                                                    List<BaseScene> allScenes = editMovieModel.getMovieJson().scenes;
                                                                    if (allScenes != null && allScenes.size() > 0) {
                                                                        MusicAction lastMusicAction = null;
                                                                        for (BaseScene scene : allScenes) {
                                                                            if (scene.order == currentSceneOrder) {
                                                                                break;
                                                                            }
                                                                            // The last qualifying music before the current scene
                                                                            // wins. Example: orders 0, 1, 2 with the current
                                                                            // scene at 2, where scene 0 has music A and scene 1
                                                                            // has none: the result is A. If no scene matches the
                                                                            // order, every scene in the list is examined.
                                                                            if (scene.lastMusicAction != null && !TextUtils.isEmpty(scene.lastMusicAction.actionId)) {
                                                                                lastMusicAction = scene.lastMusicAction;
                                                                            }
                                                                        }
                                                                        primaryMusicAction = lastMusicAction;
                                                                    } else {
                                                                        primaryMusicAction = null;
                                                                    }
                                                                }
                                                                // Bundles the movie style, the duplicated scene and
                                                                // the inherited music (null when the scene has its
                                                                // own) for previewMovieSingle. Failures are logged
                                                                // and shown as a toast.
                                                                return new PreviewMovieModel(editMovieModel.getMovie().getStyleDetail(), baseScene, primaryMusicAction);
                                                            })
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .compose(MovieEditorFragment.this.bindLoadingAndLife(null, false))
                                                            .subscribe(moviePresenter::previewMovieSingle, throwable -> {
                                                                LogUtils.e(throwable);
                                                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                            });
                                                }
                                            } else if (position == 1) {
                                                // 全部分镜预览
                                                Observable.just(editMovieModel.getMovieJson().scenes)
                                                        .subscribeOn(Schedulers.io())
                                                        .map(baseScenes -> {
                                                            // Every scene is duplicated in list order, so the
                                                            // all-scenes preview works on copies and never on
                                                            // the edited scenes.
                                                            List<BaseScene> baseScenes1 = new ArrayList<>();
                                                            for (BaseScene scene : baseScenes) {
                                                                BaseScene baseScene = scene.duplicate();
                                                                baseScenes1.add(baseScene);
                                                            }
                                                            return baseScenes1;
                                                        })
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .compose(MovieEditorFragment.this.bindLoadingAndLife("", false))
                                                        .subscribe(baseScenes -> moviePresenter.previewMovieSingle(editMovieModel.getMovie().getStyleDetail(), baseScenes));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel(ActionSheet sheet) {

                                    }
                                }).show();
                    }
                });

        tvCurrentAction = view.findViewById(R.id.tv_current_action);

        vCharacterTurnAround = view.findViewById(R.id.v_character_turn_around);
        // Fires when the user picks a new facing for the attached character. With no attached
        // character, or one without character data, nothing happens.
        vCharacterTurnAround.setOnCharacterDirectionListener(direction -> {
            if (mAttachCharacter != null && mAttachCharacter.character != null) {
                // With a ModifyActionOp in progress the attached action is turned in place.
                // Otherwise the turn is recorded as a new action that copies the character.
                boolean isModify = menuRootView.getCurrentActionOp() != null && menuRootView.getCurrentActionOp() instanceof ModifyActionOp;
                CharacterAction characterAction;
                if (isModify) {
                    characterAction = mAttachCharacter;
                } else {
                    // The copy gets order -1, a fresh random id and copied metadata, so turning it
                    // leaves the original action's character untouched.
                    characterAction = new CharacterAction();
                    characterAction.order = -1;
                    characterAction.actionId = SecureUtil.getRandomInt();
                    characterAction.name = mAttachCharacter.name;
                    characterAction.thumb = mAttachCharacter.thumb;
                    characterAction.characterId = mAttachCharacter.characterId;
                    characterAction.character = CreationDataFactory.get()
                            .copyMetaData(mAttachCharacter.character);
                }
                // turnToDirection runs asynchronously with a loading indicator. The menu, the list
                // and the stage are updated only after it emits.
                characterAction.character
                        .turnToDirection(direction)
                        .compose(bindLoadingAndLife(null, false))
                        .subscribe(data -> {
                            // Only the new copy is inserted through putAction. A modified action
                            // is already in the scene.
                            if (!isModify) {
                                menuRootView.putAction(characterAction, false);
                            }
                            // Re-showing the control for this action also makes it
                            // mAttachCharacter, so a second turn acts on the copy just inserted.
                            showCharacterTurnAroundView(characterAction);
                            listActionView.notifyUpdateListAction();
                            if (menuRootView.getScene() != null) {
                                List<BaseAction> actions = menuRootView.getScene().actions;
                                // The stage shows the scene only up to and including the turned
                                // action. Example: with the action at index 4, subList(0, 5) gives
                                // five actions. If it is not found, indexOf returns -1 and the
                                // list is empty. Any exception leaves the whole action list in
                                // place.
                                try {
                                    actions = menuRootView.getScene().actions
                                            .subList(0, menuRootView.getScene().actions.indexOf(characterAction) + 1);
                                } catch (Exception ignored) {
                                }
                                setScreenData(actions);
                            }
                        });
            }
        });
        addFirstSceneContainer = view.findViewById(R.id.v_add_first_scene);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Three-column grid of scene types that is shown while the movie has no scenes. Each
        // String is a type key that MovieEditorSceneHolder and gotoCreateScene both switch on.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        EmptyRecyclerAdapter emptyRecyclerAdapter = new EmptyRecyclerAdapter();
        emptyRecyclerAdapter.addRegister(new MovieEditorSceneRegister());
        emptyRecyclerAdapter.addData("scene_dialogue");
        emptyRecyclerAdapter.addData("scene_free");
        // The video scene tile is offered only when Config.getIsMovieEditor() is true. The other
        // four tiles are always added.
        if (Config.getIsMovieEditor()) {
            emptyRecyclerAdapter.addData("scene_video");
        }
        emptyRecyclerAdapter.addData("scene_chat");
        emptyRecyclerAdapter.addData("scene_subtitle");
        recyclerView.setAdapter(emptyRecyclerAdapter);
        emptyRecyclerAdapter.notifyDataSetChanged();

        listActionView = view.findViewById(R.id.list_action_view);

        // The menu root belongs to the list view. Binding it to this fragment lets it call the
        // IMovieEditorView methods below.
        menuRootView = listActionView.getMenuRootView();
        menuRootView.bindMovieEditorView(this);
        // Tapping a chat scene opens CreateChatSceneFragment in edit mode on top of this fragment.
        // The edited scene returns through the create-scene subscription with its order kept.
        menuRootView.setClickChatCallback(baseScene -> {
            final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
            if (moviePresenter != null && moviePresenter.getView() != null) {
                CreateChatSceneFragment fragment = CreateChatSceneFragment.editScene(baseScene);
                moviePresenter.getView().addFragmentAfterHideCurrentFragment(fragment);
            }
        });
        // Voice choice always opens the chooser for the given action. Video choice needs the
        // attached stage scene to be a VideoScene and is silently ignored otherwise.
        menuRootView.setMediaCallback(new MovieMenuRootView.MediaCallback() {
            @Override
            public void onChooseVoice(BaseAction action) {
                final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                if (moviePresenter != null && moviePresenter.getView() != null) {
                    MovieVoiceChooseFragment fragment = MovieVoiceChooseFragment.newInstance(action);
                    moviePresenter.getView().addFragmentAfterHideCurrentFragment(fragment);
                }
            }

            @Override
            public void onChooseVideo() {
                if (getActivity() != null) {
                    final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                    if (moviePresenter != null
                            && moviePresenter.getView() != null
                            && screen.getAttachActor() != null
                            && screen.getAttachActor().getData() != null
                            && screen.getAttachActor().getData() instanceof VideoScene) {
                        MovieVideoChooseFragment fragment = MovieVideoChooseFragment.editScene((VideoScene) screen.getAttachActor().getData());
                        moviePresenter.getView().addFragmentAfterHideCurrentFragment(fragment);
                    }
                }
            }
        });

        vChooseCreateMovieSceneView = view.findViewById(R.id.v_choose_create_scene);
        vChooseCreateMovieSceneView.setOnChooseSceneTypeListener(this::gotoCreateScene);

        tvStyle = view.findViewById(R.id.tv_style);
        // throttleFirst lets the first click through and drops the rest within each one-second
        // window, so a double tap opens the style chooser once.
        RxView.clicks(tvStyle)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                    if (moviePresenter != null) {
                        // Passes the current style id so the chooser can mark it. When the movie
                        // or its style is missing, "-1" is passed instead.
                        if (moviePresenter.getEditMovieModel().getMovie() != null
                                && moviePresenter.getEditMovieModel().getMovie().getStyleDetail() != null) {
                            moviePresenter.showChooseMovieStyle(WorksType.MovieSingle,
                                    moviePresenter.getEditMovieModel().getMovie().getStyleDetail().getStyleId());
                        } else {
                            moviePresenter.showChooseMovieStyle(WorksType.MovieSingle,
                                    "-1");
                        }
                    }
                });
    }

    @Override
    public void showPreviewGuide(@NonNull BaseScene baseScene) {
        // The preview guide is offered only for scenes with at least 10 actions, and only while
        // the manager bar is visible.
        if (baseScene.actions != null && baseScene.actions.size() >= 10) {
            if (llMovieManager.getVisibility() == View.VISIBLE)
            MovieScenePreviewGuide.show(ivMovieScenePreview);
        }
    }

    /**
     * Starts creating a scene of the given type key. Every key first records an analytics event
     * and binds the current scenes to the menu. Chat, free and video creation hand off to another
     * fragment or to the presenter; dialogue and subtitle scenes are built here. A type outside
     * these five does nothing after the analytics step.
     */
    private void gotoCreateScene(@NonNull final String type) {
        final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
        if (moviePresenter != null && moviePresenter.getView() != null) {
            menuRootView.bindAllScenes(getAllScenes());
            switch (type) {
                case "scene_dialogue":
                    // 版式一 角色对话版
                    AnalyticsUtil.trackEvent("xqb86");
                    break;
                case "scene_subtitle":
                    // 版式二 字幕版
                    AnalyticsUtil.trackEvent("xqb92");
                    break;
                case "scene_chat":
                    // 版式三 聊天版
                    AnalyticsUtil.trackEvent("xqb90");
                    break;
                case "scene_free":
                    // 自由型
                    AnalyticsUtil.trackEvent("xqb88");
                    break;
            }
            // Chat creation happens in its own fragment, which receives the carried-forward music.
            // A free scene first asks the presenter for a background, tagged with
            // CUSTOM_ACTION_TAG_CREATE_FREE_SCENE. A video scene starts in the video chooser.
            if (TextUtils.equals(type, "scene_chat")) {
                MusicAction lastMusicAction = menuRootView.findLastMusicActionByEndScene(getAllScenes().size());
                if (lastMusicAction != null && (lastMusicAction.res == null || TextUtils.isEmpty(lastMusicAction.res.musicUrl))) {
                    lastMusicAction = null;
                }
                CreateChatSceneFragment fragment = CreateChatSceneFragment.createScene(lastMusicAction);
                moviePresenter.getView().addFragmentAfterHideCurrentFragment(fragment);
            } else if (TextUtils.equals(type, "scene_free")) {
                // 先创建自由场景的背景
                moviePresenter.createFreeSceneBg(CUSTOM_ACTION_TAG_CREATE_FREE_SCENE);
            } else if (TextUtils.equals(type, "scene_video")) {
                // 添加视频场景
                MovieVideoChooseFragment fragment = MovieVideoChooseFragment.createScene();
                moviePresenter.getView().addFragmentAfterHideCurrentFragment(fragment);
            } else {
                // Music is carried forward the same way as for a free scene. A music action
                // without a resource or URL is dropped.
                MusicAction lastMusicAction = menuRootView.findLastMusicActionByEndScene(getAllScenes().size());
                if (lastMusicAction != null && (lastMusicAction.res == null || TextUtils.isEmpty(lastMusicAction.res.musicUrl))) {
                    lastMusicAction = null;
                }
                // Each of the two built-in layouts starts with a single background colour action.
                // baseScene stays null for any other key, so nothing is created.
                BaseScene baseScene = null;
                if ("scene_dialogue".equals(type)) {
                    baseScene = new DialogueScene();
                    baseScene.actions = new ArrayList<>();
                    BgColorAction bgColorAction = new BgColorAction("#ffffffff");
                    baseScene.actions.add(bgColorAction);
                } else if ("scene_subtitle".equals(type)) {
                    baseScene = new SubtitleScene();
                    baseScene.actions = new ArrayList<>();
                    BgColorAction bgColorAction = new BgColorAction("#000000ff");
                    baseScene.actions.add(bgColorAction);
                }
                // Carried music is both appended as an action and stored as lastMusicAction. The
                // preview inheritance loop reads the latter.
                if (baseScene != null) {
                    if (lastMusicAction != null) {
                        baseScene.actions.add(lastMusicAction);
                        baseScene.lastMusicAction = lastMusicAction;
                    }
                    moviePresenter.doneCreateScene(baseScene);
                }
            }
        }
    }

    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        // The menu gets the result first. The base fragment sees it only when the menu did not
        // handle it.
        return menuRootView.onActivityResult_2(requestCode, resultCode, data)
                || super.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state takes priority over the original arguments, so the mode and the ids from
        // the last onSaveInstanceState win on recreation. Only the saved state can supply a model
        // here.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("extra_mode");
            serialId = savedInstanceState.getString("extra_serial_id");
            movieId = savedInstanceState.getString("extra_id");
            editMovieModel = (EditMovieModel) savedInstanceState.getSerializable("extra_data");
            isAutoOpenSerialize = savedInstanceState.getBoolean("extra_boolean", false);
        } else if (getArguments() != null) {
            mode = getArguments().getInt("extra_mode");
            serialId = getArguments().getString("extra_serial_id");
            movieId = getArguments().getString("extra_id");
            isAutoOpenSerialize = getArguments().getBoolean("extra_boolean", false);
        }
        // Resolves the model off the main thread, makes sure it is initialised, then builds the
        // UI. Any exception in the chain reaches the error handler below.
        Observable.just(mode)
                .observeOn(Schedulers.io())
                .map(integer -> {
                    // Restore uses the bundled model or else the persisted snapshot. With neither,
                    // the chain fails with a toast message.
                    if (integer == MODE_RESTORE) {
                        if (editMovieModel == null) {
                            editMovieModel = EditMovieModel.getSnapshot();
                        }
                        // From here on, each branch either has a non-null model or has thrown, so
                        // flatMap never receives null.
                        if (editMovieModel == null) {
                            throw new ToastException(R.string.movie_no_data_to_restore);
                        }
                        if (TextUtils.isEmpty(movieId)) {
                            movieId = editMovieModel.getMovieId();
                        }
                        // A restored new movie, whose id is "0", takes its serial id from the
                        // model's group id when none was saved.
                        if ("0".equals(movieId) && TextUtils.isEmpty(serialId)) {
                            serialId = editMovieModel.getGroupId();
                        }
                    } else {
                        // Edit and create both need an id; create supplies "0". A model for a
                        // different id is replaced with a fresh one for serialId and movieId.
                        if (TextUtils.isEmpty(movieId)) {
                            throw new ToastException(R.string.gugu_data_init_error);
                        }
                        if (editMovieModel == null || !TextUtils.equals(movieId, editMovieModel.getMovieId())) {
                            editMovieModel = new EditMovieModel(serialId, movieId);
                        }
                    }
                    // The presenter and this fragment share one model. If the presenter already
                    // holds the model for this movie, this fragment adopts it; otherwise this
                    // fragment's model is given to the presenter.
                    MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getActivity());
                    if (moviePresenter != null) {
                        EditMovieModel movieModel = moviePresenter.getEditMovieModel();
                        if (movieModel != null && TextUtils.equals(movieId, movieModel.getMovieId())) {
                            editMovieModel = movieModel;
                        } else {
                            if (editMovieModel != null) {
                                moviePresenter.setEditMovieModel(editMovieModel);
                            }
                        }
                    }
                    return editMovieModel;
                })
                .flatMap((Function<EditMovieModel, ObservableSource<EditMovieModel>>) movieModel -> {
                    // An initialised model passes straight through. Otherwise checkInit() supplies
                    // the ready model.
                    if (movieModel.isInit()) {
                        return Observable.just(movieModel);
                    }
                    return movieModel.checkInit();
                })
                .doOnNext(movieModel -> {
                })
                .compose(bindLoadingAndLife(null, false))
                .subscribe(movieModel -> {
                    // createOrEdit is true only in MODE_CREATE, and initUI forwards it to the list
                    // binding.
                    initUI(mode == MODE_CREATE);
                    AnalyticsUtil.trackEvent("ryy43");
                    if (savedInstanceState != null) {
                        // Returns the stage to the scene that was attached before recreation. With
                        // no saved order the default 0 selects the first scene.
                        int index = savedInstanceState.getInt("extra_order");
                        if (movieModel.getMovieJson().scenes != null) {
                            screen.scrollToActorByOrder(movieModel.getMovieJson().scenes, index);
                        }
                    }
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    // Only an unsupported-version failure closes the editor and drops the
                    // snapshot. Any other failure shows a toast and leaves the screen open.
                    if (throwable instanceof UnsupportedVersionException) {//取消编辑
                        EditMovieModel.cleanSnapshot();
                        IntentUtil.closeActivity(getActivity());
                    }
                });
    }

    @Override
    public boolean onBackPress() {
        // The menu handles back first by stepping up one level. In that case the editor stays open
        // and nothing else runs.
        if (menuRootView.onBackPressed()) {
            // 回退到上一层选项一级
        } else {
            AnalyticsUtil.trackEvent("xqb111");
            // A confirmation dialog is shown only when the loaded movie has at least one scene. An
            // empty or unloaded movie quits at once without saving.
            if (editMovieModel != null
                    && editMovieModel.isInit()
                    && editMovieModel.getMovieJson().scenes != null
                    && editMovieModel.getMovieJson().scenes.size() > 0) {
                // The dialog and its listener are built once and reused. Reject quits without
                // saving; accept saves and leaves through goPublish(false).
                if (commandDialog == null && getActivity() != null) {
                    commandDialog = new CommandDialog(getActivity());
                    commandDialog
                            .setOnCommandListener(new OnCommandListener() {
                                @Override
                                public void onRejectConfirmCommand(ConfirmCommand command) {
                                    AnalyticsUtil.trackEvent("xqb112");
                                    quitNoSave();
                                }

                                @Override
                                public void onAcceptConfirmCommand(ConfirmCommand command) {
                                    AnalyticsUtil.trackEvent("xqb113");
                                    goPublish(false);
                                }
                            });
                }
                // The command text is rebuilt on each back press. Returning true here keeps the
                // editor open until the user picks an option.
                if (commandDialog != null) {
                    ConfirmCommand confirmCommand = new ConfirmCommand();
                    confirmCommand.title = AppUtils.getApplication().getString(R.string.create_editor_warning);
                    confirmCommand.msg = AppUtils.getApplication().getString(R.string.create_editor_message);
                    confirmCommand.accept = AppUtils.getApplication().getString(R.string.save);
                    confirmCommand.reject = AppUtils.getApplication().getString(R.string.create_editor_quit_anyway);
                    commandDialog.setCommand(confirmCommand);
                    commandDialog.show();
                    return true;
                }
            }
            quitNoSave();
        }
        // Back is always consumed, whether the menu, the dialog or quitNoSave handled it.
        return true;
    }

    private void quitNoSave() {
        // Clearing the snapshot means a later MODE_RESTORE start finds nothing to restore.
        EditMovieModel.cleanSnapshot();
        IntentUtil.closeActivity(getActivity());
    }

    private void goPublish(final boolean goPublish) {
        if (listActionView != null) {
            listActionView.stopMusic();
        }
        if (editMovieModel != null) {
            // The movie JSON is written to a file first. Only the saved model is handed to the
            // presenter for publishing, and failures are logged and shown as a toast.
            editMovieModel.saveMovieJsonToFile()
                    .compose(bindLoadingAndLife(null, false))
                    .subscribe(model -> {
                        MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
                        if (presenter != null) {
                            presenter.setEditMovieModel(model);
                            // goPublish is true from the finish button and false from the back
                            // dialog's save.
                            presenter.publishMovieSingle(goPublish, isAutoOpenSerialize);
                        }
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the stage created with the fragment. Presenter subscriptions end through
        // bindToLifecycle.
        screen.dispose();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registers the stage again when the fragment is shown after being hidden, for example
        // after a fragment added with addFragmentAfterHideCurrentFragment goes away.
        if (!hidden) {
            MovieUtil.setScreen(getActivity(), screen);
        }
    }

    private void initUI(boolean createOrEdit) {
        // Runs only when the model is loaded and the view is ready. If the model loads before the
        // view, nothing is set up here.
        if (editMovieModel != null && editMovieModel.isInit() && isViewInitiated) {
            screen.setStyle(editMovieModel.getMovie().getStyleDetail());
            // Connects stage events to the menu and the list. Most handlers re-dispatch on the
            // main thread through a lifecycle-bound just(), so they stop once the fragment is
            // gone.
            screen.setCallBack(new MovieEditorScreen.MovieEditorScreenCallBack() {
                @Override
                public void onClickDialogOK(final MovieDialogEditor editor, final BaseAction action) {
                    // Text of a character or narrator line goes through the content filter before
                    // it is saved. On success the filtered text replaces the action's text and the
                    // editor closes. On failure a toast is shown and the editor reopens on the
                    // stage. Other action types are ignored.
                    if (action instanceof DialogueCharacterAction) {
                        RepositoryProvider.providerCommon().filterContent(((DialogueCharacterAction) action).text)
                                .compose(bindLoadingAndLife(null, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(text -> {
                                    ((DialogueCharacterAction) action).text = text;
                                    menuRootView.getActionListenerAdapter().onUpdateAction(action);
                                    doClickDialogOk();
                                }, (Consumer<Throwable>) throwable -> {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    if (editor != null) {
                                        editor.show(screen.stage);
                                    }
                                });
                    } else if (action instanceof DialogueNarratorAction) {
                        RepositoryProvider.providerCommon().filterContent(((DialogueNarratorAction) action).text)
                                .compose(bindLoadingAndLife(null, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(text -> {
                                    ((DialogueNarratorAction) action).text = text;
                                    menuRootView.getActionListenerAdapter().onUpdateAction(action);
                                    doClickDialogOk();
                                }, (Consumer<Throwable>) throwable -> {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    if (editor != null) {
                                        editor.show(screen.stage);
                                    }
                                });
                    }
                }

                // Shared close step after a successful dialogue edit: back to the dialogue menu,
                // editor hidden, list refreshed, stage editor dismissed.
                private void doClickDialogOk() {
                    if (menuRootView != null) {
                        menuRootView.showDialogueMenu();
                        menuRootView.getActionListenerAdapter().onEditTextOperationVisible(false);
                        menuRootView.setShowEditor(false);
                        menuRootView.notifyUpdateListAction();
                    }
                    screen.dismissDialogTextEditor();
                }

                @Override
                public void onClickEditorText(final BaseAction action) {
                    if (menuRootView != null) {
                        // Opens the menu's text operation for the tapped line, by action type.
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    if (action instanceof DialogueCharacterAction) {
                                        menuRootView.showDialogueCharacterOperationByText((DialogueCharacterAction) action);
                                    } else if (action instanceof DialogueNarratorAction) {
                                        menuRootView.showDialogueNarratorOperationByText((DialogueNarratorAction) action);
                                    }
                                });
                    }
                }

                @Override
                public void onEditorTitleText(final BaseAction action) {
                    // title
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    // A character's name editor opens only while the expression
                                    // operation view is current. A narrator's name editor opens in
                                    // any state.
                                    if (action instanceof DialogueCharacterAction && MovieEditorFragment.this.menuRootView.getCurrentOperationView() instanceof ExpressionOperationView) {
                                        menuRootView.showDialogueCharacterOperationByName((DialogueCharacterAction) action);
                                    } else if (action instanceof DialogueNarratorAction) {
                                        menuRootView.showDialogueNarratorOperationByName((DialogueNarratorAction) action);
                                    }
                                });
                    }
                }

                @Override
                public void onAttachBlock(final BaseScene baseScene) {
                    if (baseScene != null) {
                        Observable.just(baseScene)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(baseScene1 -> {
                                    // When the stage attaches a scene, the list is rebound to it,
                                    // the menu switches to that scene's type, and a snapshot is
                                    // saved.
                                    if (listActionView != null) {
                                        listActionView.bindData(getAllScenes(), baseScene1);
                                    }
                                    if (menuRootView != null) {
                                        if (baseScene1 instanceof SubtitleScene) {
                                            menuRootView.showSubtitlesMenu();
                                        } else if (baseScene1 instanceof DialogueScene) {
                                            menuRootView.showDialogueMenu();
                                        } else if (baseScene1 instanceof ChatScene) {
                                            menuRootView.showChatMenu((ChatScene) baseScene1);
                                        } else if (baseScene1 instanceof VideoScene) {
                                            menuRootView.showVideoMenu();
                                        }
                                    }
                                    if (editMovieModel != null) {
                                        editMovieModel.saveAsSnapshot();
                                    }
                                });
                    }
                }

                @Override
                public void onClickEditorCharacter(final CharacterAction actor, final CharacterPartType partType) {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    menuRootView.showCharacterMenu(actor, partType);
                                    // 打开部件修改面板时也显示转身按钮
                                    showCharacterTurnAroundView(actor);
                                });
                    }
                }

                @Override
                public void onClickCharacter(final CharacterAction actor, final BaseScene baseScene) {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    // Selecting a character on stage opens the dialogue menu for
                                    // it and records a ModifyActionOp at the actor's index in the
                                    // scene, so later edits change that action in place. The
                                    // turn-around control is hidden.
                                    menuRootView.showDialogueMenu(actor);
                                    menuRootView.putActionOp(new ModifyActionOp(baseScene.actions.indexOf(actor)));
                                    screen.setEditorCharacter(true);
                                    vCharacterTurnAround.setVisibility(View.GONE);
                                });
                    }
                }

                @Override
                public void onScrollAddBlock(boolean start) {
                    if (vChooseCreateMovieSceneView != null) {
                        // Scrolling to the add-block position shows the scene-type chooser when
                        // the flag is true and dismisses it when false.
                        Observable.just(vChooseCreateMovieSceneView)
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(o -> {
                                    if (start) {
                                        AnalyticsUtil.trackEvent("xqb98");
                                        vChooseCreateMovieSceneView.show();
                                    } else {
                                        if (vChooseCreateMovieSceneView != null) {
                                            vChooseCreateMovieSceneView.dismiss();
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onClickEditorCustom(BaseAction action) {
                    MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
                    if (presenter != null) {
                        // Custom actions are told apart by their type string. Background blocks
                        // and happenings open the presenter's custom editor with their id, name
                        // and block JSON URL, under the source "edit_movie". Other types are
                        // ignored.
                        if (action.type.equals("bg_block")) {
                            BgBlockAction bgBlockAction = (BgBlockAction) action;
                            presenter.editActionCustomBg(bgBlockAction.actionId, bgBlockAction.name, bgBlockAction.blockJsonUrl, "edit_movie");
                        } else if (action.type.equals("happening_custom")) {
                            HappeningCustomAction bgBlockAction = (HappeningCustomAction) action;
                            presenter.editActionCustomHappening(bgBlockAction.actionId, bgBlockAction.name, bgBlockAction.blockJsonUrl, "edit_movie");
                        }
                    }
                }

                @Override
                public void onCloseMenuView() {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    // After the child menus close, the base menu is chosen from
                                    // the attached scene: dialogue for a DialogueScene, subtitles
                                    // for any other type.
                                    menuRootView.closeAllChildrenMenu();
                                    if (screen.getAttachActor() != null) {
                                        if (screen.getAttachActor().getData() instanceof DialogueScene) {
                                            menuRootView.showDialogueMenu();
                                        } else {
                                            menuRootView.showSubtitlesMenu();
                                        }
                                        screen.dismissChatEditor();
                                        screen.dismissDialogTextEditor();
                                        // If a character was attached, the stage returns to
                                        // character editing and the reference is cleared, so the
                                        // turn-around listener stops acting on it.
                                        if (mAttachCharacter != null) {
                                            screen.setEditorCharacter(true);
                                            mAttachCharacter = null;
                                        }
                                    }
                                    vCharacterTurnAround.setVisibility(View.GONE);
                                    KeyboardUtils.hide(getActivity());
                                });
                    }
                }

                @Override
                public void onClickDismiss(final ResourceType resourceType) {
                    if (menuRootView != null) {
                        menuRootView.getActionListenerAdapter().useResource(resourceType, "dismiss");
                    }
                }

                @Override
                public void onChangeCharacter(CharacterAction oldAction, CharacterAction newAction) {
                    if (oldAction != null && newAction != null) {
                        if (menuRootView != null && menuRootView.getScene() != null) {
                            // Not modifying: the swap is queued as an insert just before the new
                            // action, with the old action given a fresh id as the target. Example:
                            // newAction at index 5 gives InsertActionOp(4).
                            boolean isModify = menuRootView.getCurrentActionOp() != null
                                    && menuRootView.getCurrentActionOp() instanceof ModifyActionOp;
                            if (!isModify) {
                                InsertActionOp op = new InsertActionOp(menuRootView.getScene().actions.indexOf(newAction) - 1);
                                oldAction.actionId = SecureUtil.getRandomInt();
                                op.target = oldAction;
                                menuRootView.putChangeCharacterOp(op);
                            } else {
                                // Modifying with different ids: when the action just before
                                // newAction is a CharacterAction with the old character's id, it
                                // gets the old action's character object.
                                if (!oldAction.actionId.equals(newAction.actionId)) {
                                    BaseAction action = menuRootView.getScene().actions.get(menuRootView.getScene().actions.indexOf(newAction) - 1);
                                    if (action instanceof CharacterAction) {
                                        CharacterAction character = (CharacterAction) action;
                                        if (character.characterId.equals(oldAction.characterId)) {
                                            character.character = oldAction.character;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClickChatEditorOK() {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    // The attached stage scene must be a ChatScene here, because
                                    // it is cast without a check before the chat menu reopens.
                                    menuRootView.showChatMenu((ChatScene) screen.getAttachActor().getData());
                                    menuRootView.getActionListenerAdapter()
                                            .onEditTextOperationVisible(false);
                                    menuRootView.setShowEditor(false);
                                });
                    }
                }

                @Override
                public void onEditorChatAvatar() {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    if (getActivity() != null) {
                                        ImageOperateHelper.openChoose(new ContextProxy(getActivity()), 1, 46331);
                                    }
                                });
                    }
                }

                @Override
                public void onEditorChatName(BaseAction baseAction) {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> menuRootView.showChatNameOperationByText((ChatUserAction) baseAction));
                    }
                }

                @Override
                public void onClickCancelChatEditor(final BaseAction baseAction) {
                    if (menuRootView != null) {
                        Observable.just(menuRootView)
                                .compose(RxUtil.bindToLifecycle(MovieEditorFragment.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(menuRootView -> {
                                    // Cancelling the chat editor is forwarded only for
                                    // ChatUserAction; other action types are ignored.
                                    if (baseAction instanceof ChatUserAction) {
                                        menuRootView.onCancelChatTextDialog((ChatUserAction) baseAction);
                                    }
                                });
                    }
                }
            });
            // With no scenes only the scene-type chooser and the style label show. A missing style
            // is shown with an empty name.
            if (CollectionUtils.isEmpty(editMovieModel.getMovieJson().scenes)) {
                llMovieManager.setVisibility(View.GONE);
                tvCurrentAction.setVisibility(View.GONE);
                addFirstSceneContainer.setVisibility(View.VISIBLE);
                ivFinish.setVisibility(View.GONE);
                listActionView.setVisibility(View.GONE);
                menuRootView.setVisibility(View.GONE);
                tvStyle.setVisibility(View.VISIBLE);
                if (editMovieModel.getMovie() != null) {
                    setStyle(editMovieModel.getMovie().getStyleDetail() != null ? editMovieModel.getMovie().getStyleDetail().getTitle() : "");
                }
            } else {
                addFirstSceneContainer.setVisibility(View.GONE);
                ivFinish.setVisibility(View.VISIBLE);
                listActionView.setVisibility(View.VISIBLE);
                menuRootView.setVisibility(View.VISIBLE);
                llMovieManager.setVisibility(View.VISIBLE);
                tvCurrentAction.setVisibility(View.GONE);
                // With scenes present, the list opens at the first scene and the stage gets the
                // whole scene list.
                listActionView.bindData(getAllScenes(), editMovieModel.getMovieJson().scenes.get(0), createOrEdit);
                screen.setSceneData(editMovieModel.getMovieJson().scenes);
                tvStyle.setVisibility(View.GONE);
            }
        }
    }

    private void setStyle(String styleName) {
        // Builds the label from the format string filled with the style name. Underline and colour
        // spans run from character index 3 to the end, so the formatted text must have at least 3
        // characters. Example: a 10-character label has its spans over indices 3 to 10.
        spannableStringBuilder.clear();
        spannableStringBuilder.append(getString(R.string.comic_club_upgrade_style, styleName));
        spannableStringBuilder.setSpan(new UnderlineSpan(), 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fc6970)), 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvStyle.setText(spannableStringBuilder);
    }

    @NonNull
    public List<BaseScene> getAllScenes() {
        // Returns the model's own list, not a copy, so appends elsewhere are visible to callers.
        // Before loading, or when empty, it returns the immutable empty list.
        if (editMovieModel != null && editMovieModel.isInit() && !CollectionUtils.isEmpty(editMovieModel.getMovieJson().scenes)) {
            return editMovieModel.getMovieJson().scenes;
        }
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public MovieEditorScreen getScreen() {
        return screen;
    }

    @Override
    public void showAlterCustomBgGuide() {
        MovieAlterCustomBgGuide.show(llMovieManager);
    }

    @Override
    public void closeEditAction(@NonNull BaseAction action) {
        // Only an action of type "dialogue_n" closes the stage's dialogue text editor; other types
        // are ignored.
        if (action.type.equals("dialogue_n")) {
            screen.dismissDialogTextEditor();
        }
    }

    @Override
    public void setScreenData(@NonNull List<BaseAction> actionList) {
        if (screen.getAttachActor() != null) {
            screen.getAttachActor().setData(actionList);
        }
    }

    @Override
    public void updateScreenData(@NonNull BaseAction baseAction) {
        if (screen.getAttachActor() != null) {
            screen.getAttachActor().setData(baseAction);
        }
    }

    @Override
    public void setEditorBlock(boolean block) {
        // The stage applies the block state, and the back and finish buttons are hidden while it
        // is active so the user cannot leave mid-edit.
        screen.setEditorBlock(block, menuRootView);
        if (block) {
            ivBack.setVisibility(View.GONE);
            ivFinish.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ivFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void checkEditorButtonVisible(boolean visible) {
        screen.checkEditorButtonVisible(visible, menuRootView);
    }

    @Override
    public void submitCharacterChange() {
        screen.submitCharacterChange();
    }

    @Override
    public void showCurrentActionName(@NonNull String text) {
        llMovieManager.setVisibility(View.GONE);
        // The manager bar is hidden either way. Empty text keeps the label VISIBLE but transparent
        // and disabled, so it keeps its layout space.
        if (!TextUtils.isEmpty(text)) {
            tvCurrentAction.setVisibility(View.VISIBLE);
            tvCurrentAction.setEnabled(true);
            tvCurrentAction.setAlpha(1f);
            tvCurrentAction.setText(text);
        } else {
            tvCurrentAction.setVisibility(View.VISIBLE);
            tvCurrentAction.setEnabled(false);
            tvCurrentAction.setAlpha(0f);
        }
    }

    @Override
    public void hideCurrentActionName() {
        // Restores the manager bar and leaves the action label in the same transparent, disabled,
        // space-keeping state.
        llMovieManager.setVisibility(View.VISIBLE);
        tvCurrentAction.setVisibility(View.VISIBLE);
        tvCurrentAction.setEnabled(false);
        tvCurrentAction.setAlpha(0f);
    }

    @Override
    public void setTitleBarEnabled(boolean enabled) {
        ivFinish.setEnabled(enabled);
        ivBack.setEnabled(enabled);
    }

    @Override
    public void showCharacterTurnAroundView(@NonNull CharacterAction actor) {
        // The control starts at the character's current facing. Storing the actor makes it the
        // target of the direction listener set in onViewCreated.
        vCharacterTurnAround.setVisibility(View.VISIBLE);
        vCharacterTurnAround.setCurrentDirection(actor.character.getDirection());
        mAttachCharacter = actor;
    }

    @Override
    public void hideCharacterTurnAroundView() {
        vCharacterTurnAround.setVisibility(View.GONE);
        mAttachCharacter = null;
    }

    @Nullable
    @Override
    public String getPageName() {
        return "mjbjbjzz";
    }

    /**
     * Adapter register for the scene-type keys. It inflates the scene tile layout and binds each
     * key to a thumbnail, a label and a click that starts creating that scene type.
     */
    class MovieEditorSceneRegister extends AbsSingleRecyclerRegister<String> {

        MovieEditorSceneRegister() {
            super(R.layout.view_movie_editor_scene);
        }

        @Override
        public Class<? extends String> getDataClass() {
            return String.class;
        }

        @Override
        public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
            return new MovieEditorSceneHolder(itemView, viewType);
        }

        class MovieEditorSceneHolder extends BaseRecyclerHolder<String> {
            SimpleDraweeView sdvBg;
            TextView tvName;

            MovieEditorSceneHolder(View itemView, int viewType) {
                super(itemView, viewType);
                sdvBg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_add_first_scene);
                tvName = (TextView) itemView.findViewById(R.id.name);
            }

            @Override
            public void setData(final String type) {
                super.setData(type);
                // An unknown key sets neither image nor text, so a recycled tile keeps whatever it
                // showed before.
                switch (type) {
                    case "scene_dialogue":
                        sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_bg_thumb_scene_character));
                        tvName.setText(R.string.movie_scene_dialogue);
                        break;
                    case "scene_subtitle":
                        sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_bg_thumb_scene_dialogue));
                        tvName.setText(R.string.movie_scene_subtitle);
                        break;
                    case "scene_chat":
                        sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_bg_thumb_scene_chat));
                        tvName.setText(R.string.movie_scene_chat);
                        break;
                    case "scene_free":
                        sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_bg_thumb_scene_free));
                        tvName.setText(R.string.movie_scene_free);
                        break;
                    case "scene_video":
                        sdvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.movie_bg_thumb_scene_video));
                        tvName.setText(R.string.movie_scene_video);
                        break;
                }
                // The click re-reads the bound key and ignores rapid repeats through
                // TPUtil.isFastClick before calling gotoCreateScene.
                itemView.setOnClickListener(v -> {
                    if (!TPUtil.isFastClick()) {
                        gotoCreateScene(type);
                    }
                });
            }
        }
    }
}
