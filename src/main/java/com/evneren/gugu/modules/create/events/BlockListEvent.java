/*
 * Carries a block-list action code with the model it applies to. The three-argument constructor
 * also records which block to delete; otherwise deleteBlock stays at the int default of zero.
 */
package com.evneren.gugu.modules.create.events;

import com.evneren.gugu.modules.create.models.BlockListModel;

public class BlockListEvent{

    public static final int ADD_BLOCK = 0x00;
    public static final int EDIT_BLOCK = 0x01;
    public static final int SAVE_TEMP = 0x02;
    public static final int DELETE_BLOCK = 0x03;
    public static final int CLOSE_BLOCK_LIST = 0x04;

    public int eventType;
    public BlockListModel blockListModel;
    public int deleteBlock;
    public BlockListEvent(int type, BlockListModel model) {
        eventType = type;
        blockListModel = model;
    }

    public BlockListEvent(int type, BlockListModel model, int deleteBlock) {
        eventType = type;
        blockListModel = model;
        this.deleteBlock = deleteBlock;
    }
}
