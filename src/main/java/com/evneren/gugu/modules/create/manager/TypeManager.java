/*
 * Builds AndEngine fonts from either an asset file or an Android Typeface, each with its own
 * texture of the given size, and keeps them in a map by caller-chosen name until clear unloads
 * them. Every load path ends in the same put-then-load step, so getFont returns a loaded font for
 * any stored name and null for an unknown one.
 */
package com.evneren.gugu.modules.create.manager;

import android.graphics.Typeface;

import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.color.Color;

public class TypeManager {

	private FontManager _manager;
	private TextureManager _textureManager; 
	private Map<String, Font> _fontMap;
	
	public TypeManager(FontManager manager, TextureManager textureManager) {
		_textureManager = textureManager;
		_manager = manager;
		_fontMap = new HashMap<String, Font>();
	}
	
	public void loadFontFromAsset(String name, String path, int textureWidth, int textureHeight, float size) {		
		// The asset path is resolved through the application's AssetManager. The boolean argument
		// turns on antialiasing.
		Font font = FontFactory.createFromAsset(_manager, _textureManager, textureWidth, textureHeight, GuGuContextUtil.getApplication().getAssets(), path, size, true, Color.WHITE_ARGB_PACKED_INT);		
		_fontMap.put(name, font);
		font.load();		
	}
	
	public void loadFontFromFilePath(String name, String path, int textureWidth, int textureHeight, float size) {
		// Any exception raised while reading the typeface file is logged, and no font is added
		// under the name.
		try {
			loadFont(name, Typeface.createFromFile(path), textureWidth, textureHeight, size);
		} catch (Exception e) {
			CreateUtils.trace(this, "load font fail:" + path);
		}		
	}
	
	public void loadFont(String name, Typeface typeface, int textureWidth, int textureHeight, float size) {
		Font font = FontFactory.create(_manager, _textureManager, textureWidth, textureHeight, typeface, size,  Color.WHITE_ABGR_PACKED_INT);
		_fontMap.put(name, font);	
		font.load();
	}
	
	public Font getFont(String name) {
		return _fontMap.get(name);
	}
	
	/**
	 * The null check makes a second call do nothing. After the first call the managers are
	 * dropped, so this instance cannot load fonts again.
	 */
	public void clear() {
		if(_fontMap != null ){
			Iterator<Entry<String, Font>> itr = _fontMap.entrySet().iterator();
			while (itr.hasNext()) {
				Entry<String, Font> e = itr.next();
				Font font = e.getValue();
				font.unload();
			}
			_manager = null;
			_textureManager = null;
			_fontMap.clear();
			_fontMap = null;
		}
	}
	
}
