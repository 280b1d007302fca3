/*
 * Editor canvas for one comic block (panel): the entities inside it can be selected, dragged,
 * flung, pinched and rotated, and the block can be captured to bitmaps or to a masked PNG that is
 * then uploaded. Input arrives through the gesture proxy registered in the constructor and
 * dispatches to touchDown, tap, pan, fling, zoom and pinch. These handlers mutate the shared
 * selectedEntity and scale/rotation snapshots, then call updateMenuActor to re-place the floating
 * operation menus. Work that must reach the Android side (deleting, turning a character, hiding or
 * restoring menus, selection UI) is forwarded through the bridge set by setBlockEditorBridge,
 * which must be set for those actions to happen. setBlockData must be called before any capture,
 * since every capture path reads the current block.
 */
package com.evneren.gugu.module.movie.custom;

import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Pools;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.gdx.entity.DialogueEntity;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.gugu.modules.creation.gdx.entity.StoryboardBlock;
import com.evneren.gugu.modules.creation.gdx.entity.StoryboardEntity;
import com.evneren.gugu.modules.creation.utils.BlockUploadManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.FileActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.IEntity;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Scene2d group holding three stacked layers: the block being edited, a non-touchable mask cover,
 * and the operation menus drawn on top of both.
 */
public class BlockEditorGroup extends AbsGroup implements IActorGestureListenerProxy {
    /**
     * Per-frame decay factor applied to fling velocity in checkChanged; each frame keeps 85% of
     * the previous speed.
     */
    private static final float FLING_RATE = 0.85f;
    private IBlockEditorBridge blockEditorBridge;
    /**
     * Block built by setBlockData from the current BlockData; null until data is set, and every
     * gesture and capture method checks it first.
     */
    private Block currentEditBlock;

    /**
     * Emits block preview bitmaps only while something subscribes; captureCurrentEditBlockPreview
     * does no work when it has no observers.
     */
    private PublishSubject<Bitmap> currentBlockPreviewSubject = PublishSubject.create();
    private PublishSubject<Bitmap> currentSelectedEntityPreviewSubject = PublishSubject.create();
    private Layer blockLayer;
    private Layer coverLayer;
    private Layer menuLayer;
    /**
     * Mask image drawn over the block; it is the same mask captureCurrentBlockWithMask later
     * applies to the exported PNG.
     */
    private FileActor maskActor;
    private AssetActor flipMenuActor;
    private AssetActor deleteMenuActor;
    private AssetActor scaleMenuActor;
    private AssetActor turnAroundMenuActor;
    private AssetActor switchMenuActor;
    private AssetActor moreMenuActor;
    /**
     * Entity currently carrying the selection highlight; shared by all gesture handlers and the
     * menu layout, and replaced only through tap, selectEntity or cancelSelectEntity.
     */
    private IMetaEntity selectedEntity;
    /**
     * Scale and rotation of the selected entity captured at touch-down or selection time; zoom,
     * pinch and scale-menu drags apply their change relative to these so the transform does not
     * compound frame after frame.
     */
    private float initScale = 1f; // 操作菜单初始缩放
    private float initRotation = 1f;
    /**
     * True only while the drag that started on scaleMenuActor is in progress; it turns pan into
     * resize/rotate and suppresses fling movement.
     */
    private boolean isDragScaleMenu = false; // 是否拖拽缩放或旋转菜单
    /**
     * Touch-down point of a scale-menu drag in this group's coordinates.
     */
    private float downX, downY;
    /**
     * Selected entity's origin converted into this group's coordinates at touch-down; scale and
     * rotation are measured around this point.
     */
    private float originX, originY;
    /**
     * Remaining fling velocity, decayed in checkChanged until both axes reach zero.
     */
    private float velX, velY;
    private boolean isFling = false;
    /**
     * Relative path of the current mask, kept so captureCurrentBlockWithMask can rebuild both its
     * local file and its remote URL.
     */
    private String maskUrl;

    public BlockEditorGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        // Registered as a capture listener so this group sees every gesture before the touched
        // child does.
        addCaptureListener(new ActorGestureListenerProxy(this));
        // Layers are added in block, cover, menu order, so menus always render above the mask and
        // the mask above the block.
        blockLayer = new Layer(assetManager, batch, shapeRenderer, 0);
        coverLayer = new Layer(assetManager, batch, shapeRenderer, 5);
        menuLayer = new Layer(assetManager, batch, shapeRenderer, 10);
        addActor(blockLayer);
        addActor(coverLayer);
        addActor(menuLayer);
        maskActor = new FileActor(assetManager, shapeRenderer);
        // Initial mask size only; sizeChanged resizes it to the group whenever setBlockData sets
        // the block size.
        maskActor.setBounds(0, 0, 640f, 800f);
        // The cover layer ignores touches so taps pass through the mask to the block's entities.
        coverLayer.setTouchable(Touchable.disabled);
        coverLayer.addActor(maskActor);
        flipMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_flip_50.png", 48);
        deleteMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/delete_red.png", 48);
        scaleMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/xz.png", 48);
        turnAroundMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/zs.png", 48);
        switchMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/icon_qiehuan.png", 48);
        moreMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/more.png", 48);
        // Status 98 switches the scale menu to the zoom texture; updateMenuActor chooses between
        // status 98 and 100 depending on the selected entity type.
        scaleMenuActor.setStatusTexture(98, "Images/Create/btn_zoom_50.png");
        // All menus start hidden and become visible only once setMenuActorPosition places them
        // next to a selected entity.
        flipMenuActor.setVisible(false);
        deleteMenuActor.setVisible(false);
        scaleMenuActor.setVisible(false);
        turnAroundMenuActor.setVisible(false);
        switchMenuActor.setVisible(false);
        moreMenuActor.setVisible(false);
        menuLayer.addActor(flipMenuActor);
        menuLayer.addActor(deleteMenuActor);
        menuLayer.addActor(scaleMenuActor);
        menuLayer.addActor(turnAroundMenuActor);
        menuLayer.addActor(switchMenuActor);
        menuLayer.addActor(moreMenuActor);
    }

    /**
     * Resets per-gesture flags and snapshots the selected entity's transform; when the first
     * finger lands on the scale menu it also records the down point and pivot used by pan.
     */
    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        // Stops the event so children and parent listeners do not also handle this touch.
        event.stop();
        isDragScaleMenu = false;
        isFling = false;
        // Only the first pointer starts a scale-menu drag or refreshes the snapshot; a second
        // finger down leaves them as they are for zoom and pinch.
        if (pointer == 0) {
            if (selectedEntity != null && selectedEntity.isSelected()) {
                initScale = selectedEntity.getScaleX();
                initRotation = selectedEntity.getRotation();
                if (listener.getTouchDownTarget() == scaleMenuActor) {
                    isDragScaleMenu = true;
                    downX = x;
                    downY = y;
                    Vector2 vector2 = Pools.obtain(Vector2.class);
                    vector2.set(selectedEntity.getOriginX(), selectedEntity.getOriginY());
                    // The origin is stored in this group's space because pan receives x and y in
                    // the same space, so the distances and angles in pan are comparable.
                    selectedEntity.localToAscendantCoordinates(this, vector2);
                    originX = vector2.x;
                    originY = vector2.y;
                    // The pooled vector goes back to the pool immediately; only its copied x and y
                    // are kept.
                    Pools.free(vector2);
                }
            }
        }
    }

    /**
     * Restores the Android-side child menu that pan hid, whenever an entity is selected in a
     * loaded block.
     */
    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        if (selectedEntity != null) {
            if (getCurrentEditBlock() != null) {
                if (blockEditorBridge != null)
                    blockEditorBridge.restoreCurrentChildrenMenu();
            }
        }
    }

    /**
     * Routes a tap by the actor that received the touch-down: a menu button runs its action, the
     * scale menu does nothing, an enabled entity is selected or clicked, and anything else asks
     * the bridge to clear the selection.
     */
    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (listener.getTouchDownTarget() == deleteMenuActor) {
            onClickDeleteMenu();
        } else if (listener.getTouchDownTarget() == flipMenuActor) {
            onClickFlipMenu();
        } else if (listener.getTouchDownTarget() == turnAroundMenuActor) {
            onClickTurnAroundMenu();
        } else if (listener.getTouchDownTarget() == moreMenuActor) {
            onClickMoreMenu();
        } else if (listener.getTouchDownTarget() == switchMenuActor) {
            onClickSwitchMenu();
        } else if (listener.getTouchDownTarget() == scaleMenuActor) {
            // ignore - nothing
        } else if (listener.getTouchDownTarget() != null
                && listener.getTouchDownTarget() instanceof IMetaEntity
                && ((IEntity) listener.getTouchDownTarget()).isEnable()) {
            // A second tap on the already selected entity counts as a click rather than a
            // reselection.
            if (selectedEntity != null && selectedEntity == listener.getTouchDownTarget()) {
                if (selectedEntity.isClickable()) {
                    // The tap point is converted from the listener actor's space into the entity's
                    // own space so isClick can test it against the entity's local geometry.
                    Vector2 vector2 = Pools.obtain(Vector2.class);
                    if (event.getListenerActor() != null
                            && event.getListenerActor().isAscendantOf(listener.getTouchDownTarget())) {
                        vector2.set(x, y);
                        CreationUtil.ascendantToLocalCoordinates(event.getListenerActor(), listener.getTouchDownTarget(), vector2);
                        // Reports the click only when the entity accepts the point and a bridge
                        // exists; a tap on a non-clickable part of the entity does nothing.
                        if (selectedEntity.isClick(vector2.x, vector2.y) && blockEditorBridge != null) {
                            blockEditorBridge.onClickEntity(selectedEntity.getData());
                        }
                    }
                    Pools.free(vector2);
                }
            } else {
                // Selecting a new entity first deselects the old one so only one entity shows the
                // highlight and menus.
                cancelSelectEntity();
                selectedEntity = (IMetaEntity) listener.getTouchDownTarget();
                selectedEntity.setSelected(true);
                initScale = selectedEntity.getScaleX();
                initRotation = selectedEntity.getRotation();
                updateMenuActor();
                if (blockEditorBridge != null) {
                    // Subscribed without handlers: the returned stream is run only to update the
                    // Android selection UI, and its result is ignored.
                    blockEditorBridge.selectEntityOnlyUpdateAndroidUI(selectedEntity.getData())
                            .subscribe();
                }
            }
        } else {
            // The clear is routed through the bridge instead of calling cancelSelectEntity here,
            // so the Android side also learns about it.
            if (blockEditorBridge != null) {
                blockEditorBridge.cancelSelectEntity();
            }
        }
    }

    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float x, float y) {
        return false;
    }

    /**
     * Only stores the release velocity; the motion itself happens frame by frame in checkChanged.
     */
    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {
        isFling = true;
        velX = velocityX;
        velY = velocityY;
    }

    /**
     * Applies one frame of fling motion to the selected entity and keeps the menus beside it; a
     * scale-menu drag never turns into a fling move.
     */
    @CallSuper
    private void onFlingDistance(float deltaX, float deltaY) {
        if (selectedEntity == null) return;
        if (isDragScaleMenu) return;
        if (getCurrentEditBlock() != null) {
            getCurrentEditBlock().moveSelectedEntity(selectedEntity, deltaX, deltaY);
            updateMenuActor();
        }
    }

    /**
     * Drag handler with two modes: dragging the scale menu resizes or scales/rotates the selected
     * entity, while dragging anything else moves it by the pointer delta.
     */
    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (selectedEntity == null) return;
        if (getCurrentEditBlock() == null) return;
        if (isDragScaleMenu) {
            // A non-free dialogue is resized rather than scaled, so it cannot be rotated from this
            // menu.
            if (selectedEntity instanceof DialogueEntity
                    && !((DialogueEntity) selectedEntity).isFreeType()) {
                float width = selectedEntity.getWidth();
                float height = selectedEntity.getHeight();
                // The size grows by twice the delta because the box then shifts back by half the
                // growth, keeping its centre fixed; for example width 200 and deltaX 10 give 220,
                // then a move of (200-220)/2 = -10 in x.
                float finalWidth = width + deltaX * 2f;
                float finalHeight = height + deltaY * 2f;
                // Minimum box size is 116 by 96, so a drag toward the centre can shrink the
                // dialogue only down to that size.
                if (finalWidth < 116f) {
                    finalWidth = 116f;
                }
                if (finalHeight < 96f) {
                    finalHeight = 96f;
                }
                DialogueEntity dialogueEntity = (DialogueEntity) selectedEntity;
                dialogueEntity.setSize(finalWidth, finalHeight);
                // Shifts the entity by half the size change so the resize is centred; when the
                // minimum size applies, the shift uses the clamped size.
                getCurrentEditBlock().moveSelectedEntity(selectedEntity,
                        (width - finalWidth) / 2f, (height - finalHeight) / 2f);
            } else {
                // Scale follows the ratio of the pointer's current and initial distances from the
                // pivot; with a down distance of 50 and a current distance of 75 the entity
                // becomes initScale × 1.5.
                selectedEntity.setScale(initScale * (Vector2.dst(x, y, originX, originY)
                        / Vector2.dst(downX, downY, originX, originY)));
                // Rotation is the change in angle of the pivot-to-pointer line since touch-down,
                // converted to degrees and added to the snapshot before fixRotation normalises it.
                float rotation = MathUtils.atan2(y - originY, x - originX) - MathUtils.atan2(downY - originY, downX - originX);
                rotation = rotation * MathUtils.radiansToDegrees;
                selectedEntity.setRotation(CreationUtil.fixRotation(initRotation + rotation));
            }
        } else {
            // A plain drag moves the entity through the block so the block controls how the move
            // is applied.
            getCurrentEditBlock().moveSelectedEntity(selectedEntity, deltaX, deltaY);
        }
        if (blockEditorBridge != null) {
            // The Android child menu stays hidden while dragging and comes back in touchUp.
            blockEditorBridge.hideCurrentChildrenMenu();
        }
        updateMenuActor();
    }

    /**
     * Two-finger scale based on the finger distance ratio, for example 300/200 gives initScale ×
     * 1.5; non-free dialogues are excluded because they are sized through the scale menu instead.
     */
    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {
        if (selectedEntity != null) {
            if (!(selectedEntity instanceof DialogueEntity)
                    || ((DialogueEntity) selectedEntity).isFreeType()) {
                selectedEntity.setScale(initScale * (distance / initialDistance));
                updateMenuActor();
            }
        }
    }

    /**
     * Two-finger rotation: the angle change of the line between the two pointers is added to the
     * rotation snapshot, under the same dialogue exclusion as zoom.
     */
    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (selectedEntity != null) {
            if (!(selectedEntity instanceof DialogueEntity)
                    || ((DialogueEntity) selectedEntity).isFreeType()) {
                //计算旋转角度
                float rotation = MathUtils.atan2(pointer2.y - pointer1.y, pointer2.x - pointer1.x) - MathUtils.atan2(initialPointer2.y - initialPointer1.y, initialPointer2.x - initialPointer1.x);
                rotation = rotation * MathUtils.radiansToDegrees;
                selectedEntity.setRotation(CreationUtil.fixRotation(initRotation + rotation));
                updateMenuActor();
            }
        }
    }

    /**
     * Per-frame hook that runs the fling decay; it does nothing unless fling set isFling.
     */
    @Override
    protected void checkChanged() {
        if (isFling) {
            float delta = Gdx.graphics.getDeltaTime();
            // Velocity is decayed before it is used, so the first frame moves at 85% of the
            // release speed; 1000 px/s at 1/60 s moves about 14.2 px, then about 12.0 px on the
            // next frame.
            velX = velX * FLING_RATE;
            velY = velY * FLING_RATE;
            // Components below 0.01 snap to zero so the geometric decay ends; from 1000 px/s this
            // takes about 71 frames.
            if (Math.abs(velX) < 0.01f) velX = 0;
            if (Math.abs(velY) < 0.01f) velY = 0;
            if (velX == 0 && velY == 0) {
                isFling = false;
            } else {
                // Distance for this frame is velocity times frame time, so the glide distance
                // stays similar across frame rates.
                onFlingDistance(velX * delta, velY * delta);
            }
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        maskActor.setSize(getWidth(), getHeight());
    }

    /**
     * Lays out the menu set for the selected entity's type and hides every menu when nothing is
     * selected; call it after any change to the selection or to the entity's transform.
     */
    private void updateMenuActor() {
        Vector2 vector2 = Pools.obtain(Vector2.class);
        if (selectedEntity != null && selectedEntity.isSelected()) {
            // Every selected type gets the scale menu, with status 100 by default.
            setMenuActorPosition(vector2, scaleMenuActor, 18);
            scaleMenuActor.setStatus(100);
            // Characters get delete, turn-around and more, and no flip or switch.
            if (selectedEntity instanceof CharacterEntity) {
                setMenuActorPosition(vector2, deleteMenuActor, 10);
                setMenuActorPosition(vector2, turnAroundMenuActor, 12);
                setMenuActorPosition(vector2, moreMenuActor, 20);
                flipMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
            } else if (selectedEntity instanceof StoryboardEntity) {
                setMenuActorPosition(vector2, deleteMenuActor, 20);
                setMenuActorPosition(vector2, switchMenuActor, 12);
                turnAroundMenuActor.setVisible(false);
                flipMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            } else if (selectedEntity instanceof DialogueEntity
                    && !((DialogueEntity) selectedEntity).isFreeType()) {
                DialogueEntity dialogueEntity = (DialogueEntity) selectedEntity;
                if (dialogueEntity.isFreeType()) {
                    setMenuActorPosition(vector2, deleteMenuActor, 20);
                    setMenuActorPosition(vector2, flipMenuActor, 12);
                } else {
                    // Non-free dialogues get delete plus the scale menu in its zoom state (status
                    // 98), used for centred resizing in pan; free dialogues fall to the last
                    // branch.
                    setMenuActorPosition(vector2, deleteMenuActor, 12);
                    scaleMenuActor.setStatus(98);
                    flipMenuActor.setVisible(false);
                }
                turnAroundMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            } else {
                // Any other entity type, including free dialogues, gets delete and flip.
                setMenuActorPosition(vector2, deleteMenuActor, 20);
                setMenuActorPosition(vector2, flipMenuActor, 12);
                turnAroundMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            }
        } else {
            // With no selection all menus are hidden, including the scale menu.
            scaleMenuActor.setVisible(false);
            deleteMenuActor.setVisible(false);
            turnAroundMenuActor.setVisible(false);
            flipMenuActor.setVisible(false);
            switchMenuActor.setVisible(false);
            moreMenuActor.setVisible(false);
        }
        // The pooled vector is shared by every setMenuActorPosition call in this pass and freed
        // once at the end.
        Pools.free(vector2);
    }

    /**
     * Places one menu on an anchor point of the selected entity chosen by childrenAlign, centres
     * the menu on that point, clamps it inside the block and shows it; without a selection or a
     * block it hides the menu instead.
     */
    private void setMenuActorPosition(Vector2 vector2, Actor menuActor, int childrenAlign) {
        if (selectedEntity != null
                && selectedEntity.isSelected()
                && getCurrentEditBlock() != null) {
            vector2.set(selectedEntity.getTouchableX(childrenAlign), selectedEntity.getTouchableY(childrenAlign));
            // The anchor is in the entity's local space and is converted to this group's space,
            // where the menus live.
            selectedEntity.localToAscendantCoordinates(this, vector2);
            // Subtracting the menu's origin puts the menu's origin, not its corner, on the anchor
            // point.
            vector2.x -= menuActor.getOriginX();
            vector2.y -= menuActor.getOriginY();
            // Clamping keeps the menu reachable: x stays between 0 and block width minus menu
            // width, and y between the block's bottom and its top minus menu height.
            if (vector2.x < 0) vector2.x = 0;
            if (vector2.x > getCurrentEditBlock().getWidth() - menuActor.getWidth())
                vector2.x = getCurrentEditBlock().getWidth() - menuActor.getWidth();
            if (vector2.y < getCurrentEditBlock().getY()) vector2.y = getCurrentEditBlock().getY();
            if (vector2.y > getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - menuActor.getHeight())
                vector2.y = getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - menuActor.getHeight();
            menuActor.setPosition(vector2.x, vector2.y);
            menuActor.setVisible(true);
        } else {
            menuActor.setVisible(false);
        }
    }

    private void onClickDeleteMenu() {
        if (selectedEntity != null) {
            if (blockEditorBridge != null) {
                blockEditorBridge.deleteEntityInCurrentBlock(selectedEntity.getData());
            }
        }
    }

    /**
     * Selects the entity matching the given data inside the current block and emits that entity's
     * data; selection work runs when subscribed, and without a block the input data is emitted
     * unchanged and nothing is selected.
     */
    public Observable<MetaData> selectEntity(MetaData metaData) {
        return Observable.just(metaData)
                .flatMap(new Function<MetaData, ObservableSource<MetaData>>() {
                    @Override
                    public ObservableSource<MetaData> apply(final MetaData metaData) throws Exception {
                        // The block is read at subscription time, not when selectEntity is called.
                        Block currentEditBlock = getCurrentEditBlock();
                        if (currentEditBlock != null)
                            return currentEditBlock
                                    .findEntity(metaData)
                                    .map(new Function<IMetaEntity, MetaData>() {
                                        @Override
                                        public MetaData apply(IMetaEntity iMetaEntity) throws Exception {
                                            // Reselecting the already selected entity skips
                                            // deselection, so its transform snapshots and menus
                                            // stay as they are.
                                            if (iMetaEntity != selectedEntity) {
                                                cancelSelectEntity();
                                                selectedEntity = iMetaEntity;
                                                selectedEntity.setSelected(true);
                                                initScale = selectedEntity.getScaleX();
                                                initRotation = selectedEntity.getRotation();
                                                updateMenuActor();
                                            }
                                            return iMetaEntity.getData();
                                        }
                                    });
                        return Observable.just(metaData);
                    }
                });
    }

    /**
     * Clears the highlight and hides the menus; it does nothing when nothing is selected and does
     * not notify the bridge.
     */
    public void cancelSelectEntity() {
        if (selectedEntity != null) {
            selectedEntity.setSelected(false);
            selectedEntity = null;
            updateMenuActor();
        }
    }

    /**
     * Turning a character is delegated entirely to the bridge; this class never changes the
     * character's direction itself.
     */
    private void onClickTurnAroundMenu() {
        if (blockEditorBridge != null) {
            blockEditorBridge.turnCurrentCharacterToNextDirection();
        }
    }

    /**
     * Tells the bridge whether the selection is a character so the title bar can be chosen for
     * that type.
     */
    private void onClickMoreMenu() {
        if (blockEditorBridge != null) {
            blockEditorBridge.showSelectedEntityTitleBar(selectedEntity instanceof CharacterEntity);
        }
    }

    /**
     * Advances a storyboard entity to its next direction through its data; failures are shown as a
     * toast and logged, and the stream is tied to the bridge's lifecycle.
     */
    private void onClickSwitchMenu() {
        if (selectedEntity != null
                && selectedEntity instanceof StoryboardEntity
                && blockEditorBridge != null) {
            ((StoryboardEntity) selectedEntity).getData().turnToNextDirection()
                    .compose(blockEditorBridge.bindToLifecycle())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            LogUtils.d("next storyboard:" + s);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    private void onClickFlipMenu() {
        if (selectedEntity != null) {
            // Flip toggles between -1 and 1; any value other than -1 becomes -1.
            selectedEntity.setFlipX(selectedEntity.isFlipX() == -1 ? 1 : -1);
        }
    }

    /**
     * Rebuilds the editor for new block data, comparing by reference so passing the same instance
     * again keeps the current block, selection and mask.
     */
    public void setBlockData(BlockData blockData) {
        if (currentEditBlock == null
                || currentEditBlock.getData() != blockData) {
            // The old block is removed and the selection cleared before the new block is built so
            // no menu or reference points into the discarded block.
            blockLayer.clear();
            cancelSelectEntity();
            setCurrentEditBlock(null);
            if (blockData != null) {
                Block block;
                // Storyboard data gets the storyboard block type; only plain blocks clear the
                // mask, so a storyboard keeps the mask set for it.
                if (blockData instanceof StoryboardBlockData) {
                    block = new StoryboardBlock(assetManager, batch, shapeRenderer, (StoryboardBlockData) blockData);
                } else {
                    block = new Block(assetManager, batch, shapeRenderer, blockData);
                    setMaskUrl(null);
                }
                blockLayer.addActor(block);
                setCurrentEditBlock(block);
                // Sizing the group to the data also resizes the mask through sizeChanged; null
                // data leaves an empty editor at its previous size.
                setSize(blockData.getWidth(), blockData.getHeight());
            }
        }
    }

    /**
     * Points the mask at a relative path; null or empty removes the mask image.
     */
    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
        if (maskActor != null) {
            if (TextUtils.isEmpty(maskUrl)) {
                maskActor.setFile(null, null);
            } else {
                // The same relative path gives both the cached local file under the server public
                // directory and the remote URL built from the public base URL.
                maskActor.setFile(
                        FileUtil.getFilePath(FileUtil.getServerPublicDir(), maskUrl),
                        Config.getQiniuPublicUrl() + maskUrl
                );
            }
        }
    }

    public void setBlockEditorBridge(IBlockEditorBridge blockEditorBridge) {
        this.blockEditorBridge = blockEditorBridge;
    }

    protected void setCurrentEditBlock(Block currentEditBlock) {
        this.currentEditBlock = currentEditBlock;
    }

    protected Block getCurrentEditBlock() {
        return currentEditBlock;
    }

    /**
     * Captures a preview of the current block and pushes it to the preview subject; it does
     * nothing unless a block, a subscriber and a bridge all exist.
     */
    public void captureCurrentEditBlockPreview(final int outputW, final int outputH) {
        final Block block = getCurrentEditBlock();
        if (block != null
                && currentBlockPreviewSubject.hasObservers()
                && blockEditorBridge != null) {
            // Polls every 200 ms until the block reports ready, then captures only once, so a
            // capture never runs on a block still loading its assets.
            Observable.interval(200, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Exception {
                            return block.isReady();
                        }
                    })
                    .take(1)
                    .flatMap(new Function<Long, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(Long aLong) throws Exception {
                            return block.capture(Pixmap.Format.RGBA8888, outputW, outputH);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(blockEditorBridge.bindToLifecycle())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            // Observers are checked again because they may have unsubscribed while
                            // the capture was running.
                            if (currentBlockPreviewSubject.hasObservers()) {
                                currentBlockPreviewSubject.onNext(bitmap);
                            }
                        }
                    });
        }
    }

    public PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject() {
        return currentBlockPreviewSubject;
    }

    /**
     * Same polling capture as the block preview, but for the selected entity, which must be an
     * AbsGroup because capture is defined there.
     */
    public void captureCurrentSelectedEntityPreview(final int outputW, final int outputH) {
        // The selection is copied into a final local so the pending capture keeps the entity
        // selected at call time even if the selection changes before it runs.
        final IMetaEntity selectedEntity = this.selectedEntity;
        if (selectedEntity != null
                && selectedEntity instanceof AbsGroup
                && currentSelectedEntityPreviewSubject.hasObservers()
                && blockEditorBridge != null) {
            Observable.interval(200, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) throws Exception {
                            return selectedEntity.isReady();
                        }
                    })
                    .take(1)
                    .flatMap(new Function<Long, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(Long aLong) throws Exception {
                            return ((AbsGroup) selectedEntity).capture(Pixmap.Format.RGBA8888, outputW, outputH);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(blockEditorBridge.bindToLifecycle())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            if (currentSelectedEntityPreviewSubject.hasObservers()) {
                                currentSelectedEntityPreviewSubject.onNext(bitmap);
                            }
                        }
                    });
        }
    }

    public PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject() {
        return currentSelectedEntityPreviewSubject;
    }

    /**
     * Writes the current block to the given file at the requested size; with no block it fails
     * with a localized initialisation error.
     */
    Observable<File> captureCurrentBlock(final File file, final int outputW, final int outputH) {
        Block block = this.currentEditBlock;
        if (block == null) {
            return Observable.error(new ToastException(AppUtils.getApplication().getString(com.evneren.gugu.R.string.gugu_data_init_error)));
        }
        return block.capture(Pixmap.Format.RGBA8888, file.getAbsolutePath(), outputW, outputH);
    }

    /**
     * Exports the current block as a PNG, cutting out the mask's opaque areas when a mask is set,
     * then uploads it and emits the block data once the upload finishes.
     */
    @SuppressWarnings("unchecked")
    public Observable<BlockData> captureCurrentBlockWithMask(final int outputW, final int outputH) {
        final Block block = getCurrentEditBlock();
        if (block != null) {
            // The mask path is copied now so a later setMaskUrl does not change an export already
            // in flight.
            final String maskUrl = this.maskUrl;
            String fileName = QiniuUtil.newComicTitleFileName(block.getData().getOrder(), ".png");
            String fileUrl = QiniuUtil.newQiniuComicTitlePath(fileName);
            // The target URL is stored on the block data before capturing, so it stays set even if
            // the capture or upload later fails.
            block.getData().setFileUrl(fileUrl);
            // The branch is picked inside the stream, so nothing is captured or downloaded until
            // someone subscribes.
            return Observable.just(TextUtils.isEmpty(maskUrl))
                    .flatMap(new Function<Boolean, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(Boolean isNoMask) throws Exception {
                            if (isNoMask) {
                                // Without a mask the block is captured straight into its local
                                // file.
                                return block
                                        .capture(Pixmap.Format.RGBA8888, block.getData().getLocalFile().getAbsolutePath(), outputW, outputH);
                            } else {
                                final String maskImageUrl = Config.getQiniuPublicUrl() + maskUrl;
                                final File maskImageFile = FileUtil.getFile(FileUtil.getServerPublicDir(), maskUrl);
                                LogUtils.d("maskImageUrl=" + maskImageUrl + "  maskImageFile=" + maskImageFile);
                                // The mask is downloaded to its local cache path first, because
                                // the pixel loop reads it from that file.
                                return RepositoryProvider.providerDownload()
                                        .download(maskImageUrl, maskImageFile)
                                        .flatMap(new Function<File, ObservableSource<byte[]>>() {
                                            @Override
                                            public ObservableSource<byte[]> apply(File file) throws Exception {
                                                // Raw RGBA pixels are captured instead of a file so
                                                // they can be edited before the PNG is written.
                                                return block.capturePixels(Pixmap.Format.RGBA8888, outputW, outputH);
                                            }
                                        })
                                        .observeOn(Schedulers.io())
                                        .map(new Function<byte[], File>() {
                                            @Override
                                            public File apply(byte[] bytes) throws Exception {
                                                LogUtils.d("start copy capture image");
                                                long timestamp = System.currentTimeMillis();
                                                // The pixel work runs on the io scheduler; the copy
                                                // assumes the captured bytes hold exactly outputW ×
                                                // outputH × 4 values.
                                                Pixmap pixmap = new Pixmap(outputW, outputH,
                                                        Pixmap.Format.RGBA8888);
                                                // 复制像素到pixmap
                                                BufferUtils.copy(
                                                        bytes,
                                                        0,
                                                        pixmap.getPixels(), bytes.length);
                                                FileHandle maskFileHandle = Gdx.files
                                                        .absolute(maskImageFile
                                                                .getAbsolutePath());
                                                Pixmap maskPixmap = new Pixmap(
                                                        maskFileHandle);
                                                // Rate maps output pixels onto the mask using the
                                                // larger of the two size ratios; a 1280×1600 mask on
                                                // a 640×800 output gives 2, so output pixel (10, 20)
                                                // reads mask pixel (20, 40).
                                                float rate = Math.max(1f
                                                                * maskPixmap.getWidth()
                                                                / pixmap.getWidth(),
                                                        1f * maskPixmap.getHeight()
                                                                / pixmap.getHeight());
                                                // With blending off, drawing in CLEAR replaces
                                                // pixels with full transparency instead of blending
                                                // with the existing colour.
                                                pixmap.setBlending(Pixmap.Blending.None);
                                                pixmap.setColor(Color.CLEAR);
                                                for (int y = 0; y < pixmap.getHeight(); y++) {
                                                    for (int x = 0; x < pixmap
                                                            .getWidth(); x++) {
                                                        // getPixel returns an RGBA8888 value, so the low
                                                        // byte is the mask's alpha at the sampled point.
                                                        int t = maskPixmap
                                                                .getPixel((int) (x * rate),
                                                                        (int) (y * rate))
                                                                & 0xff;
                                                        float alpha = t / 255f;
                                                        // Every output pixel where the mask has any opacity
                                                        // is made transparent, leaving the block visible
                                                        // only through the mask's fully transparent area.
                                                        if (alpha != 0) {
                                                            pixmap.drawPixel(x, y);
                                                        }
                                                    }
                                                }
                                                FileHandle fileHandle = Gdx.files
                                                        .absolute(block.getData().getLocalFile().getAbsolutePath());
                                                // The masked image overwrites the block's local
                                                // file, and both pixmaps are disposed afterwards to
                                                // free their native memory.
                                                PixmapIO.writePNG(fileHandle, pixmap);
                                                maskPixmap.dispose();
                                                pixmap.dispose();
                                                LogUtils.d(
                                                        "end output capture image.  duration:"
                                                                + (System.currentTimeMillis() - timestamp));
                                                return fileHandle.file();
                                            }
                                        });
                            }
                        }
                    })
                    .map(new Function<File, BlockData>() {
                        @Override
                        public BlockData apply(File file) throws Exception {
                            return block.getData();
                        }
                    })
                    .flatMap(new Function<BlockData, ObservableSource<BlockData>>() {
                        // The upload stores the local file at the URL assigned earlier, and its
                        // result string is replaced with the block data so callers get the updated
                        // data.
                        @Override
                        public ObservableSource<BlockData> apply(final BlockData blockData) throws Exception {
                            // 上传分镜
                            return BlockUploadManager.get()
                                    .upload(blockData.getFileUrl(), blockData.getLocalFile())
                                    .map(new Function<String, BlockData>() {
                                        @Override
                                        public BlockData apply(String s) throws Exception {
                                            return blockData;
                                        }
                                    });
                        }
                    });
        }
        // Reached only when no block is loaded.
        return Observable.error(new Exception("分镜未初始化"));
    }

    /**
     * The editor group has no assets of its own to wait for, so it always reports ready.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Children are positioned from their bottom-left corner by default.
     */
    @Override
    public int getDefaultOriginAlign() {
        return Align.bottomLeft;
    }
}
