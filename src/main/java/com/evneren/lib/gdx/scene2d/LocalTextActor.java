/*
 * Gives TextActor a font loaded from a local path, the text to show and a size scale. setFont
 * marks the font as changed only when the path differs. loadFont clears that mark and asks the
 * asset manager for the font as an Observable.
 */
package com.evneren.lib.gdx.scene2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.lib.gdx.GuguAssetManager;

import io.reactivex.Observable;

public class LocalTextActor extends TextActor {

    private String fontPath;
    private String text;
    private int fontSize;
    /**
     * Set by setFont when the path changes and cleared as soon as loadFont runs.
     */
    private boolean isFontChanged;

    public LocalTextActor(@NonNull GuguAssetManager guguAssetManager, ShapeRenderer shapeRenderer, String fontPath, int fontSize) {
        super(guguAssetManager, shapeRenderer);
        setFont(fontPath);
        setFontSize(fontSize);
    }

    @Override
    protected Observable<BitmapFont> loadFont() {
        isFontChanged = false;
        return assetManager.loadFont(fontPath);
    }

    @Override
    protected String getText() {
        // A null text is reported as an empty string.
        return text == null ? "" : text;
    }

    @Override
    protected boolean isFontChanged() {
        return isFontChanged;
    }

    public void setFont(String fontPath) {
        if (!TextUtils.equals(this.fontPath, fontPath)) {
            this.fontPath = fontPath;
            this.isFontChanged = true;
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected float getTextX() {
        return getX();
    }

    @Override
    protected float getFontSizeScale() {
        // Size is relative to 50, so fontSize 25 gives a scale of 0.5.
        return fontSize / 50f;
    }

}
