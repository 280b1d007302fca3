/*
 * A text actor that reveals its string one character about every 0.1 s when playType is on, and
 * shows the whole string otherwise. drawText advances a timer each frame, works out how many
 * characters to lay out, draws them with a temporary font scale and line spacing, and then records
 * whether the reveal has finished. setText and reset rewind the timer so the reveal starts from
 * the beginning.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Pools;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

public class MovieDialogBoxText extends LocalTextActor {
    private Object mData;
    private float stateTime; // 时间开始
    private float lastTime; // 上一次时间
    /**
     * Count of characters currently revealed; it only grows between resets and never exceeds the
     * text length.
     */
    private int end;
    private boolean playType;
    private boolean playDone = false;

    public MovieDialogBoxText(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String fontName, int fontSize) {
        super(assetManager, shapeRenderer, fontName, fontSize);
    }

    public void reset(){
        stateTime = 0;
        lastTime = 0;
        end = 0;
    }

    @Override
    public void setText(String text) {
        reset();
        super.setText(text);
    }

    public void setPlayType(boolean playType) {
        this.playType = playType;
    }

    @Override
    protected void drawText(BitmapFontCache bitmapFontCache, Batch batch) {
        // Time builds up only while the actor is drawn, so a hidden box does not advance the
        // reveal.
        stateTime += Gdx.graphics.getDeltaTime();
        playDone = false;
        int total = getText().length();
        float allTime = 0.1f * total;
        // 每0.1秒显示一个字
        if (stateTime - lastTime > 0.1f) {
            // 当前时间/总时长 相当于 end/总数 = 已出现的字符/总数
            // end = 总数 * 当前时间 / 总时长
            end = (int) ((stateTime / allTime) * total);
            end = Math.min(end, total);
            lastTime = stateTime;
        }
        float savedScaleX = bitmapFontCache.getFont().getScaleX();
        float savedScaleY = bitmapFontCache.getFont().getScaleY();
        float savedDown = bitmapFontCache.getFont().getData().down;
        // Font scale and line spacing are changed only for this layout and restored after drawing,
        // since the font object may be shared.
        bitmapFontCache.getFont().getData().setScale(getFontSizeScale());
        bitmapFontCache.getFont().getData().down = 40;
        GlyphLayout layout = Pools.obtain(GlyphLayout.class);
        layout.setText(bitmapFontCache.getFont(), getText(), 0, playType ? end : getText().length(), getColor(), getWidth() - paddingLeft - paddingRight,
                align, !isSingleLine, null);
        // Height follows the laid-out lines, so it grows as more text is revealed.
        setHeight(layout.height);
        bitmapFontCache.clear();
        bitmapFontCache.addText(layout, getTextX() + paddingLeft, getY());
        bitmapFontCache.draw(batch);
        Pools.free(layout);
        bitmapFontCache.getFont().getData().setScale(savedScaleX, savedScaleY);
        bitmapFontCache.getFont().getData().down = savedDown;
        // True only in typing mode once every character is visible. In full-text mode it stays
        // false.
        playDone = playType & (end == total);
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object object) {
        this.mData = object;
    }

    public boolean isPlayDone() {
        return playDone;
    }
}
