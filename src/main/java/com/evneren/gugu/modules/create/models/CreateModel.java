/*
 * Holds the state of one comic editing session: title, JSON path, mode, comic id, the loaded
 * ComicJson, and flags for changed, draft, publish and restore. updateLocalComic links this state
 * to UserDraftManager. It reads the stored draft for _comicId, copies the current JSON path, font
 * and title image into it, and writes it back synchronously on the calling thread.
 */
package com.evneren.gugu.modules.create.models;

import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.models.json.ComicJson;

public class CreateModel extends BaseModel {
    private String _title;
    private String _jsonPath;
    private String _mode;
    private int _comicId;
    private String _filename;
    private ComicJson _comicJson;
    private String _oldJsonPath;
    private boolean _changed;
    private boolean isDraft = false;
    private boolean _publish = false;
    private boolean isRestore = false;

    public boolean isRestore() {
        return isRestore;
    }

    public void setRestore(boolean restore) {
        isRestore = restore;
    }

    private String lastImgPath = null;
    public String getLastImgPath() {
        return lastImgPath;
    }

    public void setLastImgPath(String lastImgPath) {
        this.lastImgPath = lastImgPath;
    }
    public CreateModel(String title, String jsonPath, String mode, int comicId, IDrawController controller) {
        super(controller);
        // The constructor clears _changed explicitly. The draft, publish and restore flags start
        // false from their initializers.
        _changed = false;
        _title = title;
        _jsonPath = jsonPath;
        _mode = mode;
        _comicId = comicId;
    }

    @Override
    public CreateController getController() {
        // This narrows the controller given to the constructor, and it throws ClassCastException
        // if that controller is not a CreateController.
        return (CreateController)super.getController();
    }

    public boolean isPublishMode() {
        return _publish;
    }

    public void setPublishMode(boolean publishMode) {
        _publish = publishMode;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getJsonPath() {
        return _jsonPath;
    }

    public void setJsonPath(String jsonPath) {
        this._jsonPath = jsonPath;
    }

    public String getMode() {
        return _mode;
    }

    public void setMode(String mode) {
        _mode = mode;
    }

    public int getComicId() {
        return _comicId;
    }

    public void setComicId(int comicId) {
        _comicId = comicId;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public ComicJson getComicJson() {
        return _comicJson;
    }

    public void setComicJson(ComicJson comicJson) {
        _comicJson = comicJson;
    }

    public String getOldJsonPath() {
        return _oldJsonPath;
    }

    public void setOldJsonPath(String oldJsonPath) {
        _oldJsonPath = oldJsonPath;
    }

    public boolean getChanged() {
        return _changed;
    }

    public void setChanged(boolean value) {
        _changed = value;
    }
    
    public void updateLocalComic() {
        // This does nothing when no draft row exists for _comicId or the read fails, since
        // getComicById then returns null.
        Comics comic= 
                UserDraftManager.getInstance().getComicById(_comicId);
        CreateUtils.trace(this, "updateComic(andy) _comicId =" +  _comicId);  
        CreateUtils.trace(this, "updateComic(andy) ="+ comic); 
        if(comic != null) {
            comic.setData_json(getJsonPath());
            comic.setFont_face(getComicJson().getFont());
            comic.setTitle_image(getComicJson().getTitleImage());
            // The changed comic goes back through the upsert, which updates the existing row for
            // this id.
            UserDraftManager.getInstance().updateComic(comic); 
        }
    }
}
