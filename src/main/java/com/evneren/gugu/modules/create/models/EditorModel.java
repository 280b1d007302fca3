/*
 * Holds the state of editing one block: its index, its data and a backup reference, preview paths,
 * a changed flag, the action to run next, the add-character type, and storyboard data with a mask
 * path and a template key. isBigBlock and isStoryboard are derived from the current block data.
 * Both return false while no block data is set.
 */
package com.evneren.gugu.modules.create.models;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.data.StoryBoardData;
import com.evneren.gugu.modules.create.models.json.BlockJson;

public class EditorModel extends BaseModel {
    /**
     * These are the values for addCharacterType. The field defaults to 0, which equals
     * TYPE_CHARACTER_NOT_ADD.
     */
    public static final int TYPE_CHARACTER_NOT_ADD = 0;
    public static final int TYPE_CHARACTER_ADD_SP = 1;
    public static final int TYPE_CHARACTER_ADD_Q = 2;

    private int addCharacterType;
    /**
     * This is a block-index constant of -1, so it cannot match a non-negative position.
     */
    public static final int STORYBOARD_BLOCK_INDEX = -1;

    /**
     * _nextStep holds one of these codes. They are plain ints, so setNextStep accepts any number
     * without checking it against this set.
     */
    public static final int NEXT_STEP_NONE = -1;
    public static final int NEXT_STEP_SAVE_AND_QUIT = 0; // 保存并返回
    public static final int NEXT_STEP_CREATE_NEW_SMALL_BLOCK = 1; // 创建小格子
    public static final int NEXT_STEP_CREATE_NEW_BIG_BLOCK = 2; // 创建大格子
    public static final int NEXT_STEP_OPEN_PREVIEW = 3; // 打开预览
    public static final int NEXT_STEP_PUBLISH = 4; // 发布
    public static final int NEXT_STEP_COPY = 5; // 复制
    public static final int NEXT_STEP_EDIT_STORYBOARD = 6; // 编辑分镜格子
    public static final int NEXT_STEP_OPEN_LASTED_EDIT_BLOCK = 7; // 打开最后编辑的格子
    public static final int NEXT_STEP_SELECT_CUSTOM_BG = 8; // 选择自定义背景
    public static final int NEXT_STEP_ADD_CHARACTER = 9; // 加入人物
    public static final int NEXT_STEP_CREATE_TEMPLATE_BLOCK = 10;   // 创建模板格子

    private int _nextStep = NEXT_STEP_NONE;
    /**
     * The block index defaults to 0 until setBlockIndex is called.
     */
    private int _blockIndex = 0;
    private BlockJson _blockData;
    private String _previewPath;
    private String _oldPreviewPath;
    private boolean _hasChanged = false;
    /**
     * This is a second BlockJson reference kept beside _blockData. The model never copies one into
     * the other.
     */
    private BlockJson _backupData;
    /**
     * This defaults to false and only changes through setCreateNew.
     */
    private boolean _createNew = false;
    private StoryBoardData _storyboardData;
    private String _storyboardMaskPath;
    private String templateKey; //模板id

    public EditorModel(IDrawController controller) {
        super(controller);
    }

    public int getAddCharacterType() {
        return addCharacterType;
    }

    public void setAddCharacterType(int addCharacterType) {
        this.addCharacterType = addCharacterType;
    }

    public int getNextStep() {
        return _nextStep;
    }

    public void setNextStep(int nextStep) {
        _nextStep = nextStep;
    }

    public int getBlockIndex() {
        return _blockIndex;
    }

    public void setBlockIndex(int index) {
        _blockIndex = index;
    }

    public BlockJson getBlockData() {
        return _blockData;
    }

    public void setBlockData(BlockJson blockJson) {
        _blockData = blockJson;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    public void setPreviewPath(String previewPath) {
        _previewPath = previewPath;
    }

    public String getOldPreviewPath() {
        return _oldPreviewPath;
    }

    public void setOldPreviewPath(String oldPreviewPath) {
        _oldPreviewPath = oldPreviewPath;
    }

    public BlockJson getBackupData() {
        return _backupData;
    }

    public void setBackupData(BlockJson backupData) {
        _backupData = backupData;
    }

    public boolean hasChanged() {
        return _hasChanged;
    }

    public void setChanged(boolean value) {
        _hasChanged = value;
    }

    public boolean getCreateNew() {
        return _createNew;
    }

    public void setCreateNew(boolean createNew) {
        _createNew = createNew;
    }

    public void setStoryboardMaskPath(String path) {
        _storyboardMaskPath = path;
    }

    public String getStoryboardMaskPath() {
        return _storyboardMaskPath;
    }

    public StoryBoardData getStoryboardData() {
        return _storyboardData;
    }

    public void setStoryboardData(StoryBoardData storyboardData) {
        _storyboardData = storyboardData;
    }

    public boolean isBigBlock() {
        // This is true only when block data is present and its height equals
        // Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL. Any other height counts as not big.
        return _blockData != null && _blockData.getBlockHeight() == Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL ;
    }

    public boolean isStoryboard() {
        // Calling equals on the literal means a null type returns false instead of throwing.
        return _blockData != null && "block_storyboard".equals(_blockData.getType());
    }

    public String getTemplateKey() { return templateKey; }

    public void setTemplateKey(String key) { templateKey = key; }

    @Override
    public String toString() {
        // addCharacterType, the storyboard data, the mask path and templateKey are not printed.
        return "EditorModel{" +
                "_nextStep=" + _nextStep +
                ", _blockIndex=" + _blockIndex +
                ", _blockData=" + _blockData +
                ", _previewPath='" + _previewPath + '\'' +
                ", _oldPreviewPath='" + _oldPreviewPath + '\'' +
                ", _hasChanged=" + _hasChanged +
                ", _backupData=" + _backupData +
                ", _createNew=" + _createNew +
                '}';
    }
}
