/*
 * Holds the state of a comic being created or edited: its title, JSON file path, mode, id, share
 * and publish flags, change markers and the parsed ComicJson. Block spacing, padding, stroke and
 * border colour are read and written through the ComicJson, with fixed defaults while none is set.
 * createComicJson writes a new empty comic to disk and returns it. updateLocalComic copies the
 * current path, font and title image into the matching draft record held by UserDraftManager.
 */
package com.evneren.gugu.create.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.json.ComicJson;
import com.evneren.gugu.create.models.json.ComicJsonSerialiser;
import com.evneren.gugu.model.comics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class CreateModel extends BaseModel
{
    private String _filename;
    private String _title;
    private String _jsonPath;
    private String _oldJsonPath;
    private ComicJson _comicJson;
    private String _mode;
    private int _comicId;
    private Boolean _share = false;
    private Boolean _publish = false;
    private Boolean _changed = false;
    /**
     * Starts at -1 until a caller sets an edited index.
     */
    private int _lastEditedIndex = -1;

    public Boolean getPublish() {
        return _publish;
    }
    public void setPublish(Boolean _publish) {
        this._publish = _publish;
    }

    public Boolean getShare() {
        return _share;
    }
    public void setShare(Boolean _share) {
        this._share = _share;
    }

    /**
     * Each block style setter does nothing while no ComicJson is set, and each getter returns 0
     * then; the border colour getter returns "#dddddd" instead.
     */
    public void setBlockSpacing(int _value)
    {
        if (_comicJson != null) _comicJson.setBlockSpacing(_value);
    }

    public int getBlockSpacing()
    {
        return _comicJson != null ? _comicJson.getBlockSpacing() : 0;
    }

    public void setBlockPadding(int _value)
    {
        if (_comicJson != null) _comicJson.setBlockPadding(_value);
    }

    public int getBlockPadding()
    {
        return _comicJson != null ? _comicJson.getBlockPadding() : 0;
    }

    public void setBlockStroke(int _value)
    {
        if (_comicJson != null) _comicJson.setBlockStroke(_value);
    }

    public int getBlockStroke()
    {
        return _comicJson != null ? _comicJson.getBlockStroke() : 0;
    }

    public void setBlockBorderColor(String _value)
    {
        if (_comicJson != null) _comicJson.setBorderColor(_value);
    }

    public String getBlockBorderColor()
    {
        return _comicJson != null ? _comicJson.getBorderColor() : "#dddddd";
    }

    public CreateModel(String $title, String $jsonPath, String $mode, int $comicId, IDrawController $controller)
    {
        super($controller);
        _title = $title;
        _jsonPath = $jsonPath;
        _mode = $mode;
        _comicId = $comicId;
    }
    public String getTitle()
    {
        return _title;
    }
    public void setTitle(String $value)
    {
        _title = $value;
    }
    public String getJsonPath()
    {
        return _jsonPath;
    }
    public void setJsonPath(String $value)
    {
        _jsonPath = $value;
    }
    public String getMode()
    {
        return _mode;
    }
    public void setMode(String $value)
    {
        _mode = $value;
    }
    public int getComicId()
    {
        return _comicId;
    }
    public void setComicId(int $value)
    {
        _comicId = $value;
    }
    public String getFilename()
    {
        return _filename;
    }
    public void setFilename(String $value)
    {
        _filename = $value;
    }
    public ComicJson getComicJson()
    {
        return _comicJson;
    }
    public void setComicJson(ComicJson $value)
    {
        _comicJson = $value;
    }
    public String getOldJsonPath()
    {
        return _oldJsonPath;
    }
    public void setOldJsonPath(String $value)
    {
        _oldJsonPath = $value;
    }
    public Boolean getChanged()
    {
        return _changed;
    }
    public void setChanged(Boolean $value)
    {
        _changed = $value;
    }

    /**
     * Kept apart from _changed; nothing in this class sets either flag on its own.
     */
    private Boolean _majorChange = false;
    public Boolean hasMajorChange()
    {
        return _majorChange;
    }
    public void setMajorChange(Boolean $value)
    {
        _majorChange = $value;
    }

    public int getLastEditedIndex()
    {
        return _lastEditedIndex;
    }
    public void setLastEditedIndex(int $value)
    {
        _lastEditedIndex = $value;
    }

    /**
     * Serialises a freshly built ComicJson through ComicJsonSerialiser, writes that text to
     * $filePath and returns the same in-memory object. Any exception while writing is printed and
     * swallowed, so the caller gets the object back even when the file was not written.
     */
    public ComicJson createComicJson(String $filePath)
    {
        ComicJson _comic = new ComicJson();
        GsonBuilder _builder = new GsonBuilder();
        _builder.registerTypeAdapter(ComicJson.class,new ComicJsonSerialiser());
        Gson _gson = _builder.create();
        String _json = _gson.toJson(_comic);
        try {
            File _file = new File($filePath);
            // createNewFile only creates a missing file; an existing file is kept and then
            // truncated when the FileOutputStream opens it.
            _file.createNewFile();
            FileOutputStream _fOut = new FileOutputStream(_file);
            try {
                OutputStreamWriter _myOutWriter = new OutputStreamWriter(_fOut);
                _myOutWriter.append(_json);
                // Closing the writer flushes its buffered text; the finally block closes the
                // underlying stream even when append throws.
                _myOutWriter.close();
            } finally {
                _fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _comic;
    }

    public Boolean validate()
    {
        return true;
    }

    public void updateLocalComic() {
        // Looks up the draft by the current comic id. When a record is found, it takes the JSON
        // path plus the font and title image from the ComicJson, which must be set at that point.
        comics comic = UserDraftManager.getInstance().getComicById(getComicId());
        if (comic != null) {
            comic.setData_json(getJsonPath());
            comic.setFont_face(getComicJson().getFont());
            comic.setTitle_image(getComicJson().getTitleImage());
        }
        // updateComic is reached whether or not the lookup found a record.
        UserDraftManager.getInstance().updateComic(comic);
    }
}
