package com.evneren.gugu.create.manager;

import android.app.Activity;
import android.util.Log;

import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;

public class SndManager {
	
    /**
     * A parent engine's sound manager instance.
     */
    private SoundManager _manager;

    /**
     * A parent engine's music manager instance.
     */
    private MusicManager _mmanager;
    
    /**
     * The activity that needed for the assets access.
     * Need to refactor out.
     */
    private Activity _activity;
    
    /**
     * A storage of references to samples imported.
     */
    private Map<String, Sound> _soundMap;

    /**
     * A storage of references to music files imported.
     */
    private Map<String, Music> _musicMap;
    
    /**
     * A flag for mute all sounds.
     */
    public static Boolean soundOn = true;

	/**
	 * A constructor.
	 */
	public SndManager(Activity a, SoundManager m, MusicManager mm) {
		
		_manager = m;
		_activity = a;
		_mmanager = mm;
		
		Log.d(this.getClass().toString(), "constructor() ");

		// These factory base paths are global, so every resLink is read relative to "Sounds/".
		SoundFactory.setAssetBasePath("Sounds/");
		MusicFactory.setAssetBasePath("Sounds/");
		
		_soundMap = new HashMap<String, Sound>();
		_musicMap = new HashMap<String, Music>();
	}
	
	/**
	 * Mute all sound playback.
	 */
	public void mute() {
		soundOn = false;
	}
	
	/**
	 * Unmute all sound playback.
	 */
	public void unmute() {
		soundOn = true;
	}
	
	/**
	 * Load the audio data.
	 * 
	 * @param key
	 * @param resLink
	 */
	
	public void loadSound(String key, String resLink) {
		
		try {
			
			Sound mySound = SoundFactory.createSoundFromAsset(_manager, _activity, resLink);
			// Loading a key again replaces the earlier map entry without removing the earlier
			// sound from the engine manager.
			_soundMap.put(key, mySound);
			
		} catch (IOException e) {
			
			// On failure the key keeps its earlier entry, or none.
			CreateUtils.tracerr(this, "loadSound() error "+e.getLocalizedMessage());
			
		}
	}
	
	public void loadMusic(String key, String resLink) {
		
		try {
			
			Music myMusic = MusicFactory.createMusicFromAsset(_mmanager, _activity, resLink);
			_musicMap.put(key, myMusic);
			
		} catch (IOException e) {
			
			CreateUtils.tracerr(this, "loadMusic() error "+e.getLocalizedMessage());
			
		}
	}
	
	public Music getMusic(String key){
		return _musicMap.get(key);
	}
	/**
	 * Play the selected music.
	 * 
	 * @param key
	 */
	public Music playMusic(String key) {
		// The setting is read on every call and replaces soundOn. Playback therefore follows
		// Settings.isSoundEnabled().
		soundOn = Settings.isSoundEnabled();
		Music myMusic;
		
		if(soundOn) {
			CreateUtils.trace(this, "playMusic() "+key);
			
			myMusic = _musicMap.get(key);
			
			if(myMusic != null) {			
				myMusic.play();			
			}
		} else {
			CreateUtils.trace(this, "playMusic() disabled.");
			myMusic = null;
		}	
		return myMusic;
	}
	
	/**
	 * Get sound from the collection.
	 * 
	 * @param key
	 * @return Sound instance.
	 */
	public Sound getSound(String key) {
		return _soundMap.get(key);
	}
	
	/**
	 * Play the selected sample.
	 * 
	 * @param key
	 * @return Sound instance or NULL if disabled.
	 */
	public Sound playSound(String key) {
		// Returns null when sound is disabled or the key was never loaded.
		soundOn = Settings.isSoundEnabled();
		Sound mySound;
		
		if(soundOn) {
			CreateUtils.trace(this, "playSound() "+key);
			
			mySound = _soundMap.get(key);
			
			if(mySound != null) {			
				mySound.play();			
			}
		} else {
			CreateUtils.trace(this, "playSound() disabled.");
			mySound = null;
		}	
		return mySound;
	}
 
	/**
	 * Clear the sounds data.
	 */
	public void clear() {

		// Each sample is removed from the engine managers before the maps are dropped. The
		// instance cannot load or play after this.
		for (Map.Entry<String, Sound> entry : _soundMap.entrySet()) {
	        
			Sound data = entry.getValue();
			
			_manager.remove(data);
	    }
		
		_soundMap.clear();
		_soundMap = null;
		
		for (Map.Entry<String, Music> entry : _musicMap.entrySet()) {
	        
			Music d = entry.getValue();
			
			_mmanager.remove(d);
	    }
		
		_musicMap.clear();
		_musicMap = null;
		
		_manager = null;
		
		_activity = null;
	}
}
