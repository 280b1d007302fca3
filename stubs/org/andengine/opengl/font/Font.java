// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;
import org.andengine.util.adt.color.Color;

/** Keeps the typeface, size and colour; text is measured with an android Paint, no glyphs are rendered. */
public class Font implements IFont {
    protected final FontManager mFontManager;
    protected final ITexture mTexture;
    protected final Paint mPaint = new Paint();
    protected final Color mColor;

    public Font(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, Color pColor) {
        mFontManager = pFontManager;
        mTexture = pTexture;
        mColor = pColor;
        mPaint.setTypeface(pTypeface);
        mPaint.setTextSize(pSize);
        mPaint.setAntiAlias(pAntiAlias);
    }

    public Font(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColorARGBPackedInt) {
        this(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, org.andengine.util.adt.color.ColorUtils.convertARGBPackedIntToColor(pColorARGBPackedInt));
    }

    @Override public ITexture getTexture() { return mTexture; }
    public Typeface getTypeface() { return mPaint.getTypeface(); }
    public float getSize() { return mPaint.getTextSize(); }
    public Color getColor() { return mColor; }
    public float getLeading() { return mPaint.getFontMetrics().leading; }
    public float getAscent() { return -mPaint.getFontMetrics().ascent; }

    /** Falls back to the text size when the paint reports no metrics. */
    @Override public float getLineHeight() {
        Paint.FontMetrics m = mPaint.getFontMetrics();
        float h = m.descent - m.ascent;
        return h > 0 ? h : mPaint.getTextSize();
    }

    @Override public float measureText(CharSequence pText) {
        if (pText == null || pText.length() == 0) return 0;
        return mPaint.measureText(pText, 0, pText.length());
    }

    @Override public void load() {
        if (mTexture != null) mTexture.load();
        if (mFontManager != null) mFontManager.loadFont(this);
    }

    @Override public void unload() {
        if (mTexture != null) mTexture.unload();
        if (mFontManager != null) mFontManager.unloadFont(this);
    }
}
