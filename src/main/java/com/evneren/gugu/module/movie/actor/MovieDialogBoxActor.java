/*
 * A 738 by 290 movie dialogue box that shows a speaker name, a character figure and typed-out
 * dialogue text over a background image. The constructor builds the children, and setData and
 * setStyle only store values; drawContent applies them on each draw, so changes show on the next
 * frame. The show overloads attach the box to a Stage or Layer and open it with a vertical
 * scale-up, while hide resets the text, hands keyboard and scroll focus back and removes the box.
 * playType is passed down to the text each frame, and the text's finished state is read back into
 * playDone.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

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
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.flash.FlashLayer;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

/**
 * 电影对话框
 */
public class MovieDialogBoxActor extends AbsGroup {
    /**
     * Starts true so the first draw copies mData into the children; setData sets it again to force
     * a refresh.
     */
    protected boolean dataInvalid = true;

    private FileActor mBgActor;
    private CharacterEntity mCharacterEntity;
    private LocalTextActor mTextName;
    private MovieDialogBoxText mTextDesc;
    /**
     * When true, the dialogue text is revealed character by character instead of all at once.
     */
    private boolean playType = false;
    private MovieStyleDetail styleDetail;
    /**
     * Copy of the text actor's finished state, taken during drawContent and only while a style is
     * set.
     */
    private boolean playDone;

    private DialogueCharacterAction mData;

    public MovieDialogBoxActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull DialogueCharacterAction data) {
        super(assetManager, batch, shapeRenderer);
        setSize(738, 290);
        setTouchable(Touchable.enabled);
        this.mData = data;
        mBgActor = new FileActor(assetManager, shapeRenderer);
        mBgActor.setTouchable(Touchable.disabled);
        mBgActor.setSize(getWidth(), getHeight());
        addActor(mBgActor);
        // The layer is 1334 tall and placed at y = 290 - 1334 = -1044, so its top edge lines up
        // with the box's top edge.
        FlashLayer flashLayer = new FlashLayer(assetManager, batch, shapeRenderer, 5);
        flashLayer.setTouchable(Touchable.disabled);
        flashLayer.setSize(750, 1334);
        flashLayer.setY(getHeight() - flashLayer.getHeight());
        addActor(flashLayer);

        mTextName = new LocalTextActor(assetManager, shapeRenderer, "default", 14);
        mTextName.setTouchable(Touchable.disabled);
        mTextName.setText(data.name);
        mTextName.setColor(new Color(0x6178F1FF));
        mTextName.setAlign(Align.left);
        mTextName.setX(81 + 9);
        // In layer space this is 1334 - 290 + 45 = 1089, which is 45 units above the box's bottom
        // edge once the -1044 layer offset is added.
        mTextName.setY(flashLayer.getHeight() - getHeight() + 40 + 5);
        flashLayer.addActor(mTextName);

        CharacterEntityData entityData = CreationDataFactory.get().copyMetaData(data.character);
        mCharacterEntity = new CharacterEntity(assetManager, batch, shapeRenderer, entityData);
        mCharacterEntity.setTouchable(Touchable.disabled);
        mCharacterEntity.setScale(1.6f);
        // 738 - 380 puts the figure's origin at x = 358, right of the text area.
        mCharacterEntity.setX(getWidth() - 380);
        mCharacterEntity.setY(mTextName.getY() + 10);
        flashLayer.addActor(mCharacterEntity);

        mTextDesc = new MovieDialogBoxText(assetManager, shapeRenderer, "default", 14);
        mTextDesc.setTouchable(Touchable.disabled);
        mTextDesc.setText(data.text);
        mTextDesc.setWidth(465);
        mTextDesc.setHeight(100);
        mTextDesc.setPlayType(playType);
        mTextDesc.setColor(Color.WHITE);
        mTextDesc.setAlign(Align.left);
        mTextDesc.setX(mTextName.getX() - 10);
        mTextDesc.setY(mTextName.getY() + 43);
        flashLayer.addActor(mTextDesc);
    }

    /**
     * Focus owners outside this box, saved by show(Stage, Action) so hide can give focus back to
     * them.
     */
    private Actor previousKeyboardFocus, previousScrollFocus;
    /**
     * Used during a hide animation as a capture listener: cancelling each touch-down stops input
     * from reaching the box while it closes.
     */
    private InputListener ignoreTouchDown = new InputListener() {
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            event.cancel();
            return false;
        }
    };

    /**
     * The capture listener is removed first in case an earlier hide left it attached. Focus held
     * by this box's own descendants is not saved, so hide never hands focus back to them.
     */
    public MovieDialogBoxActor show(Stage stage, Action action) {
        clearActions();
        removeCaptureListener(ignoreTouchDown);

        previousKeyboardFocus = null;
        Actor actor = stage.getKeyboardFocus();
        if (actor != null && !actor.isDescendantOf(this)) previousKeyboardFocus = actor;

        previousScrollFocus = null;
        actor = stage.getScrollFocus();
        if (actor != null && !actor.isDescendantOf(this)) previousScrollFocus = actor;

        stage.addActor(this);
        // Drops any touch in progress so it does not carry into the dialog.
        stage.cancelTouchFocus();
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);

        if (action != null) addAction(action);

        return this;
    }

    /**
     * Layer variant: no focus is saved or taken, so hide only restores focus when this box sits on
     * a Stage.
     */
    public MovieDialogBoxActor show(Layer stage) {
        clearActions();
        removeCaptureListener(ignoreTouchDown);

        previousKeyboardFocus = null;
        previousScrollFocus = null;

        stage.addActor(this);

        setScale(1f, 0f);
        // Centred horizontally and placed 308 units below the top. For a 750 by 1334 parent: x =
        // round(6) = 6 and y = 1334 - 290 - 308 = 736. Scale Y starts at 0 so the action grows the
        // box open over 0.3 s.
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2), Math.round((stage.getHeight() - getHeight()) - 25 - 283));
        addAction(Actions.scaleTo(1, 1, 0.3f));

        return this;
    }

    /**
     * Position and scale are set before delegating, because show(Stage, Action) does neither.
     */
    public MovieDialogBoxActor show(Stage stage) {
        setScale(1f, 0f);
        setPosition(Math.round((stage.getWidth() - getWidth()) / 2), Math.round((stage.getHeight() - getHeight()) - 25 - 283));
        show(stage, Actions.scaleTo(1, 1, 0.3f));
        return this;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void hide(Action action) {
        if (mTextDesc != null) {
            // Rewinds the typing progress so the text starts again from the first character when
            // shown again.
            mTextDesc.reset();
        }
        Stage stage = getStage();
        if (stage != null) {
            // A saved actor that has since left the stage is dropped, so focus falls back to null
            // instead.
            if (previousKeyboardFocus != null && previousKeyboardFocus.getStage() == null) previousKeyboardFocus = null;
            Actor actor = stage.getKeyboardFocus();
            // Focus is handed back only if it is empty or still inside this box; focus that moved
            // elsewhere meanwhile is kept.
            if (actor == null || actor.isDescendantOf(this)) stage.setKeyboardFocus(previousKeyboardFocus);

            if (previousScrollFocus != null && previousScrollFocus.getStage() == null) previousScrollFocus = null;
            actor = stage.getScrollFocus();
            if (actor == null || actor.isDescendantOf(this)) stage.setScrollFocus(previousScrollFocus);
        }

        if (action != null) {
            addCaptureListener(ignoreTouchDown);
            // The listener is removed and the actor detached only after the closing action ends.
            addAction(Actions.sequence(action, Actions.removeListener(ignoreTouchDown, true), Actions.removeActor()));
        } else
            remove();
    }

    public void hide() {
        // Collapses the box vertically over 0.3 s before it is removed.
        hide(Actions.scaleTo(1, 0, 0.3f));
    }


    /**
     * Refreshes children from mData once after each invalidation, but reapplies the style
     * (background file, colors, fonts, z-order) on every draw.
     */
    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean usePerRenderClip) {
        super.drawContent(batch, shapeRenderer, parentAlpha, usePerRenderClip);
        // Set every frame so changes from setPlayType reach the text without a separate call.
        mTextDesc.setPlayType(playType);
        if (dataInvalid) {
            dataInvalid = false;
            if (mData != null) {
                if (mTextName != null) {
                    if (!TPUtil.isStrEmpty(mData.name)) {
                        mTextName.setText(mData.name);
                    } else {
                        mTextName.setText("");
                    }
                }
                if (mCharacterEntity != null && mData.character != null) {
                    mCharacterEntity.getData().replaceAllParts(mData.character.getCharacterParts());
                    mCharacterEntity.getData().setDirection(mData.character.getDirection());
                    mCharacterEntity.getData().setFlipped(CreationUtil.getCharacterDirectionFlip(mData.character.getDirection()));
                }
                if (mTextDesc != null) {
                    // MovieDialogBoxText.setText also resets typing progress, so new data restarts
                    // the reveal.
                    mTextDesc.setText(mData.text);
                }
            }
        }
        if (styleDetail != null) {
            mBgActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), styleDetail.getDialogImage()), QiniuUtil.fixQiniuPublicUrl(styleDetail.getDialogImage()));
            if (mTextDesc != null) {
                mTextDesc.setColor(Color.valueOf(styleDetail.getContentColor()));
                mTextDesc.setFont(QiniuUtil.fixQiniuPublicUrl(styleDetail.getContentFontInfo().downloadUrl));

                // The value comes from the text's most recent drawText call, so it can lag one
                // frame behind.
                playDone = mTextDesc.isPlayDone();
                // Keeps the dialogue text drawn above the character figure inside the layer.
                mTextDesc.setZIndex(1);
                if (mCharacterEntity != null) {
                    mCharacterEntity.setZIndex(0);
                }
            }

            if (mTextName != null) {
                mTextName.setColor(Color.valueOf(styleDetail.getDialogTitleColor()));
                mTextName.setFont(QiniuUtil.fixQiniuPublicUrl(styleDetail.getTitleFontInfo().downloadUrl));
            }
        }
    }

    public void setData(DialogueCharacterAction data) {
        this.mData = data;
        dataInvalid = true;
    }

    public DialogueCharacterAction getData() {
        return mData;
    }

    public void setPlayType(boolean playType) {
        this.playType = playType;
    }

    public void setStyle(MovieStyleDetail movieStyle){
        styleDetail = movieStyle;
    }

    /**
     * Stays false until a style is set, because playDone is only copied inside the style branch.
     */
    public boolean isPlayDone() {
        return playDone;
    }
}
