/*
 * Loads AndEngine sounds and music from the "Sounds/" asset folder into two maps keyed by a
 * caller-chosen name, plays them by that name when the app setting allows, and releases them from
 * their engine managers in clear. The constructor sets both factories' base path, so it must run
 * before any load. Each play call looks up the name given at load time. The static soundOn flag is
 * shared by every instance and is overwritten from Settings on each play call.
 */
package com.evneren.gugu.modules.create.manager;

import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;

public class SndManager {

	private SoundManager _manager;
	private MusicManager _mmanager;

	private Map<String, Sound> _soundMap;
	private Map<String, Music> _musicMap;
	
	/**
	 * Shared across all instances. mute and unmute set it, but playMusic and playSound reload it
	 * from Settings before reading it, so a mute lasts only until the next play call.
	 */
	public static Boolean soundOn = true;
	
	public SndManager(SoundManager manager, MusicManager mmanager) {
		this._manager = manager;
		this._mmanager = mmanager;
		CreateUtils.trace(this, "constructor() ");
		// Paths later passed to loadSound and loadMusic are relative to this folder, so a path
		// "a.ogg" is read from the asset Sounds/a.ogg.
		SoundFactory.setAssetBasePath("Sounds/");
		MusicFactory.setAssetBasePath("Sounds/");

		_soundMap = new HashMap<String, Sound>();
		_musicMap = new HashMap<String, Music>();
	}
	
	public void mute() {
		SndManager.soundOn = false;
	}
	
	public void unmute() {
		SndManager.soundOn = true;
	}
	
	/**
	 * On an IOException the error is logged and nothing is put in the map, so the name keeps any
	 * earlier entry. Loading a name that is already mapped replaces its entry.
	 */
	public void loadSound(String name, String path) {
		try {
			Sound snd = SoundFactory.createSoundFromAsset(_manager, GuGuContextUtil.getApplication(), path);
			_soundMap.put(name, snd);
		} catch (IOException e) {
			CreateUtils.tracerr(this, "loadSound() error " + e.getLocalizedMessage());
		}
	}
	
	public void loadMusic(String name, String path) {
		try {
			Music mus = MusicFactory.createMusicFromAsset(_mmanager, GuGuContextUtil.getApplication(), path);
			_musicMap.put(name, mus);
		} catch (IOException e) {
			CreateUtils.tracerr(this, "loadMusic() error " + e.getLocalizedMessage());
		}
	}
	
	public Music getMusic(String name) {
		return _musicMap.get(name);
	}
	
	/**
	 * Returns null both when sound is disabled and when the name was never loaded, so callers must
	 * null-check the result.
	 */
	public Music playMusic(String name) {
		soundOn = Settings.isSoundEnabled();
		if (soundOn) {
			CreateUtils.trace(this, "playMusic() " + name);
			Music mus = _musicMap.get(name);
			if (mus != null) mus.play();
			return mus;
		} else {
			CreateUtils.trace(this, "playMusic() disabled.");
			return null;
		}
	}
	
	public Sound getSound(String name) {
		return _soundMap.get(name);
	}
	
	public Sound playSound(String name) {
		soundOn = Settings.isSoundEnabled();
		if (soundOn) {
			CreateUtils.trace(this, "playSound() " + name);
			Sound snd = _soundMap.get(name);
			// A name that is not in the map plays nothing and returns null, the same as when sound
			// is disabled.
			if (snd != null) snd.play();
			return snd;
		} else {
			CreateUtils.trace(this, "playSound() disabled.");
			return null;
		}
	}

	/**
	 * Each sound and music is removed from its engine manager before its map is cleared. The maps
	 * are then set to null, so any load, get or play on this instance after clear fails.
	 */
	public void clear() {
		Iterator<Entry<String, Sound>> itr = _soundMap.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, Sound> e = itr.next();
			Sound snd = e.getValue();
			_manager.remove(snd);
		}		
		_soundMap.clear();
		_soundMap = null;
		{
			Iterator<Entry<String, Music>> itr2 = _musicMap.entrySet().iterator();
			while (itr2.hasNext()) {
				Entry<String, Music> e2 = itr2.next();
				Music mus = e2.getValue();
				_mmanager.remove(mus);
			}
		}
		_musicMap.clear();
		_musicMap = null;
		_manager = null;
	}
}
