/*
 * Loads images into engine texture atlases under a caller-chosen uid, caches them, and frees them
 * through usage counts. loadRes decodes the image from assets or a file path and sizes an atlas no
 * smaller than the bitmap. It cuts the atlas into a col × row tiled region and caches the result,
 * so later calls with the same uid reuse it. When a texture's usage count falls to zero its uid is
 * only queued, and clearQueue later unloads queued textures still at zero.
 */
package com.evneren.gugu.create.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.data.TextureData;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * Simple manager for textures and regions.
 * 
 *
 */
public class ResManager {
	
	/**
	 * A singleton instance.
	 */
	private static ResManager _instance;
	
	/**
	 * A property to exclude too little resources from determination.
	 */
	public static int RES_MIN_SIDE = 5;
	
	/**
	 * The activity will be needed for 
	 * tile placement and content loading.
	 */
	private Activity _activity;
	
	/**
	 * The parent engine's texture manager.
	 * Used to build the texture.
	 */
	private TextureManager _textureManager;
	
	/**
	 * A hash of loaded texture datas.
	 */
	private Map<String, TextureData> _textureMap;

	/**
	 * The queue of ids to be unloaded.
	 */
	private ArrayList<String> _unloadQueue;
	
	public TextureManager getTextureManager(){
		return this._textureManager;
	}
	
	/**
	 * Throws until a ResManager has been constructed, because only the constructor sets the
	 * instance.
	 */
	public static ResManager getInstance() throws Exception {
		if(_instance == null)
			throw new Exception("ResManager has not been initialized.");
		return _instance;
	}
	/**
	 * A constructor.
	 */
	public ResManager(Activity pA, TextureManager pT) {
		
		_activity = pA;
		_textureManager = pT;		
		
		_textureMap = new HashMap<String, TextureData>();
		
		_unloadQueue = new ArrayList<String>();
		
		// Each construction replaces the shared instance, so getInstance returns the most recent
		// one.
		_instance = this;
	}
	public Size loadRes(String uid, String path, ResPathType type, int i, int j) {
		// One column and one row, so the whole image becomes a single tile.
		return loadRes(uid, path, type, i , j ,1,1);
	}
	public Size loadRes(String uid, String path, ResPathType type, int i, int j,int col ,int row) {
		CreateUtils.trace(this, "loadRes() loading on looper "+Looper.myLooper());
		Size size = null;
		
		// A cached entry wins whatever the path or type, so a uid keeps its first-loaded texture
		// until it is unloaded.
		TextureData data = _textureMap.get(uid);
		
		if(data != null) {
			size = data.getRegionSize();
		} else {
			
			switch(type) {
				case TYPE_ASSET:
					data = loadRegionFromAsset(path, i, j,col,row);
					break;
				case TYPE_DATA:
					data = loadRegionFromData(path, i, j,col,row);
					break;
				// External paths use the same file-path loader as the data directory.
				case TYPE_EXTERNAL:
					data = loadRegionFromData(path, i, j,col,row);
					break; 
			}
			
			// A failed load caches nothing and returns null, so the next call with this uid tries
			// again.
			if(data != null) {
				_textureMap.put(uid, data);
				size = data.getRegionSize();
			}
		}		
		return size;
	}
	
	/**
	 * Load a texture from data directory and resize unit if needed.
	 * 
	 * @param name
	 * @param pW
	 * @param pH
	 */
	private TextureData loadRegionFromData(String name, int pW, int pH,int col ,int row ) {

		// The bitmap is decoded only to learn the image's pixel size; the atlas reads the file
		// again through its own source.
		Bitmap bitmap = BitmapFactory.decodeFile(name);

		CreateUtils.trace(this, "loadRegionFromData=assetPath="+name);
		CreateUtils.trace(this, "loadRegionFromData=pW="+pW);
		CreateUtils.trace(this, "loadRegionFromData=pH="+pH);
		CreateUtils.trace(this, "loadRegionFromData=col="+col);
		CreateUtils.trace(this, "loadRegionFromData=row="+row);

		TextureData textureData;
		
		if(bitmap != null) {
			
			// The requested size is kept only when both sides exceed RES_MIN_SIDE and the bitmap's
			// sides; otherwise the atlas takes the bitmap's size. For a 64×64 image, a request of
			// 100×100 stays 100×100, while 32×100 becomes 64×64.
			if (pW <= RES_MIN_SIDE || pH <= RES_MIN_SIDE || pW <= bitmap.getWidth()|| pH <= bitmap.getHeight()) {
				CreateUtils.trace(this, "loadRegionFromData() force size detection " + bitmap.getWidth() + "," + bitmap.getHeight());
				pW = bitmap.getWidth();
				pH = bitmap.getHeight();
			}
			
			File file = new File(name);
			BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(_textureManager, pW, pH, TextureOptions.BILINEAR);

			FileBitmapTextureAtlasSource fbta = FileBitmapTextureAtlasSource.create(file);
			// The tiled region starts at the atlas origin and is split into col × row equal tiles.
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(bitmapTextureAtlas, fbta, 0, 0, col, row);
				
			try {	
				// If loading the atlas throws, null is returned and no TextureData is made.
				bitmapTextureAtlas.load();
			} catch(Exception e) {
				CreateUtils.trace(this, "loadRegionFromData() region failed atlas loading");
				return null;
			}

			textureData = new TextureData(bitmapTextureAtlas, region, name, ResPathType.TYPE_DATA);
		} else {
			CreateUtils.trace(this, "loadRegionFromData() file failed "+name);
			textureData = null;
		}
		
		return textureData;
		
	}

	/**
	 * Load a texture from asset directory and resize unit if needed.
	 * 
	 * @param name
	 * @param pW
	 * @param pH
	 */
	private TextureData loadRegionFromAsset(String name, int pW, int pH , int col, int row) {
		Bitmap bitmap = TPUtil.getBitmapFromAssets(name, _activity);
		TextureData textureData;
		
		if(bitmap != null) {			
			// Same size rule as in the data-directory loader.
			if (pW <= RES_MIN_SIDE || pH <= RES_MIN_SIDE || pW <= bitmap.getWidth()|| pH <= bitmap.getHeight()) {
				CreateUtils.trace(this, "loadRegionFromAsset() force size detection " + bitmap.getWidth() + "," + bitmap.getHeight());
				pW = bitmap.getWidth();
				pH = bitmap.getHeight();
			}
						
			BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(_textureManager, pW,	pH, TextureOptions.BILINEAR);
		
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlas, _activity, name, 0, 0 , col, row);
				
			try {	
				bitmapTextureAtlas.load();
			} catch(Exception e) {
				CreateUtils.trace(this, "loadRegionFromAsset() region failed atlas loading");
				return null;
			}

			textureData = new TextureData(bitmapTextureAtlas, region, name, ResPathType.TYPE_ASSET);
		} else {
			CreateUtils.trace(this, "loadRegionFromAsset() file failed "+name);
			textureData = null;
		}
			
		return textureData;
	}
	
	/**
	 * Get already imported region data by UID.
	 * 
	 * @param uid
	 */
	public ITextureRegion getTextureRegion(String uid) {
		TextureData data = _textureMap.get(uid);
		// Null for uids never loaded or already unloaded.
		ITextureRegion region = (data != null) ? data.getRegion() : null;
		return region;
	}
	
	/**
	 * Clear all the contents from imports.
	 */
	public void clear() {

		for (Map.Entry<String, TextureData> entry : _textureMap.entrySet()) {
			TextureData data = entry.getValue();
			// Every texture is cleared before the maps are dropped. The maps and engine references
			// then become null, so this instance can no longer load or look anything up.
			data.clear();
		}
		_textureMap.clear();
		_textureMap = null;
		
		_unloadQueue.clear();
		_unloadQueue = null;
		
		_activity = null;
		_textureManager = null;
	}
	
	public void destroy(){
		clear();
		// Also releases the shared instance, so getInstance throws again until a new one is
		// constructed.
		_instance = null;
	}

	public void decrementUsage(String id) {
		
		TextureData data = _textureMap.get(id);
		
		if(data != null) {
			int usage = data.getUsage();
			
			// Usage never drops below zero. A texture reaching zero is queued once, not unloaded
			// right away.
			if(usage > 0) {
				usage--;
				data.setUsage(usage);
				
				if(usage == 0 && !_unloadQueue.contains(id)) _unloadQueue.add(id);
			}
		}
	}
	
	public void unloadTexture(String id) {
		CreateUtils.trace(this, "unloadTexture() "+id);
		
		TextureData data = _textureMap.get(id);
		
		// The id must be in the map; the texture data is cleared before its entry is removed.
		data.clear();
		
		_textureMap.remove(id);
	}

	public void incrementUsage(String id) {
		TextureData data = _textureMap.get(id);
		
		// Unknown ids are ignored. loadRes never changes the count, so callers pair this with
		// decrementUsage themselves.
		if(data != null) {
			int usage = data.getUsage();
			usage++;
			
			data.setUsage(usage);
		}
	}

	public void clearQueue() {
		if(_unloadQueue.size() > 0) {
			for(int i = 0; i < _unloadQueue.size(); i++) {
				String uid = _unloadQueue.get(i);
				TextureData data = _textureMap.get(uid);
				// Usage is checked again here, so a texture raised after being queued stays
				// loaded. For example, usage goes from 1 to 0 (queued), back up to 1, and this
				// loop skips it.
				if(data != null && data.getUsage() == 0) unloadTexture(uid);
			}
			// The queue is emptied even of skipped entries; a revived texture is queued again only
			// when its count next reaches zero.
			_unloadQueue.clear();
		}
	}
}
