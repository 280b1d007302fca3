/*
 * Edits one block of a creation scene on a libGDX stage: entities sit on a block layer, and six
 * icon buttons on a menu layer are placed around whichever entity is selected. A capture-phase
 * gesture listener on the stage sends every touch, tap, pan, fling, zoom and pinch to this screen,
 * which moves, scales, rotates, flips or deletes the selected entity and reports to the
 * CreationPresenter. Shared state ties the handlers together: touchDown and each new selection
 * record the baseline scale and rotation and the scale-drag pivot that pan, zoom and pinch later
 * read, and render keeps a fling moving with decaying speed. Bitmap previews of the block or of
 * the selected entity are captured with RxJava and pushed through two subjects, but only while
 * those subjects have observers.
 */
package com.evneren.gugu.modules.creation.gdx;

import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.gdx.entity.DialogueEntity;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.gugu.modules.creation.gdx.entity.StoryboardBlock;
import com.evneren.gugu.modules.creation.gdx.entity.StoryboardEntity;
import com.evneren.gugu.modules.creation.gdx.entity.VrBlock;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;
import com.evneren.lib.gdx.scene2d.AbsGroup;
import com.evneren.lib.gdx.scene2d.ActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.AssetActor;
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

import java.util.concurrent.TimeUnit;

public class BlockEditorScreen extends AbsScreen implements CreationPresenter.View, IActorGestureListenerProxy {
    /**
     * render multiplies the fling velocity by this each frame, so 1000 becomes 850, then 722.5,
     * and so on, until both axes drop below 0.01 and snap to zero.
     */
    private static final float FLING_RATE = 0.85f;

    protected GuguStage stage;
    protected Layer blockLayer;
    /**
     * menuLayer is added to the stage after blockLayer, so scene2d draws its buttons over the
     * block's content.
     */
    protected Layer menuLayer;
    protected AssetActor flipMenuActor;
    protected AssetActor deleteMenuActor;
    protected AssetActor scaleMenuActor;
    protected AssetActor turnAroundMenuActor;
    protected AssetActor switchMenuActor;
    protected AssetActor moreMenuActor;

    private CreationPresenter creationPresenter;

    /**
     * Block being edited, null until setCurrentEditBlock is called; while it is null, pan, fling
     * and menu placement do nothing to the entity.
     */
    private Block currentEditBlock;
    /**
     * Only one entity is flagged selected at a time, because every path that picks a new one first
     * calls cancelSelectEntity on the old one.
     */
    protected IMetaEntity selectedEntity;
    /**
     * Baselines taken at touchDown or selection; scale and rotation gestures set absolute values
     * relative to these rather than adding per-frame deltas.
     */
    private float initScale = 1f;
    private float initRotation = 1f;

    /**
     * Set only when pointer 0 lands on scaleMenuActor; down and origin are the touch point and the
     * entity's origin in stage root coordinates, the pivot for drag scaling.
     */
    private boolean isDragScaleMenu = false;
    private float downX, downY, originX, originY;

    /**
     * Written by fling and consumed and decayed by render.
     */
    private float velX, velY;
    private boolean isFling = false;

    /**
     * Relay captured bitmaps to subscribers; the capture methods only start work while the
     * matching subject has observers.
     */
    private PublishSubject<Bitmap> currentBlockPreviewSubject = PublishSubject.create();
    private PublishSubject<Bitmap> currentSelectedEntityPreviewSubject = PublishSubject.create();

    @CallSuper
    @Override
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        OrthographicCamera camera = new OrthographicCamera();
        // setToOrtho(true) makes y grow downward, so the align corners and clamps below work in
        // y-down stage coordinates.
        camera.setToOrtho(true);
        // ExtendViewport keeps at least 640x800 world units visible and extends one axis to match
        // the screen's aspect ratio.
        final ExtendViewport viewport = new ExtendViewport(640, 800, camera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);
        // As a capture listener, the proxy sees each event on its way down to the target actor and
        // forwards the gestures to this screen's callbacks.
        stage.addCaptureListener(new ActorGestureListenerProxy(this));
        // initResources needs the stage to exist, because it attaches the layers and menu actors
        // to it.
        initResources(assetManager, batch, shapeRenderer);
        super.init(assetManager, batch, shapeRenderer);
    }

    @CallSuper
    protected void initResources(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        blockLayer = new Layer(assetManager, batch, shapeRenderer, 0);
        menuLayer = new Layer(assetManager, batch, shapeRenderer, 10);
        stage.addActor(blockLayer);
        stage.addActor(menuLayer);

        // All six buttons are 48 units and start hidden; only updateMenuActor makes them visible
        // and positions them.
        flipMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_flip_50.png", 48);

        deleteMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/delete_red.png", 48);

        scaleMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/xz.png", 48);
        turnAroundMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/zs.png", 48);
        switchMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/icon_qiehuan.png", 48);
        moreMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/more.png", 48);

        // Registers a second texture for status 98. updateMenuActor sets status 98 on fixed-type
        // dialogues, which pan only resizes, and status 100 on every other selected entity.
        scaleMenuActor.setStatusTexture(98, "Images/Create/btn_zoom_50.png");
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

    @Override
    public void show() {
        super.show();
        // The stage gets input only while the screen is shown, so the gesture callbacks run only
        // then.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void hide() {
        // The selection is cleared through the presenter before the base class hides, so no entity
        // stays selected while the screen is hidden.
        getPresenter().cancelSelectEntity();
        super.hide();
    }

    @Override
    public void touchDown(ActorGestureListener sender, InputEvent event, float x, float y, int pointer, int button) {
        // Stopping the event keeps target actors from handling touches themselves; all interaction
        // goes through the callbacks here.
        event.stop();
        isDragScaleMenu = false;
        isFling = false;
        // Only the first pointer refreshes the baselines, so putting down the second finger of a
        // pinch does not reset them partway through.
        if (pointer == 0 && selectedEntity != null && selectedEntity.isSelected()) {
            initScale = selectedEntity.getScaleX();
            initRotation = selectedEntity.getRotation();
            if (sender.getTouchDownTarget() == scaleMenuActor) {
                isDragScaleMenu = true;
                downX = x;
                downY = y;
                // The origin is converted to stage root coordinates so it is in the same space as
                // the touch x and y that pan later compares with it.
                Vector2 point = Pools.obtain(Vector2.class);
                point.set(selectedEntity.getOriginX(), selectedEntity.getOriginY());
                selectedEntity.localToStageRootCoordinates(point);
                originX = point.x;
                originY = point.y;
                Pools.free(point);
            }
        }
    }

    @Override
    public void touchUp(ActorGestureListener sender, InputEvent event, float x, float y, int pointer, int button) {
        // Brings back the presenter's child menu, which pan hides while the entity is being
        // dragged.
        if (selectedEntity != null && getCurrentEditBlock() != null) {
            getPresenter().restoreCurrentChildrenMenu();
        }
    }

    @Override
    public void tap(ActorGestureListener sender, InputEvent event, float x, float y, int count, int button) {
        // Dispatch is by the actor under the initial touch: menu buttons first, then an enabled
        // IMetaEntity, and a tap on anything else clears the selection.
        if (sender.getTouchDownTarget() == deleteMenuActor) {
            onClickDeleteMenu();
        } else if (sender.getTouchDownTarget() == flipMenuActor) {
            onClickFlipMenu();
        } else if (sender.getTouchDownTarget() == turnAroundMenuActor) {
            onClickTurnAroundMenu();
        } else if (sender.getTouchDownTarget() == moreMenuActor) {
            onClickMoreMenu();
        } else if (sender.getTouchDownTarget() == switchMenuActor) {
            onClickSwitchMenu();
        } else if (sender.getTouchDownTarget() == scaleMenuActor) {
            // taps on the scale menu are ignored; it only reacts to dragging
        } else if (sender.getTouchDownTarget() != null && sender.getTouchDownTarget() instanceof IMetaEntity && ((IEntity) sender.getTouchDownTarget()).isEnable()){
            // A tap on the entity that is already selected counts as a click only if the entity is
            // clickable and isClick accepts the tap point in the entity's local coordinates. A tap
            // on any other entity switches the selection to it.
            if (selectedEntity != null && selectedEntity == sender.getTouchDownTarget()) {
                if (selectedEntity.isClickable()) {
                    Vector2 local = Pools.obtain(Vector2.class);
                    // The point is converted only when the listener actor is an ancestor of the
                    // target; otherwise no click is reported.
                    if (event.getListenerActor() != null && event.getListenerActor().isAscendantOf(sender.getTouchDownTarget())) {
                        local.set(x, y);
                        CreationUtil.ascendantToLocalCoordinates(event.getListenerActor(), sender.getTouchDownTarget(), local);
                        if (selectedEntity.isClick(local.x, local.y)) {
                            getPresenter().onClickEntity(selectedEntity.getData());
                        }
                    }
                    Pools.free(local);
                }
            } else {
                // The previous entity is deselected first so its flag is cleared before the new
                // one is set.
                cancelSelectEntity();
                selectedEntity = (IMetaEntity) (sender.getTouchDownTarget());
                selectedEntity.setSelected(true);

                initScale = selectedEntity.getScaleX();
                initRotation = selectedEntity.getRotation();

                updateMenuActor();
                // The presenter is told about the new selection for the Android-side UI; the
                // returned Observable is subscribed only to start it.
                getPresenter().selectEntityOnlyUpdateAndroidUI(selectedEntity.getData()).subscribe();
            }
        } else {
            // A tap on empty space or a disabled entity leaves deselection to the presenter.
            getPresenter().cancelSelectEntity();
        }
    }

    @Override
    public boolean longPress(ActorGestureListener sender, Actor actor, float x, float y) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    public void fling(ActorGestureListener sender, InputEvent event, float velocityX, float velocityY, int button) {
        // A fling only stores its velocity; the movement is applied over the following frames by
        // render through onFlingDistance.
        isFling = true;
        velX = velocityX;
        velY = velocityY;
    }

    @CallSuper
    protected void onFlingDistance(float xDistance, float yDistance) {
        // Fling movement is skipped while the scale menu is being dragged, and it goes through the
        // block's moveSelectedEntity like an ordinary pan.
        if (selectedEntity != null && !isDragScaleMenu && getCurrentEditBlock() != null) {
            getCurrentEditBlock().moveSelectedEntity(selectedEntity, xDistance, yDistance);
            updateMenuActor();
        }
    }

    @Override
    public void pan(ActorGestureListener sender, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (selectedEntity != null && getCurrentEditBlock() != null) {
            // Dragging the scale menu resizes or transforms the entity; any other pan moves it.
            if (isDragScaleMenu) {
                // Fixed-type dialogues are resized around their center; everything else is scaled and rotated around its origin
                if (selectedEntity instanceof DialogueEntity && !((DialogueEntity) selectedEntity).isFreeType()) {
                    final float oldWidth = selectedEntity.getWidth();
                    final float oldHeight = selectedEntity.getHeight();
                    // Each side grows by the drag, so the size grows by twice the delta. For
                    // example, width 200 with deltaX 10 gives 220, and the move of (200-220)/2 =
                    // -10 keeps the center fixed. The size is held at no less than 116 by 96.
                    float width = oldWidth + deltaX * 2;
                    float height = oldHeight + deltaY * 2;

                    if (width < 116) {
                        width = 116;
                    }
                    if (height < 96) {
                        height = 96;
                    }

                    ((DialogueEntity) selectedEntity).setSize(width, height);
                    getCurrentEditBlock().moveSelectedEntity(selectedEntity, (oldWidth - width) / 2, (oldHeight - height) / 2);
                } else {
                    // Scale is initScale times the ratio of the touch's current distance from the
                    // origin to its distance at touchDown: 100 at touch-down and 150 now gives 1.5
                    // times. Rotation adds the change in angle of the touch around the origin, so
                    // moving from 0° to 90° adds 90 to initRotation before
                    // CreationUtil.fixRotation.
                    selectedEntity.setScale(initScale * (Vector2.dst(x, y, originX, originY) / Vector2.dst(downX, downY, originX, originY)));
                    float degrees = (MathUtils.atan2(y - originY, x - originX)
                            - MathUtils.atan2(downY - originY, downX - originX)) * MathUtils.radiansToDegrees;
                    selectedEntity.setRotation(CreationUtil.fixRotation(initRotation + degrees));
                }
            } else {
                getCurrentEditBlock().moveSelectedEntity(selectedEntity, deltaX, deltaY);
            }
            // The presenter's child menu stays hidden for the whole drag; touchUp restores it.
            getPresenter().hideCurrentChildrenMenu();
            updateMenuActor();
        }
    }

    @Override
    public void zoom(ActorGestureListener sender, InputEvent event, float initialDistance, float distance) {
        // Fixed-type dialogues are excluded. Scale is absolute: if the fingers start 200 apart and
        // are now 300 apart, the scale becomes initScale times 1.5.
        if (selectedEntity != null && (!(selectedEntity instanceof DialogueEntity) || ((DialogueEntity) selectedEntity).isFreeType())) {
            selectedEntity.setScale(initScale * (distance / initialDistance));
            updateMenuActor();
        }
    }

    @Override
    public void pinch(ActorGestureListener sender, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (selectedEntity != null && (!(selectedEntity instanceof DialogueEntity) || ((DialogueEntity) selectedEntity).isFreeType())) {
            // Adds the change in angle of the line between the two fingers since the pinch began;
            // a turn from horizontal to vertical adds 90 degrees to initRotation.
            float degrees = (MathUtils.atan2(pointer2.y - pointer1.y, pointer2.x - pointer1.x)
                    - MathUtils.atan2(initialPointer2.y - initialPointer1.y, initialPointer2.x - initialPointer1.x)) * MathUtils.radiansToDegrees;
            selectedEntity.setRotation(CreationUtil.fixRotation(initRotation + degrees));
            updateMenuActor();
        }
    }

    /**
     * Picks which buttons to show and at which corner of the entity by its type, and hides them
     * all when nothing is selected. It reuses one pooled vector for every placement.
     */
    private void updateMenuActor() {
        final Vector2 touchableCoordinate = Pools.obtain(Vector2.class);
        if (touchableCoordinate == null) {
            return;
        }
        if (selectedEntity != null && selectedEntity.isSelected()) {
            // The scale button sits at the top-right corner of every selected entity.
            setMenuActorPosition(touchableCoordinate, scaleMenuActor, Align.topRight);
            scaleMenuActor.setStatus(100);
            // Characters: delete at top-left, turn-around at bottom-left and more at bottom-right.
            if (selectedEntity instanceof CharacterEntity) {
                setMenuActorPosition(touchableCoordinate, deleteMenuActor, Align.topLeft);
                setMenuActorPosition(touchableCoordinate, turnAroundMenuActor, Align.bottomLeft);
                setMenuActorPosition(touchableCoordinate, moreMenuActor, Align.bottomRight);
                flipMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
            } else if (selectedEntity instanceof StoryboardEntity) {
                setMenuActorPosition(touchableCoordinate, deleteMenuActor, Align.bottomRight);
                setMenuActorPosition(touchableCoordinate, switchMenuActor, Align.bottomLeft);
                turnAroundMenuActor.setVisible(false);
                flipMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            } else if (selectedEntity instanceof DialogueEntity && !((DialogueEntity) selectedEntity).isFreeType()) {
                if (((DialogueEntity) selectedEntity).isFreeType()) {
                    setMenuActorPosition(touchableCoordinate, deleteMenuActor, Align.bottomRight);
                    setMenuActorPosition(touchableCoordinate, flipMenuActor, Align.bottomLeft);
                } else {
                    // Fixed-type dialogues show only delete at bottom-left and the scale button in
                    // status 98.
                    setMenuActorPosition(touchableCoordinate, deleteMenuActor, Align.bottomLeft);
                    scaleMenuActor.setStatus(98);
                    flipMenuActor.setVisible(false);
                }
                turnAroundMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            } else {
                // Any other entity, including a free-type dialogue: delete at bottom-right and
                // flip at bottom-left.
                setMenuActorPosition(touchableCoordinate, deleteMenuActor, Align.bottomRight);
                setMenuActorPosition(touchableCoordinate, flipMenuActor, Align.bottomLeft);
                turnAroundMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            }
        } else {
            scaleMenuActor.setVisible(false);
            deleteMenuActor.setVisible(false);
            turnAroundMenuActor.setVisible(false);
            flipMenuActor.setVisible(false);
            switchMenuActor.setVisible(false);
            moreMenuActor.setVisible(false);
        }
        Pools.free(touchableCoordinate);
    }

    /**
     * Maps the entity's touchable corner for align into stage root coordinates, subtracts the
     * button's origin so that the origin lands on the corner, and then clamps the button inside
     * the block: x in [0, block width - button width] and y in [block y, block y + block height -
     * button height]. With a block 640 wide and a button 48 wide, an x of 600 becomes 592.
     */
    private void setMenuActorPosition(Vector2 touchableCoordinate, Actor actor, int align) {
        if (selectedEntity == null || !selectedEntity.isSelected() || getCurrentEditBlock() == null) {
            // With no selection or no block, the button is hidden instead of placed.
            actor.setVisible(false);
            return;
        }
        selectedEntity.localToAscendantCoordinates(stage.getRoot(),
                touchableCoordinate.set(selectedEntity.getTouchableX(align), selectedEntity.getTouchableY(align)));
        touchableCoordinate.x -= actor.getOriginX();
        touchableCoordinate.y -= actor.getOriginY();
        if (touchableCoordinate.x < 0) {
            touchableCoordinate.x = 0;
        }
        if (touchableCoordinate.x > getCurrentEditBlock().getWidth() - actor.getWidth()) {
            touchableCoordinate.x = getCurrentEditBlock().getWidth() - actor.getWidth();
        }
        if (touchableCoordinate.y < getCurrentEditBlock().getY()) {
            touchableCoordinate.y = getCurrentEditBlock().getY();
        }
        if (touchableCoordinate.y > getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - actor.getHeight()) {
            touchableCoordinate.y = getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - actor.getHeight();
        }
        actor.setPosition(touchableCoordinate.x, touchableCoordinate.y);
        actor.setVisible(true);
    }

    private void onClickDeleteMenu() {
        if (selectedEntity != null) {
            // Deletion is left to the presenter, which receives the entity's data rather than the
            // actor.
            getPresenter().deleteEntityInCurrentBlock(selectedEntity.getData());
        }
    }

    /**
     * Looks up the entity for metaData in the current block and, if it differs from the current
     * selection, moves the selection to it and resets the baselines. With no block, the metadata
     * is emitted unchanged.
     */
    public Observable<MetaData> selectEntity(MetaData metaData) {
        return Observable.just(metaData)
                .flatMap(new Function<MetaData, ObservableSource<MetaData>>() {
                    @Override
                    public ObservableSource<MetaData> apply(final MetaData metaData) {
                        final Block currentEditBlock = getCurrentEditBlock();
                        if (currentEditBlock == null) {
                            return Observable.just(metaData);
                        }
                        return currentEditBlock.findEntity(metaData)
                                .map(new Function<IMetaEntity, MetaData>() {
                                    @Override
                                    public MetaData apply(IMetaEntity iMetaEntity) {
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
                    }
                });
    }

    /**
     * Does nothing when nothing is selected; otherwise clears the flag and hides all menu buttons.
     */
    public void cancelSelectEntity() {
        if (selectedEntity != null) {
            selectedEntity.setSelected(false);
            selectedEntity = null;
            updateMenuActor();
        }
    }

    private void onClickTurnAroundMenu() {
        getPresenter().turnCurrentCharacterToNextDirection();
    }

    private void onClickMoreMenu() {
        getPresenter().showSelectedEntityTitleBar();
    }

    private void onClickSwitchMenu() {
        // Asks the storyboard's data to move to its next direction, tied to the presenter's
        // lifecycle. A failure is shown as a toast and logged.
        if (selectedEntity != null && selectedEntity instanceof StoryboardEntity) {
            ((StoryboardEntity) selectedEntity).getData().turnToNextDirection()
                    .compose(getPresenter().<String>bindToLifecycle())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String msg) throws Exception {
                            LogUtils.d("next storyboard:" + msg);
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
            // Toggles the flip between -1 and 1; any value other than -1 becomes -1.
            selectedEntity.setFlipX(selectedEntity.isFlipX() == -1 ? 1 : -1);
        }
    }

    @Override
    public void render(float delta) {
        // The decay is per frame, but the distance moved is velocity times delta. For example,
        // velX 1000 at delta 0.016 first becomes 850 and then moves the entity 13.6 units.
        if (isFling) {
            velX *= FLING_RATE;
            velY *= FLING_RATE;
            if (Math.abs(velX) < 0.01f) {
                velX = 0f;
            }
            if (Math.abs(velY) < 0.01f) {
                velY = 0f;
            }
            if (velX == 0 && velY == 0) {
                isFling = false;
            } else {
                onFlingDistance(velX * delta, velY * delta);
            }
        }

        // The stage renders after the base class's render, so its actors are drawn on top.
        super.render(delta);
        stage.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true also recenters the camera on the new world size.
        stage.getViewport().update(width, height, true);
    }


    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void setPresenter(CreationPresenter presenter) {
        creationPresenter = presenter;
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        return creationPresenter;
    }

    /**
     * Returns null before init, because the block constructors need the asset manager, batch and
     * shape renderer. The type string picks the class; storyboard and VR types also need the
     * matching data subclass, and unknown types give null.
     */
    protected Block initBlock(BlockData blockData) {
        if (!isInit()) {
            return null;
        }
        switch (blockData.getType()) {
            case "block":
                return new Block(assetManager, batch, shapeRenderer, blockData);
            case "block_storyboard":
                if (blockData instanceof StoryboardBlockData) {
                    return new StoryboardBlock(assetManager, batch, shapeRenderer, (StoryboardBlockData) blockData);
                }
                break;
            case "vr_block":
                if (blockData instanceof VrBlockData) {
                    return new VrBlock(assetManager, batch, shapeRenderer, (VrBlockData) blockData);
                }
            default:
                return null;

        }
        return null;
    }

    protected void setCurrentEditBlock(Block currentEditBlock) {
        this.currentEditBlock = currentEditBlock;
    }

    protected Block getCurrentEditBlock() {
        return currentEditBlock;
    }

    /**
     * Polls every 200 ms until the block reports ready, takes the first tick and captures the
     * block as RGBA8888 at the requested size. The result is delivered on the Android main thread
     * and pushed only if the subject still has observers; the chain is tied to the presenter's
     * lifecycle.
     */
    public void captureCurrentEditBlockPreview(final int outputWidth, final int outputHeight) {
        final Block currentEditBlock = getCurrentEditBlock();
        if (currentEditBlock != null && currentBlockPreviewSubject.hasObservers()) {
            Observable.interval(200, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) {
                            return currentEditBlock.isReady();
                        }
                    })
                    .take(1)
                    .flatMap(new Function<Long, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(Long aLong) {
                            return currentEditBlock.capture(Pixmap.Format.RGBA8888, outputWidth, outputHeight);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getPresenter().<Bitmap>bindToLifecycle())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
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

    public void captureCurrentSelectedEntityPreview(final int outputWidth, final int outputHeight) {
        // The selection is copied to a local before the capture starts, so changing the selection
        // later does not affect it; only AbsGroup entities can be captured.
        final IMetaEntity selectedEntity = this.selectedEntity;
        if (selectedEntity != null && selectedEntity instanceof AbsGroup && currentSelectedEntityPreviewSubject.hasObservers()) {
            Observable.interval(200, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<Long>() {
                        @Override
                        public boolean test(Long aLong) {
                            return selectedEntity.isReady();
                        }
                    })
                    .take(1)
                    .flatMap(new Function<Long, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(Long aLong) {
                            return ((AbsGroup) selectedEntity).capture(Pixmap.Format.RGBA8888, outputWidth, outputHeight);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getPresenter().<Bitmap>bindToLifecycle())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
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
}
