/*
 * Shows every block of the creation as one vertically scrolling list. Each block actor is built
 * once and cached by its data, and only the blocks that overlap the visible window are attached to
 * the layer. Each render compares the presenter's last-change time and current edit block with the
 * last values seen: if nothing changed, it only adds or drops blocks at the window edges as the
 * content scrolls; otherwise it rebuilds the ordered list, moves the add menus and bottom line,
 * disposes cached blocks whose data is disposed, and reselects the edit block with masks around
 * it. Taps call the presenter, pans and flings scroll within the range found at the last rebuild,
 * and captureChangedBlock renders flagged blocks to new image files on the io scheduler.
 */
package com.evneren.gugu.modules.creation.gdx;

import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.VrBlock;
import com.evneren.gugu.modules.creation.utils.BlockUploadManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.ColorActor;
import com.evneren.lib.gdx.scene2d.DefaultTextActor;
import com.evneren.lib.gdx.scene2d.Layer;
import com.evneren.lib.gdx.scene2d.LineShapeActor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BlockListEditorScreen extends BlockEditorScreen {

    /**
     * Overlay for page labels, masks and the bottom line; touch is disabled in initResources so
     * none of these can become a tap target.
     */
    private Layer hudLayer;
    // 页头列表，每一个Block的头上的"<<第1页>>"之类的Actor，按order缓存
    private SparseArrayCompat<DefaultTextActor> orderActorList = new SparseArrayCompat<>();

    /**
     * Divider drawn 12 units past the add-block menu; it is repositioned on every list rebuild.
     */
    private LineShapeActor bottomLineActor;
    /**
     * Shown centred over the edit block only when that block is a VrBlock; tapping it opens the VR
     * editor.
     */
    private AssetActor vrEditMenu;
    // 重置子容量菜单
    private AssetActor resetBlockSizeMenu;
    // 添加头容量菜单
    private AssetActor addBlockMenu;
    // 添加尾容量菜单
    private AssetActor addBlockLengthMenu;

    // 当前编辑容器前面遮罩
    private ColorActor coverBefore;
    // 当前编辑容器后面的遮罩
    private ColorActor coverAfter;

    // 当前Block缓存，不需要每次创建和销毁都要释放浪费资源
    private final HashMap<BlockData, Block> blockCache = new HashMap<>();
    // 当前Block列表
    private final List<Block> currentBlocks = new ArrayList<>();
    // 当前将显示在屏幕上的Block列表
    private final List<Block> attachBlocks = new ArrayList<>();

    // 上一次blockChanged的时间
    private volatile long lastBlockChangedTime = -1;
    // 能够滚动的高度
    private volatile float scrollHeight = 0F;

    /**
     * All four menus start hidden; render and setCurrentEditBlock decide which to show. The two
     * masks are created here but only added to the hud layer once a rebuild finds an edit block.
     */
    @Override
    protected void initResources(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super.initResources(assetManager, batch, shapeRenderer);

        resetBlockSizeMenu = new AssetActor(assetManager, shapeRenderer,
                "Images/Create/btn_jiachang.png", 109, 38);
        addBlockMenu = new AssetActor(assetManager, shapeRenderer,
                "Images/Create/btn_jiaye.png", 97, 39);
        addBlockLengthMenu = new AssetActor(assetManager, shapeRenderer,
                "Images/Create/btn_jiachang2.png", 97, 39);
        vrEditMenu = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_bjqj.png", 128);

        resetBlockSizeMenu.setVisible(false);
        addBlockLengthMenu.setVisible(false);
        addBlockMenu.setVisible(false);
        vrEditMenu.setVisible(false);

        menuLayer.addActor(resetBlockSizeMenu);
        menuLayer.addActor(addBlockMenu);
        menuLayer.addActor(addBlockLengthMenu);
        menuLayer.addActor(vrEditMenu);

        hudLayer = new Layer(assetManager, batch, shapeRenderer, 20);
        hudLayer.setTouchable(Touchable.disabled);
        stage.addActor(hudLayer);

        coverBefore = new ColorActor(assetManager, shapeRenderer);
        coverBefore.setColor(CreationUtil.COLOR_COVER_FG);

        coverAfter = new ColorActor(assetManager, shapeRenderer);
        coverAfter.setColor(CreationUtil.COLOR_COVER_FG);

        bottomLineActor = new LineShapeActor(assetManager, shapeRenderer);
        bottomLineActor.setSize(640, 0.85F);
        bottomLineActor.setColor(CreationUtil.COLOR_LINE);
        hudLayer.addActor(bottomLineActor);
    }

    /**
     * Blocks are looked up by BlockData, so one data object always maps to one actor until the
     * rebuild prunes it. The lock is reentrant, so callers that already hold it, such as render
     * and preInitBlockList, can call this.
     */
    @Override
    protected Block initBlock(BlockData data) {
        synchronized (blockCache) {
            // 从缓存加载不需要重新创建，提高性能
            Block block = blockCache.get(data);
            if (block == null) {
                block = super.initBlock(data);
                block.setTouchable(Touchable.enabled);
                blockCache.put(data, block);
            }
            return block;
        }
    }

    /**
     * 预先生成好Block列表里当中的Block，以提到在进入该编辑器时的初始化效率
     */
    public void preInitBlockList() {
        // Warms the cache ahead of the first render. The rebuild later finds these blocks through
        // initBlock instead of constructing them, and onMetaDataChanged is run here so their
        // layout is ready.
        synchronized (blockCache) {
            long start = System.currentTimeMillis();
            List<BlockData> blockDataList = getPresenter().getAllBlocks();
            CreationUtil.sortBlockByOrder(blockDataList);
            // 从下往上创建，层次关系就可以维持和初始化时的一样
            for (int i = blockDataList.size() - 1; i >= 0; i--) {
                Block block = initBlock(blockDataList.get(i));
                block.onMetaDataChanged();
            }
            LogUtils.d("preInitBlockList:" + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void render(float delta) {
        // Fast path: no block change since the last rebuild, and the shown edit block matches the
        // presenter's (or either side is null). Because lastBlockChangedTime starts at -1, the
        // first frame rebuilds unless the presenter also reports -1.
        if (getPresenter().getLastBlockChangedTime() == lastBlockChangedTime
                && (getCurrentEditBlock() == null || getPresenter().getCurrentEditBlock() == null
                || getCurrentEditBlock().getData() == getPresenter().getCurrentEditBlock())) {
            // 更新需要显示到屏幕上的Block
            synchronized (blockCache) {
                // Negating the content offset gives the list coordinate at the window's leading
                // edge; e.g. content Y -300 with world height 800 makes the window span 300 to
                // 1100.
                float top = -stage.getCurrentContentY();
                float bottom = -stage.getCurrentContentY() + stage.getViewport().getWorldHeight();
                if (attachBlocks.size() > 0) {
                    // 顶部出现空缺时往前补充Block，否则移除已移出顶部的Block
                    Block firstBlock = attachBlocks.get(0);
                    // A gap before the first attached block is filled by walking backwards through
                    // currentBlocks, prepending each block until one starts at or before the
                    // window edge.
                    if (firstBlock.getY() > top) {
                        for (int i = currentBlocks.indexOf(firstBlock) - 1; i >= 0; i--) {
                            Block prev = currentBlocks.get(i);
                            attachBlocks.add(0, prev);
                            blockLayer.addActor(prev);
                            if (prev.getY() <= top) {
                                break;
                            }
                        }
                    } else {
                        Block block = firstBlock;
                        // Otherwise drops leading blocks that end at or before the window edge,
                        // re-reading the new first block each time.
                        while (block != null && block.getY() + block.getHeight() <= top) {
                            attachBlocks.remove(block);
                            block.remove();
                            block = attachBlocks.size() > 0 ? attachBlocks.get(0) : null;
                        }
                    }
                    // Checked again because the removal loop above can empty the list.
                    if (attachBlocks.size() > 0) {
                        Block lastBlock = attachBlocks.get(attachBlocks.size() - 1);
                        // 底部出现空缺时往后补充Block，否则移除已移出底部的Block
                        if (lastBlock.getY() + lastBlock.getHeight() < bottom) {
                            for (int i = currentBlocks.indexOf(lastBlock) + 1; i < currentBlocks.size(); i++) {
                                Block next = currentBlocks.get(i);
                                attachBlocks.add(next);
                                blockLayer.addActor(next);
                                if (next.getY() + next.getHeight() > bottom) {
                                    break;
                                }
                            }
                        } else {
                            Block block = lastBlock;
                            while (block != null && block.getY() >= bottom) {
                                attachBlocks.remove(block);
                                block.remove();
                                block = attachBlocks.size() > 0 ? attachBlocks.get(attachBlocks.size() - 1) : null;
                            }
                        }
                    }
                } else {
                    // With nothing attached (after a long jump such as scrollToBlock), every block
                    // is tested: it straddles the top, lies fully inside, or straddles the bottom.
                    for (Block block : currentBlocks) {
                        if (block.getY() <= top && block.getY() + block.getHeight() > top
                                || block.getY() >= top && block.getY() + block.getHeight() <= bottom
                                || block.getY() < bottom && block.getY() + block.getHeight() >= bottom) {
                            attachBlocks.add(block);
                            blockLayer.addActor(block);
                        }
                    }
                }
                // Labels are repositioned every frame, because blocks attached above come in
                // without a label update.
                for (Block block : attachBlocks) {
                    setBlockOrder(block.getData());
                }
            }
        } else {
            // 刷新Block列表
            synchronized (blockCache) {
                long start = System.currentTimeMillis();
                int prevSize = currentBlocks.size();
                // 缓存当前的所有Block
                for (Block block : currentBlocks) {
                    if (!blockCache.containsValue(block)) {
                        blockCache.put(block.getData(), block);
                    }
                }
                // 隐藏所有order
                for (int i = 0; i < orderActorList.size(); i++) {
                    orderActorList.valueAt(i).setVisible(false);
                }
                // 清空当前的Block，注意：缓存中的还在，是不会被销毁的
                blockLayer.clearChildren();
                currentBlocks.clear();
                attachBlocks.clear();

                // 获得所有Block的数据，然后按顺序排号
                List<BlockData> blockDataList = getPresenter().getAllBlocks();
                CreationUtil.sortBlockByOrder(blockDataList);
                // Despite its name, this accumulates the total list length: blocks of height 400,
                // 600 and 500 give 1500, which places the add menus at 1517 and sets scrollHeight
                // to 1100.
                float activeOrder = 0F;
                float top = -stage.getCurrentContentY();
                float bottom = -stage.getCurrentContentY() + stage.getViewport().getWorldHeight();
                // 从下往上创建，层次关系就可以维持和初始化时的一样
                for (int i = blockDataList.size() - 1; i >= 0; i--) {
                    BlockData data = blockDataList.get(i);
                    Block block = initBlock(data);
                    block.onMetaDataChanged();
                    // Inserting at index 0 while walking backwards leaves currentBlocks, and
                    // attachBlocks below, in ascending order.
                    currentBlocks.add(0, block);
                    activeOrder += data.getHeight();

                    // 当前可显示的Block
                    if (block.getY() <= top && block.getY() + block.getHeight() > top
                            || block.getY() >= top && block.getY() + block.getHeight() <= bottom
                            || block.getY() < bottom && block.getY() + block.getHeight() >= bottom) {
                        attachBlocks.add(0, block);
                        blockLayer.addActor(block);
                        setBlockOrder(data);
                    }
                }
                LogUtils.d("blockList create time:" + (System.currentTimeMillis() - start));

                int currentSize = currentBlocks.size();
                // moveBlockList and checkEntityInScreen clamp the content offset to the range from
                // -scrollHeight to 0.
                scrollHeight = activeOrder - 400F;
                // 每次刷新都得重新定位的菜单
                addBlockMenu.setPosition(36F, activeOrder + 17F);
                addBlockLengthMenu.setPosition(addBlockMenu.getWidth() + 96F, activeOrder + 17F);
                addBlockMenu.setVisible(true);
                // Hidden here because setCurrentEditBlock shows it again only when the edit block
                // is the last one.
                addBlockLengthMenu.setVisible(false);
                bottomLineActor.setPosition(0, addBlockMenu.getY() + addBlockMenu.getHeight() + 12F);

                // 当有些Block不使用那就把它移除
                Iterator<Map.Entry<BlockData, Block>> iterator = blockCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<BlockData, Block> entry = iterator.next();
                    if (entry.getKey().isDispose()) {
                        entry.getValue().onDispose();
                        iterator.remove();
                    } else {
                        entry.getValue().setTouchable(Touchable.enabled);
                    }
                }

                // 选择当前正在编辑到Block
                BlockData currentBlockData = getPresenter().getCurrentEditBlock();
                // If the presenter's edit block is not in the cache, the previous edit block stays
                // selected and still gets the masks.
                if (currentBlockData != null && !currentBlockData.isDispose()) {
                    Block currentBlock = blockCache.get(currentBlockData);
                    if (currentBlock != null) {
                        setCurrentEditBlock(currentBlock);
                    }
                    Block editBlock = getCurrentEditBlock();
                    if (editBlock != null) {
                        // coverBefore spans the list from 0 to the edit block's start and is sent
                        // behind the other hud actors such as page labels. coverAfter runs from
                        // the block's end to the total length.
                        coverBefore.setBounds(00F, 0F, editBlock.getData().getWidth(),
                                editBlock.getData().getY());
                        hudLayer.addActor(coverBefore);
                        coverBefore.toBack();
                        coverAfter.setPosition(0F, editBlock.getData().getY() + editBlock.getData().getHeight());
                        coverAfter.setSize(editBlock.getData().getWidth(), activeOrder - coverAfter.getY());
                        hudLayer.addActor(coverAfter);

                        // 当blockList的数量有变化时，滚动到当前编辑的block
                        if (prevSize != currentSize) {
                            scrollToBlock(editBlock.getData());
                        }
                    }
                }
                // Recording the presenter's time here sends later frames down the fast path until
                // the next change.
                lastBlockChangedTime = getPresenter().getLastBlockChangedTime();
                LogUtils.d("blockList init time:" + (System.currentTimeMillis() - start));
            }
        }
        super.render(delta);
    }

    /**
     * Labels are cached by order number and created on first use with the localized text for that
     * number. The label is placed 8.5 units past the block's start.
     */
    private void setBlockOrder(final BlockData data) {
        DefaultTextActor orderActor = orderActorList.get(data.getOrder());
        if (orderActor == null) {
            orderActor = new DefaultTextActor(assetManager, shapeRenderer);
            orderActor.setBgFile("Images/Create/pic_yema.png");
            orderActor.setSize(48, 29);
            orderActor.setFontSize(12);
            orderActor.setText(AppUtils.getApplication().getString(R.string.creation_format_order,
                    data.getOrder()));
            orderActorList.put(data.getOrder(), orderActor);
            hudLayer.addActor(orderActor);
        }
        orderActor.setVisible(true);
        orderActor.setPosition(0F, data.getY() + 8.5F);
    }

    /**
     * Reselecting the same block only refreshes its metadata. A different block first restores
     * full touch on the old one and clears the entity selection. A VR block stays fully touchable
     * so drags can pan its camera; other blocks pass touches only to their children, so their
     * entities can be hit.
     */
    @Override
    public void setCurrentEditBlock(Block block) {
        Block currentBlock = getCurrentEditBlock();
        if (currentBlock != null && currentBlock == block) {
            currentBlock.onMetaDataChanged();
        } else {
            if (currentBlock != null) {
                currentBlock.setTouchable(Touchable.enabled);
            }
            getPresenter().cancelSelectEntity();
            super.setCurrentEditBlock(block);
        }

        boolean isVr = block instanceof VrBlock;
        if (isVr) {
            vrEditMenu.setPosition((640f - vrEditMenu.getWidth()) * 0.5f,
                    block.getY() + (block.getHeight() - vrEditMenu.getHeight()) * 0.5f);
            vrEditMenu.setVisible(true);
            block.setTouchable(Touchable.enabled);
        } else {
            vrEditMenu.setVisible(false);
            block.setTouchable(Touchable.childrenOnly);
        }

        // 根据当前是不是最后一个Block来定菜单到显示
        if (isVr) {
            addBlockLengthMenu.setVisible(false);
            resetBlockSizeMenu.setVisible(false);
        } else if (block.getData().getOrder() == currentBlocks.size()) {
            addBlockLengthMenu.setVisible(true);
            resetBlockSizeMenu.setVisible(false);
        } else {
            // Positioned 12 units in from the block's right edge and 20 units in from the edge at
            // getY() plus getHeight().
            resetBlockSizeMenu.setPosition(block.getWidth() - resetBlockSizeMenu.getWidth() - 12F,
                    block.getY() + block.getHeight() - resetBlockSizeMenu.getHeight() - 20F);
            resetBlockSizeMenu.setVisible(true);
            addBlockLengthMenu.setVisible(false);
        }
    }

    /**
     * Routes by the actor under the touch-down. Tapping a different block asks the presenter to
     * switch to it by order, while tapping the current block only clears the entity selection. The
     * resize menu and the add-length menu share one handler.
     */
    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (listener.getTouchDownTarget() != null && listener.getTouchDownTarget() instanceof Block) {
            getPresenter().cancelSelectEntity();
            Block currentBlock = getCurrentEditBlock();
            if (currentBlock != null && currentBlock != listener.getTouchDownTarget()) {
                getPresenter().switchBlock(((Block) listener.getTouchDownTarget()).getData().getOrder());
            }
        } else if (listener.getTouchDownTarget() == addBlockMenu) {
            onClickAddBlockMenu();
        } else if (listener.getTouchDownTarget() == resetBlockSizeMenu
                || listener.getTouchDownTarget() == addBlockLengthMenu) {
            onClickResetBlockMenu();
        } else if (listener.getTouchDownTarget() == vrEditMenu) {
            onClickEditVrBlockMenu();
        } else {
            super.tap(listener, event, x, y, count, button);
        }
    }

    private void onClickAddBlockMenu() {
        getPresenter().createAndEditNewBlock();
    }

    private void onClickDeleteBlockMenu() {
        getPresenter().deleteLastBlock();
    }

    private void onClickResetBlockMenu() {
        Block currentBlock = getCurrentEditBlock();
        if (currentBlock != null) {
            getPresenter().gotoEditBlockSize(currentBlock.getData());
        }
    }

    private void onClickEditVrBlockMenu() {
        getPresenter().gotoVrBlockEditor();
    }

    /**
     * With an entity selected, the base class moves it. Otherwise the drag scrolls the list, and a
     * drag on the current VR block also shifts its camera opposite to the horizontal motion.
     */
    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        Block currentBlock = getCurrentEditBlock();
        if (selectedEntity != null && currentBlock != null) {
            super.pan(listener, event, x, y, deltaX, deltaY);
        } else {
            moveBlockList(deltaY);
            if (listener.getTouchDownTarget() instanceof VrBlock
                    && currentBlock != null && listener.getTouchDownTarget() == currentBlock) {
                VrBlockData data = ((VrBlock) currentBlock).getData();
                data.setCameraX(data.getCameraX() - deltaX);
            }
        }
    }

    @Override
    protected void onFlingDistance(float distanceX, float distanceY) {
        Block currentBlock = getCurrentEditBlock();
        if (selectedEntity != null && currentBlock != null) {
            super.onFlingDistance(distanceX, distanceY);
        } else {
            moveBlockList(distanceY);
        }
    }

    /**
     * Moves first, then clamps; e.g. with scrollHeight 1100, an offset of -1050 moved by -100
     * becomes -1150 and is pulled back to -1100.
     */
    private void moveBlockList(float deltaY) {
        stage.moveContentBy(0F, deltaY);
        if (stage.getCurrentContentY() > 0F) {
            // 不能向下拖动超过顶部
            stage.moveContentTo(0F, 0F);
        } else if (stage.getCurrentContentY() < -scrollHeight) {
            // 不能向上拖动超过底部
            stage.moveContentTo(0F, -scrollHeight);
        }
    }

    /**
     * Aligns the block's start with the window edge, only for blocks the cache knows. The offset
     * is not clamped to the scroll range.
     */
    public void scrollToBlock(BlockData data) {
        synchronized (blockCache) {
            if (blockCache.containsKey(data) && data.getY() != -stage.getCurrentContentY()) {
                stage.moveContentTo(0F, -data.getY());
            }
        }
    }

    /**
     * Tests only the entity's anchor point. If the anchor is outside the window, the target offset
     * scales its y by (2 - scaleY): a block at 1200 holding an entity at 100 with scaleY 0.5 gives
     * -1350, which is then clamped like a scroll.
     */
    public void checkEntityInScreen(MetaData data) {
        Block block = getCurrentEditBlock();
        if (block != null && block.getData().hasMetaData(data)) {
            // 确保Entity在屏幕里面
            float top = -stage.getCurrentContentY();
            float bottom = -stage.getCurrentContentY() + stage.getViewport().getWorldHeight();
            // The entity's position within the block is used when checking visibility.
            float entityY = block.getY() + data.getY();
            if (entityY < top || entityY > bottom) {
                float targetY = -(block.getY() + data.getY() * (2F - data.getScaleY()));
                if (targetY > 0F) {
                    // 不能向下拖动超过顶部
                    stage.moveContentTo(0F, 0F);
                } else if (targetY < -scrollHeight) {
                    // 不能向上拖动超过底部
                    stage.moveContentTo(0F, -scrollHeight);
                } else {
                    stage.moveContentTo(0F, targetY);
                }
            }
        }
    }

    /**
     * 截取修改过且需要上传的Block
     */
    public Observable<BlockData> captureChangedBlock() {
        return Observable.fromIterable(getPresenter().getAllBlocks())
                .observeOn(Schedulers.io())
                .filter(new Predicate<BlockData>() {
                    @Override
                    public boolean test(BlockData data) {
                        return data.isNeedUploaded();
                    }
                })
                .flatMap(new Function<BlockData, ObservableSource<BlockData>>() {
                    @Override
                    public ObservableSource<BlockData> apply(final BlockData data) {
                        synchronized (blockCache) {
                            final String fileName = data.getFileUrl();
                            boolean removeOldFile = true;
                            for (BlockData blockData : blockCache.keySet()) {
                                if (blockData != data && TextUtils.equals(fileName, blockData.getFileUrl())) {
                                    removeOldFile = false;
                                    break;
                                }
                            }
                            if (removeOldFile) {
                                BlockUploadManager.get().cancelUpload(fileName);
                            }
                            final Block block = blockCache.get(data);
                            final long changedTime = data.getLastChangedTime();
                            final String newFileUrl = QiniuUtil.newQiniuComicTitlePath(
                                    QiniuUtil.newComicTitleFileName(data.getOrder()));
                            File newImageFile = FileUtil.newFile(data.getLocalFileDir(), newFileUrl);
                            return block.capture(Pixmap.Format.RGBA8888, newImageFile.getAbsolutePath(),
                                    (int) data.getWidth(), (int) data.getHeight())
                                    .map(new Function<File, BlockData>() {
                                        @Override
                                        public BlockData apply(File file) {
                                            data.setLastFileChangedTime(changedTime);
                                            data.setFileUrl(newFileUrl);
                                            return data;
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Clears pending uploads after the base screen is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        BlockUploadManager.get().clear();
    }
}
