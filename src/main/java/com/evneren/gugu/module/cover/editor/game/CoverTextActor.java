/*
 * Draws a text entity's string in the cover editor, taking its bounds, padding, font, tint, size
 * and length limit from a DialogueEntityData. Bounds and padding are re-read from the data on
 * construction and after every draw. Font parameters are copied into fields when loadFont runs.
 * isFontChanged builds a key from those fields and one from the current data, so a change to any
 * font parameter in the data shows up as a different key.
 */
package com.evneren.gugu.module.cover.editor.game;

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

public class CoverTextActor extends TextActor {
    private DialogueEntityData data;
    /**
     * Snapshot of the font parameters from the last loadFont call; isFontChanged compares the data
     * against these.
     */
    private String fontUrl;
    private String fontColor;
    private String fontBorderColor;
    private int fontBorderSize;
    private String fontShadowColor;
    private int fontShadowX;
    private int fontShadowY;

    CoverTextActor(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, @NonNull DialogueEntityData data) {
        super(assetManager, shapeRenderer);
        this.data = data;
        syncData();
    }

    @Override
    public void doDraw(Batch batch, float parentAlpha, boolean isDrawDebugLine) {
        super.doDraw(batch, parentAlpha, isDrawDebugLine);
        // Re-reading after each draw means edits to the data take effect on the next frame.
        syncData();
    }

    private void syncData() {
        setBounds(data.getContentX(), data.getContentY(), data.getContentW(), data.getContentH());
        // Adjustable dialogues get 8 pixels of padding on the left and right; other dialogues get
        // zero padding.
        if (data.isAdjustableDialogue()) {
            setPaddingLeft(8);
            setPaddingRight(8);
        } else {
            setPadding(0);
        }
    }

    @Override
    protected void unloadFont(BitmapFont bitmapFont) {
        assetManager.unloadFont(bitmapFont);
    }

    @Override
    protected Observable<BitmapFont> loadFont() {
        fontUrl = data.getFontUrl();
        fontColor = data.getFontColor();
        fontBorderColor = data.getFontBorderColor();
        fontBorderSize = data.getFontBorderSize();
        fontShadowColor = data.getFontShadowColor();
        fontShadowX = data.getFontShadowX();
        fontShadowY = data.getFontShadowY();

        // A null or empty URL loads the font keyed "default"; a non-empty URL is first fixed into
        // a public URL.
        return assetManager.loadFont(!TextUtils.isEmpty(fontUrl) ? QiniuUtil.fixQiniuPublicUrl(fontUrl) : "default",
                fontColor, fontBorderSize, fontBorderColor, fontShadowX, fontShadowY, fontShadowColor);
    }

    @Override
    protected String getText() {
        String text = data.getText();
        // A limit of 0 or less means no cut; for example, a limit of 5 turns "abcdefgh" into
        // "abcde".
        if (data.getLimit() > 0 && text.length() > data.getLimit()) {
            text = text.substring(0, data.getLimit());
        }
        return text;
    }

    @Override
    protected boolean isFontChanged() {
        return !TextUtils.equals(
                assetManager.getFontKey(fontUrl, fontColor, fontBorderSize, fontBorderColor, fontShadowX, fontShadowY, fontShadowColor),
                assetManager.getFontKey(data.getFontUrl(), data.getFontColor(), data.getFontBorderSize(), data.getFontBorderColor(), data.getFontShadowX(), data.getFontShadowY(), data.getFontShadowColor())
        );
    }

    @Override
    protected float getTextX() {
        return data.getContentX();
    }

    @Override
    public Color getColor() {
        // With a border or a shadow the tint is white, which leaves the loaded glyph colors
        // unchanged; a shadow counts only when both offsets are positive. Otherwise the tint is
        // parsed from the data's font color into the actor's own Color object.
        if ((fontBorderSize > 0 && !TextUtils.isEmpty(fontBorderColor)) ||
                (fontShadowX > 0 && fontShadowY > 0 && !TextUtils.isEmpty(fontShadowColor))) {
            super.getColor().set(Color.WHITE);
        } else {
            CreationUtil.parseRGBAColorHex(super.getColor(), data.getFontColor());
        }
        return super.getColor();
    }

    @Override
    protected float getFontSizeScale() {
        // Font sizes are relative to 50: size 25 gives a scale of 0.5, and size 100 gives 2.
        return data.getFontSize() / 50f;
    }
}
