// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Keeps its sources. load() decodes each source once to check it (nothing is uploaded) and reports
 * each result to the state listener.
 */
public class BitmapTextureAtlas extends Texture implements ITextureAtlas<IBitmapTextureAtlasSource> {
    private final int mWidth, mHeight;
    private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
    private ITextureAtlasStateListener<IBitmapTextureAtlasSource> mListener;

    public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight) { this(pTextureManager, pWidth, pHeight, TextureOptions.DEFAULT); }

    public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, TextureOptions pTextureOptions) {
        super(pTextureManager, pTextureOptions);
        mWidth = pWidth;
        mHeight = pHeight;
    }

    @Override public int getWidth() { return mWidth; }
    @Override public int getHeight() { return mHeight; }

    @Override public void addTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY) {
        if (pTextureX < 0 || pTextureY < 0 || pTextureX + pSource.getTextureWidth() > mWidth || pTextureY + pSource.getTextureHeight() > mHeight)
            throw new IllegalArgumentException("Supplied pTextureAtlasSource must not exceed bounds of Texture.");
        pSource.setTextureX(pTextureX);
        pSource.setTextureY(pTextureY);
        mSources.add(pSource);
    }

    /**
     * The position arguments are ignored here and the first entry equal to the source is removed,
     * whereas AndEngine removes only an entry that also sits at the given position.
     */
    @Override public void removeTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY) { mSources.remove(pSource); }
    @Override public void clearTextureAtlasSources() { mSources.clear(); }
    @Override public ITextureAtlasStateListener<IBitmapTextureAtlasSource> getTextureAtlasStateListener() { return mListener; }
    @Override public void setTextureAtlasStateListener(ITextureAtlasStateListener<IBitmapTextureAtlasSource> pListener) { mListener = pListener; }

    /**
     * Each source is decoded at once on the caller's thread, and the listener is called before
     * this returns, whereas AndEngine's load only queues the atlas and decodes and reports when it
     * is uploaded on the GL thread.
     */
    @Override public void load() {
        super.load();
        for (IBitmapTextureAtlasSource source : new ArrayList<IBitmapTextureAtlasSource>(mSources)) {
            try {
                Bitmap bitmap = source.onLoadBitmap(Bitmap.Config.ARGB_8888);
                if (bitmap == null) throw new IllegalArgumentException(source.getClass().getSimpleName() + ": " + source + " returned a null Bitmap.");
                bitmap.recycle();
                if (mListener != null) mListener.onTextureAtlasSourceLoaded(this, source);
            } catch (Exception e) {
                if (mListener != null) mListener.onTextureAtlasSourceLoadExeption(this, source, e);
            }
        }
        if (mListener != null) mListener.onLoadedToHardware(this);
    }

    @Override public void unload() {
        super.unload();
        if (mListener != null) mListener.onUnloadedFromHardware(this);
    }
}
