/*
 * Text actor backed by a font path and a size. loadFont loads the font through the asset manager
 * and clears the change flag that setFont raises. getFontSizeScale gives the size relative to a
 * base of 24. Null text is reported as an empty string.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.common.gdx.GuguAssetManager;

import io.reactivex.Observable;

public class LocalTextActor extends TextActor {

    private String fontPath;
    private int fontSize;
    private String text;
    /**
     * Set by setFont when the path differs and cleared in loadFont, so the superclass can detect
     * that a reload is needed.
     */
    private boolean isFontChanged;

    public LocalTextActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String fontPath, int fontSize) {
        super(assetManager, shapeRenderer);
        setFont(fontPath);
        setFontSize(fontSize);
    }

    @Override
    protected Observable<BitmapFont> loadFont() {
        // Cleared before loading starts, so another path set after this call raises the flag
        // again.
        this.isFontChanged = false;
        return assetManager.loadFont(fontPath);
    }

    @Override
    protected String getText() {
        // A null text is reported as "", so the superclass never receives null.
        return text == null ? "" : text;
    }

    @Override
    protected boolean isFontChanged() {
        return isFontChanged;
    }

    public void setFont(String localFontPath) {
        // TextUtils.equals accepts nulls, and setting the same path again, null included, does not
        // raise the flag.
        if (!TextUtils.equals(fontPath, localFontPath)) {
            this.fontPath = localFontPath;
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
        // Size 16 gives 16 / 24 ≈ 0.667; size 24 gives 1.
        return fontSize / 24f;
    }
}
