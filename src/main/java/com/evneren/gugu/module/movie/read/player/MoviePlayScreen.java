/*
 * Plays a list of scenes, each holding a list of actions, one step at a time on a libGDX stage,
 * and reports progress through a stream of numbered Operate events. init builds a y-down camera,
 * an ExtendViewport stage whose capture listener sends every gesture back to this screen, and a
 * MoviePlayBlock that draws actions and passes audio requests to the attached MovieGame. Data is
 * loaded with setScenes (start at the first action) or with onSetOrder and onSetOrderAction (jump
 * to a saved position), and calls to setScenes or onSetOrder made before init are cached and
 * replayed at the end of init. Those methods and onNextAction only move the index and childIndex
 * cursor and set dataInvalid. The next render call that finds the block ready pushes the matching
 * actions into it. Taps and auto play both advance through onNextAction, which first finishes any
 * running dialogue text before stepping to the next action.
 */
package com.evneren.gugu.module.movie.read.player;

import android.text.TextUtils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.MovieGame;
import com.evneren.gugu.module.movie.actor.MovieBlock;
import com.evneren.gugu.module.movie.actor.MovieChatLeftActor;
import com.evneren.gugu.module.movie.actor.MovieChatRightActor;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IActorGestureListenerProxy so the capture listener installed in init forwards tap,
 * pan and the other gestures to this screen.
 */
public class MoviePlayScreen extends AbsScreen implements IActorGestureListenerProxy {

    protected GuguStage stage;
    private MoviePlayBlock movieBlock;

    /**
     * PublishSubject is hot, so subscribers receive only Operate events emitted after they
     * subscribe. Within this class, events are emitted only through doOperate.
     */
    private PublishSubject<Operate> operateSubject = PublishSubject.create();
    private List<BaseScene> mData;
    /**
     * Set whenever the cursor or the data changes. render pushes actions into the block only while
     * this is true and the block is ready, then clears it, so each change is shown once.
     */
    private boolean dataInvalid = false;
    /**
     * Scene cursor into mData. It may equal mData.size() once playback has run past the last
     * scene.
     */
    private int index;
    /**
     * Action cursor within mData.get(index).actions. The opening-group setup can start it at 1 or
     * 2, and the chat deferral in render can step it back by one.
     */
    private int childIndex;

    /**
     * True while a dialogue action's text may still be running. While it holds, onNextAction
     * completes the text instead of advancing.
     */
    private boolean textPlay = false;

    /**
     * Seconds since the last onNextAction call. Taps are ignored until this passes 0.5.
     */
    private float clickTime = 0;
    private MoviePlayCallback mCallback;

    private boolean autoPlay = false;
    /**
     * Seconds since the last advance or history restore. Auto play waits until this exceeds 0.5.
     */
    private float autoPlayTime = 0;
    /**
     * Set by onSetOrderAction and cleared by onNextAction; render passes it on to the block.
     */
    private boolean isReview = false;

    /**
     * Music to restart when a saved position is restored: the lastMusicAction of the latest
     * earlier scene that has an id and a URL. It is null when the restored actions contain their
     * own MusicAction.
     */
    private MusicAction musicAction;
    /**
     * Marks a pending restore of a saved position. render consumes it once, and while it is set
     * neither taps nor auto play advance.
     */
    private boolean isHistory;
    /**
     * In chat scenes, false lets render hold back a Happening or Sound action for one step.
     * onNextAction sets it to true, so the held action is shown on the next advance.
     */
    private boolean chatTag;
    /**
     * Actions already shown, in order. onSetOrder rebuilds it, render appends to it, and
     * getPreviousActions hands it out.
     */
    private List<BaseAction> previousActions;
    /**
     * While true, render does not append to previousActions, so a jump by onSetOrderAction over
     * actions already recorded adds no duplicates. It is cleared once the last recorded id equals
     * the current action's id.
     */
    private boolean previousTag;
    /**
     * Actions shown all at once when a saved position is restored, built by
     * ActionOp.findPreviewActions.
     */
    private List<BaseAction> lstHistory;
    /**
     * Leading actions of a scene, shown together as its first step while playTarSize is above
     * zero.
     */
    private List<BaseAction> lstTar;

    /**
     * Arguments of setScenes or onSetOrder received before init, which init replays. initHistory
     * picks which of the two methods is replayed.
     */
    private List<BaseScene> cacheScenes;
    private MovieStyleDetail cacheStyle;
    private int cacheSceneOrder;
    private int cacheActionOrder;
    private boolean initHistory;
    /**
     * Number of leading actions merged into a scene's first step (0, 1 or 2). render consumes it
     * once and resets it to 0.
     */
    private int playTarSize;

    /**
     * Sum of action counts over all scenes, recomputed by setScenes.
     */
    private int mTotalActionCount;

    /**
     * Sets the background colour only when the game is a GuguGame.
     */
    @Override
    public void attach(Game game) {
        super.attach(game);
        if (game instanceof GuguGame) {
            ((GuguGame) game).setGameBgColor(CreationUtil.COLOR_MOVIE_BG);
        }
    }

    @Override
    public void init(GuguAssetManager manager, Batch batch, ShapeRenderer shapeRenderer) {
        OrthographicCamera camera = new OrthographicCamera();

        // setToOrtho(true) makes y grow downward, putting the origin of stage and actor
        // coordinates at the top left.
        camera.setToOrtho(true);

        // ExtendViewport keeps at least 750 by 750 world units visible and extends one side to
        // match the screen aspect, so the stage size differs between devices.
        ExtendViewport playViewport = new ExtendViewport(750, 750, camera);

        stage = new GuguStage(playViewport, batch);
        stage.setDebugAll(false);
        // A capture listener sees every gesture before the hit actor's own listeners, so taps and
        // drags anywhere reach tap() and pan().
        stage.addCaptureListener(new ActorGestureListenerProxy(this));
        movieBlock = new MoviePlayBlock(manager, batch, shapeRenderer);
        // The block fills the whole stage. resize repeats this because the stage size follows the
        // viewport.
        movieBlock.setSize(stage.getWidth(), stage.getHeight());
        movieBlock.setTouchable(Touchable.enabled);
        // Audio requests from the block go to the attached MovieGame. Each request is dropped when
        // no MovieGame is attached or its data is null.
        movieBlock.setCallback(new MovieBlock.MovieBlockCallback() {
            @Override
            public void playMusic(MovieMusicData music) {
                if (attachGame != null && attachGame instanceof MovieGame && music != null) {
                    ((MovieGame) attachGame).playMusic(music, true);
                }
            }

            @Override
            public void playSound(MovieMusicData music) {
                if (attachGame != null && attachGame instanceof MovieGame && music != null) {
                    ((MovieGame) attachGame).playSound(music);
                }
            }

            @Override
            public void playVoice(MovieVoiceData voiceData) {
                if (attachGame != null && attachGame instanceof MovieGame && voiceData != null) {
                    ((MovieGame) attachGame).playVoice(voiceData);
                }
            }

            @Override
            public void stopPlayMusic() {
                stopAudio();
            }
        });
        stage.addActor(movieBlock);

        super.init(manager, batch, shapeRenderer);

        // Data handed in before init was cached; it is replayed now that the stage and block
        // exist. initHistory chooses between the saved-position path and the start-from-beginning
        // path.
        if (cacheScenes != null) {
            if (initHistory) {
                onSetOrder(cacheScenes, cacheStyle, cacheSceneOrder, cacheActionOrder);
            } else {
                setScenes(cacheScenes, cacheStyle);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The stage becomes the input processor each time the screen is shown, so its capture
        // listener receives touches.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            // The true argument re-centres the camera on the new world size.
            stage.getViewport().update(width, height, true);
            if (movieBlock != null) {
                movieBlock.setSize(stage.getWidth(), stage.getHeight());
            }
        }
    }

    @Override
    public void dispose() {
        // Only an initialized screen has a stage to dispose, and audio is stopped only in that
        // case too.
        if (stage != null) {
            stage.dispose();
            stopAudio();
        }
    }

    /**
     * Stops music, sound and voice together, and does nothing unless the attached game is a
     * MovieGame.
     */
    private void stopAudio() {
        if (attachGame == null) {
            return;
        }
        if (attachGame instanceof MovieGame) {
            ((MovieGame) attachGame).stopCurrentMusic();
            ((MovieGame) attachGame).stopCurrentSound();
            ((MovieGame) attachGame).stopCurrentVoice();
        }
    }

    /**
     * Jumps to action actionIndex of scene sceneIndex. It rebuilds previousActions from everything
     * up to that point and sets up a one-time history restore for render. Before init it only
     * caches the arguments. An index outside the data resets the cursor to the first action
     * without a restore.
     */
    void onSetOrder(List<BaseScene> scenes, MovieStyleDetail style, int sceneIndex, int actionIndex) {
        mData = scenes;
        if (isInit()) {
            if (previousActions == null) {
                previousActions = new ArrayList<>();
            }
            if (style != null) {
                movieBlock.setStyle(style);
            }
            previousActions.clear();
            previousTag = false;
            if (mData != null && !(sceneIndex >= mData.size()) && !(mData.get(sceneIndex) == null)) {
                if (mData.get(sceneIndex).actions != null && !(actionIndex >= mData.get(sceneIndex).actions.size())) {
                    index = sceneIndex;
                    childIndex = actionIndex;
                    musicAction = null;
                    // Example: with scenes of 3 and 4 actions, sceneIndex 1 and actionIndex 2,
                    // previousActions gets all 3 actions of scene 0 plus actions 0 to 2 of scene
                    // 1, six in total. Only scenes before sceneIndex can supply musicAction, and a
                    // later scene overrides an earlier one.
                    for (int i = 0; i < mData.size(); i++) {
                        if (sceneIndex >= i) {
                            MusicAction music = mData.get(i).lastMusicAction;
                            if (sceneIndex > i && music != null && !TextUtils.isEmpty(music.actionId) && music.res != null && !TextUtils.isEmpty(music.res.musicUrl)) {
                                musicAction = mData.get(i).lastMusicAction;
                            }
                            List<BaseAction> actions = mData.get(i).actions;
                            if (actions == null) {
                                continue;
                            }
                            for (int j = 0; j < actions.size(); j++) {
                                if (i == sceneIndex) {
                                    if (j <= actionIndex) {
                                        previousActions.add(actions.get(j));
                                    }
                                } else {
                                    previousActions.add(actions.get(j));
                                }
                            }
                        }
                    }
                    // lstHistory is taken from the target scene with a count of actionIndex + 1,
                    // and the id of its last action is announced with Operate 0.
                    lstHistory = ActionOp.findPreviewActions(mData.get(sceneIndex).actions, actionIndex + 1);
                    doOperate(new Operate(0, lstHistory.get(lstHistory.size() - 1).actionId));
                    // When the restored actions carry music themselves, the carried-over scene
                    // music is dropped so render does not start it.
                    for (BaseAction action : lstHistory) {
                        if (action instanceof MusicAction) {
                            musicAction = null;
                        }
                    }
                    isHistory = true;
                } else {
                    index = 0;
                    childIndex = 0;
                    isHistory = false;
                }
            } else {
                index = 0;
                childIndex = 0;
                isHistory = false;
            }
            // The cache is cleared so a later init does not replay old data.
            cacheScenes = null;
            cacheStyle = null;
            dataInvalid = true;
            initHistory = false;
        } else {
            cacheScenes = scenes;
            cacheStyle = style;
            cacheSceneOrder = sceneIndex;
            cacheActionOrder = actionIndex;
            initHistory = true;
        }
    }

    /**
     * Works like onSetOrder but keeps previousActions as they are and turns on review mode. It
     * stops audio and clears the block. It uses movieBlock directly, so init must already have
     * run. The music argument is only a fallback: an earlier scene's lastMusicAction overrides it,
     * and a MusicAction inside lstHistory clears it.
     */
    void onSetOrderAction(int sceneIndex, int actionId, MovieMusicData music) {
        isReview = true;
        stopAudio();
        if (movieBlock.isReady()) {
            movieBlock.clean();
        }
        // previousTag stops render from appending the restored actions to previousActions a second
        // time.
        previousTag = true;
        if (music != null) {
            musicAction = new MusicAction();
            musicAction.res = music;
        }
        if (mData != null && !(sceneIndex >= mData.size()) && !(mData.get(sceneIndex) == null)) {
            if (mData.get(sceneIndex).actions != null && !(actionId >= mData.get(sceneIndex).actions.size())) {
                index = sceneIndex;
                childIndex = actionId;
                for (int i = 0; i < mData.size(); i++) {
                    if (sceneIndex >= i) {
                        MusicAction music1 = mData.get(i).lastMusicAction;
                        if (sceneIndex > i && music1 != null && !TextUtils.isEmpty(music1.actionId) && music1.res != null && !TextUtils.isEmpty(music1.res.musicUrl)) {
                            musicAction = mData.get(i).lastMusicAction;
                        }
                    }
                }
                lstHistory = ActionOp.findPreviewActions(mData.get(sceneIndex).actions, actionId + 1);
                doOperate(new Operate(0, lstHistory.get(lstHistory.size() - 1).actionId));
                for (BaseAction action : lstHistory) {
                    if (action instanceof MusicAction) {
                        musicAction = null;
                    }
                }
                isHistory = true;
            } else {
                index = 0;
                childIndex = 0;
                isHistory = false;
            }
        } else {
            index = 0;
            childIndex = 0;
            isHistory = false;
        }
        // Set even when the index was invalid, so render then plays from the first action.
        dataInvalid = true;
    }

    /**
     * Loads scenes to play from the first action, treating null as an empty list. Before init it
     * only caches the arguments.
     */
    void setScenes(List<BaseScene> scenes, MovieStyleDetail style) {
        if (isInit()) {
            if (previousActions == null) {
                previousActions = new ArrayList<>();
            }
            previousActions.clear();
            previousTag = false;
            index = 0;
            childIndex = 0;
            if (scenes == null) {
                mData = new ArrayList<>();
            } else {
                mData = scenes;
            }
            // The first scene may merge its leading actions into one opening step, which can move
            // childIndex past 0.
            if (!mData.isEmpty()) {
                if (!(mData.get(0) instanceof ChatScene)) {
                    setPlayActionFirst(mData.get(0).actions);
                } else {
                    setChatPlayFirst(mData.get(0).actions);
                }
            }
            calculateTotalActionCount();
            if (style != null) {
                movieBlock.setStyle(style);
            }
            // A false chatTag lets render hold back a leading Happening or Sound action of a chat
            // scene.
            chatTag = false;
            cacheScenes = null;
            cacheStyle = null;
            dataInvalid = true;
        } else {
            cacheScenes = scenes;
            cacheStyle = style;
        }
    }

    /**
     * Example: scenes with 3, null and 4 actions give 7. An empty or null list returns early and
     * leaves the previous total in place.
     */
    private void calculateTotalActionCount() {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        int total = 0;
        for (BaseScene s : mData) {
            if (s.actions != null) {
                total += s.actions.size();
            }
        }
        mTotalActionCount = total;
    }

    /**
     * For non-chat scenes, checks actions 1 and 2; index 0 is not examined. A Pic or Music at
     * index 1 moves childIndex forward by one. Adding the other kind at index 2 moves it forward
     * by one more, on top of the value the caller set (0 in each caller). Example: [X, Pic, Music,
     * Y] gives childIndex 2 and playTarSize 2, and findPreviewActions is called with 3.
     */
    private void setPlayActionFirst(List<BaseAction> actions) {
        boolean play = false;
        playTarSize = 0;
        ActionType tyFir = null;
        if (actions != null && actions.size() > 1) {
            tyFir = ActionType.parseType(actions.get(1));
            if (tyFir != null && (tyFir == ActionType.Music || tyFir == ActionType.Pic)) {
                play = true;
                childIndex++;
                playTarSize = 1;
            }
        }
        if (play && actions.size() > 2) {
            ActionType tySec = ActionType.parseType(actions.get(2));
            // Only a second action of the other kind counts (Pic then Music, or Music then Pic).
            // Two Pics or two Musics stay at one.
            if (tySec != null && (tyFir == ActionType.Pic && tySec == ActionType.Music || tyFir == ActionType.Music && tySec == ActionType.Pic)) {
                childIndex++;
                playTarSize = 2;
            }
        }
        if (playTarSize > 0) {
            lstTar = ActionOp.findPreviewActions(actions, playTarSize + 1);
        }
    }

    /**
     * For chat scenes the check starts at index 0. A first action of Music, ChatSys or ChatUser
     * sets playTarSize 1 without moving childIndex. A following action that completes a
     * chat-and-music pair moves childIndex to it and sets playTarSize 2. The pair check needs at
     * least three actions. Example: [ChatUser, Music, ChatSys] gives childIndex 1 and playTarSize
     * 2. findPreviewActions is called with playTarSize itself, not playTarSize + 1.
     */
    private void setChatPlayFirst(List<BaseAction> actions) {
        boolean play = false;
        playTarSize = 0;
        ActionType tyFir = null;
        ActionType tySec;
        if (actions != null && actions.size() > 1) {
            tyFir = ActionType.parseType(actions.get(0));
            if (tyFir != null && (tyFir == ActionType.Music || tyFir == ActionType.ChatSys || tyFir == ActionType.ChatUser)) {
                play = true;
                playTarSize = 1;
            }
        }
        if (play && actions.size() > 2) {
            tySec = ActionType.parseType(actions.get(1));
            if (tySec != null && ((tyFir == ActionType.ChatSys || tyFir == ActionType.ChatUser) && tySec == ActionType.Music
                    || (tyFir == ActionType.Music && (tySec == ActionType.ChatSys || tySec == ActionType.ChatUser)))) {
                childIndex++;
                playTarSize = 2;
            }
        }
        if (playTarSize > 0) {
            lstTar = ActionOp.findPreviewActions(actions, playTarSize);
        }
    }

    /**
     * Returns the live list itself. It is null until setScenes or onSetOrder has run on an
     * initialized screen.
     */
    List<BaseAction> getPreviousActions() {
        return previousActions;
    }

    @Override
    public void render(float delta) {
        // Both timers grow every frame. onNextAction and the restore path reset them.
        clickTime += delta;
        autoPlayTime += delta;
        // Pending changes are applied only once the block reports ready. Until then dataInvalid
        // stays set and the check repeats each frame.
        if (movieBlock != null && mData != null && dataInvalid && movieBlock.isReady()) {
            if (index < mData.size()) {
                movieBlock.setReview(isReview);
                movieBlock.setSub(mData.get(index) instanceof SubtitleScene);
                movieBlock.setChat(mData.get(index) instanceof ChatScene);
                // Chat scenes configure the block's chat look and announce Operate 5; other scenes
                // announce Operate 9. setChatSingle gets true when leftCharacters holds exactly
                // one entry.
                if (mData.get(index) instanceof ChatScene) {
                    doOperate(new Operate(5));
                    movieBlock.setChatStyle(((ChatScene) mData.get(index)).style);
                    movieBlock.setChatTitle(((ChatScene) mData.get(index)).title);
                    movieBlock.setChatBg(((ChatScene) mData.get(index)).backgroundImage);
                    movieBlock.setChatSingle(((ChatScene) mData.get(index)).leftCharacters.size() == 1);
                } else {
                    doOperate(new Operate(9));
                }
                // With no action list or a cursor past its end, nothing is shown and dataInvalid
                // stays true, so this block is retried each frame.
                if (!(mData.get(index).actions == null) && !(childIndex >= mData.get(index).actions.size())) {
                    // Restore path: shows lstHistory at once and restarts the carried-over music.
                    // It marks text and action as finished, so the next tap or auto play step
                    // advances instead of completing text.
                    if (isHistory) {
                        isHistory = false;
                        if (musicAction != null && musicAction.res != null && !TPUtil.isStrEmpty(musicAction.res.musicUrl) && attachGame != null && attachGame instanceof MovieGame) {
                            ((MovieGame) attachGame).playMusic(musicAction.res, true);
                        }
                        movieBlock.setData(lstHistory);
                        textPlay = true;
                        movieBlock.setPlayDone(true);
                        autoPlayTime = 0;
                        movieBlock.setActionPlayDone(true);
                        // previousTag is released once the recorded history has caught up with the
                        // current action.
                        if (previousActions.get(previousActions.size() - 1).actionId.equals(mData.get(index).actions.get(childIndex).actionId)) {
                            previousTag = false;
                        }
                        // A restore that ends on a video stops audio and passes the current action
                        // on with Operate 10.
                        if (lstHistory != null && lstHistory.size() > 0
                                && lstHistory.get(lstHistory.size() - 1) instanceof VideoAction) {
                            stopAudio();
                            doOperate(new Operate(10, mData.get(index).actions.get(childIndex)));
                        }
                    } else if (playTarSize > 0) {
                        // Opening group of a scene, prepared by setPlayActionFirst or
                        // setChatPlayFirst. Resetting the size means it is shown only once.
                        playTarSize = 0;
                        if (!previousTag) {
                            previousActions.addAll(lstTar);
                        }
                        if (previousActions.get(previousActions.size() - 1).actionId.equals(mData.get(index).actions.get(childIndex).actionId)) {
                            previousTag = false;
                        }
                        movieBlock.setData(lstTar);
                    } else if (!chatTag && (mData.get(index) instanceof ChatScene)) {
                        // Chat deferral: a Happening or Sound action is not shown now. Stepping
                        // childIndex back makes the next onNextAction, which sets chatTag, land on
                        // the same action again.
                        ActionType ty = ActionType.getActionOrDismissType(mData.get(index).actions.get(childIndex));
                        if (ty != null && (ty == ActionType.Happening || ty == ActionType.Sound)) {
                            chatTag = true;
                            childIndex--;
                        } else {
                            chatTag = false;
                            if (!previousTag) {
                                previousActions.add(mData.get(index).actions.get(childIndex));
                            }
                            if (previousActions.get(previousActions.size() - 1).actionId.equals(mData.get(index).actions.get(childIndex).actionId)) {
                                previousTag = false;
                            }
                            movieBlock.addNewAction(mData.get(index).actions.get(childIndex));
                        }
                    } else {
                        // Normal step: records the action and adds it to the block. For a video
                        // action in a video scene it stops audio and announces Operate 10 with the
                        // action; otherwise it announces Operate 11.
                        chatTag = false;
                        if (!previousTag) {
                            previousActions.add(mData.get(index).actions.get(childIndex));
                        }
                        if (previousActions.get(previousActions.size() - 1).actionId.equals(mData.get(index).actions.get(childIndex).actionId)) {
                            previousTag = false;
                        }
                        movieBlock.addNewAction(mData.get(index).actions.get(childIndex));
                        if (mData.get(index) instanceof VideoScene
                                && mData.get(index).actions.get(childIndex) instanceof VideoAction) {
                            stopAudio();
                            doOperate(new Operate(10, mData.get(index).actions.get(childIndex)));
                        } else {
                            doOperate(new Operate(11));
                        }
                    }
                    dataInvalid = false;
                }
            }
        }

        stage.render(delta);
        super.render(delta);

        // While text is still running the timer is held at 0, so the 0.5 second pause starts when
        // the text ends.
        if (autoPlay) {
            if (textPlay && !movieBlock.isPlayDone()) {
                autoPlayTime = 0;
            }
            // Auto play advances only when a MovieGame is attached and no voice is playing, so a
            // voice line is heard out before the next step.
            if ((movieBlock.isActionPlayDone() || (textPlay && movieBlock.isPlayDone()))
                    && autoPlayTime > 0.5f && !isHistory
                    && attachGame instanceof MovieGame) {
                if (!(((MovieGame) attachGame).isPlayVoice())) {
                    onNextAction();
                }
            }
        }
    }

    public PublishSubject<Operate> subjectOperate() {
        return operateSubject;
    }

    public void doOperate(Operate operate) {
        operateSubject.onNext(operate);
    }

    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {

    }

    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {

    }

    /**
     * A tap on a FileActor inside a chat bubble reports that bubble's image to the callback
     * instead of advancing. Any other tap advances only when 0.5 seconds have passed since the
     * last advance and no restore is pending.
     */
    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (listener.getTouchDownTarget() instanceof FileActor && listener.getTouchDownTarget().hasParent() &&
                (listener.getTouchDownTarget().getParent() instanceof MovieChatLeftActor ||
                        listener.getTouchDownTarget().getParent() instanceof MovieChatRightActor)) {
            if (listener.getTouchDownTarget().getParent() instanceof MovieChatRightActor) {
                if (mCallback != null) {
                    mCallback.onClickChatImage(((MovieChatRightActor) listener.getTouchDownTarget().getParent()).getData().img);
                }
            } else if (listener.getTouchDownTarget().getParent() instanceof MovieChatLeftActor) {
                if (mCallback != null) {
                    mCallback.onClickChatImage(((MovieChatLeftActor) listener.getTouchDownTarget().getParent()).getData().img);
                }
            }
        } else {
            if (clickTime > 0.5f && !isHistory) {
                onNextAction();
            }
        }
    }

    /**
     * Advances in two stages. If dialogue text is still running, it is completed and marked done.
     * Otherwise the voice is stopped and the cursor moves one action, crossing into the next scene
     * when needed. The timers reset on every call, even when the block is not ready and nothing
     * moves.
     */
    public void onNextAction() {
        if (mData == null) {
            return;
        }
        isReview = false;
        doOperate(new Operate(11));
        chatTag = true;
        if (movieBlock.isReady()) {
            if (textPlay) {
                // textPlay stays true only while the block reports that its text is not done yet.
                textPlay = movieBlock != null && !movieBlock.isPlayDone();
            }
            if (textPlay) {
                movieBlock.textPlay();
                movieBlock.setActionPlayDone(true);
                textPlay = false;
            } else {
                if (attachGame != null && attachGame instanceof MovieGame) {
                    ((MovieGame) attachGame).stopCurrentVoice();
                }
                // Example: in a scene of 3 actions at childIndex 2, the cursor moves to childIndex
                // 0 of the next scene. That scene's opening group may then push childIndex to 1 or
                // 2.
                childIndex++;
                if (index <= mData.size() - 1 && mData.get(index).actions != null
                        && childIndex > mData.get(index).actions.size() - 1) {
                    childIndex = 0;
                    index++;
                    if (index < mData.size()) {
                        movieBlock.clean();
                        if (!(mData.get(index) instanceof ChatScene)) {
                            setPlayActionFirst(mData.get(index).actions);
                        } else {
                            setChatPlayFirst(mData.get(index).actions);
                        }
                    }
                } else if (index <= mData.size() - 1 && mData.get(index) instanceof ChatScene &&
                        (mData.get(index).actions == null || mData.get(index).actions.size() == 0)) {
                    // A chat scene with a null or empty action list is stepped past here.
                    childIndex = 0;
                    index++;
                }

                // Past the last scene, auto play stops and Operate 2 is announced. render then
                // shows nothing more because index is out of range.
                if (index >= mData.size()) {
                    autoPlay = false;
                    doOperate(new Operate(2));
                } else {
                    if (mData.get(index).actions == null || mData.get(index).actions.size() <= 0) {

                    } else {
                        BaseAction action = mData.get(index).actions.get(childIndex);
                        // Dialogue actions set textPlay, so the next tap first finishes their
                        // text.
                        if (action.type.equals("dialogue_n") || action.type.equals("dialogue_c") || action.type.equals("dialogue_p")) {
                            textPlay = true;
                        }
                        String operateActionId = mData.get(index).actions.get(childIndex).actionId;
                        doOperate(new Operate(0, operateActionId));

                        // position of the current action counted over all scenes
                        int offset = childIndex;
                        // Example: scenes of 3 and 4 actions with index 1 and childIndex 2 give
                        // offset 5. The very first action gives 0 and sends no Operate 4.
                        for (int i = 0; i < index; i++) {
                            BaseScene scene = mData.get(i);
                            if (scene != null && scene.actions != null) {
                                offset += scene.actions.size();
                            }
                        }
                        if (offset > 0) {
                            doOperate(new Operate(4, offset));
                        }
                    }
                }
                // Set after every advance step, so render shows the new action once the block is
                // ready.
                dataInvalid = true;
            }
        }
        clickTime = 0;
        autoPlayTime = 0;
    }

    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {

    }

    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        // Each pan event whose vertical movement exceeds 20 units sends Operate 1 for negative
        // deltaY and Operate 3 for positive deltaY. Smaller moves are ignored, and one long drag
        // can send several events.
        if (Math.abs(deltaY) > 20) {
            if (deltaY < 0) {
                doOperate(new Operate(1));
            } else {
                doOperate(new Operate(3));
            }
        }
    }

    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {

    }

    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {

    }

    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float x, float y) {
        // Returning false leaves the long press unhandled.
        return false;
    }

    public void setCallback(MoviePlayCallback callback) {
        this.mCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Returns the 1-based position of the current action over all scenes: the actions of earlier
     * scenes plus childIndex + 1. Example: scenes of 3 and 4 actions with index 1 and childIndex 2
     * give 6. indexOf finds the first equal scene, so a scene object listed twice is judged by its
     * first position for both entries.
     */
    public int getOrderSize() {
        int position = 0;
        for (BaseScene scene : mData) {
            if (mData.indexOf(scene) < index) {
                if (scene.actions != null) {
                    position += scene.actions.size();
                }
            }
        }
        position += childIndex + 1;
        return position;
    }

    /**
     * Returns the id of the nearest dialogue, chat or video action at or before the cursor. After
     * playback ends, the cursor is clamped to the last action of the last scene, and the search
     * walks backwards from there. It returns an empty string when the data is empty, the cursor is
     * out of range or no such action comes before it.
     */
    public String currentActionId() {
        if (mData == null || mData.isEmpty()) {
            return "";
        }
        int ssceneIndex = index < mData.size() ? index : mData.size() - 1;
        int sactionindex = (index >= mData.size()) && (mData.get(mData.size() - 1).actions != null) && (mData.get(mData.size() - 1).actions.size() > 0) ? ((mData.get(mData.size() - 1).actions.size()) - 1) : childIndex;

        if (mData.get(ssceneIndex) == null || mData.get(ssceneIndex).actions == null || (sactionindex >= mData.get(ssceneIndex).actions.size())) {

        } else {
            for (int i = sactionindex; i >= 0; i--) {
                BaseAction action = mData.get(ssceneIndex).actions.get(i);
                if (action instanceof DialogueCharacterAction || action instanceof DialogueNarratorAction || action instanceof ChatUserAction || action instanceof ChatSysAction) {
                    return action.actionId;
                } else if (action instanceof VideoAction) {
                    return action.actionId;
                }
            }
        }

        return "";
    }

    /**
     * Implemented by the host to handle taps on images inside chat bubbles.
     */
    public interface MoviePlayCallback {

        void onClickChatImage(ChatUserAction.ImgObjList img);
    }
}
