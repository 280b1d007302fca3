/*
 * Holds the state of a custom character being built: its CharacterData, preview and JSON paths
 * with their previous values, mode, id, title, filename, gender and a change flag. Setting the
 * JSON path also tries to load the CharacterData saved in that file. Unlike the other setters, the
 * path setter therefore has side effects.
 */
package com.evneren.gugu.create.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.IOException;

public class DIYModel extends BaseModel
{
    private CharacterData _characterData;
    private String _previewPath;
    private String _jsonPath;
    private String _oldPreviewPath;
    private String _oldJsonPath;
    private String _mode;
    /**
     * Starts false; only setChanged alters it.
     */
    private Boolean _changed = false;
    private int _id;
    private String _title;
    private String _filename;
    private String _gender;

    public DIYModel(IDrawController $controller)
    {
        super($controller);
    }
    public CharacterData getCharacterData()
    {
        return _characterData;
    }
    public void setCharacterData(CharacterData $characterData)
    {
        _characterData = $characterData;
    }
    public String getPreviewPath()
    {
        return _previewPath;
    }
    public void setPreviewPath(String $previewPath)
    {
        _previewPath = $previewPath;
    }
    public String getJsonPath()
    {
        return _jsonPath;
    }
    /**
     * Stores the path first, so it is kept even if loading fails. The path is relative: for
     * "a.json" the file read is the character JSON directory, then the platform separator, then
     * "a.json".
     */
    public void setJsonPath(String $jsonPath)
    {
        _jsonPath = $jsonPath;

        // Load the character data from the stored json file, if it exists
        if (!TPUtil.isStrEmpty(_jsonPath)) {
            String _url = Settings.getCharacterJsonsDirectory() + File.separator + _jsonPath;
            try {
                String _json = TPUtil.readFile(_url);

                JsonParser _parser = new JsonParser();
                JsonElement _element = _parser.parse(_json);
                // Only a non-null parse result replaces the CharacterData; otherwise the previous
                // value remains.
                if (_element != null) {
                    _characterData = CharacterData.fromJSON(_element);
                }
            } catch (IOException e) {
                CreateUtils.trace(this, "setJsonPath() json does not exist yet.");
            }
        }

    }
    public String getTitle()
    {
        return _title;
    }
    public void setTitle(String $value)
    {
        _title = $value;
    }
    public String getMode()
    {
        return _mode;
    }
    public void setMode(String $value)
    {
        _mode = $value;
    }
    public String getGender()
    {
        return _gender;
    }
    public void setGender(String $value)
    {
        _gender = $value;
    }
    public int getCharacterId()
    {
        return _id;
    }
    public void setCharacterId(int $value)
    {
        _id = $value;
    }
    public String getFilename()
    {
        return _filename;
    }
    public void setFilename(String $value)
    {
        _filename = $value;
    }
    public String getOldPreviewPath()
    {
        return _oldPreviewPath;
    }
    public void setOldPreviewPath(String $oldPreviewPath)
    {
        _oldPreviewPath = $oldPreviewPath;
    }
    public String getOldJsonPath()
    {
        return _oldJsonPath;
    }
    public void setOldJsonPath(String $oldJsonPath)
    {
        _oldJsonPath = $oldJsonPath;
    }
    public Boolean getChanged()
    {
        return _changed;
    }
    public void setChanged(Boolean $value)
    {
        _changed = $value;
    }

}
