/*
 * Hosts one editable block in a bottom layer, a touch-disabled cover layer holding a character
 * mask, and a knob menu layer on top that also holds a save button. Every gesture arrives through
 * a capture listener proxy and is filtered by the current edit mode: FILTER ignores all gestures,
 * SAVE only reacts to a touch-down on the visible save button, and the other modes forward to the
 * menu layer. Taps select an entity, confirm a second tap on the selected one, or in HIGHLIGHT
 * mode move the mask to a tapped character. The single selected entity is shared by tap handling,
 * the knob actions, selectEntity and setBlockData, and each select or unselect is reported to the
 * state listener. changeEditorMode does nothing until setBlockData has supplied data; entering
 * SAVE mints an image id that captureBlock later pairs with the rendered bitmap.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.gdx.entity.CloudEntity;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.IEntity;
import com.evneren.lib.gdx.scene2d.Layer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * edit block
 *
 */

public class CoverEditorBlockGroup extends AbsGroup implements IActorGestureListenerProxy {
    private Layer blockLayer;
    private Layer coverLayer;
    private KnobMenuLayer menuLayer;
    /**
     * Null until setBlockData receives non-null data, and most methods return early while it is
     * null or has no data.
     */
    private Block currentEditBlock;
    /**
     * At most one entity is selected; it is set only in setSelectedEntity and cleared only in
     * cancelSelectEntity.
     */
    private IMetaEntity selectedEntity;
    private CompositeDisposable disposables = new CompositeDisposable();
    private CharacterMaskGroup maskGroup;
    /**
     * Changed only by changeEditorMode, which leaves it untouched while no block data is loaded.
     */
    private CoverGame.EditMode mCurrentEditMode = CoverGame.EditMode.EDIT;
    private AssetActor saveButtonActor;
    /**
     * Non-null only while in SAVE mode; touchDown and captureBlock both refuse to save while it is
     * null.
     */
    private @Nullable String currentImageUUid;

    CoverEditorBlockGroup(int sizeType, @NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        super(assetManager, batch, shapeRenderer);
        // Registered as a capture listener, so gestures reach this group during the capture phase,
        // before the touched children handle them.
        addCaptureListener(new ActorGestureListenerProxy(this));
        blockLayer = new Layer(assetManager, batch, shapeRenderer, 0);
        coverLayer = new Layer(assetManager, batch, shapeRenderer, 5);
        menuLayer = new KnobMenuLayer(assetManager, batch, shapeRenderer, 10);
        menuLayer.setKnobActionListener(new KnobMenuLayer.KnobActionListener() {

            @Override
            public void onKnobClicked(KnobMenuLayer.KnobAction action, @NonNull IMetaEntity entity) {
                switch (action) {
                    case SWITCH:
                        onClickSwitchMenu(entity);
                        break;
                    case FLIP:
                        onClickFlipMenu(entity);
                        break;
                    case TURN:
                        onClickTurnAroundMenu(entity);
                        break;
                    case MORE:
                        onClickMoreMenu(entity);
                        break;
                    case DELETE:
                        onClickDeleteMenu(entity);
                        break;
                }
            }
        });

        // Added in this order so the menu layer draws above the mask and the mask draws above the
        // block.
        addActor(blockLayer);
        addActor(coverLayer);
        addActor(menuLayer);
        // Lives in the menu layer and stays hidden until SAVE mode is entered with non-empty data.
        saveButtonActor = new AssetActor(assetManager, shapeRenderer, "Images/Cover/btn_save.png", 60);
        saveButtonActor.setVisible(false);
        menuLayer.addActor(saveButtonActor);
        // Size type 2 gives a 716 by 1036 group with knobs and save button scaled by 1.6; any
        // other value gives 640 by 400 at normal scale.
        if (sizeType == 2) {
            setSize(716, 1036);
            menuLayer.setKnobScale(1.6f);
            saveButtonActor.setScale(1.6f);
            // getWidth and getHeight of an actor do not include its scale, so the 1.6 factor is
            // applied here to keep the scaled button in the top-right corner.
            saveButtonActor.setPosition((float) (getWidth() - saveButtonActor.getWidth() * 1.6), (float) (getHeight() - saveButtonActor.getHeight() * 1.6));
        } else {
            setSize(640, 400);
            saveButtonActor.setPosition(getWidth() - saveButtonActor.getWidth(), getHeight() - saveButtonActor.getHeight());

        }
        // The mask spans the whole group; its bounds are set here once and are not updated in
        // sizeChanged.
        maskGroup = new CharacterMaskGroup(assetManager, batch, shapeRenderer);
        maskGroup.setBounds(0, 0, getWidth(), getHeight());
        // Disabling touch on the cover layer lets taps pass through the mask to the block entities
        // underneath.
        coverLayer.setTouchable(Touchable.disabled);
        coverLayer.addActor(maskGroup);
    }

    /**
     * If there is no block data the call returns before storing the mode, so the same call can be
     * retried once data is set.
     */
    public void changeEditorMode(@NonNull CoverGame.EditMode mode) {
        if (mode == mCurrentEditMode) {
            return;
        }

        if (this.currentEditBlock == null || this.currentEditBlock.getData() == null) {
            return;
        }

        BlockData blockData = this.currentEditBlock.getData();
        mCurrentEditMode = mode;
        // HIGHLIGHT masks the left-most character, the one with the smallest x; with characters at
        // x 120 and 40 the one at 40 wins, and on equal x the first one found is kept.
        if (mCurrentEditMode == CoverGame.EditMode.HIGHLIGHT) {
            CharacterEntityData targetCharacter = null;
            for (MetaData it : blockData.getAllEntities()) {
                if (it instanceof CharacterEntityData) {
                    CharacterEntityData character = (CharacterEntityData) it;
                    if (targetCharacter == null
                            || character.getX() < targetCharacter.getX()) {
                        targetCharacter = character;
                    }
                }
            }
            if (targetCharacter != null) {
                maskGroup.setCharacter(targetCharacter);
            }
        } else {
            // Any mode other than HIGHLIGHT clears the mask.
            maskGroup.reset();
        }
        // Gestures are ignored in FILTER mode, so a selection left in place could not be changed;
        // it is dropped here.
        if (mCurrentEditMode == CoverGame.EditMode.FILTER) {
            cancelSelectEntity();
        }

        // Each entry into SAVE creates a fresh random id; the button is shown only with non-empty
        // data and when the editor was not opened from the pencil entry, and leaving SAVE clears
        // the id and hides the button.
        if (mCurrentEditMode == CoverGame.EditMode.SAVE) {
            boolean fromPencil = CoverOpenConfig.getInstance().isFromPencil();
            if (!isDataEmpty() && !fromPencil) {
                saveButtonActor.setVisible(true);
            }
            currentImageUUid = UUID.randomUUID().toString();
        } else {
            currentImageUUid = null;
            saveButtonActor.setVisible(false);
        }
    }

    /**
     * Data counts as empty with no entities, or with exactly one entity on layer 0 that is a
     * ColorEntityData; for example a lone colour entity on layer 1 is not empty. With no block or
     * no data it returns false.
     */
    public boolean isDataEmpty() {
        if (this.currentEditBlock != null && this.currentEditBlock.getData() != null) {
            List<MetaData> allEntities = this.currentEditBlock.getData().getAllEntities();
            if (allEntities.size() <= 0) {
                return true;
            }
            if (allEntities.size() == 1) {
                MetaData data = allEntities.get(0);
                if (data.getLayer() == 0) {
                    return data instanceof ColorEntityData;
                }
            }
        }
        return false;
    }

    /**
     * Works only in HIGHLIGHT mode and only when the mask currently shows a character. The
     * incoming character is first turned to the masked character's direction, and only when that
     * completes are its parts copied into the masked character's data; the subscription sits in
     * disposables so onDispose cancels it.
     */
    public void replaceMaskedCharacter(@NonNull final CharacterEntityData character) {
        if (mCurrentEditMode != CoverGame.EditMode.HIGHLIGHT) {
            LogUtils.e("try to replace character in a wrong state: " + mCurrentEditMode);
            return;
        }
        final CharacterEntity characterEntity = maskGroup.getCurrentCharacterActor();
        if (characterEntity != null) {
            int direction = characterEntity.getData().getDirection();
            disposables.add(character.turnToDirection(direction).ignoreElements().subscribe(new Action() {
                @Override
                public void run() {
                    characterEntity.getData().replaceParts(character.getCharacterParts());
                }
            }));
        }
    }

    @Nullable
    public MetaData getSelectedMetaData() {
        return selectedEntity != null ? selectedEntity.getData() : null;
    }

    /**
     * Passed to StateChangeListener; the message is the entity's data for the selection and
     * deletion states and null for END_OF_TOUCH and END_OF_PAN.
     */
    public enum State {
        END_OF_TOUCH,
        END_OF_PAN,
        ENTITY_UNSELECTED,
        ENTITY_SELECTED,
        ENTITY_SELECTED_CONFIRM,
        ENTITY_DELETED
    }

    public interface StateChangeListener {
        void onStateChange(State state, @Nullable MetaData message);
    }

    /**
     * onClickMoreKnob is also fired directly when a CloudEntity becomes selected, not only from
     * the MORE knob.
     */
    public interface ActionListener {
        void onClickMoreKnob(MetaData data);

        void onClickSave();

        void onClickTurnKnob(MetaData data);
    }

    private @Nullable
    StateChangeListener mStateChangeListener;
    private @Nullable
    ActionListener mActionListener;

    /**
     * Every call site checks for null, so passing null simply stops the notifications.
     */
    public void setStateChangeListener(StateChangeListener listener) {
        this.mStateChangeListener = listener;
    }

    public void setOnActionListener(ActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Clearing disposables before the parent dispose cancels pending character replacements and
     * entity lookups.
     */
    @Override
    public void onDispose() {
        disposables.clear();
        super.onDispose();
    }

    /**
     * In SAVE mode the event is never forwarded to the menu layer, and onClickSave fires only when
     * the touched actor is the visible save button and an image id exists.
     */
    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER) {
            return;
        }
        if (mCurrentEditMode == CoverGame.EditMode.SAVE) {
            Actor target = listener.getTouchDownTarget();
            if (saveButtonActor.isVisible() && target == saveButtonActor) {
                if (mActionListener != null && currentImageUUid != null) {
                    mActionListener.onClickSave();
                }
            }
            return;
        }
        menuLayer.touchDown(listener, event, x, y, pointer, button);
    }

    /**
     * END_OF_TOUCH is reported after the menu layer has handled the touch-up.
     */
    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        menuLayer.touchUp(listener, event, x, y, pointer, button);
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChange(State.END_OF_TOUCH, null);
        }
    }

    /**
     * Checks in order: knob taps owned by the menu layer, then enabled meta entities, then
     * anything else, which deselects. A disabled entity is treated like empty space and clears the
     * selection.
     */
    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        Actor target = listener.getTouchDownTarget();
        if (target == null) {
            return;
        }
        if (menuLayer.isTapConsumed(target)) {
            menuLayer.tap(listener, event, x, y, count, button);
            return;
        }
        boolean isEntity = target instanceof IMetaEntity && ((IEntity) target).isEnable();
        if (isEntity) {
            IMetaEntity entity = (IMetaEntity) target;
            // In HIGHLIGHT mode a tap on a character only moves the mask and leaves the selection
            // unchanged; a tap on any other entity does nothing.
            if (mCurrentEditMode == CoverGame.EditMode.HIGHLIGHT) {
                MetaData data = entity.getData();
                if (data instanceof CharacterEntityData) {
                    maskGroup.reset();
                    maskGroup.setCharacter((CharacterEntityData) data);
                }
                return;
            }
            // Cancelling first means the old entity's ENTITY_UNSELECTED is reported before the new
            // entity's ENTITY_SELECTED.
            if (selectedEntity == null || selectedEntity != entity) {
                cancelSelectEntity();
                setSelectedEntity(entity);
            } else if (selectedEntity != null) {
                if (selectedEntity.isClickable()) {
                    // tapping the already selected entity confirms the selection
                    Vector2 point = Pools.obtain(Vector2.class);
                    // The tap point is given in the listener actor's coordinates, so it is
                    // converted into the touched entity's local coordinates before isClick tests
                    // it; the pooled vector is freed after the check, whether or not the
                    // conversion ran.
                    if (event.getListenerActor() != null && event.getListenerActor().isAscendantOf(listener.getTouchDownTarget())) {
                        point.set(x, y);
                        CreationUtil.ascendantToLocalCoordinates(event.getListenerActor(), listener.getTouchDownTarget(), point);
                        if (selectedEntity.isClick(point.x, point.y)) {
                            if (mStateChangeListener != null) {
                                mStateChangeListener.onStateChange(State.ENTITY_SELECTED_CONFIRM, selectedEntity.getData());
                            }
                        }
                    }
                    Pools.free(point);

                }
            }
        } else {
            // click to deselect
            cancelSelectEntity();
        }
    }

    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        // Fling, pan, zoom and pinch are all forwarded unchanged to the menu layer outside FILTER
        // and SAVE.
        menuLayer.fling(listener, event, velocityX, velocityY, button);
    }

    @Override
    protected void checkChanged() {
        // Change checks are delegated entirely to the menu layer.
        menuLayer.checkChangedInternal();
    }

    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        menuLayer.pan(listener, event, x, y, deltaX, deltaY);
        // Reported on every pan callback, not only once when the pan ends.
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChange(State.END_OF_PAN, null);
        }
    }

    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        menuLayer.zoom(listener, event, initialDistance, distance);
    }

    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (mCurrentEditMode == CoverGame.EditMode.FILTER || mCurrentEditMode == CoverGame.EditMode.SAVE) {
            return;
        }
        menuLayer.pinch(listener, event, initialPointer1, initialPointer2, pointer1, pointer2);
    }

    /**
     * Returning false leaves long presses unhandled.
     */
    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float x, float y) {
        return false;
    }

    /**
     * Removes the entity's data from the block data, then cancels the selection, which reports
     * ENTITY_UNSELECTED, and then reports ENTITY_DELETED with the removed data. Nothing happens
     * without block data.
     */
    private void onClickDeleteMenu(@NonNull IMetaEntity entity) {
        if (currentEditBlock != null && currentEditBlock.getData() != null) {
            BlockData bData = currentEditBlock.getData();
            MetaData data = entity.getData();
            bData.removeMetaData(data);
            cancelSelectEntity();
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChange(State.ENTITY_DELETED, data);
            }
        }
    }

    /**
     * Looks up the on-screen entity for the given data through the block and selects it only if it
     * is not already selected; with no block the data is passed through and nothing is selected.
     * The emitted value is ignored, and the subscription is kept in disposables.
     */
    public void selectEntity(MetaData data) {
        disposables.add(Observable.just(data)
                .flatMap(new Function<MetaData, ObservableSource<MetaData>>() {
                    @Override
                    public ObservableSource<MetaData> apply(MetaData data) {
                        Block block = getCurrentEditBlock();
                        return block != null ? block.findEntity(data)
                                .map(new Function<IMetaEntity, MetaData>() {
                                    @Override
                                    public MetaData apply(IMetaEntity iMetaEntity) {
                                        if (iMetaEntity != selectedEntity) {
                                            cancelSelectEntity();
                                            setSelectedEntity(iMetaEntity);
                                        }
                                        return iMetaEntity.getData();
                                    }
                                }) : Observable.just(data);
                    }
                })
                .ignoreElements()
                .subscribe());
    }

    /**
     * Order matters: the listener is told first, while the entity is still selected, then the
     * entity is unmarked, the field cleared and the knob menu detached.
     */
    public synchronized void cancelSelectEntity() {
        if (selectedEntity != null) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChange(State.ENTITY_UNSELECTED, selectedEntity.getData());
            }
            selectedEntity.setSelected(false);
            selectedEntity = null;
            menuLayer.detachFromTarget();
        }
    }

    /**
     * Has no null check, so callers must pass a non-null entity. Selecting a CloudEntity opens its
     * more action at once, and the knob menu is attached last, after the listener and entity have
     * been updated.
     */
    private synchronized void setSelectedEntity(IMetaEntity entity) {
        selectedEntity = entity;
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChange(State.ENTITY_SELECTED, selectedEntity.getData());
        }
        selectedEntity.setSelected(true);
        if (selectedEntity instanceof CloudEntity && mActionListener != null) {
            mActionListener.onClickMoreKnob(selectedEntity.getData());
        }
        menuLayer.attachToTarget(selectedEntity, getCurrentEditBlock(), CoverEditorBlockGroup.this);
    }

    private void onClickSwitchMenu(@NonNull IMetaEntity entity) {

    }

    /**
     * Only characters can be turned; the turn itself is left to the action listener.
     */
    private void onClickTurnAroundMenu(@NonNull IMetaEntity entity) {
        MetaData data = entity.getData();
        if (data instanceof CharacterEntityData) {
            if (mActionListener != null) {
                mActionListener.onClickTurnKnob(data);
            }
        }
    }

    private void onClickFlipMenu(@NonNull IMetaEntity entity) {
        // Toggles the horizontal flip: -1 becomes 1, and any other value, for example 1 or 0,
        // becomes -1.
        entity.setFlipX(entity.isFlipX() == -1 ? 1 : -1);
    }

    private void onClickMoreMenu(@NonNull IMetaEntity entity) {
        MetaData coverData = entity.getData();
        if (coverData != null) {
            if (mActionListener != null) {
                mActionListener.onClickMoreKnob(coverData);
            }
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the cover layer the same size as the group, for example after setBlockData resizes
        // it to the data's dimensions.
        coverLayer.setSize(getWidth(), getHeight());
    }

    @Override
    public int getDefaultOriginAlign() {
        // A bottom-left origin keeps the positions set in the constructor measured from the
        // group's lower-left corner.
        return Align.bottomLeft;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Compares by identity, so passing the same data object again keeps the current block and
     * selection. Any other value clears the layer and selection; null leaves the group empty at
     * its old size, while non-null data builds a new CoverBlock and resizes the group to the
     * data's width and height.
     */
    public void setBlockData(BlockData data) {
        if (currentEditBlock == null || currentEditBlock.getData() != data) {
            blockLayer.clear();
            cancelSelectEntity();
            currentEditBlock = null;
            if (data != null) {
                CoverBlock coverBlock = new CoverBlock(assetManager, batch, shapeRenderer, data);
                blockLayer.addActor(coverBlock);
                currentEditBlock = coverBlock;
                setSize(data.getWidth(), data.getHeight());
            }
        }
    }

    protected Block getCurrentEditBlock() {
        return currentEditBlock;
    }

    public @Nullable
    String getCurrentImageUUid() {
        return currentImageUUid;
    }

    /**
     * Fails at once when there is no block or no image id, that is, outside SAVE mode. Otherwise
     * it waits 200 ms, and if the block is not ready the filter drops it and the stream completes
     * without a bitmap; a ready block is captured as RGBA8888 at outputW by outputH. Subscription
     * happens on the io scheduler.
     */
    public Observable<Pair<String, Bitmap>> captureBlock(final int outputW, final int outputH) {
        final Block block = getCurrentEditBlock();
        final String imageUUid = currentImageUUid;
        if (block == null || imageUUid == null) {
            return Observable.error(new IllegalStateException("Save image in wrong state: " + mCurrentEditMode));
        }
        return Observable.timer(200, TimeUnit.MILLISECONDS)
                .map(new Function<Long, Block>() {
                    @Override
                    public Block apply(Long aLong) {
                        return block;
                    }
                })
                .filter(new Predicate<Block>() {
                    @Override
                    public boolean test(Block block) {
                        return block.isReady();
                    }
                })
                .flatMap(new Function<Block, ObservableSource<Bitmap>>() {
                    @Override
                    public ObservableSource<Bitmap> apply(Block block) {
                        return block.capture(Pixmap.Format.RGBA8888, outputW, outputH);
                    }
                })
                .map(new Function<Bitmap, Pair<String, Bitmap>>() {
                    @Override
                    public Pair<String, Bitmap> apply(Bitmap bitmap) {
                        // The id is the one taken at the call, so leaving SAVE mode in the
                        // meantime does not change it.
                        return Pair.create(imageUUid, bitmap);
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
