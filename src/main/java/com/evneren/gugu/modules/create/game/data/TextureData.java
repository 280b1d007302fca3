/*
 * Bundles an AndEngine bitmap texture atlas with a region cut from it, the asset path it was
 * loaded from and its path type, plus a usage counter that only callers change. getRegionSize
 * reports the region's width and height, and clear unloads the atlas and drops the references.
 */
package com.evneren.gugu.modules.create.game.data;

import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.ResPathType;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;

public class TextureData implements IBaseData {
    private BitmapTextureAtlas _atlas;
    private ITextureRegion _region;
    private String _assetPath;
    private ResPathType _type;
    private int _usage = 0;

    public TextureData(BitmapTextureAtlas tex, ITextureRegion region, String path, ResPathType type) {
        _atlas = tex;
        _region = region;
        _assetPath = path;
        _type = type;
    }

    public String getAssetPath() {
        return _assetPath;
    }

    public void setAssetPath(String assetPath) {
        _assetPath = assetPath;
    }

    public ITextureRegion getRegion() {
        return _region;
    }

    public void setRegion(ITextureRegion region) {
        _region = region;
    }

    public BitmapTextureAtlas getAtlas() {
        return _atlas;
    }

    public void setAtlas(BitmapTextureAtlas atlas) {
        _atlas = atlas;
    }

    public int getUsage() {
        return _usage;
    }

    public void setUsage(int value) {
        _usage = value;
    }

    /**
     * Returns null when no region is set, including after clear.
     */
    public Size getRegionSize() {
        if (_region != null) {
            return new Size(_region.getWidth(), _region.getHeight());
        }
        return null;
    }

    public void clear() {
        // The atlas is unloaded before it is nulled, so a second call to clear fails on the null
        // atlas; the path type is kept.
        _atlas.unload();
        _atlas = null;
        _region = null;
        _assetPath = null;
    }
}
