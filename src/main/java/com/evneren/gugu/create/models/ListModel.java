/*
 * Holds the whole comic's ComicJson and the selected block index, on top of BaseModel's controller
 * handling.
 */
package com.evneren.gugu.create.models;

import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.models.json.ComicJson;

public class ListModel extends BaseModel
{
    private ComicJson _comicJson; // Main JSON of the whole Comic
    /**
     * Starts at -1, before any selection is set.
     */
    private int _selectedIndex = -1; // Index of the currently selected block

    public ListModel(IDrawController $controller)
    {
        super($controller);
    }
    public ComicJson getComicJson()
    {
        return _comicJson;
    }
    public void setComicJson(ComicJson $comicJson)
    {
        _comicJson = $comicJson;
    }
    public int getSelectedIndex()
    {
        return _selectedIndex;
    }
    public void setSelectedIndex(int $index)
    {
        _selectedIndex = $index;
    }
    /**
     * Clears the controller through super.destroy() and then drops the ComicJson reference.
     */
    public void destroy()
    {
        super.destroy();
        _comicJson = null;
    }
}
