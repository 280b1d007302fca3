/*
 * Bundles an AndEngine bitmap atlas with the texture region cut from it, the asset path it was
 * loaded from, its path type and a usage count that only the setter changes. getRegionSize reports
 * the region's size, or null when there is no region. clear unloads the atlas and drops the atlas,
 * region and path references, so it can run only once per instance.
 */
package com.evneren.gugu.create.game.data;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.ResPathType;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;

public class TextureData implements IBaseData {
	
	private String _assetPath;
	private ITextureRegion _region;
	private BitmapTextureAtlas _atlas;
	private int _usage = 0;
	private ResPathType _type;
	
	public TextureData(BitmapTextureAtlas pAtlas, ITextureRegion pRegion, String pAssetPath, ResPathType pType) {
		_atlas = pAtlas;
		_region = pRegion;
		_assetPath = pAssetPath;
		_type = pType;
	}
	
	public String getAssetPath() {
		return _assetPath;
	}
	
	public void setAssetPath(String pPath) {
		_assetPath = pPath;
	}

	public ITextureRegion getRegion() {
		return _region;
	}
	
	public void setRegion(ITextureRegion pRegion) {
		_region = pRegion;
	}
	
	public BitmapTextureAtlas getAtlas() {
		return _atlas;
	}
	
	public void setAtlas(BitmapTextureAtlas pA) {
		_atlas = pA;
	}
	
	public int getUsage() {
		return _usage;
	}

	public void setUsage(int u) {
		_usage = u;
	}

	public Size getRegionSize() {
		
		if(_region != null) {
			return new Size(_region.getWidth(), _region.getHeight());
		} else {
			return null;
		}
	}
	
	/**
	 * Leaves _type and _usage as they were.
	 */
	public void clear() {
		
		_atlas.unload();
		_atlas = null;
		_region = null;
		_assetPath = null;
	}
}
