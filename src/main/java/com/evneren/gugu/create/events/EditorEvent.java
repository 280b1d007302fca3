/*
 * Event type names for the scene editor, carried by BaseEvent objects that hold a type string, an
 * optional sender and an untyped payload in data. Listeners compare against these strings, so the
 * string value, not the constant name, is what must match. Three values are the same text as
 * ListEvent constants (previewBlock, completePublish, startShare), so an event of either class
 * with one of these types carries identical type text.
 */
package com.evneren.gugu.create.events;

import au.com.fantomdigital.fantomeventj.BaseEvent;

public class EditorEvent extends BaseEvent {

    public static final String EDITOR_CLOSED = "editorClosed";
    public static final String EDITOR_REVERTED = "editorReverted";
    public static final String COMPLETE_PUBLISH = "completePublish";
    public static final String TEST_EVENT = "testEvent";
    public static final String CURRENT_FLIPPED = "currentFlipped";
    public static final String CURRENT_DELETED = "currentDeleted";
	public static final String OVERVIEW = "overview";
    public static final String CONTENT_CHANGED = "contentChanged";
	public static final String QUIT_UNSAVED = "quitUnsaved";
	public static final String QUIT_SAVED = "quitSaved";
	public static final String QUIT_CLEAN = "quitClean";
	public static final String BG_SELECTED = "bgSelected";
    public static final String FG_CHANGED = "fgChanged";
    public static final String BG_CHANGED = "bgChanged";
    public static final String BG_COLOR_CHANGED = "bgColorChanged";
    public static final String CHARACTER_SELECTED = "characterSelected";
    /**
     * The constant name and its string differ: listeners that match on the text must look for
     * rainChanged.
     */
    public static final String EFFECT_CHANGED = "rainChanged";
    public static final String CLEAR_BG = "clearBG";
    public static final String CLEAR_FG = "clearFG";
    public static final String CLEAR_EFFECT = "clearEffect";
    public static final String PREVIEW_BLOCK = "previewBlock";
    public static final String NEW_BLOCK = "newBlock";
    public static final String SAVE_BLOCK = "saveBlock";
    public static final String OPEN_SHOP = "openShop";
    public static final String CHARACTER_ADDED = "characterAdded";
	public static final String ITEM_ADDED = "itemAdded";
	public static final String START_EDIT = "startEdit";
	public static final String START_LIST = "startList";
	public static final String START_SHARE = "startShare";
	public static final String DIALOG_ADDED = "dialogAdded";
	public static final String DIALOG_CHANGED = "dialogChanged";
    public static final String CHARACTER_PARTS_CHANGED = "characterPartsChanged";
    public static final String CHARACTER_CLEAR_PARTS = "characterClearParts";
    public static final String CHARACTER_MOVE_CHANGED = "characterMoveChanged";
    public static final String CHARACTER_FACING_CHANGED = "characterFacingChanged";
    public static final String CLEAR_SELECTION = "clearSelection";
    public static final String FLIP_SELECTION = "flipSelection";
    public static final String GROUP_SELECTION = "groupSelection";
    public static final String UNGROUP_SELECTION = "ungroupSelection";
    public static final String DELETE_SELECTION = "deleteSelection";
    public static final String ITEM_SELECTED = "itemSelected";
    public static final String PLAY_WOOSH = "playWoosh";

    /**
     * Optional payload, left null by the one-argument constructor; its type depends on the event
     * type and the receiver must cast it.
     */
    public Object data;
    
    /**
     * Builds an event with no sender and no payload.
     */
    public EditorEvent(String type) {
        super(type, null);
    }

    /**
     * Passes type and sender to BaseEvent and keeps data for receivers.
     */
    public EditorEvent(String type, Object data, Object sender) {
        super(type, sender);
        this.data = data;
    }
}
