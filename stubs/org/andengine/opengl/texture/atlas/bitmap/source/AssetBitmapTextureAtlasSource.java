// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

/** Image asset source; its size is read from the asset header. */
public class AssetBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final AssetManager mAssetManager;
    private final String mAssetPath;

    public static AssetBitmapTextureAtlasSource create(AssetManager pAssetManager, String pAssetPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decode(pAssetManager, pAssetPath, o);
        return new AssetBitmapTextureAtlasSource(pAssetManager, pAssetPath, 0, 0, o.outWidth, o.outHeight);
    }

    AssetBitmapTextureAtlasSource(AssetManager pAssetManager, String pAssetPath, int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) {
        super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);
        mAssetManager = pAssetManager;
        mAssetPath = pAssetPath;
    }

    private static Bitmap decode(AssetManager pAssetManager, String pAssetPath, BitmapFactory.Options pOptions) {
        InputStream in = null;
        try {
            in = pAssetManager.open(pAssetPath);
            return BitmapFactory.decodeStream(in, null, pOptions);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }

    @Override public AssetBitmapTextureAtlasSource deepCopy() { return new AssetBitmapTextureAtlasSource(mAssetManager, mAssetPath, mTextureX, mTextureY, mTextureWidth, mTextureHeight); }

    @Override public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = pBitmapConfig;
        return decode(mAssetManager, mAssetPath, o);
    }

    @Override public String toString() { return getClass().getSimpleName() + "(" + mAssetPath + ")"; }
}
