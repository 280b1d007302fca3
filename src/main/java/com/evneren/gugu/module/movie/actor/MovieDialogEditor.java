/*
 * Shows a modal editor for one movie dialogue line, either a character line or a narrator line.
 * setData only stores the action and marks it dirty. The next drawContent call runs commitData,
 * which shows the matching preview actor inside the non-touchable layer and places the name text,
 * body text and OK button relative to it. Taps on the two texts and on OK are forwarded to the
 * MovieEditorScreenCallBack along with whichever action is current. show and hide add the group to
 * a Stage and remove it with a scale animation, taking keyboard and scroll focus and handing it
 * back afterwards.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.Layer;

/**
 * 电影.对话编辑器
 */
public class MovieDialogEditor extends AbsGroup {
    /**
     * Backdrop as wide as the editor and twice its height, added first so it sits behind
     * everything else.
     */
    private final ColorActor colorActor;
    /**
     * Holds the dialog-box and voice-over previews; touch is disabled on it, so those previews
     * never take taps away from the text and button actors.
     */
    private final Layer layer;
    /**
     * Action last passed to setData; only commitData reads it.
     */
    private BaseAction mData;
    private MovieStyleDetail styleDetail;
    private MovieText mTextName;
    private MovieText mText;
    private AssetActor mBtnOK;

    private MovieDialogBoxActor movieDialogBoxActor;
    private MovieVoiceOverActor movieVoiceOverActor;

    /**
     * At most one of these two is non-null: both start null and each commitData branch nulls the
     * other. Click handlers check characterAction first.
     */
    private DialogueCharacterAction characterAction;
    private DialogueNarratorAction dialogueNarratorAction;

    private MovieEditorScreenCallBack mCallBack;
    /**
     * Set only by commitData for a recognised action type, and cleared by hide.
     */
    private boolean isReady;

    /**
     * Dirty flag set by setData and cleared after commitData runs in drawContent, so several
     * setData calls before a frame lead to a single commit.
     */
    private boolean dataInvalid;

    public MovieDialogEditor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @Nullable MovieEditorScreenCallBack callBack) {
        super(assetManager, batch, shapeRenderer);
        // Fixed size; the child offsets used below (80, 88, 90, 110, 200) are absolute values in
        // this coordinate space.
        setSize(750, 1334);
        this.mCallBack = callBack;
        colorActor = new ColorActor(assetManager, shapeRenderer);
        colorActor.setSize(getWidth(), getHeight() * 2);
        colorActor.setColor(new Color(127));
        this.addActor(colorActor);

        layer = new Layer(assetManager, batch, shapeRenderer, 1);
        layer.setSize(getWidth(), getHeight());
        layer.setTouchable(Touchable.disabled);
        this.addActor(layer);

        mTextName = new MovieText(assetManager, shapeRenderer, "default", 14);
        mTextName.setTouchable(Touchable.enabled);
        mTextName.setAlign(Align.bottomLeft);
        mTextName.setWidth(200);
        mTextName.setHeight(50);
        // Blank placeholder until commitData sets the real name text.
        mTextName.setText("    ");
        this.addActor(mTextName);
        mTextName.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Without a callback the tap does nothing; before any commit neither branch fires.
                if (mCallBack != null) {
                    if (characterAction != null) {
                        mCallBack.onClickEditorTitle(characterAction);
                    } else if (dialogueNarratorAction != null) {
                        mCallBack.onClickEditorTitle(dialogueNarratorAction);
                    }
                }
            }
        });

        mText = new MovieText(assetManager, shapeRenderer, "default", 14);
        mText.setTouchable(Touchable.enabled);
        mText.setAlign(Align.topLeft);
        mText.setWidth(750);
        mText.setHeight(250);
        mText.setText("点击对话框，输入文字");
        this.addActor(mText);
        mText.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (mCallBack != null) {
                    if (characterAction != null) {
                        mCallBack.onClickEditorText(characterAction);
                    } else if (dialogueNarratorAction != null) {
                        mCallBack.onClickEditorText(dialogueNarratorAction);
                    }
                }
            }
        });
        // 150 x 60 button; its y is fixed below and its x is set per action in commitData.
        mBtnOK = new AssetActor(assetManager, shapeRenderer, "Images/Movie/btn_wc.png", 150, 60);
        mBtnOK.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // A character line must have a name: with an empty one a toast is shown and the
                // editor stays open, and nothing reaches the callback. Narrator lines skip this
                // check.
                if (characterAction != null && TPUtil.isStrEmpty(characterAction.name)){
                    ToastUtils.show("请输入名称");
                    return;
                }
                if (mCallBack != null) {
                    if (characterAction != null) {
                        mCallBack.onClickOK(characterAction);
                    } else if (dialogueNarratorAction != null) {
                        mCallBack.onClickOK(dialogueNarratorAction);
                    }
                }
                // Closes even when there is no callback, so OK always dismisses the editor once
                // the name check passes.
                hide();
            }
        });
        this.addActor(mBtnOK);
        mBtnOK.setY(110);
    }

    @Override
    public boolean isReady() {
        return isReady;
    }

    /**
     * Focus holders outside this group, remembered by show and given back by hide.
     */
    private Actor previousKeyboardFocus;
    private Actor previousScrollFocus;

    public MovieDialogEditor show(Stage stage, Action action) {
        // Stops any hide animation still running and drops its touch blocker, so reopening
        // mid-hide neither removes the group afterwards nor keeps swallowing taps.
        clearActions();
        removeCaptureListener(ignoreTouchDown);

        previousKeyboardFocus = null;
        // Focus is remembered only when held outside this group, so hide never hands focus back to
        // one of the editor's own children.
        Actor actor = stage.getKeyboardFocus();
        if (actor != null && !actor.isDescendantOf(this))
            previousKeyboardFocus = actor;

        previousScrollFocus = null;
        actor = stage.getScrollFocus();
        if (actor != null && !actor.isDescendantOf(this))
            previousScrollFocus = actor;

        stage.addActor(this);
        // Touches other actors were tracking are cancelled, so the press that opened the editor
        // does not also finish on them.
        stage.cancelTouchFocus();
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);

        if (action != null) addAction(action);
        return this;
    }

    public MovieDialogEditor show(Stage stage) {
        setScale(0);
        // Centred horizontally and rounded to whole units, e.g. on a 1080-wide stage x = (1080 -
        // 750) / 2 = 165, with y at the bottom edge.
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2), 0);
        show(stage, Actions.scaleTo(1, 1, 0.3f));
        return this;
    }

    public void hide(Action action) {
        isReady = false;
        Stage stage = getStage();
        if (stage != null) {
            // A remembered actor that has since left the stage is forgotten, so focus falls back
            // to null instead.
            if (previousKeyboardFocus != null && previousKeyboardFocus.getStage() == null)
                previousKeyboardFocus = null;
            Actor actor = stage.getKeyboardFocus();
            // Focus is handed back only if nothing outside the editor took it while the editor was
            // open.
            if (actor == null || actor.isDescendantOf(this))
                stage.setKeyboardFocus(previousKeyboardFocus);

            if (previousScrollFocus != null && previousScrollFocus.getStage() == null)
                previousScrollFocus = null;
            actor = stage.getScrollFocus();
            if (actor == null || actor.isDescendantOf(this))
                stage.setScrollFocus(previousScrollFocus);
        }

        if (action != null) {
            // During the closing animation the capture listener cancels every touchDown on the
            // group, so a second tap on OK cannot fire again. The sequence then removes that
            // listener and the group itself.
            addCaptureListener(ignoreTouchDown);
            addAction(Actions.sequence(action, Actions.removeListener(ignoreTouchDown, true), Actions.removeActor()));
        } else
            remove();
    }

    public void hide() {
        hide(Actions.scaleTo(0, 0, 0.3f));
    }

    /**
     * Cancelling the event in the capture phase stops it before it reaches any child.
     */
    private InputListener ignoreTouchDown = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            event.cancel();
            return false;
        }
    };

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isBuffer) {
        super.drawContent(batch, shapeRenderer, parentAlpha, isBuffer);
        // The commit happens inside drawing, so setData can be called at any time and the layout
        // is built on the next frame.
        if (dataInvalid) {
            commitData();
            dataInvalid = false;
        }
        // Styles are pushed to the preview actors on every frame, so setStyle alone updates them.
        // mText and mTextName only pick up a style during commitData.
        if (styleDetail != null) {
            if (movieDialogBoxActor != null) {
                movieDialogBoxActor.setStyle(styleDetail);
            }
            if (movieVoiceOverActor != null) {
                movieVoiceOverActor.setStyle(styleDetail);
            }
        }
    }

    /**
     * Same text the constructor puts into mText.
     */
    private static final String INIT_WORD = "点击对话框，输入文字";

    private void commitData() {
        if (mData != null) {
            // An action of any other type leaves the current previews, fields and isReady
            // unchanged.
            if (mData instanceof DialogueCharacterAction) {
                dialogueNarratorAction = null;
                characterAction = (DialogueCharacterAction) mData;
                if (movieVoiceOverActor != null) {
                    movieVoiceOverActor.setVisible(false);
                }
                // The preview is created once, on the first character line, and reused for later
                // ones.
                if (movieDialogBoxActor == null) {
                    movieDialogBoxActor = new MovieDialogBoxActor(assetManager, batch, shapeRenderer, characterAction);
                    layer.addActor(movieDialogBoxActor);
                }
                movieDialogBoxActor.setVisible(true);
                movieDialogBoxActor.setData(characterAction);
                // Centred horizontally: with a 700-wide box, x = (750 - 700) / 2 = 25, so mText
                // lands at x 105, mTextName at 115, and the OK button at 25 + 700 - 150 - 30 =
                // 545, 30 units in from the box's right edge.
                movieDialogBoxActor.setX((this.getWidth() - movieDialogBoxActor.getWidth()) / 2);
                movieDialogBoxActor.setY(200);
                // The prompt appears only while the line has no text; otherwise mText is left
                // blank.
                mText.setText(TPUtil.isStrEmpty(characterAction.text) ? INIT_WORD : "");
                mText.setX(movieDialogBoxActor.getX() + 80);
                mText.setY(movieDialogBoxActor.getY() + 88);

                //调整名字位置
                mTextName.setText("");
                // The name area fills the strip from y 50 up to the box's y of 200.
                mTextName.setHeight(movieDialogBoxActor.getY());
                mTextName.setX(movieDialogBoxActor.getX() + 90);
                mTextName.setY(50);

                //调整按钮位置
                mBtnOK.setX(movieDialogBoxActor.getX() + movieDialogBoxActor.getWidth() - mBtnOK.getWidth() - 30);

                isReady = true;
            } else if (mData instanceof DialogueNarratorAction) {
                characterAction = null;
                dialogueNarratorAction = (DialogueNarratorAction) mData;
                if (movieDialogBoxActor != null) {
                    movieDialogBoxActor.setVisible(false);
                }
                // Created once, on the first narrator line, and reused afterwards.
                if (movieVoiceOverActor == null) {
                    movieVoiceOverActor = new MovieVoiceOverActor(assetManager, batch, shapeRenderer, dialogueNarratorAction);
                    layer.addActor(movieVoiceOverActor);
                }
                // Puts the voice-over preview into its editing form.
                movieVoiceOverActor.setEditor(true);
                movieVoiceOverActor.setVisible(true);
                movieVoiceOverActor.setData(dialogueNarratorAction);
                movieVoiceOverActor.setX((this.getWidth() - movieVoiceOverActor.getWidth()) / 2);
                movieVoiceOverActor.setY(200);
                mText.setText(TPUtil.isStrEmpty(dialogueNarratorAction.text) ? INIT_WORD : "");
                mText.setX(movieVoiceOverActor.getX() + 80);
                mText.setY(movieVoiceOverActor.getY() + 88);

                //调整名字位置
                mTextName.setText(TPUtil.isStrEmpty(mData.name) ? "旁白" : "");
                mTextName.setHeight(movieVoiceOverActor.getY());
                mTextName.setX(movieVoiceOverActor.getX() + 90);
                mTextName.setY(50);

                //调整按钮位置
                mBtnOK.setX(movieVoiceOverActor.getX() + movieVoiceOverActor.getWidth() - mBtnOK.getWidth() - 30);

                isReady = true;
            }
        }

        if (styleDetail != null) {
            if (mText != null) {
                // Color.valueOf parses a hex color string. Content color and font are applied
                // without an emptiness check; the name's color and font are each applied only when
                // set.
                mText.setColor(Color.valueOf(styleDetail.getContentColor()));
                mText.setFont(QiniuUtil.fixQiniuPublicUrl(styleDetail.getContentFontInfo().downloadUrl));
            }
            if (mTextName != null) {
                if (!TPUtil.isStrEmpty(styleDetail.getNarrationColor()))
                    mTextName.setColor(Color.valueOf(styleDetail.getNarrationColor()));
                if (!TPUtil.isStrEmpty(styleDetail.getTitleFontInfo().downloadUrl))
                    mTextName.setFont(QiniuUtil.fixQiniuPublicUrl(styleDetail.getTitleFontInfo().downloadUrl));
            }
        }
    }

    /**
     * Only records the action; layout happens on the next drawContent through the dirty flag.
     */
    public void setData(BaseAction mData) {
        this.mData = mData;
        dataInvalid = true;
    }

    /**
     * Takes effect on the previews at the next frame, and on the two texts at the next commit.
     */
    public void setStyle(MovieStyleDetail styleDetail) {
        this.styleDetail = styleDetail;
    }

    public MovieText getTextDesc() {
        return mText;
    }

    public MovieText getTextName() {
        return mTextName;
    }

    /**
     * Each method receives the action currently being edited, character or narrator.
     */
    public interface MovieEditorScreenCallBack {
        void onClickEditorText(BaseAction action);

        void onClickEditorTitle(BaseAction action);

        void onClickOK(BaseAction action);
    }

}
