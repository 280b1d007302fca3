/*
 * Draws a LocalTextActor's text at a per-actor font scale. It lays the text out in a pooled
 * GlyphLayout and positions it by alignment.
 */
package com.evneren.gugu.module.movie.actor;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.LocalTextActor;

public class MovieText extends LocalTextActor {

    public MovieText(@NonNull GuguAssetManager am, ShapeRenderer renderer, String text, int fontSize) {
        super(am, renderer, text, fontSize);
    }

    @Override
    protected void drawText(BitmapFontCache fc, Batch batch) {
        // The font's scale is saved here and restored as the last step, so the temporary scale
        // from getFontSizeScale does not carry into other text drawn with the same font.
        float oldFontScaleX = fc.getFont().getScaleX();
        float oldFontScaleY = fc.getFont().getScaleY();
        fc.getFont().getData().setScale(getFontSizeScale());

        GlyphLayout gl = Pools.obtain(GlyphLayout.class);
        // Wrap width is the actor width less horizontal padding, and wrapping is on only for
        // multi-line text.
        gl.setText(fc.getFont(), getText(), 0, getText().length(), getColor(), getWidth() - paddingLeft - paddingRight, align, !isSingleLine, null);

        float y = getY() + (getHeight() - paddingTop - paddingBottom - (gl.height - fc.getFont().getDescent() + fc.getFont().getAscent())) / 2f;
        fc.clear();
        // Only the exact top-side and bottom-side Align constants match these tests. Every other
        // value, including plain left, right and center, uses the vertically centred y computed
        // above.
        if (align == Align.topLeft || align == Align.top || align == Align.topRight) {
            fc.addText(gl, getTextX() + paddingLeft, getY());
        } else if (align == Align.bottomLeft || align == Align.bottom || align == Align.bottomRight) {
            fc.addText(gl, getTextX() + paddingLeft, getY() + getHeight() - gl.height);
        } else {
            fc.addText(gl, getTextX() + paddingLeft, y);
        }
        fc.draw(batch);
        // The layout goes back to the pool only after the cache has drawn it.
        Pools.free(gl);
        fc.getFont().getData().setScale(oldFontScaleX, oldFontScaleY);
    }
}
