/*
 * Holds the comic shown as a block list and the index of the selected block, for the controller
 * handed to BaseModel.
 */
package com.evneren.gugu.modules.create.models;

import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.models.json.ComicJson;

public class BlockListModel extends BaseModel{
    private ComicJson _comicJson;
    /**
     * This stays at -1 until setSelectedIndex is called.
     */
    private int _selectedIndex = -1;
    
    public BlockListModel(IDrawController controller) {
        super(controller);
    }

    public ComicJson getComicJson() {
        return _comicJson;
    }

    public void setComicJson(ComicJson comicJson) {
        _comicJson = comicJson;
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        _selectedIndex = selectedIndex;
    }

    @Override
    public void destroy() {
        // After the base teardown only the ComicJson reference is dropped; the selected index
        // keeps its value.
        super.destroy();
        _comicJson = null;
    }
    
}
