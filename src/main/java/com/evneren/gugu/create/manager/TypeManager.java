/*
 * Loads AndEngine fonts under caller-chosen keys and counts, per key, how often each distinct
 * character is requested. loadFont creates and loads a Font and registers it and an empty usage
 * map under the same key, so getFont, updateUsage and getUsage only find data for keys loaded
 * first. updateUsage compares the distinct-character count with a limit picked from the key text.
 * clear unloads every font and nulls the maps and managers, so it must be the last call on an
 * instance.
 */
package com.evneren.gugu.create.manager;

import android.app.Activity;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.color.Color;

/**
 * 字体管理器
 * 
 */
public class TypeManager {

	private FontManager _manager;

	private TextureManager _textureManager;

	private Activity _activity;

	private Map<String, Font> _fontMap;

	/**
	 * Per font key, maps each single-character string to how many times it was passed to
	 * updateUsage; the map size is the distinct-character count.
	 */
	private Map<String, Map<String, Integer>> _usageMap;

	/**
	 * Distinct-character limits used by updateUsage, chosen by whether the font key contains
	 * small, medium or large.
	 */
	public static int SMALL_FONT_TEXTURE_LIMIT = 400;
	public static int MEDIUM_FONT_TEXTURE_LIMIT = 400;
	public static int LARGE_FONT_TEXTURE_LIMIT = 200;

	public TypeManager(Activity activity, FontManager manager, TextureManager textureManager) {
		_textureManager = textureManager;
		_manager = manager;
		_activity = activity;
		_fontMap = new HashMap<String, Font>();
		_usageMap = new HashMap<String, Map<String, Integer>>();
	}
	
	// Returns whether the font's texture still had room before counting the given characters.
	public Boolean updateUsage(String fontKey, String characters) {
		Boolean canRender = false;
		HashMap<String, Integer> usageMap = (HashMap<String, Integer>) _usageMap.get(fontKey);
		if (usageMap != null) {
			// The three size checks are independent: a key containing none of the words yields
			// false, and a key matching several yields true if any limit holds. E.g. key
			// small_font with 399 distinct characters gives true, then two new characters raise
			// the size to 401.
			if (fontKey.contains("small")) {
				if (usageMap.size() < SMALL_FONT_TEXTURE_LIMIT) {
					canRender = true;
				}
			}
			if (fontKey.contains("medium")) {
				if (usageMap.size() < MEDIUM_FONT_TEXTURE_LIMIT) {
					canRender = true;
				}
			}
			if (fontKey.contains("large")) {
				if (usageMap.size() < LARGE_FONT_TEXTURE_LIMIT) {
					canRender = true;
				}
			}
			for (int i = 0; i < characters.length(); i++) {
				Character c = characters.charAt(i);
				String s = "" + c;
				Integer count = usageMap.get(s);
				if (count == null) {
					usageMap.put(s, 1);
				} else {
					usageMap.put(s, count + 1);
				}
			}
		}
		return canRender;
	}

	public int getUsage(String fontKey) {
		HashMap<String, Integer> usageMap = (HashMap<String, Integer>) _usageMap.get(fontKey);
		if (usageMap != null) {
			return usageMap.size();
		}
		return 0;
	}

	public void loadFont(String typeKey, String textureKey, int width, int height, float size) {
		final Font font = FontFactory.createFromAsset(_manager, _textureManager, width, height, _activity.getAssets(),
				textureKey, size, true, Color.WHITE_ARGB_PACKED_INT);
		_fontMap.put(typeKey, font);
		// Reloading an existing key replaces its Font and restarts its usage count from an empty
		// map.
		_usageMap.put(typeKey, new HashMap<String, Integer>());
		font.load();
	}

	public void loadFont(String typeKey, int width, int height, Typeface tf, float size) {
		final Font font = FontFactory.create(_manager, _textureManager, width, height, tf, size,
				Color.WHITE_ABGR_PACKED_INT);
		_fontMap.put(typeKey, font);
		_usageMap.put(typeKey, new HashMap<String, Integer>());
		font.load();
	}

	public Font getFont(String typeKey) {
		return _fontMap.get(typeKey);
	}

	public void clear() {
		_activity = null;
		if (_fontMap != null) {
			Iterator<Map.Entry<String, Font>> ite = _fontMap.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, Font> entry = ite.next();
				Font font = entry.getValue();
				font.unload();
			}
			_usageMap.clear();
			_usageMap = null;
			_manager = null;
			_textureManager = null;
			_fontMap.clear();
			_fontMap = null;
		}
	}
}
