// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
    private static String sAssetBasePath = "";
    private BitmapTextureAtlasTextureRegionFactory() { }

    /**
     * Any string is taken here and simply prefixed, whereas AndEngine throws IllegalStateException
     * unless the path is empty or ends with a slash; so "gfx" with "a.png" quietly becomes
     * "gfxa.png" in this stub.
     */
    public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }
    public static String getAssetBasePath() { return sAssetBasePath; }

    public static TextureRegion createFromSource(BitmapTextureAtlas pAtlas, IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY) {
        pAtlas.addTextureAtlasSource(pSource, pTextureX, pTextureY);
        return new TextureRegion(pAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
    }

    public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pTextureX, int pTextureY) {
        return createFromSource(pAtlas, AssetBitmapTextureAtlasSource.create(pContext.getAssets(), sAssetBasePath + pAssetPath), pTextureX, pTextureY);
    }

    public static TiledTextureRegion createTiledFromSource(BitmapTextureAtlas pAtlas, IBitmapTextureAtlasSource pSource, int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
        pAtlas.addTextureAtlasSource(pSource, pTextureX, pTextureY);
        return TiledTextureRegion.create(pAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight(), pTileColumns, pTileRows);
    }

    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pAssetPath, int pTextureX, int pTextureY, int pTileColumns, int pTileRows) {
        return createTiledFromSource(pAtlas, AssetBitmapTextureAtlasSource.create(pContext.getAssets(), sAssetBasePath + pAssetPath), pTextureX, pTextureY, pTileColumns, pTileRows);
    }
}
