/*
 * Holds the state of one DIY character edit: the current and earlier preview and JSON paths,
 * several descriptive strings, a changed flag and the parsed CharacterData. Most members are plain
 * accessors. setJsonPath is the exception, because it also reads that JSON file from the server
 * directory and replaces the CharacterData when parsing gives a result. CharacterData set earlier
 * through setCharacterData is overwritten whenever setJsonPath finds and parses its file.
 */
package com.evneren.gugu.modules.create.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;

import java.io.File;
import java.io.IOException;

public class DIYModel extends BaseModel {
	
	
	private String _previewPath;
	private String _jsonPath;
	private String _oldPreviewPath;
	private String _oldJsonPath;
	private com.evneren.gugu.data.model.clothing.Character characters;
	private String _title;
	private String _filename;
	private String _mode;
	private String _gender;
	private String _id;
	
	/**
	 * Boxed and starting as false. setChanged accepts null, so getChanged can return null.
	 */
	private Boolean _changed = false;

	private CharacterData _characterData;
	
	public DIYModel(IDrawController controller) {
		super(controller);
	}
	
	public CharacterData getCharacterData() {
		return _characterData;
	}
	public void setCharacterData(CharacterData characterData) {
		this._characterData = characterData;
	}
	public String getPreviewPath() {
		return _previewPath;
	}
	public void setPreviewPath(String previewPath) {
		this._previewPath = previewPath;
	}
	public String getJsonPath() {
		return _jsonPath;
	}
	public void setJsonPath(String jsonPath) {
		this._jsonPath = jsonPath;
		
		// An empty path is stored, but no file read is tried, so the current CharacterData stays.
		if (TPUtil.isStrEmpty(jsonPath)) {
			return;
		}
		// The path is taken as relative to FileUtil's server directory.
		File jsonFile = FileUtil.getFile(FileUtil.getServerDir(), this._jsonPath);
		try {
			String jsonString = FileUtil.readStrFromFile(jsonFile);				
			JsonElement element = new JsonParser().parse(jsonString);
			// A null parse result leaves the current CharacterData in place.
			if (element != null) {
				this._characterData = CharacterData.fromJSON(element);
			}
		} catch (IOException e) {
			// A missing or unreadable file is treated as a character that has not been saved yet.
			// The path stays set and the CharacterData is unchanged.
			CreateUtils.trace(this, "setJsonPath() json does not exist yet.");
		}
	}
	
	public com.evneren.gugu.data.model.clothing.Character getCharacters() {
		return characters;
	}

	public void setCharacters(com.evneren.gugu.data.model.clothing.Character characters) {
		this.characters = characters;
	}

	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	public String getMode() {
		return _mode;
	}
	public void setMode(String mode) {
		this._mode = mode;
	}
	public String getGender() {
		return _gender;
	}
	public void setGender(String gender) {
		this._gender = gender;
	}
	public String getCharacterId() {
		return _id;
	}
	public void setCharacterId(String id) {
		this._id = id;
	}
	
	public String getFilename() {
		return _filename;
	}
	public void setFilename(String filename) {
		this._filename = filename;
	}
	public String getOldPreviewPath() {
		return _oldPreviewPath;
	}
	public void setOldPreviewPath(String previewPath) {
		this._oldPreviewPath = previewPath;
	}
	public String getOldJsonPath() {
		return _oldJsonPath;
	}
	public void setOldJsonPath(String jsonPath) {
		this._oldJsonPath = jsonPath;
	}
	
	public Boolean getChanged() {
		return _changed;
	}
	public void setChanged(Boolean value) {
		this._changed = value;
	}
	
}
