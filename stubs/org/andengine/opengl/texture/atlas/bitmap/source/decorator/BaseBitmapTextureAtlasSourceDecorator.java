// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;
import org.andengine.util.debug.Debug;

/** Wraps a bitmap source and lets a subclass paint over the decoded bitmap. */
public abstract class BaseBitmapTextureAtlasSourceDecorator extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    protected final IBitmapTextureAtlasSource mBitmapTextureAtlasSource;
    protected final TextureAtlasSourceDecoratorOptions mTextureAtlasSourceDecoratorOptions;
    protected Paint mPaint = new Paint();

    public BaseBitmapTextureAtlasSourceDecorator(IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
        this(pBitmapTextureAtlasSource, new TextureAtlasSourceDecoratorOptions());
    }

    public BaseBitmapTextureAtlasSourceDecorator(IBitmapTextureAtlasSource pBitmapTextureAtlasSource, TextureAtlasSourceDecoratorOptions pOptions) {
        super(pBitmapTextureAtlasSource.getTextureX(), pBitmapTextureAtlasSource.getTextureY(), pBitmapTextureAtlasSource.getTextureWidth(), pBitmapTextureAtlasSource.getTextureHeight());
        mBitmapTextureAtlasSource = pBitmapTextureAtlasSource;
        mTextureAtlasSourceDecoratorOptions = pOptions == null ? new TextureAtlasSourceDecoratorOptions() : pOptions;
        mPaint.setAntiAlias(mTextureAtlasSourceDecoratorOptions.isAntiAliasing());
    }

    protected abstract void onDecorateBitmap(Canvas pCanvas) throws Exception;

    @Override public abstract BaseBitmapTextureAtlasSourceDecorator deepCopy();

    @Override public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
        Bitmap source = mBitmapTextureAtlasSource.onLoadBitmap(pBitmapConfig);
        if (source == null) return null;
        // An immutable source bitmap is copied with the requested config, and the original is not
        // recycled here; AndEngine copies it with the bitmap's own config and recycles the
        // original.
        Bitmap bitmap = source.isMutable() ? source : source.copy(pBitmapConfig, true);
        try {
            onDecorateBitmap(new Canvas(bitmap));
        } catch (Exception e) {
            Debug.e(e);
        }
        return bitmap;
    }

    public static class TextureAtlasSourceDecoratorOptions {
        private float mInsetLeft, mInsetTop, mInsetRight, mInsetBottom;
        private boolean mAntiAliasing;

        public float getInsetLeft() { return mInsetLeft; }
        public float getInsetTop() { return mInsetTop; }
        public float getInsetRight() { return mInsetRight; }
        public float getInsetBottom() { return mInsetBottom; }
        public boolean isAntiAliasing() { return mAntiAliasing; }
        public TextureAtlasSourceDecoratorOptions setAntiAliasing(boolean pAntiAliasing) { mAntiAliasing = pAntiAliasing; return this; }
        public TextureAtlasSourceDecoratorOptions setInsets(float pLeft, float pTop, float pRight, float pBottom) {
            mInsetLeft = pLeft; mInsetTop = pTop; mInsetRight = pRight; mInsetBottom = pBottom;
            return this;
        }
    }
}
