// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public class EmptyBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    public EmptyBitmapTextureAtlasSource(int pTextureWidth, int pTextureHeight) { this(0, 0, pTextureWidth, pTextureHeight); }
    public EmptyBitmapTextureAtlasSource(int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) { super(pTextureX, pTextureY, pTextureWidth, pTextureHeight); }

    @Override public EmptyBitmapTextureAtlasSource deepCopy() { return new EmptyBitmapTextureAtlasSource(mTextureX, mTextureY, mTextureWidth, mTextureHeight); }
    @Override public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) { return Bitmap.createBitmap(mTextureWidth, mTextureHeight, pBitmapConfig); }
}
