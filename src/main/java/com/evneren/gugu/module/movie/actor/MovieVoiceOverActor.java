package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.Layer;

/**
 * 电影旁白框: the narrator's text in a box, without a speaker or a character.
 */
public class MovieVoiceOverActor extends AbsGroup {
    /**
     * Starts true so the first drawContent copies the text of mData into the text child.
     */
    protected boolean dataInvalid = true;

    private FileActor mBgActor;
    private MovieDialogBoxText mTextDesc;
    private boolean playType = false;
    private boolean editor = false;
    private MovieStyleDetail styleDetail;
    private boolean playDone;

    private DialogueNarratorAction mData;

    public MovieVoiceOverActor(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, @NonNull DialogueNarratorAction data) {
        super(assetManager, batch, shapeRenderer);
        setSize(738, 290);
        setTouchable(Touchable.enabled);
        this.mData = data;
        mBgActor = new FileActor(assetManager, shapeRenderer);
        mBgActor.setTouchable(Touchable.disabled);
        mBgActor.setSize(getWidth(), getHeight());
        addActor(mBgActor);

        mTextDesc = new MovieDialogBoxText(assetManager, shapeRenderer, "default", 14);
        mTextDesc.setTouchable(Touchable.disabled);
        mTextDesc.setText(data.text);
        mTextDesc.setWidth(getWidth() - 160);
        mTextDesc.setHeight(100);
        mTextDesc.setPlayType(playType);
        mTextDesc.setColor(Color.WHITE);
        mTextDesc.setAlign(Align.left);
        mTextDesc.setX(80);
        mTextDesc.setY(getHeight() - 88 - mTextDesc.getHeight());
        addActor(mTextDesc);
    }

    /**
     * Centred horizontally with its top 25 + 283 = 308 below the layer's top, like the dialogue
     * box. It starts with Y scale 0 and grows to full height over 0.3s.
     */
    public MovieVoiceOverActor show(Layer layer) {
        clearActions();
        layer.addActor(this);
        setScale(1f, 0f);
        setPosition(Math.round((layer.getWidth() - getWidth()) / 2), Math.round((layer.getHeight() - getHeight()) - 25 - 283));
        addAction(Actions.scaleTo(1, 1, 0.3f));
        return this;
    }

    public void hide() {
        if (mTextDesc != null) {
            mTextDesc.reset();
        }
        addAction(Actions.sequence(Actions.scaleTo(1, 0, 0.3f), Actions.removeActor()));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean usePerRenderClip) {
        super.drawContent(batch, shapeRenderer, parentAlpha, usePerRenderClip);
        mTextDesc.setPlayType(playType);
        // In the editor the text is typed in the editor's own field over the box.
        mTextDesc.setVisible(!editor);
        if (dataInvalid) {
            dataInvalid = false;
            if (mData != null) {
                mTextDesc.setText(mData.text);
            }
        }
        if (styleDetail != null) {
            mBgActor.setFile(FileUtil.getFilePath(FileUtil.getServerPublicDir(), styleDetail.getDialogImage()), QiniuUtil.fixQiniuPublicUrl(styleDetail.getDialogImage()));
            mTextDesc.setColor(Color.valueOf(styleDetail.getNarrationColor()));
            playDone = mTextDesc.isPlayDone();
        }
    }

    public void setData(DialogueNarratorAction data) {
        this.mData = data;
        dataInvalid = true;
    }

    public DialogueNarratorAction getData() {
        return mData;
    }

    public void setPlayType(boolean playType) {
        this.playType = playType;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }

    public void setStyle(MovieStyleDetail movieStyle) {
        styleDetail = movieStyle;
    }

    public boolean isPlayDone() {
        return playDone;
    }
}
