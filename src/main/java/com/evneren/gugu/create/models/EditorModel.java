/*
 * Holds the state of editing one block: its index, its BlockJson and a backup BlockJson, the new
 * and old preview image paths, and the comic title. It also keeps flags for a new block, unsaved
 * changes, fresh creation, creating another block and quitting next. Every setter stores the value
 * or reference as given, with no checks or copying.
 */
package com.evneren.gugu.create.models;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.json.BlockJson;

public class EditorModel extends BaseModel
{

    private Boolean _new = false;
    /**
     * Defaults to 0 until setBlockIndex is called.
     */
    private int _blockIndex = 0;
    private BlockJson _blockData;
    private String _previewPath; // Block preview image
    private String _oldPreviewPath;
    /**
     * Held separately from _blockData; setBackupData stores the reference it gets, so keeping a
     * distinct object here is up to the caller.
     */
    private BlockJson _backupData; // Backup of block data
    /**
     * The Boolean flags start false rather than null, so their getters return null only if a
     * caller sets null.
     */
    private Boolean _hasChanged = false;
    private Boolean _freshlyMade = false;
    private Boolean _createNew = false;
    private Boolean _quitNext = false;

    private String comicTitle;

    public EditorModel(IDrawController $controller)
    {
        super($controller);
    }

    public String getComicTitle() {
        return comicTitle;
    }

    public void setComicTitle(String comicTtitle) {
        this.comicTitle = comicTtitle;
    }

    public Boolean getNew()
    {
        return _new;
    }
    public void setNew(Boolean $new)
    {
        _new = $new;
    }
    public int getBlockIndex()
    {
        return _blockIndex;
    }
    public void setBlockIndex(int $index)
    {
        _blockIndex = $index;
    }
    public BlockJson getBlockData()
    {
        return _blockData;
    }
    public void setBlockData(BlockJson $blockData)
    {
        _blockData = $blockData;
    }
    public String getPreviewPath()
    {
        return _previewPath;
    }
    public void setPreviewPath(String $previewPath)
    {
        _previewPath = $previewPath;
    }
    public String getOldPreviewPath()
    {
        return _oldPreviewPath;
    }
    public void setOldPreviewPath(String $oldPreviewPath)
    {
        _oldPreviewPath = $oldPreviewPath;
    }
    public BlockJson getBackupData()
    {
        return _backupData;
    }
    public void setBackupData(BlockJson $data)
    {
        _backupData = $data;
    }
    public Boolean hasChanged()
    {
        return _hasChanged;
    }
    public void setChanged(Boolean $value)
    {
        _hasChanged = $value;
    }
    public Boolean isFreshlyMade()
    {
        return _freshlyMade;
    }
    public void setFreshlyMade(Boolean $value)
    {
        _freshlyMade = $value;
    }
    public Boolean getQuitNext()
    {
        return _quitNext;
    }
    public void setQuitNext(Boolean $value)
    {
        _quitNext = $value;
    }
    public Boolean getCreateNew()
    {
        return _createNew;
    }
    public void setCreateNew(Boolean $value)
    {
        _createNew = $value;
    }
}
