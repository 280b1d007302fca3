/*
 * Holds the state of one character being edited: title, mode, gender, id, file name, and current
 * and previous preview and JSON paths, mostly through plain setters. Only setJsonPath has side
 * effects: it reads and parses the named file under the character JSON directory and replaces the
 * held CharacterData with the result. A changed flag starts as false.
 */
package com.evneren.gugu.modules.spdiy.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.models.BaseModel;

import java.io.File;
import java.io.IOException;

public class SpDIYModel extends BaseModel {
    private CharacterData _characterData;
    private String _previewPath;
    private String _jsonPath;
    private String _title;
    private String _mode;
    private String _filename;
    private String _oldPreviewPath;
    private String _oldJsonPath;
    /**
     * Stays 0 until setCharacterId is called.
     */
    private int _id;
    private String _gender;
    /**
     * Boxed Boolean starting at false; setChanged accepts null, and getChanged then returns null.
     */
    private Boolean _changed = false;

    public SpDIYModel(IDrawController c) {
        super(c);
    }

    public CharacterData getCharacterData() {
        return _characterData;
    }

    public void setCharacterData(CharacterData data) {
        _characterData = data;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    public void setPreviewPath(String p) {
        _previewPath = p;
    }

    public String getJsonPath() {
        return _jsonPath;
    }

    /**
     * Stores the name first, then loads only for a non-empty name. An empty name leaves the
     * current data as it is. Calling setCharacterData afterwards overrides the loaded data, and
     * calling this after setCharacterData can overwrite it.
     */
    public void setJsonPath(String j) {
        _jsonPath = j;

        if (!TPUtil.isStrEmpty(j)) {
            File jsonFile = FileUtil.getFile(FileUtil.getCharacterJsonDir(), _jsonPath);
            try {
                String json = FileUtil.readStrFromFile(jsonFile);
                JsonElement element = new JsonParser().parse(json);

                // Character data is replaced only when parsing yields an element.
                if (element != null) {
                    _characterData = CharacterData.fromJSON(element);
                }
            } catch (IOException e) {
                CreateUtils.trace(this, "setJsonPath() json does not exist yet.");
            }
        }
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String t) {
        _title = t;
    }

    public String getMode() {
        return _mode;
    }

    public void setMode(String m) {
        _mode = m;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String g) {
        _gender = g;
    }

    public int getCharacterId() {
        return _id;
    }

    public void setCharacterId(int id) {
        _id = id;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String f) {
        _filename = f;
    }

    public String getOldPreviewPath() {
        return _oldPreviewPath;
    }

    public void setOldPreviewPath(String p) {
        _oldPreviewPath = p;
    }

    public String getOldJsonPath() {
        return _oldJsonPath;
    }

    public void setOldJsonPath(String p) {
        _oldJsonPath = p;
    }

    public Boolean getChanged() {
        return _changed;
    }

    public void setChanged(Boolean c) {
        _changed = c;
    }
}
