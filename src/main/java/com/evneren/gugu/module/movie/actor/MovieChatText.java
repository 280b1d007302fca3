/*
 * Lays out its text with a pooled GlyphLayout at the actor's font-size scale while drawing. It
 * records the laid-out height and width, which the chat rows read to size their bubbles and rows.
 * Empty text leaves the last measured height and width in place.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

public class MovieChatText extends LocalTextActor {
    public MovieChatText(@NonNull GuguAssetManager assetManager, ShapeRenderer shapeRenderer, String fontName, int fontSize) {
        super(assetManager, shapeRenderer, fontName, fontSize);
    }

    /**
     * Laid-out width of the text from the last draw of non-empty text; before that, whatever
     * setTextWidth supplied.
     */
    private float textWidth;

    public void setTextWidth(float w){
        textWidth = w;
    }

    public float getTextWidth(){
        return textWidth;
    }

    @Override
    protected void drawText(BitmapFontCache cache, Batch batch) {
        float scaleX = cache.getFont().getScaleX();
        float scaleY = cache.getFont().getScaleY();
        // The actor's scale is swapped in for layout and drawing and restored at the end, so later
        // users of this font keep their own scale.
        cache.getFont().getData().setScale(getFontSizeScale());
        GlyphLayout cacheGlyphLayout = Pools.obtain(GlyphLayout.class);
        cacheGlyphLayout.setText(cache.getFont(), getText(), 0, getText().length(), getColor(), getWidth() - paddingLeft - paddingRight, align, !isSingleLine, null);
        if (!TextUtils.isEmpty(getText())) {
            setHeight(cacheGlyphLayout.height);
            setTextWidth(cacheGlyphLayout.width);
        }
        // Vertical start used for the alignments that are neither top nor bottom, centring the
        // layout height adjusted by the font's descent and ascent.
        float textY = getY() + (getHeight() - paddingTop - paddingBottom - (cacheGlyphLayout.height - cache.getFont().getDescent() + cache.getFont().getAscent())) / 2;
        cache.clear();
        if (align == Align.bottomLeft || align == Align.bottom || align == Align.bottomRight) {
            cache.addText(cacheGlyphLayout, getTextX() + paddingLeft, getY() + getHeight() - cacheGlyphLayout.height);
        }
        else if (align == Align.topLeft || align == Align.top || align == Align.topRight) {
            cache.addText(cacheGlyphLayout, getTextX() + paddingLeft, getY());
        } else {
            cache.addText(cacheGlyphLayout, getTextX() + paddingLeft, textY);
        }

        cache.draw(batch);
        Pools.free(cacheGlyphLayout);
        cache.getFont().getData().setScale(scaleX, scaleY);
    }
}
