/*
 * Runs the movie editor's libGDX screen. A y-down stage holds a paging horizontal strip of scaled
 * scene blocks that ends in an add slot, plus floating buttons and dialog and chat editors that
 * act on whichever block is attached. Callers queue scene lists and editor requests through
 * methods that only record state, and render applies that state on its next frame before drawing
 * the stage. Pan, zoom and pinch gestures on a block's selected character edit it in place. The
 * state before the edit is snapshotted when the character menu opens and reported through the
 * callback when editing ends. Audio requests go to the attached MovieGame, and user choices go to
 * the MovieEditorScreenCallBack.
 */
package com.evneren.gugu.module.movie.editor;

import android.os.Build;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.MovieGame;
import com.evneren.gugu.module.movie.actor.MovieAddActor;
import com.evneren.gugu.module.movie.actor.MovieBlock;
import com.evneren.gugu.module.movie.actor.MovieChatEditor;
import com.evneren.gugu.module.movie.actor.MovieDialogEditor;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.MovieVoiceData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.CharacterAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.data.action.HappeningImageAction;
import com.evneren.gugu.module.movie.data.action.HappeningResAction;
import com.evneren.gugu.module.movie.data.action.PicResAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.children.ActionChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.BackgroundChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.CharacterChildrenMenuView;
import com.evneren.gugu.module.movie.menu.children.TableauChildrenMenuView;
import com.evneren.gugu.module.movie.menu.model.CharacterPartType;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AssetActor;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MovieEditorScreen extends AbsScreen implements MovieBlock.MovieBlockCallback {

    /**
     * Order of the scene to attach on the next rebuild; render only reads it while cacheSceneList
     * is non-null.
     */
    private int cacheOrder;
    /**
     * Pending scene list: render rebuilds the strip from it once and then sets it back to null, so
     * a non-null value means a rebuild is due on the next frame.
     */
    private List<BaseScene> cacheSceneList;

    /**
     * True while the add slot, not a block, is the scroll target; tap reads it so that tapping the
     * attached block after paging to the add slot re-attaches that block instead of opening
     * character editing.
     */
    private boolean isAttachAdd;
    /**
     * Holds one MovieBlock per scene across rebuilds; entries are only ever added here, so a block
     * keeps its gesture listener and state each time the strip is rebuilt.
     */
    private final HashMap<BaseScene, MovieBlock> blockCache = new HashMap<>();
    private HorizontalGroup mHorizontalGroup;
    private PageScrollPane mScrollPane;
    /**
     * The block that the buttons, editors and callbacks act on; null until the first attach.
     */
    private MovieBlock mAttachActor;
    private MovieEditorScreenCallBack mCallBack;
    /**
     * Add-slot clicks are pushed here and consumed after a delay by the subscription made in init.
     */
    private PublishSubject<Actor> mSClickAddBlock = PublishSubject.create();
    /**
     * Each value asks for a delayed scroll to the attached block; the Integer itself is ignored by
     * the consumer.
     */
    private PublishSubject<Integer> mSClickScrollPane = PublishSubject.create();
    private MovieDialogEditor dialogEditor;
    private MovieChatEditor chatEditor;
    private Disposable mDClickAddBlock;
    private Disposable mDClickScrollPane;
    /**
     * Pushed to the dialog editor on every render and to each block when it is attached.
     */
    private MovieStyleDetail styleDetail;
    /**
     * Request flags read by render: a show flag stays set until the editor has a parent on the
     * stage, and a hide flag stays set until it has none, so requests made between frames are
     * applied on the next render.
     */
    private boolean isShowTextEditor;
    private boolean isShowChatEditor;
    private boolean isHideTextEditor;
    private boolean isHideChatEditor;

    // for menu
    private BaseAction mCustomAction;
    /**
     * Floating controls created hidden in init; checkEditorButtonVisible, setEditorCharacter and
     * setCustom show them according to the open menu and the attached block.
     */
    private AssetActor mBtnCharacterAction;
    private AssetActor mBtnCharacterExpression;
    private AssetActor mBtnBlockEditor;

    /**
     * Set by any pan, zoom or pinch on a selected character and cleared by submitCharacterChange.
     */
    private boolean isCharacterChange;
    /**
     * Snapshot of the attached block's character taken when the character menu opens; it becomes
     * the first argument of onChangeCharacter and is discarded when any other menu branch runs.
     */
    private CharacterAction newCharacterAction;

    @Override
    public void playMusic(MovieMusicData data) {
        // Forwards only when the attached game is a MovieGame and data is non-null; otherwise the
        // call is ignored, as in playSound and playVoice.
        if (attachGame != null && attachGame instanceof MovieGame && data != null) {
            ((MovieGame) attachGame).playMusic(data, true);
        }
    }

    @Override
    public void playSound(MovieMusicData data) {
        if (attachGame != null && attachGame instanceof MovieGame && data != null) {
            ((MovieGame) attachGame).playSound(data);
        }
    }

    @Override
    public void playVoice(MovieVoiceData data) {
        if (attachGame != null && attachGame instanceof MovieGame && data != null) {
            ((MovieGame) attachGame).playVoice(data);
        }
    }

    @Override
    public void stopPlayMusic() {
        stopMusic();
    }

    /**
     * Stops music and voice but not sound effects; dispose is the place here that also stops
     * sound.
     */
    public void stopMusic() {
        if (attachGame != null && attachGame instanceof MovieGame) {
            ((MovieGame) attachGame).stopCurrentMusic();
            ((MovieGame) attachGame).stopCurrentVoice();
        }
    }

    @Override
    public void attach(Game game) {
        super.attach(game);
        // Only a GuguGame exposes the background colour setter, so other Game types keep their own
        // colour.
        if (game instanceof GuguGame) {
            ((GuguGame) game).setGameBgColor(CreationUtil.COLOR_MOVIE_BG);
        }
    }

    /**
     * Created in init; every actor of this screen is added to it, and show makes it the input
     * processor.
     */
    protected GuguStage stage;

    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        // setToOrtho(true) makes y grow downward, so every Y offset in this class is measured from
        // the top of the viewport.
        OrthographicCamera worldCamera = new OrthographicCamera();
        worldCamera.setToOrtho(true);
        // The world keeps at least 750 by 750 units and extends along the longer screen axis, so
        // stage width and height depend on the device and later layout reads them.
        ExtendViewport viewport = new ExtendViewport(750, 750, worldCamera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);

        // Stage-wide listener that closes the open menu on any click outside the editing buttons,
        // character entities and the dialog editor; the menu also stays open while the dialog
        // editor is visible.
        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (event.getTarget() == mBtnCharacterAction
                        || event.getTarget() instanceof CharacterEntity
                        || event.getTarget() == mBtnCharacterExpression
                        || event.getTarget() == mBtnBlockEditor
                        || event.getTarget() == mBtnDismiss
                        || event.getTarget() == dialogEditor
                        || event.getTarget() == dialogEditor.getTextDesc()
                        || event.getTarget() == dialogEditor.getTextName()) {
                    // clicks on the editing controls keep the menu open
                } else {
                    // Reads dialogEditor, which init assigns before any click can reach this
                    // listener.
                    if (mCallBack != null) {
                        if (!dialogEditor.isVisible()) {
                            mCallBack.onCloseMenuView();
                        }
                    }
                }
            }
        });

        mHorizontalGroup = new HorizontalGroup();
        // Blocks are drawn at 0.38 scale, but the group lays them out by their unscaled size, so a
        // negative gap of 380 units pulls each next child left to close most of that empty width.
        mHorizontalGroup.space(-380);
        // The pane reports the actor it pages to: a block becomes the attached one, and anything
        // else, the add slot, sets the add state; either way the callback learns whether the add
        // slot is in view.
        mScrollPane = new PageScrollPane(mHorizontalGroup, new PageScrollPane.PageScrollPaneCallback() {
            @Override
            public void attachActor(Actor actor) {
                if (actor instanceof MovieBlock) {
                    setAttachActor((MovieBlock) actor);
                    if (mCallBack != null) {
                        mCallBack.onScrollAddBlock(false);
                    }
                } else {
                    isAttachAdd = true;
                    if (mCallBack != null) {
                        mCallBack.onScrollAddBlock(true);
                    }
                }
            }
        });
        mScrollPane.setWidth(stage.getWidth());
        // Height stays fixed at 1334 world units; resize only changes width and Y.
        mScrollPane.setHeight(1334);
        // itemHeight uses the same 0.38 factor that blocks are scaled by: 1334 × 0.38 = 506.92.
        float itemHeight = mScrollPane.getHeight() * .38f;
        // From API 21 the status bar height, converted to world units, is added. Worked: −1334 +
        // (1334 − 506.92) / 2 + 506.92 + 106 = −307.54, so Y is −307.54 plus that height, or
        // −307.54 alone on older systems.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float top = stage.pxH2WorldSize(DisplayUtils.getStatusHeightPx());
            float v = -mScrollPane.getHeight() + (mScrollPane.getHeight() - itemHeight) / 2f + itemHeight + top + 106;
            mScrollPane.setY(v);
        } else {
            mScrollPane.setY(-mScrollPane.getHeight() + (mScrollPane.getHeight() - itemHeight) / 2f + itemHeight + 106f);
        }
        stage.addActor(mScrollPane);

        // Dialog editor events go straight to the callback; the editor is not added to the stage
        // here, because render does that when asked.
        dialogEditor = new MovieDialogEditor(assetManager, batch, shapeRenderer, new MovieDialogEditor.MovieEditorScreenCallBack() {
            @Override
            public void onClickOK(BaseAction action) {
                if (mCallBack != null) {
                    mCallBack.onClickDialogOK(dialogEditor, action);
                }
            }

            @Override
            public void onClickEditorText(BaseAction action) {
                if (mCallBack != null) {
                    mCallBack.onClickEditorText(action);
                }
            }

            @Override
            public void onClickEditorTitle(BaseAction action) {
                if (mCallBack != null) {
                    mCallBack.onEditorTitleText(action);
                }
            }
        });

        mBtnCharacterAction = new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_action.png", 80);
        // The X offset of 222 from the horizontal centre places the column beside the blocks. Y
        // sets this button one full height, half a height and 40 units before the pane's centre
        // line; expression and dismiss then follow at 40-unit gaps, forming one column.
        mBtnCharacterAction.setX((stage.getWidth() - mBtnCharacterAction.getWidth()) / 2f + 222);
        mBtnCharacterAction.setY(mScrollPane.getY() + mScrollPane.getHeight() / 2 - mBtnCharacterAction.getHeight() / 2 - 40 - mBtnCharacterAction.getHeight());
        mBtnCharacterAction.setVisible(false);
        stage.addActor(mBtnCharacterAction);
        mBtnCharacterAction.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Acts only when the attached block has a character; the three character buttons
                // then hide, while the block editor button keeps its state.
                if (mCallBack != null && mAttachActor != null && mAttachActor.getLastCharacter() != null) {
                    mCallBack.onClickEditorCharacter(mAttachActor.getLastCharacter(), CharacterPartType.MOTION);
                    mBtnCharacterAction.setVisible(false);
                    mBtnCharacterExpression.setVisible(false);
                    mBtnDismiss.setVisible(false);
                }
            }
        });
        mBtnCharacterExpression = new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_biaoqing.png", 80);
        mBtnCharacterExpression.setX(mBtnCharacterAction.getX());
        mBtnCharacterExpression.setY(mBtnCharacterAction.getY() + mBtnCharacterAction.getHeight() + 40);
        mBtnCharacterExpression.setVisible(false);
        stage.addActor(mBtnCharacterExpression);
        mBtnCharacterExpression.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Same guard and hiding as the motion button, asking for the expression part
                // instead.
                if (mCallBack != null && mAttachActor != null && mAttachActor.getLastCharacter() != null) {
                    mCallBack.onClickEditorCharacter(mAttachActor.getLastCharacter(), CharacterPartType.EXPRESSION);
                    mBtnCharacterAction.setVisible(false);
                    mBtnCharacterExpression.setVisible(false);
                    mBtnDismiss.setVisible(false);
                }
            }
        });
        // Starts at a fixed Y of 375; it is only made visible in setCustom, which also moves it
        // next to the pane's centre line.
        mBtnBlockEditor = new AssetActor(assetManager, shapeRenderer, "Images/Movie/btn_edit_nor.png", 80);
        mBtnBlockEditor.setX(mBtnCharacterAction.getX());
        mBtnBlockEditor.setY(375);
        mBtnBlockEditor.setVisible(false);
        stage.addActor(mBtnBlockEditor);
        mBtnBlockEditor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Does nothing until setCustom has stored an action.
                if (mCallBack != null && mCustomAction != null) {
                    mCallBack.onClickEditorCustom(mCustomAction);
                }
            }
        });

        mBtnDismiss = new AssetActor(assetManager, shapeRenderer, "Images/Movie/icon_xiaoshi.png", 80);
        mBtnDismiss.setX(mBtnCharacterAction.getX());
        // Starts in the character column, 40 units after the expression button; setCustom and the
        // character paths move it again.
        mBtnDismiss.setY(mBtnCharacterExpression.getY() + mBtnCharacterExpression.getHeight() + 40);
        mBtnDismiss.setVisible(false);
        stage.addActor(mBtnDismiss);
        mBtnDismiss.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (mCallBack != null) {
                    // Sends whatever mDismissType the last menu branch or setCustom left, which
                    // may be null.
                    mCallBack.onClickDismiss(mDismissType);
                }
            }
        });

        // Clicks on the add slot are delayed 300 ms before scrolling to it, and ofType drops
        // anything that is not a MovieAddActor. The delay emits through postRunnable, so this
        // consumer runs on the GL thread, between renders.
        mDClickAddBlock = mSClickAddBlock.delay(300, TimeUnit.MILLISECONDS, Schedulers.from(Gdx.app::postRunnable)).ofType(MovieAddActor.class).subscribe(new Consumer<MovieAddActor>() {
            @Override
            public void accept(MovieAddActor addActor) throws Exception {
                isAttachAdd = true;
                mScrollPane.setScrollX(addActor.getX());
                if (mCallBack != null) {
                    mCallBack.onScrollAddBlock(true);
                }
            }
        });

        // The consumer reads mAttachActor when the delayed value arrives, not when it was sent, so
        // the scroll lands on whichever block is attached 300 ms later; like the add-slot stream,
        // it runs on the GL thread.
        mDClickScrollPane = mSClickScrollPane.delay(300, TimeUnit.MILLISECONDS, Schedulers.from(Gdx.app::postRunnable)).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                mScrollPane.setScrollX(mAttachActor.getX());
            }
        });

        // Chat editor events are forwarded unchanged, like the dialog editor's.
        chatEditor = new MovieChatEditor(assetManager, batch, shapeRenderer, new MovieChatEditor.MovieChatEditorCallback() {
            @Override
            public void onEditorName(BaseAction action) {
                if (mCallBack != null) {
                    mCallBack.onEditorChatName(action);
                }
            }

            @Override
            public void onClickOK() {
                if (mCallBack != null) {
                    mCallBack.onClickChatEditorOK();
                }
            }

            @Override
            public void onClickAvatar() {
                if (mCallBack != null) {
                    mCallBack.onEditorChatAvatar();
                }
            }

            @Override
            public void onClickCancel(BaseAction bac) {
                if (mCallBack != null) {
                    mCallBack.onClickCancelChatEditor(bac);
                }
            }
        });

        // Called last, after every actor and subscription exists.
        super.init(assetManager, batch, shapeRenderer);
    }

    // dismiss
    private AssetActor mBtnDismiss;
    /**
     * Resource kind reported with a dismiss click; null when no dismiss applies to the current
     * menu.
     */
    private ResourceType mDismissType;

    /**
     * In edit mode only the attached block stays visible, and childrenOnly stops the pane itself
     * from taking touches, so it no longer pages, while the block still receives them; leaving
     * edit mode restores every block and paging. Both paths queue a scroll back to the attached
     * block, but only when a block is attached, while the button update always runs.
     */
    public void setEditorBlock(boolean bEdit, MovieMenuRootView menuRootView) {
        if (mAttachActor != null && mScrollPane != null) {
            mSClickScrollPane.onNext(0);
            if (bEdit) {
                for (Actor actor : mHorizontalGroup.getChildren()) {
                    actor.setVisible(false);
                }
                mAttachActor.setVisible(true);
                mScrollPane.setTouchable(Touchable.childrenOnly);
            } else {
                for (Actor actor : mHorizontalGroup.getChildren()) {
                    actor.setVisible(true);
                }
                mScrollPane.setTouchable(Touchable.enabled);
            }
        }
        checkEditorButtonVisible(bEdit, menuRootView);
    }

    /**
     * Reports a gesture edit once. The flag is cleared first; then, if there is a callback, an
     * attached character and a snapshot, onChangeCharacter gets the pre-edit snapshot followed by
     * the block's current character. Without a snapshot the edit is not reported.
     */
    public void submitCharacterChange() {
        if (isCharacterChange) {
            isCharacterChange = false;
            if (mCallBack != null && getAttachActor() != null && getAttachActor().getLastCharacter() != null) {
                CharacterAction old = newCharacterAction;
                if (old != null) {
                    mCallBack.onChangeCharacter(old, getAttachActor().getLastCharacter());
                }
            }
        }
    }

    /**
     * Leaving edit mode first submits any pending character edit. In edit mode with an attached
     * block, the open child menu chooses the dismiss type and which controls show; otherwise every
     * control hides and the type resets to null.
     */
    public void checkEditorButtonVisible(boolean bEdit, MovieMenuRootView menuRootView) {
        if (!bEdit) {
            submitCharacterChange();
        }
        if (bEdit && menuRootView != null && menuRootView.getCurrentClassifyMenuView() != null && menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() != null && mAttachActor != null) {
            if (menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() instanceof CharacterChildrenMenuView) {
                mDismissType = ResourceType.MOVIE_CHARACTER_DISMISS;
                // The character buttons show only when the block has a character, and dismiss is
                // moved back into the character column because setCustom may have moved it.
                boolean bVisible = (mAttachActor.getLastCharacter() != null);
                mBtnCharacterAction.setVisible(bVisible);
                mBtnCharacterExpression.setVisible(bVisible);
                mBtnDismiss.setVisible(bVisible);
                mAttachActor.setSelectCharacter(bVisible);
                mBtnDismiss.setY(mBtnCharacterExpression.getY() + mBtnCharacterExpression.getHeight() + 40);
                // 特效按钮不显示
                mBtnBlockEditor.setVisible(false);
                // copy
                if (!isCharacterChange && bVisible && getAttachActor() != null && getAttachActor().getLastCharacter() != null) {
                    changeCharacterCopy(getAttachActor().getLastCharacter());
                }
            } else if (menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() instanceof ActionChildrenMenuView) {
                mDismissType = ResourceType.MOVIE_ACTION_DISMISS;
                newCharacterAction = null;
                mBtnCharacterAction.setVisible(false);
                mBtnCharacterExpression.setVisible(false);
                mAttachActor.setSelectCharacter(false);
                // setCustom decides the block editor button; the dismiss visibility it sets is
                // then replaced by whether the block has any happening.
                setCustom(mAttachActor.getLastCustomHappen());
                mBtnDismiss.setVisible(mAttachActor.getLastHappen() != null);
            } else if (menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() instanceof BackgroundChildrenMenuView) {
                mDismissType = null;
                newCharacterAction = null;
                mBtnCharacterAction.setVisible(false);
                mBtnCharacterExpression.setVisible(false);
                mAttachActor.setSelectCharacter(false);
                // setCustom shows the block editor here only for a BgBlockAction whose block JSON
                // URL is not empty.
                setCustom(mAttachActor.getLastCustomBg());
                // 选中后不显示删除按钮
                mBtnDismiss.setVisible(false);
            } else if (menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() instanceof TableauChildrenMenuView) {
                mDismissType = ResourceType.MOVIE_PIC_DISMISS;
                newCharacterAction = null;
                // Dismiss shows only when the block carries an effect.
                mBtnDismiss.setVisible(mAttachActor.getLastEffect() != null);
                mBtnCharacterAction.setVisible(false);
                mBtnCharacterExpression.setVisible(false);
                mAttachActor.setSelectCharacter(false);
                // 画面效果不显示特效按钮
                mBtnBlockEditor.setVisible(false);
            } else {
                // Any other child menu hides every control.
                mDismissType = null;
                newCharacterAction = null;
                mBtnCharacterAction.setVisible(false);
                mBtnCharacterExpression.setVisible(false);
                mAttachActor.setSelectCharacter(false);
                mBtnBlockEditor.setVisible(false);
                mBtnDismiss.setVisible(false);
            }
        } else {
            mDismissType = null;
            newCharacterAction = null;
            mBtnCharacterAction.setVisible(false);
            mBtnCharacterExpression.setVisible(false);
            if (mAttachActor != null) {
                mAttachActor.setSelectCharacter(false);
            }
            mBtnBlockEditor.setVisible(false);
            mBtnDismiss.setVisible(false);
        }
    }

    public void setEditorCharacter(boolean bVisible) {
        // The dismiss type is set even when hiding; setAttachActor calls this with false on each
        // attach.
        mDismissType = ResourceType.MOVIE_CHARACTER_DISMISS;
        mBtnCharacterAction.setVisible(bVisible);
        mBtnCharacterExpression.setVisible(bVisible);
        mBtnDismiss.setVisible(bVisible);
        mBtnDismiss.setY(mBtnCharacterExpression.getY() + mBtnCharacterExpression.getHeight() + 40);
        if (mAttachActor != null) {
            mAttachActor.setSelectCharacter(bVisible);
        }
    }

    private void changeCharacterCopy(CharacterAction last) {
        // Copies the current character field by field, with the character model taken through
        // CreationDataFactory.copyMetaData; the copy gets order −1.
        newCharacterAction = new CharacterAction();
        newCharacterAction.order = -1;
        newCharacterAction.actionId = last.actionId;
        newCharacterAction.name = last.name;
        newCharacterAction.thumb = last.thumb;
        newCharacterAction.character = CreationDataFactory.get().copyMetaData(last.character);
        newCharacterAction.characterId = last.characterId;
    }

    public void setStyle(MovieStyleDetail styleDetail) {
        this.styleDetail = styleDetail;
    }

    public void setCallBack(MovieEditorScreenCallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface MovieEditorScreenCallBack {
        void onClickDialogOK(MovieDialogEditor dialogEditor, BaseAction baseAction);

        void onClickEditorText(BaseAction baseAction);

        void onAttachBlock(BaseScene scene);

        void onScrollAddBlock(boolean isAdd);

        void onEditorChatName(BaseAction action);

        void onClickChatEditorOK();

        void onEditorChatAvatar();

        void onEditorTitleText(BaseAction action);

        void onCloseMenuView();

        void onClickCharacter(CharacterAction action, BaseScene scene);

        void onChangeCharacter(CharacterAction newAction, CharacterAction oldAction);

        void onClickEditorCharacter(CharacterAction action, CharacterPartType type);

        void onClickCancelChatEditor(BaseAction baseAction);

        void onClickEditorCustom(BaseAction custom);

        void onClickDismiss(ResourceType type);
    }

    /**
     * Queues the last scene: with five scenes, index 4 and that scene's order are stored for the
     * next render.
     */
    public void setSceneData(List<BaseScene> dataList) {
        int index = 0;
        if (dataList.size() != 0) {
            index = dataList.size() - 1;
        }
        BaseScene data = dataList.get(index);
        scrollToActorByOrder(dataList, data.order);
    }

    public void scrollToActorByData(BaseScene baseScene, List<BaseScene> dataList) {
        scrollToActorByOrder(dataList, baseScene.order);
    }

    /**
     * Only stores the list and order. On its next frame render rebuilds the strip and attaches the
     * block whose order matches, and a newer call before then replaces the stored pair.
     */
    public void scrollToActorByOrder(List<BaseScene> dataList, int order) {
        cacheSceneList = dataList;
        cacheOrder = order;
    }

    /**
     * setData always runs; the show flag is raised only while isReady is false, and render then
     * adds the editor to the stage.
     */
    public void showDialogEditor(BaseAction baseAction) {
        if (dialogEditor != null) {
            if (!dialogEditor.isReady()) {
                isShowTextEditor = true;
            }
            dialogEditor.setData(baseAction);
        }
    }

    public void dismissDialogTextEditor() {
        // Only sets the flag; render calls hide on each frame until the editor has no parent.
        isHideTextEditor = true;
    }

    public void showChatEditor(BaseAction baseAction) {
        if (chatEditor != null) {
            if (!chatEditor.isReady()) {
                isShowChatEditor = true;
            }
            chatEditor.setData(baseAction);
        }
    }

    public void dismissChatEditor() {
        isHideChatEditor = true;
    }

    /**
     * Any call clears the add-slot state, and null clears the attachment. A block with data is
     * rebound: the character buttons and block editor hide, its data is set again, the callback
     * hears onAttachBlock, and the block gets this screen as callback and the current style.
     */
    public void setAttachActor(MovieBlock attachActor) {
        mAttachActor = attachActor;
        isAttachAdd = false;
        if (mAttachActor != null && mAttachActor.getData() != null) {
            setEditorCharacter(false);
            mBtnBlockEditor.setVisible(false);
            this.mAttachActor.setData(mAttachActor.getData());
            if (mCallBack != null) {
                mCallBack.onAttachBlock(this.mAttachActor.getData());
            }
            this.mAttachActor.setCallback(this);
            this.mAttachActor.setStyle(styleDetail);
        }
    }

    public MovieBlock getAttachActor() {
        return mAttachActor;
    }

    public void setCustom(BaseAction custom) {
        mCustomAction = custom;
        // The block editor button shows for a background or custom happening whose block JSON URL
        // is not empty. Dismiss shows for image, resource and custom happenings and picture
        // resources; for any other action, null included, the dismiss type keeps its previous
        // value.
        boolean have = custom instanceof BgBlockAction && !TPUtil.isStrEmpty(((BgBlockAction) custom).blockJsonUrl);
        boolean details = custom instanceof HappeningCustomAction && !TPUtil.isStrEmpty(((HappeningCustomAction) custom).blockJsonUrl);
        mBtnBlockEditor.setVisible(have || details);
        mBtnDismiss.setVisible(custom instanceof HappeningImageAction || custom instanceof HappeningResAction || custom instanceof HappeningCustomAction || custom instanceof PicResAction);
        if (custom instanceof HappeningCustomAction || custom instanceof HappeningResAction || custom instanceof HappeningImageAction) {
            mDismissType = ResourceType.MOVIE_ACTION_DISMISS;
        } else if (custom instanceof PicResAction) {
            mDismissType = ResourceType.MOVIE_PIC_DISMISS;
        }
        // For a custom happening, the editor button sits 20 units clear before the pane's centre
        // line and dismiss is placed at editor Y plus its own height plus 40; otherwise both
        // centre on that line, which is at Y 359.46 when the pane is at −307.54.
        if (details) {
            mBtnBlockEditor.setY(mScrollPane.getY() + mScrollPane.getHeight() / 2 - mBtnBlockEditor.getHeight() - 20);
            mBtnDismiss.setY(mBtnBlockEditor.getY() + mBtnDismiss.getHeight() + 40);
        } else {
            mBtnDismiss.setY(mScrollPane.getY() + mScrollPane.getHeight() / 2 - mBtnDismiss.getHeight() / 2);
            mBtnBlockEditor.setY(mScrollPane.getY() + mScrollPane.getHeight() / 2 - mBtnBlockEditor.getHeight() / 2);
        }
    }

    public void showNormalBgEffect() {
        if (mAttachActor != null) {
            mAttachActor.showNormalBgEffect();
        }
    }

    public void showCurtainBgEffect() {
        if (mAttachActor != null) {
            mAttachActor.showCurtainBgEffect();
        }
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Returns the cached block for a scene and creates one only when none is cached and isInit is
     * true; otherwise an uncached scene yields null. Lookups are synchronized on the cache map.
     */
    private MovieBlock initBlock(BaseScene data) {
        synchronized (blockCache) {
            MovieBlock actor = blockCache.get(data);
            if (actor == null && isInit()) {
                actor = new MovieBlock(assetManager, batch, shapeRenderer);
                actor.setTouchable(Touchable.enabled);
                // 编辑
                actor.addCaptureListener(new ActorGestureListener() {
                    boolean isFling = false;
                    float velX;
                    float velY;
                    // Scale and rotation of the selected character at touch down; zoom and pinch
                    // apply their changes relative to these values.
                    float initScale = 1.0f;
                    float initRotation = 1.0f;

                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        isFling = false;
                        // Only the first pointer records the baseline, so a second finger landing
                        // for a pinch does not reset it mid-gesture.
                        if (pointer == 0 && event.getListenerActor() instanceof MovieBlock) {
                            MovieBlock block = ((MovieBlock) event.getListenerActor());
                            CharacterEntity ce = block.getCharacterEntity();
                            if (ce != null && ce.isSelected()) {
                                // Stopping the event keeps later listeners, such as the scroll
                                // pane's, from handling it, so a drag moves the character instead
                                // of paging; in edit mode every first-pointer touch is stopped the
                                // same way.
                                event.stop();
                                initScale = ce.getScaleX();
                                initRotation = ce.getRotation();
                            } else if (mScrollPane.getTouchable() == Touchable.childrenOnly) {
                                //编辑状态
                                event.stop();
                            }
                        }
                    }

                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        if (event.getListenerActor() instanceof MovieBlock) {
                            MovieBlock block = ((MovieBlock) event.getListenerActor());
                            // 点编辑
                            if (block == mAttachActor && !isAttachAdd) {
                                if (block.getLastCharacter() != null) {
                                    block.setSelectCharacter(true);
                                    mCallBack.onClickCharacter(mAttachActor.getLastCharacter(), block.getData());
                                }
                                return;
                            }
                            // Any other block is scrolled to and attached at once, without the 300
                            // ms delay.
                            mScrollPane.setScrollX(block.getX());
                            setAttachActor(block);
                            if (mCallBack != null) {
                                mCallBack.onScrollAddBlock(false);
                            }
                        }
                    }

                    @Override
                    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                        if (event.getListenerActor() instanceof MovieBlock) {
                            MovieBlock block = ((MovieBlock) event.getListenerActor());
                            CharacterEntity ce = block.getCharacterEntity();
                            if (ce != null && ce.isSelected()) {
                                // Marks the edit as pending for submitCharacterChange, then moves
                                // the character by the drag delta.
                                isCharacterChange = true;
                                ce.moveBy(deltaX, deltaY);
                            }
                        }
                    }

                    @Override
                    public void zoom(InputEvent event, float initialDistance, float distance) {
                        if (event.getListenerActor() instanceof MovieBlock) {
                            MovieBlock block = ((MovieBlock) event.getListenerActor());
                            CharacterEntity ce = block.getCharacterEntity();
                            if (ce != null && ce.isSelected()) {
                                isCharacterChange = true;
                                // Scale is relative to the touch-down scale: from 1.2, fingers
                                // spreading from 200 to 300 units give 1.2 × 1.5 = 1.8.
                                float scale = distance / initialDistance;
                                ce.setScale(initScale * scale);
                            }
                        }
                    }

                    @Override
                    public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                        if (event.getListenerActor() instanceof MovieBlock) {
                            MovieBlock block = ((MovieBlock) event.getListenerActor());
                            CharacterEntity ce = block.getCharacterEntity();
                            if (ce != null && ce.isSelected()) {
                                isCharacterChange = true;
                                // The angle between the current and initial finger vectors is
                                // computed in radians: starting level (0) and ending vertical
                                // (π/2) gives 90 degrees, which is added to the touch-down
                                // rotation before fixRotation.
                                float angleDiff = MathUtils.atan2(pointer2.y - pointer1.y, pointer2.x - pointer1.x) - MathUtils.atan2(initialPointer2.y - initialPointer1.y, initialPointer2.x - initialPointer1.x);
                                float angle = angleDiff * 180 / MathUtils.PI;
                                ce.setRotation(CreationUtil.fixRotation(initRotation + angle));
                            }
                        }
                    }

                    @Override
                    public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                        isFling = true;
                        velX = velocityX;
                        velY = velocityY;
                    }
                });
                // The same 0.38 scale that the pane offsets and the add slot use.
                actor.setScale(.38f);
                blockCache.put(data, actor);
                // setData runs only when the block is first created; cached blocks are reused as
                // they are.
                actor.setData(data);
            }
            return actor;
        }
    }

    @Override
    public void render(float v) {
        // Until isInit is true, frames do nothing, not even drawing the stage.
        if (!isInit()) return;
        if (dialogEditor != null) {
            // Style is pushed every frame, so a setStyle call takes effect on the next render.
            dialogEditor.setStyle(styleDetail);
            // Show is retried each frame until the editor has a parent, and the flag is cleared on
            // the frame after that.
            if (isShowTextEditor) {
                if (dialogEditor.getParent() == null) {
                    dialogEditor.show(stage);
                } else {
                    isShowTextEditor = false;
                }
            }
            // hide is called each frame for as long as the editor still has a parent.
            if (isHideTextEditor) {
                if (dialogEditor.getParent() == null) {
                    isHideTextEditor = false;
                } else {
                    dialogEditor.hide();
                }
            }
        }
        if (chatEditor != null) {
            // The chat editor mirrors the attached chat scene each frame, using single mode when
            // the scene has exactly one left character.
            if (mAttachActor != null && mAttachActor.getData() != null && mAttachActor.getData() instanceof ChatScene) {
                chatEditor.setStyle(((ChatScene) mAttachActor.getData()).style);
                chatEditor.setSingle(((ChatScene) mAttachActor.getData()).leftCharacters.size() == 1);
            }
            if (isShowChatEditor) {
                if (chatEditor.getParent() == null) {
                    chatEditor.show(stage);
                } else {
                    isShowChatEditor = false;
                }
            }
            if (isHideChatEditor) {
                if (chatEditor.getParent() == null) {
                    isHideChatEditor = false;
                } else {
                    chatEditor.hide();
                }
            }
        }
        // Rebuild: the group is cleared and the cached blocks are added back; the block whose
        // order matches is attached, with the second initBlock call returning the same cached
        // block. A list with no matching order leaves the previous attachment.
        if (cacheSceneList != null) {
            mHorizontalGroup.clear();
            for (int i = 0; i < cacheSceneList.size(); i++) {
                BaseScene data = cacheSceneList.get(i);
                mHorizontalGroup.addActor(initBlock(data));
                if (cacheOrder == data.order) {
                    setAttachActor(initBlock(data));
                }
            }
            if (mAttachActor != null && mScrollPane != null) {
                mSClickScrollPane.onNext(0);
            }
            // A fresh add slot is created on each rebuild; its clicks feed mSClickAddBlock for the
            // delayed scroll.
            MovieAddActor addActor = new MovieAddActor(assetManager, batch, shapeRenderer);
            addActor.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    mSClickAddBlock.onNext(event.getListenerActor());
                }
            });
            addActor.setScale(.38f);
            mHorizontalGroup.addActor(addActor);
            // Cleared so each queued list is rebuilt only once.
            cacheSceneList = null;
        }
        stage.render(v);
    }

    @Override
    public void resize(int i, int i1) {
        // true re-centres the camera. Because ExtendViewport may change the world width, pane
        // width and Y are recomputed with init's formula, while the buttons keep their positions.
        stage.getViewport().update(i, i1, true);
        if (mScrollPane != null) {
            mScrollPane.setWidth(stage.getWidth());
            float itemHeight = mScrollPane.getHeight() * .38f;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float top = stage.pxH2WorldSize(DisplayUtils.getStatusHeightPx());
                float v = -mScrollPane.getHeight() + (mScrollPane.getHeight() - itemHeight) / 2f + itemHeight + top + 106;
                mScrollPane.setY(v);
            } else {
                mScrollPane.setY(-mScrollPane.getHeight() + (mScrollPane.getHeight() - itemHeight) / 2f + itemHeight + 106f);
            }
        }
    }

    @Override
    public void dispose() {
        // Subscriptions are disposed first, so no delayed emission later posts a runnable that
        // touches the pane.
        if (mDClickAddBlock != null) {
            mDClickAddBlock.dispose();
            mDClickAddBlock = null;
        }
        if (mDClickScrollPane != null) {
            mDClickScrollPane.dispose();
            mDClickScrollPane = null;
        }
        if (stage != null) {
            // All three audio channels stop, but only when the stage exists.
            if (attachGame != null && attachGame instanceof MovieGame) {
                ((MovieGame) attachGame).stopCurrentMusic();
                ((MovieGame) attachGame).stopCurrentSound();
                ((MovieGame) attachGame).stopCurrentVoice();
            }
            stage.dispose();
        }
    }
}
