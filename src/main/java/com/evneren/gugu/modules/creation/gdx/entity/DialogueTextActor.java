/*
 * Renders the dialogue text from a shared data object. It re-reads the content box and padding
 * after each draw, so edits to the data show on the next frame. Font, colour, size and truncation
 * are all read from the data when asked for.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.TextActor;

import io.reactivex.Observable;

public class DialogueTextActor extends TextActor {

    private DialogueEntityData data;
    /**
     * Font URL captured by the last loadFont; isFontChanged compares the data against it to decide
     * on a reload.
     */
    private String fontUrl;

    public DialogueTextActor(@NonNull GuguAssetManager assetManager,
                             ShapeRenderer shapeRenderer, @NonNull DialogueEntityData data) {
        super(assetManager, shapeRenderer);
        this.data = data;
        syncData();
    }

    @Override
    public void doDraw(Batch batch, float parentAlpha, boolean isSelected) {
        super.doDraw(batch, parentAlpha, isSelected);
        // Syncing after drawing means a data change takes effect from the following frame.
        syncData();
    }

    private void syncData() {
        setBounds(data.getContentX(), data.getContentY(), data.getContentW(), data.getContentH());
        if (data.isAdjustableDialogue()) {
            // Adjustable bubbles get 8 units of padding left and right; free type bubbles get
            // none.
            setPaddingLeft(8);
            setPaddingRight(8);
        } else setPadding(0);
    }

    @Override protected Observable<BitmapFont> loadFont() {
        fontUrl = data.getFontUrl();
        if (TextUtils.isEmpty(fontUrl)) {
            // An empty or null URL falls back to the asset manager's "default" font key.
            return assetManager.loadFont("default");
        }
        return assetManager.loadFont(QiniuUtil.fixQiniuPublicUrl(data.getFontUrl()));
    }

    @Override
    protected String getText() {
        String text = data.getText();
        // A limit of zero or less means no limit; with limit 10, a 15-character text keeps its
        // first 10 characters.
        if (data.getLimit() <= 0 || text.length() <= data.getLimit()) return text;

        return text.substring(0, data.getLimit());
    }

    @Override protected boolean isFontChanged() {
        return !TextUtils.equals(data.getFontUrl(), fontUrl);
    }

    @Override protected float getTextX() {
        return data.getContentX();
    }

    @Override public Color getColor() {
        // Parses the hex colour into the existing colour object, so each call rewrites it from the
        // data.
        CreationUtil.parseRGBAColorHex(super.getColor(), data.getFontColor());
        return super.getColor();
    }

    @Override protected float getFontSizeScale() {
        // Scale is relative to a base size of 50: font size 25 gives 0.5.
        return ((float) data.getFontSize()) / 50;
    }
}
