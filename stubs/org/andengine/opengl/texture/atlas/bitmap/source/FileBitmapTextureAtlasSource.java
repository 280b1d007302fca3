// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

/** Image file source; its size is read from the file header. */
public class FileBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
    private final File mFile;

    public static FileBitmapTextureAtlasSource create(File pFile) { return create(pFile, 0, 0); }

    public static FileBitmapTextureAtlasSource create(File pFile, int pTextureX, int pTextureY) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pFile.getPath(), o);
        return new FileBitmapTextureAtlasSource(pFile, pTextureX, pTextureY, o.outWidth, o.outHeight);
    }

    FileBitmapTextureAtlasSource(File pFile, int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) {
        super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);
        mFile = pFile;
    }

    @Override public FileBitmapTextureAtlasSource deepCopy() { return new FileBitmapTextureAtlasSource(mFile, mTextureX, mTextureY, mTextureWidth, mTextureHeight); }

    @Override public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = pBitmapConfig;
        return BitmapFactory.decodeFile(mFile.getPath(), o);
    }

    @Override public String toString() { return getClass().getSimpleName() + "(" + mFile + ")"; }
}
