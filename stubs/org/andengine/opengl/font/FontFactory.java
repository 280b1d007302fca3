// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public final class FontFactory {
    private static String sAssetBasePath = "";
    private FontFactory() { }

    /**
     * Any string is taken here and simply prefixed, whereas AndEngine throws IllegalStateException
     * unless the path is empty or ends with a slash; so "font" with "a.ttf" quietly becomes
     * "fonta.ttf" in this stub.
     */
    public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }

    public static Font create(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight, Typeface pTypeface, float pSize) {
        return create(pFontManager, pTextureManager, pTextureWidth, pTextureHeight, pTypeface, pSize, true, 0xFF000000);
    }

    public static Font create(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight, Typeface pTypeface, float pSize, int pColor) {
        return create(pFontManager, pTextureManager, pTextureWidth, pTextureHeight, pTypeface, pSize, true, pColor);
    }

    public static Font create(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
        return new Font(pFontManager, new BitmapTextureAtlas(pTextureManager, pTextureWidth, pTextureHeight, TextureOptions.DEFAULT), pTypeface, pSize, pAntiAlias, pColor);
    }

    /** Throws when the font asset is missing, as Typeface.createFromAsset does. */
    public static Font createFromAsset(FontManager pFontManager, TextureManager pTextureManager, int pTextureWidth, int pTextureHeight, AssetManager pAssetManager, String pAssetPath, float pSize, boolean pAntiAlias, int pColor) {
        return create(pFontManager, pTextureManager, pTextureWidth, pTextureHeight, Typeface.createFromAsset(pAssetManager, sAssetBasePath + pAssetPath), pSize, pAntiAlias, pColor);
    }
}
